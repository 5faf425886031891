/*
 * A view holder for one about-content row. Its text is rendered from HTML.
 */
package com.elvario.playing11.extra.about;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;

class AboutHolderContent extends RecyclerView.ViewHolder {

    TextView content;

    private AboutHolderContent(View itemView) {
        super(itemView);
        content = (TextView) itemView.findViewById(R.id.about_content);
    }

    public static AboutHolderContent create(Context context, ViewGroup parent) {
        return new AboutHolderContent(LayoutInflater.from(context).inflate(R.layout.item_about_content, parent, false));
    }

    /**
     * The holder must come from create(), because it is cast here. Html.fromHtml with a mode flag
     * needs API 24 or later, and compact mode separates block elements with single line breaks.
     */
    static void bind(RecyclerView.ViewHolder holder, String text) {
        ((AboutHolderContent) holder).content.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
    }
}
