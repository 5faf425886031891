/*
 * A blank spacer row: create inflates item_spacer, and bind sizes its spacer view to a square
 * given in dp.
 */
package com.elvario.playing11.view.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.utils.UiUtil;

public class SpacerHolder extends RecyclerView.ViewHolder {
    LinearLayout spacer;

    private SpacerHolder(View view) {
        super(view);
        spacer = view.findViewById(R.id.spacer);
    }

    public static SpacerHolder create(Context context, ViewGroup parent) {
        return new SpacerHolder(LayoutInflater.from(context).inflate(R.layout.item_spacer, parent, false));
    }

    public static void bind(final RecyclerView.ViewHolder holder, int dp) {
        SpacerHolder spacerHolder = (SpacerHolder) holder;
        // Replaces the spacer's layout params with a width and height both converted from dp to
        // pixels, so bind(holder, 16) makes a 16dp by 16dp block.
        spacerHolder.spacer.setLayoutParams(new LinearLayout.LayoutParams(UiUtil.dp2pix(dp), UiUtil.dp2pix(dp)));
    }
}
