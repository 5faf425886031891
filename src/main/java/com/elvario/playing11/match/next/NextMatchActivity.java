/*
 * Screen for a match that has not started yet. It looks up the match from the MATCH_ID extra,
 * lists it through NM_RecyclerAdapter with an empty view, and then runs updateUI once. updateUI
 * hands a finished match to PrevMatchActivity and an ongoing one to CurrMatchActivity with the
 * same key, and closes for any match that is not upcoming. onDestroy detaches the adapter from the
 * two providers it subscribed to.
 */
package com.elvario.playing11.match.next;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.match.current.CurrMatchActivity;
import com.elvario.playing11.match.previous.PrevMatchActivity;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.utils.Pref;
import com.elvario.playing11.view.RecyclerViewObserver;

public class NextMatchActivity extends AppBaseActivity {

    private Match mMatch;
    private NM_RecyclerAdapter nmRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_list);

        // The starting intent must carry extras, since getExtras() is dereferenced directly.
        String matchId = getIntent().getExtras().getString("MATCH_ID", null);
        mMatch = MatchProvider.getInstance().getMatch(matchId);
        if (mMatch == null) {
            finish();
            // finish() does not end onCreate, so the return is needed before the code below uses
            // mMatch.
            return;
        }

        setTitle(mMatch.getDisplayString());

        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        nmRecyclerAdapter = new NM_RecyclerAdapter(mMatch);
        recyclerView.setAdapter(nmRecyclerAdapter);
        nmRecyclerAdapter.registerAdapterDataObserver(new RecyclerViewObserver(recyclerView, findViewById(R.id.emptyView)));
        updateUI();
    }

    /**
     * Checks the match state in order finished, ongoing, upcoming; the first two replace this
     * screen with the matching one, passing the same key so it loads the same match.
     */
    private void updateUI() {
        if (mMatch.isFinished()) {
            Intent intent = new Intent(this, PrevMatchActivity.class);
            intent.putExtra("MATCH_ID", mMatch.getKey());
            startActivity(intent);
            // Closing after startActivity keeps this screen out of the back stack, so going back
            // skips it.
            finish();
        } else if (mMatch.isOngoing()) {
            Intent intent = new Intent(this, CurrMatchActivity.class);
            intent.putExtra("MATCH_ID", mMatch.getKey());
            startActivity(intent);
            finish();
        } else if (!mMatch.isUpcoming()) {
            // A match that is neither finished, ongoing nor upcoming closes the screen with
            // nothing opened in its place.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        PlayerProvider.getInstance().deleteObserver(nmRecyclerAdapter);
        // Without this the providers keep a reference to the adapter and keep rebuilding its rows
        // after the screen is gone.
        TeamProvider.getInstance().deleteObserver(nmRecyclerAdapter);
        super.onDestroy();
    }
}
