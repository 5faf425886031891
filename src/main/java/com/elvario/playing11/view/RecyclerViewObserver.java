/*
 * Keeps a RecyclerView and an optional empty view in step, so that exactly one of the two is
 * shown. The constructor and every adapter notification run the same check, which reads the
 * current item count from the list's adapter. A missing adapter counts as empty, so the list stays
 * hidden until an adapter with items is set and a check runs again.
 */
package com.elvario.playing11.view;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Switches between a list and its empty view as the adapter's data changes. Register it after
 * the adapter is set, since the item count is read from the RecyclerView's adapter.
 */
public class RecyclerViewObserver extends RecyclerView.AdapterDataObserver {

    private final RecyclerView recyclerView;
    private final View emptyView;

    public RecyclerViewObserver(RecyclerView recyclerView, View emptyView) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        // Runs the check once here so the visibility is right before the first change is reported.
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        // A null empty view is allowed; then only the list's own visibility is switched.
        if (emptyView != null)
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onChanged() {
        checkIfEmpty();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        checkIfEmpty();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
        checkIfEmpty();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        checkIfEmpty();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        checkIfEmpty();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        checkIfEmpty();
    }
}
