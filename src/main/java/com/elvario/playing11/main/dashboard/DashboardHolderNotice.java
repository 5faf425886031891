/*
 * Holds a notice row of the dashboard list. create inflates the notice layout, and bind copies the
 * notice's title and content into their two text views.
 */
package com.elvario.playing11.main.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.Notice;

class DashboardHolderNotice extends RecyclerView.ViewHolder {

    TextView title;
    TextView content;

    private DashboardHolderNotice(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.notice_title);
        content = (TextView) view.findViewById(R.id.notice_content);
    }

    public static DashboardHolderNotice create(Context context, ViewGroup parent) {
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.item_dashboard_notice, parent, false);
        return new DashboardHolderNotice(layout);
    }

    /**
     * Both fields are set on every bind, so a recycled row never shows text from an older notice.
     */
    static void bind(RecyclerView.ViewHolder baseHolder, Notice notice) {

        DashboardHolderNotice holder = (DashboardHolderNotice) baseHolder;
        holder.title.setText(notice.title);
        holder.content.setText(notice.content);
    }
}
