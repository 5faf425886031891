/*
 * Shows one team's detail screen: the TEAM_ID extra is looked up in TeamProvider, the status bar
 * is tinted with that team's colour, and a vertical list is filled by TeamInfoRecyclerAdapter,
 * with a RecyclerViewObserver watching the adapter's data and given the layout's emptyView.
 */
package com.elvario.playing11.main.teams;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.view.RecyclerViewObserver;

public class TeamInfoActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list);

        // getExtras() is dereferenced directly, so the activity must be started with at least one
        // extra; TeamsRecyclerAdapter supplies TEAM_ID when a card is tapped.
        String teamId = getIntent().getExtras().getString("TEAM_ID", null);

        Team team = TeamProvider.getInstance().getTeam(teamId);
        // An unknown or missing id ends the activity before any view is wired, so nothing below
        // runs with a null team.
        if (team == null) {
            finish();
            return;
        }

        Window window = this.getWindow();
        // The status bar colour set next only takes effect once the window draws the system bar
        // backgrounds itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(team.getColor());

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.Adapter adapter = new TeamInfoRecyclerAdapter(this, team);
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerViewObserver(recyclerView, findViewById(R.id.emptyView)));
    }
}
