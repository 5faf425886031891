/*
 * A section title row: create inflates item_title, and bind sets the title text and paints the
 * row's background in a single color.
 */
package com.elvario.playing11.view.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;

public class TitleHolder extends RecyclerView.ViewHolder {

    TextView title;
    LinearLayout background;

    private TitleHolder(View view) {
        super(view);
        title = view.findViewById(R.id.row_title);
        background = view.findViewById(R.id.row_title_bg);
    }

    public static TitleHolder create(Context context, ViewGroup parent) {
        return new TitleHolder(LayoutInflater.from(context).inflate(R.layout.item_title, parent, false));
    }

    /**
     * Uses color_bg_050, resolved from the item view's context, and then delegates to the
     * three-argument bind.
     */
    public static void bind(final RecyclerView.ViewHolder holder, String titleText) {
        bind(holder, titleText, ContextCompat.getColor(holder.itemView.getContext(), R.color.color_bg_050));
    }

    /**
     * color is a resolved color int, not a resource id. The holder must be a TitleHolder, or the
     * cast throws.
     */
    public static void bind(final RecyclerView.ViewHolder holder, String titleText, int color) {
        TitleHolder titleHolder = (TitleHolder) holder;
        titleHolder.title.setText(titleText);
        titleHolder.background.setBackgroundColor(color);
    }
}
