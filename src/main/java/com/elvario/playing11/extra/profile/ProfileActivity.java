/*
 * Shows one list screen whose rows come from ProfileRecyclerAdapter, with a RecyclerViewObserver
 * tied to the layout's empty view, and an options menu whose icons are tinted white. onCreate
 * creates the adapter and onDestroy removes that same instance from LeagueProvider and
 * UserProvider, so the field must hold the adapter for the whole life of the activity.
 */
package com.elvario.playing11.extra.profile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.extra.about.AboutActivity;
import com.elvario.playing11.main.formula.FormulaActivity;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.view.RecyclerViewObserver;

/**
 * The user's profile: info, leagues and actions; the menu leads to About and the scoring formula.
 */
public class ProfileActivity extends AppBaseActivity {
    /**
     * Kept as a field so that onDestroy can unregister the exact instance that was created in
     * onCreate.
     */
    ProfileRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list);
        setTitle(R.string.activity_profile);
        // Shows the up arrow. No handler below matches its item, so a tap on it reaches
        // super.onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ProfileRecyclerAdapter(this);
        recyclerView.setAdapter(adapter);
        // Registered after setAdapter so the observer hears the changes this adapter reports.
        adapter.registerAdapterDataObserver(new RecyclerViewObserver(recyclerView, findViewById(R.id.emptyView)));
    }

    @Override
    protected void onDestroy() {
        // The providers are shared singletons that keep their observers. Removing the adapter here
        // stops them from holding it and calling it after the screen is gone.
        LeagueProvider.getInstance().deleteObserver(adapter);
        UserProvider.getInstance().deleteObserver(adapter);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate gives this icon its own drawable state, so the white filter does not tint
                // other places that use the same drawable resource.
                drawable.mutate();
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }
        }
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_formula) {
            startActivity(new Intent(this, FormulaActivity.class));
            return true;
        }
        // Any other item, the up arrow included, is handled by the base class.
        return super.onOptionsItemSelected(item);
    }
}
