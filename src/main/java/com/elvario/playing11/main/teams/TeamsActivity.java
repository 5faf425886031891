/*
 * Shows the active series' points table above all team cards in a two-column staggered grid driven
 * by TeamsRecyclerAdapter. The adapter registers itself with TeamProvider when built, so onDestroy
 * removes it to stop provider updates from reaching this finished screen's list.
 */
package com.elvario.playing11.main.teams;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elvario.playing11.R;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.view.RecyclerViewObserver;

public class TeamsActivity extends AppBaseActivity {
    /**
     * Held as a field so onDestroy can unregister the same instance that registered itself in its
     * constructor.
     */
    TeamsRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        adapter = new TeamsRecyclerAdapter(this, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerViewObserver(recyclerView, findViewById(R.id.emptyView)));
    }

    @Override
    protected void onDestroy() {
        TeamProvider.getInstance().deleteObserver(adapter);
        super.onDestroy();
    }
}
