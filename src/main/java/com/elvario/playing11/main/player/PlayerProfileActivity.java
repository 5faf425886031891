/*
 * Shows the profile screen for one player, whose id arrives in the launching intent's extras under
 * "PLAYER_ID". The player is looked up in PlayerProvider, and the screen closes at once if no
 * player has that id. The first team whose player ids contain the id sets the player's team key
 * and tints the status bar with the team's color. A PlayerProfileRecyclerAdapter then fills the
 * list. The adapter registers itself with two providers when it is built, so onDestroy unregisters
 * it from both.
 */
package com.elvario.playing11.main.player;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.PlayerStatsProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.provider.ci.PlayerCareerProvider;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.view.RecyclerViewObserver;

public class PlayerProfileActivity extends AppBaseActivity {
	Player player;
	PlayerProfileRecyclerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list);

		Bundle data = getIntent().getExtras();
		String key = data.getString("PLAYER_ID", null);
		player = PlayerProvider.getInstance().getPlayer(key);
		if(player == null) {
			finish();
			return;
		}
		for(Team team : TeamProvider.getInstance().getAllTeams()) {
			// The team key is written onto the player before the adapter is built, because the
			// adapter reads player.tm to find the team's matches and to name each opponent. If no
			// team holds the id, tm keeps whatever value it already had.
			if(team.pids.contains(key)) {
				player.tm = team.getKey();
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(team.getColor());
				break;
			}
		}

		RecyclerView rv = findViewById(R.id.recyclerView);
		rv.setLayoutManager(new LinearLayoutManager(this));
		adapter = new PlayerProfileRecyclerAdapter(this, player);
		rv.setAdapter(adapter);
		adapter.registerAdapterDataObserver(new RecyclerViewObserver(rv, findViewById(R.id.emptyView)));
	}

	@Override
	protected void onDestroy() {
		// Stays null when onCreate returned early after finish(), and onDestroy still runs in that
		// case. PlayerCareerProvider is asked for with the same player that the adapter's
		// constructor passed.
		if (adapter != null) {
			PlayerStatsProvider.getInstance().deleteObserver(adapter);
			PlayerCareerProvider.getInstance(player).deleteObserver(adapter);
		}
		super.onDestroy();
	}
}
