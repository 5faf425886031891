/*
 * Shows the about screen as a vertical list driven by AboutRecyclerAdapter. An observer toggles
 * the empty view from the adapter's item count. When the screen is destroyed, it tells the adapter
 * to detach its database listener.
 */
package com.elvario.playing11.extra.about;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.view.RecyclerViewObserver;

public class AboutActivity extends AppBaseActivity {
    AboutRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AboutRecyclerAdapter(this);
        recyclerView.setAdapter(adapter);

        // The info row is always present, so the list has at least one item whenever the adapter
        // reports its count.
        adapter.registerAdapterDataObserver(new RecyclerViewObserver(recyclerView, findViewById(R.id.emptyView)));
    }

    @Override
    protected void onDestroy() {
        // Detaches the database listener before the activity goes away, so later changes to About
        // no longer rebuild this adapter.
        adapter.release();
        super.onDestroy();
    }
}
