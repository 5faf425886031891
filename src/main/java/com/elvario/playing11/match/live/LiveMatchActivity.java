package com.elvario.playing11.match.live;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Scorecard;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.SelectionProvider;
import com.elvario.playing11.provider.ci.LiveScoreProvider;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.utils.Pref;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.RecyclerViewObserver;

import java.util.Map;

/**
 * Live scoreboard of one match. Refresh fetches the score page again; the admin item publishes the
 * computed scorecards as the match results.
 */
public class LiveMatchActivity extends AppBaseActivity {

    private Match mMatch;
    private LM_ScoreboardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_match);

        // An unknown or missing match id closes the screen before any view is wired.
        String matchId = getIntent().getExtras().getString("MATCH_ID", null);
        mMatch = MatchProvider.getInstance().getMatch(matchId);
        if (mMatch == null) {
            finish();
            return;
        }

        setTitle(mMatch.getDisplayString());

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        TextView emptyText = findViewById(R.id.empty_text);
        emptyText.setText("Scorecard not Available\nComeback Later!");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter requests the score page itself and fills the list when it arrives.
        adapter = new LM_ScoreboardAdapter(this, mMatch, true);
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerViewObserver(recyclerView, findViewById(R.id.emptyView)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_live_match, menu);
        // Without a score URL there is nothing to refresh or publish.
        boolean hasScore = LiveScoreProvider.getInstance(mMatch) != null;
        menu.findItem(R.id.action_refresh).setVisible(hasScore);
        menu.findItem(R.id.action_admin_points).setVisible(hasScore && Util.isSuperUser(this));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items are visible only when this provider exists, so it is non-null whenever either
        // item is selected here.
        LiveScoreProvider scoreProvider = LiveScoreProvider.getInstance(mMatch);
        if (item.getItemId() == R.id.action_refresh) {
            scoreProvider.request();
            return true;
        } else if (item.getItemId() == R.id.action_admin_points) {
            Map<String, Scorecard> players = scoreProvider.getPlayers();
            // An empty map would wipe the results already stored for the match.
            if (players.isEmpty()) {
                Toast.makeText(this, "No scorecard to publish", Toast.LENGTH_SHORT).show();
            } else {
                // setValue replaces the whole Data/series/Results/matchKey node with this map
                // keyed by player, so players missing from the map drop out of the stored results.
                FirebaseDatabase.getInstance().getReference().child("Data")
                        .child(RemoteConfig.getInstance().series()).child("Results")
                        .child(mMatch.getKey()).setValue(players);
                Toast.makeText(this, "Published points of " + players.size() + " players", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills the match from the stored key if it was lost; without a stored key the screen
        // closes.
        if (mMatch == null) {
            String matchKey = Pref.getMatchKey(this);
            if (matchKey != null) {
                mMatch = MatchProvider.getInstance().getMatch(matchKey);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // the adapter stops following the providers when the screen goes
        SelectionProvider.getInstance().deleteObserver(adapter);
        // A match without a score provider registered nothing with it, so there is nothing to
        // remove. Removing an observer that was never added to java.util.Observable has no effect.
        if (mMatch != null && LiveScoreProvider.getInstance(mMatch) != null)
            LiveScoreProvider.getInstance(mMatch).deleteObserver(adapter);
        super.onDestroy();
    }
}
