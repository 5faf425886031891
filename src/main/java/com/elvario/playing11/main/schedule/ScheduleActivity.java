/*
 * Shows the match schedule as a vertical list and ties the adapter's lifetime to the screen's.
 */
package com.elvario.playing11.main.schedule;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.view.RecyclerViewObserver;

public class ScheduleActivity extends AppBaseActivity
{
    ScheduleRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the RecyclerView so that it can scroll to the nearest match after each
        // rebuild.
        adapter = new ScheduleRecyclerAdapter(this, recyclerView);
        recyclerView.setAdapter(adapter);
        // Given both the list and the emptyView, this observer is notified of every adapter data
        // change.
        adapter.registerAdapterDataObserver(new RecyclerViewObserver(recyclerView, findViewById(R.id.emptyView)));
    }

    @Override
    protected void onDestroy() {
        // Releasing before super.onDestroy ends the provider observers and selection listeners
        // that hold this screen's context.
        adapter.release();
        super.onDestroy();
    }

}
