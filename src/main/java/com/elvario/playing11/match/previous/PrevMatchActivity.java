/*
 * Shows a past or preview match as swipeable tabs. onCreate looks up the match by the key in the
 * launching intent and then chooses the pages. It can add a preview scorecard, one page per league
 * that the current user belongs to, is in the configured series and played this match, a selection
 * page, and results and scorecard pages once the match is done. Each nested fragment gets only
 * keys in its arguments and re-reads the match, and the league where needed, from the providers
 * when its view is built. It then binds a list adapter whose empty state a RecyclerViewObserver
 * handles, and onDestroyView releases or unregisters that adapter.
 */
package com.elvario.playing11.match.previous;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.match.live.LM_ScoreboardAdapter;
import com.elvario.playing11.match.live.LiveMatchActivity;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.SelectionProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.provider.ci.LiveScoreProvider;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.utils.Pref;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.RecyclerViewObserver;
import com.elvario.playing11.view.ViewPagerAdapter;
import com.elvario.playing11.view.holder.MatchTitleHolder;

import java.util.HashMap;
import java.util.Map;

public class PrevMatchActivity extends AppBaseActivity {
    /**
     * Set in onCreate from the intent key; onResume re-reads it from the key saved in Pref only
     * when it is still null.
     */
    private Match mMatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prev_match);
        getSupportActionBar().setElevation(0);

        // The same "MATCH_ID" key is used by every fragment's arguments and by the scoreboard
        // intent further down.
        final String id = getIntent().getExtras().getString("MATCH_ID", null);
        mMatch = MatchProvider.getInstance().getMatch(id);
        // Finishing and returning keeps the rest of setup, which reads mMatch throughout, from
        // running for a key the provider does not know.
        if (mMatch == null) {
            finish();
            return;
        }
        setTitle(mMatch.getDisplayString());

        MatchTitleHolder mTitleHolder = new MatchTitleHolder(findViewById(R.id.root));
        mTitleHolder.setup(mMatch);

        ViewPager viewPager = findViewById(R.id.viewPager);
        ViewPagerAdapter viewPagerAdapter   = new ViewPagerAdapter(getSupportFragmentManager());

        // A preview match always gets the selection tab; the branches below can also turn it on
        // when the user has no series league and follows no one.
        boolean showSelection = mMatch.isPreview();
        if(mMatch.isPreview()) {
            viewPagerAdapter.addFragment(ScorecardFragment.newInstance(mMatch), "PREVIEW");
        }

        // Collects the user's leagues whose series equals the remote-config series, keeping the
        // user's Boolean flag for each key.
        User user = UserProvider.getInstance().getUser(Util.getUserKey(this));
        Map<String, Boolean> seriesLeagues = new HashMap<>();
        for(Map.Entry<String, Boolean> entry : user.Leagues.entrySet()) {
            League league = LeagueProvider.getInstance().getLeague(entry.getKey());
            if (league != null) {
                if (league.series.equals(RemoteConfig.getInstance().series())) {
                    seriesLeagues.put(league.getKey(), entry.getValue());
                }
            }
        }

        // Example: a user in leagues A and B where only A is in the current series gets at most
        // one league tab, titled with A's title, and only if A.isPlayed(mMatch) is true.
        if (seriesLeagues.size() > 0) {
            for (Map.Entry<String, Boolean> entry : seriesLeagues.entrySet()) {
                League league = LeagueProvider.getInstance().getLeague(entry.getKey());
                if(league != null) {
                    if(league.isPlayed(mMatch)) {
                        viewPagerAdapter.addFragment(LeagueFragment.newInstance(mMatch, league), league.title);
                    }
                }
            }
        } else {
            // With no league in the series, a user who follows others sees the league whose key is
            // the series value itself, if it exists and played this match.
            if(user.Follows.size() > 0) {
                League league = LeagueProvider.getInstance().getLeague(RemoteConfig.getInstance().series());
                if (league != null) {
                    if (league.isPlayed(mMatch)) {
                        viewPagerAdapter.addFragment(LeagueFragment.newInstance(mMatch, league), league.title);
                    }
                }
            } else {
                // No series league and no follows: the user falls back to the selection list.
                showSelection = true;
            }
        }
        if(showSelection) {
            viewPagerAdapter.addFragment(GlobalFragment.newInstance(mMatch), "SELECTION");
        }

        // Tabs appear in the order they are added, so a done, non-preview match for a user in one
        // matching league shows the league tab, then RESULTS, then SCORECARD.
        if(mMatch.done) {
            viewPagerAdapter.addFragment(ResultsFragment.newInstance(mMatch), "RESULTS");
            viewPagerAdapter.addFragment(ScorecardFragment.newInstance(mMatch), "SCORECARD");
        }

        viewPager.setAdapter(viewPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // With a single page the tab strip is hidden and the pager shows just that page.
        tabLayout.setVisibility(viewPagerAdapter.getCount() >1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_prev_match, menu);
        // The scoreboard action is offered only when a score URL exists; getUrlScore() must return
        // a non-null string for this check.
        menu.findItem(R.id.action_scoreboard).setVisible(!mMatch.getUrlScore().isEmpty());

        for(int i =0; i<menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if(drawable != null) {
                // mutate() gives this icon its own drawable state, so the white tint does not
                // carry over to other users of the same resource drawable.
                drawable.mutate();
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_scoreboard) {
            Intent intent = new Intent(this, LiveMatchActivity.class);
            intent.putExtra("MATCH_ID", mMatch.getKey());
            startActivity(intent);
            // Finishing replaces this screen with the live view, so Back does not return here;
            // every item, including this one, still goes on to the superclass handler.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only when no match is held: reload it by the key kept in Pref, or close the screen if
        // none is stored. A stored key that no longer resolves leaves mMatch null.
        if(mMatch == null) {
            final String id = Pref.getMatchKey(this);
            if (id != null) {
                mMatch = MatchProvider.getInstance().getMatch(id);
            } else {
                finish();
            }
        }
    }

    /**
     * Lists the computed results for the match, or an explanatory message when there are none.
     */
    public static class ResultsFragment extends Fragment {
        private PM_ResultRecyclerAdapter mResultRecyclerAdapter;

        /**
         * Only the match key goes into the arguments, and the view is rebuilt from the provider,
         * so the fragment can be recreated from its Bundle alone.
         */
        public static ResultsFragment newInstance(Match match) {
            ResultsFragment fragment = new ResultsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("MATCH_ID", match.getKey());
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * The framework needs a public no-argument constructor to recreate the fragment; its data
         * comes only through setArguments.
         */
        public ResultsFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.generic_list, container, false);

            RecyclerView mRecyclerView = view.findViewById(R.id.recyclerView);
            View emptyViewTop = view.findViewById(R.id.emptyView);
            TextView textView = view.findViewById(R.id.empty_text);
            // Default message that the observer shows while the list is empty.
            textView.setText("Results not Available\nCome back Later!");

            Bundle bundle = getArguments();
            if (bundle != null) {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                Match mMatch = MatchProvider.getInstance().getMatch(bundle.getString("MATCH_ID"));
                // A result of "NR" swaps the empty message for a cancellation notice; r_win must
                // be non-null for this equals call.
                if(mMatch.r_win.equals("NR")) {
                    TextView emptyText = view.findViewById(R.id.empty_text);
                    emptyText.setText("Match Cancelled :(\nResults will not be computed.");
                }
                mResultRecyclerAdapter = new PM_ResultRecyclerAdapter(getContext(), mMatch);
                mRecyclerView.setAdapter(mResultRecyclerAdapter);

                // The observer switches between the list and emptyViewTop as the adapter's item
                // count changes.
                RecyclerViewObserver observer = new RecyclerViewObserver(mRecyclerView, emptyViewTop);
                mResultRecyclerAdapter.registerAdapterDataObserver(observer);
            }
            return view;
        }

        @Override
        public void onDestroyView() {
            // release() runs only if onCreateView built an adapter, which happens only when
            // arguments were present.
            if (mResultRecyclerAdapter != null)
                mResultRecyclerAdapter.release();
            super.onDestroyView();
        }
    }

    /**
     * Used for both the PREVIEW and SCORECARD tabs; it reuses the live-match scoreboard adapter
     * for this screen.
     */
    public static class ScorecardFragment extends Fragment {
        private Match mMatch;
        private LM_ScoreboardAdapter adapter;

        public static ScorecardFragment newInstance(Match match) {
            ScorecardFragment fragment = new ScorecardFragment();
            Bundle bundle = new Bundle();
            bundle.putString("MATCH_ID", match.getKey());
            fragment.setArguments(bundle);
            return fragment;
        }

        public ScorecardFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.generic_list, container, false);

            RecyclerView mRecyclerView = view.findViewById(R.id.recyclerView);
            View emptyViewTop = view.findViewById(R.id.emptyView);
            TextView textView = view.findViewById(R.id.empty_text);
            textView.setText("Scorecard not Available\nComeback Later!");

            Bundle bundle = getArguments();
            if (bundle != null) {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                mMatch = MatchProvider.getInstance().getMatch(bundle.getString("MATCH_ID"));
                adapter = new LM_ScoreboardAdapter(getContext(), mMatch, false);
                mRecyclerView.setAdapter(adapter);

                RecyclerViewObserver observer = new RecyclerViewObserver(mRecyclerView, emptyViewTop);
                adapter.registerAdapterDataObserver(observer);
            }
            return view;
        }

        @Override
        public void onDestroyView() {
            // the adapter made in onCreateView stops following the providers with its view
            SelectionProvider.getInstance().deleteObserver(adapter);
            // LiveScoreProvider is looked up per match and may have no instance, so both the match
            // and the instance are checked before the adapter is removed.
            if (mMatch != null && LiveScoreProvider.getInstance(mMatch) != null)
                LiveScoreProvider.getInstance(mMatch).deleteObserver(adapter);
            super.onDestroyView();
        }
    }

    /**
     * Backs the SELECTION tab, listing data for the match alone through PM_GlobalRecyclerAdapter.
     */
    public static class GlobalFragment extends Fragment {
        private Match mMatch;
        private PM_GlobalRecyclerAdapter adapter;

        public static GlobalFragment newInstance(Match match) {
            GlobalFragment fragment = new GlobalFragment();
            Bundle bundle = new Bundle();
            bundle.putString("MATCH_ID", match.getKey());
            fragment.setArguments(bundle);
            return fragment;
        }

        public GlobalFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.generic_list, container, false);

            RecyclerView mRecyclerView = view.findViewById(R.id.recyclerView);
            View emptyViewTop = view.findViewById(R.id.emptyView);
            TextView textView = view.findViewById(R.id.empty_text);
            textView.setText("Nothing to display!");

            Bundle bundle = getArguments();
            if (bundle != null) {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                mMatch = MatchProvider.getInstance().getMatch(bundle.getString("MATCH_ID"));
                adapter = new PM_GlobalRecyclerAdapter(getContext(), mMatch);
                mRecyclerView.setAdapter(adapter);

                RecyclerViewObserver observer = new RecyclerViewObserver(mRecyclerView, emptyViewTop);
                adapter.registerAdapterDataObserver(observer);
            }
            return view;
        }

        @Override
        public void onDestroyView() {
            // Removes the adapter from the selection provider and from the per-match live-score
            // provider, so it gets no updates once its view is gone.
            SelectionProvider.getInstance().deleteObserver(adapter);
            if (mMatch != null && LiveScoreProvider.getInstance(mMatch) != null)
                LiveScoreProvider.getInstance(mMatch).deleteObserver(adapter);
            super.onDestroyView();
        }
    }

    /**
     * One tab per league; the adapter is scoped to both this match and that league.
     */
    public static class LeagueFragment extends Fragment {
        private Match mMatch;
        private PM_SelectedRecyclerAdapter adapter;

        /**
         * Stores both the match key and the league key; the league is read again from
         * LeagueProvider in onCreateView.
         */
        public static LeagueFragment newInstance(Match match, League league) {
            LeagueFragment fragment = new LeagueFragment();
            Bundle bundle = new Bundle();
            bundle.putString("MATCH_ID", match.getKey());
            bundle.putString("LEAGUE_ID", league.getKey());
            fragment.setArguments(bundle);
            return fragment;
        }

        public LeagueFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.generic_list, container, false);

            RecyclerView mRecyclerView = view.findViewById(R.id.recyclerView);
            View emptyViewTop = view.findViewById(R.id.emptyView);
            TextView textView = view.findViewById(R.id.empty_text);
            textView.setText("Nothing to display!");

            Bundle bundle = getArguments();
            if (bundle != null) {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                mMatch = MatchProvider.getInstance().getMatch(bundle.getString("MATCH_ID"));
                // The adapter gets whatever the provider returns for this key when the view is
                // built.
                League mLeague = LeagueProvider.getInstance().getLeague(bundle.getString("LEAGUE_ID"));
                adapter = new PM_SelectedRecyclerAdapter(getContext(), mMatch, mLeague);
                mRecyclerView.setAdapter(adapter);

                RecyclerViewObserver observer = new RecyclerViewObserver(mRecyclerView, emptyViewTop);
                adapter.registerAdapterDataObserver(observer);
            }
            return view;
        }

        @Override
        public void onDestroyView() {
            SelectionProvider.getInstance().deleteObserver(adapter);
            // Unlike the other tabs, this adapter is also removed from UserProvider.
            UserProvider.getInstance().deleteObserver(adapter);
            if (mMatch != null && LiveScoreProvider.getInstance(mMatch) != null)
                LiveScoreProvider.getInstance(mMatch).deleteObserver(adapter);
            super.onDestroyView();
        }
    }
}
