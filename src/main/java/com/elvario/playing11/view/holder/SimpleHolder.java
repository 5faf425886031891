/*
 * A plain ViewHolder that only wraps the item view it is given, for rows with no fields or binding
 * logic.
 */
package com.elvario.playing11.view.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleHolder extends RecyclerView.ViewHolder {
    public SimpleHolder(@NonNull View itemView) {
        super(itemView);
    }
}
