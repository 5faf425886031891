/*
 * Shows an admin screen as a vertical list: onCreate inflates the generic list layout, tints its
 * background and attaches an AdminRecyclerAdapter plus a data observer given the list and its
 * empty view, and onDestroy releases that same adapter.
 */
package com.elvario.playing11.admin;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.view.RecyclerViewObserver;

public class AdminActivity extends AppBaseActivity {
    /**
     * Set in onCreate and released in onDestroy, so onDestroy relies on onCreate having run.
     */
    AdminRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.generic_list);
        ((FrameLayout) findViewById(R.id.background)).setBackgroundColor(ContextCompat.getColor(this, R.color.color_bg_050));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new AdminRecyclerAdapter(this);
        recyclerView.setAdapter(this.adapter);
        // registerAdapterDataObserver makes the observer hear each change the adapter announces.
        this.adapter.registerAdapterDataObserver(new RecyclerViewObserver(recyclerView, findViewById(R.id.emptyView)));
    }

    @Override
    protected void onDestroy() {
        adapter.release();
        super.onDestroy();
    }
}
