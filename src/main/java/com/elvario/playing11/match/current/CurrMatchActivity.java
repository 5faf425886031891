/*
 * Resolves the match from the MATCH_ID extra or the key saved in Pref and leaves at once when that
 * gives Match.dummy. Otherwise it runs a one-second countdown whose finish hands over to
 * Util.startMatchActivity. The tabs are static fragments in a ViewPagerAdapter. Each fragment
 * carries only keys in its arguments and reads the match, and the league where needed, from the
 * providers in onCreateView. Each fragment creates its adapter with its view and removes it from
 * the providers in onDestroyView. The activity cancels the timer in onDestroy.
 */
package com.elvario.playing11.match.current;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.provider.ConfigProvider;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.MySelectionProvider;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.PlayerStatsProvider;
import com.elvario.playing11.provider.SelectionProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.provider.ci.PreviewProvider;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.utils.Pref;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.RecyclerViewObserver;
import com.elvario.playing11.view.ViewPagerAdapter;
import com.google.firebase.database.ValueEventListener;

import java.util.List;
import java.util.Map;

/**
 * Selection is open: a countdown to its close, then tabs for picking 2 players, for who has picked
 * in each of my leagues of the series, and for the match preview when enabled.
 */
public class CurrMatchActivity extends AppBaseActivity {
    private Match mMatch;
    /**
     * Held so onDestroy can cancel it. A timer left running would call onFinish and open the next
     * screen after this one is gone.
     */
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_curr_match);

        String id = getIntent().getStringExtra("MATCH_ID");
        // Without the extra, the match key kept in Pref is used.
        if (id == null)
            id = Pref.getMatchKey(this);
        mMatch = MatchProvider.getInstance().getMatch(id);
        // Compared by reference with the shared dummy. In that case the screen closes before any
        // view or timer is set up.
        if (mMatch == Match.dummy) {
            finish();
            return;
        }
        setTitle(mMatch.getDisplayString());

        // Selection closes selectionClose_ms before the start; then the match counts as finished.
        final TextView countdown = findViewById(R.id.match_countdown);
        // Example: a start at 20:00, selectionClose_ms of 15 minutes and now at 19:00 give
        // 2,700,000 ms, so the display starts near 00:45:00. A value at or below zero makes
        // CountDownTimer call onFinish straight away.
        long closeIn = mMatch.getTimeInMillis() - RemoteConfig.getInstance().selectionClose_ms() - DateUtil.getNowMillis();
        mTimer = new CountDownTimer(closeIn, 1000) {
            public void onTick(long ms) {
                long s = ms / 1000;
                // Example: 3,725,000 ms gives s = 3725, shown as 01:02:05. Hours are not wrapped
                // at 24.
                countdown.setText(String.format("Selection closes in %02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
            }

            public void onFinish() {
                // Once the close time has passed, Util picks the next match screen and this one
                // closes.
                Util.startMatchActivity(CurrMatchActivity.this, mMatch);
                finish();
            }
        }.start();

        ViewPager viewPager = findViewById(R.id.viewPager);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // SELECT is always the first tab, so the tab count is at least one.
        viewPagerAdapter.addFragment(SelectFragment.newInstance(mMatch), "SELECT");

        // One tab per league of mine in the current series; with none, the global league (the
        // users I follow) if I follow anyone.
        User user = UserProvider.getInstance().getUser(Util.getUserKey(this));
        boolean hasLeague = false;
        // Only the key of each entry is used. Leagues are read from the provider in the order of
        // the map's entry set.
        for (Map.Entry<String, Boolean> entry : user.Leagues.entrySet()) {
            League league = LeagueProvider.getInstance().getLeague(entry.getKey());
            // Compared with the series in RemoteConfig, so leagues of other series get no tab.
            if (league.series.equals(RemoteConfig.getInstance().series())) {
                viewPagerAdapter.addFragment(LeagueFragment.newInstance(mMatch, league), league.title);
                hasLeague = true;
            }
        }
        // The global league is looked up with the series key itself as its league key.
        League global = LeagueProvider.getInstance().getLeague(RemoteConfig.getInstance().series());
        // Example: with no league of this series, two followed users and a global league behind
        // the key, one extra tab is added. If any league tab was added, the global tab is never
        // shown.
        if (!hasLeague && user.Follows.size() > 0 && global.isGlobal()) {
            viewPagerAdapter.addFragment(LeagueFragment.newInstance(mMatch, global), global.title);
        }

        // Either the ConfigProvider flag or the RemoteConfig check is enough to add the preview
        // tab.
        if (ConfigProvider.getInstance().isPreviewEnabled()
                || RemoteConfig.getInstance().isEnabled(RemoteConfig.RC_ENABLE_PREVIEW, true)) {
            viewPagerAdapter.addFragment(PreviewFragment.newInstance(mMatch), "PREVIEW");
        }

        viewPager.setAdapter(viewPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // With SELECT alone the tab strip is hidden. Any league or preview tab makes it visible.
        tabLayout.setVisibility(viewPagerAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // mTimer is still null when the activity finished early for a dummy match.
        if (mTimer != null)
            mTimer.cancel();
        super.onDestroy();
    }

    /**
     * Only the match key is stored, so a fragment that is recreated reads the match again from
     * MatchProvider.
     */
    private static Bundle matchArgs(Match match) {
        Bundle bundle = new Bundle();
        bundle.putString("MATCH_ID", match.getKey());
        return bundle;
    }

    /**
     * The 2-column grid (team 1 left, team 2 right) with my saved pick and the submit button below.
     */
    public static class SelectFragment extends Fragment {
        private CM_SelectableRecyclerAdapter adapter;
        private String matchKey;
        /**
         * matchKey and this listener are kept so onDestroyView removes exactly the listener that
         * requestMySelection returned.
         */
        private ValueEventListener selectionListener;

        public static SelectFragment newInstance(Match match) {
            SelectFragment fragment = new SelectFragment();
            fragment.setArguments(matchArgs(match));
            return fragment;
        }

        /**
         * The empty public constructor lets the system recreate the fragment. Its arguments come
         * from newInstance.
         */
        public SelectFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.player_selection_sheet, container, false);
            Match match = MatchProvider.getInstance().getMatch(getArguments().getString("MATCH_ID"));

            RecyclerView recyclerView = view.findViewById(R.id.match_player_recyclerView);
            // A vertical staggered grid with two spans per row.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            adapter = new CM_SelectableRecyclerAdapter(getContext(), match);
            recyclerView.setAdapter(adapter);
            adapter.registerAdapterDataObserver(new RecyclerViewObserver(recyclerView, view.findViewById(R.id.match_player_emptyView)));

            TextView p1fn = view.findViewById(R.id.selected_player1_fn);
            TextView p1ln = view.findViewById(R.id.selected_player1_ln);
            TextView p2fn = view.findViewById(R.id.selected_player2_fn);
            TextView p2ln = view.findViewById(R.id.selected_player2_ln);
            TextView myTime = view.findViewById(R.id.selected_my_time);
            TextView error = view.findViewById(R.id.selection_error);

            matchKey = match.getKey();
            // A null selection leaves the labels with their layout text. Otherwise both players
            // are looked up by the saved pid1 and pid2, and the names and the selection time are
            // filled in.
            selectionListener = MySelectionProvider.requestMySelection(getContext(), match.getKey(), selection -> {
                if (selection == null)
                    return;
                Player p1 = PlayerProvider.getInstance().getPlayer(selection.pid1);
                Player p2 = PlayerProvider.getInstance().getPlayer(selection.pid2);
                p1fn.setText(p1.fn);
                p1ln.setText(p1.ln);
                p2fn.setText(p2.fn);
                p2ln.setText(p2.ln);
                myTime.setText(DateUtil.getFormattedDateTime(selection.ts));
            });

            view.findViewById(R.id.select_players_submit).setOnClickListener(v -> {
                List<Player> players = adapter.getSelectedPlayers();
                // Submitting needs exactly two picks. Zero, one or more than two show the error
                // and send nothing.
                if (players.size() == 2) {
                    error.setVisibility(View.GONE);
                    // The players are passed in the order that getSelectedPlayers returns them.
                    MySelectionProvider.submitMySelection(getContext(), match.getKey(), players.get(0), players.get(1));
                } else {
                    error.setVisibility(View.VISIBLE);
                }
            });
            return view;
        }

        @Override
        public void onDestroyView() {
            // the adapter made in onCreateView stops following the providers with its view
            PlayerProvider.getInstance().deleteObserver(adapter);
            TeamProvider.getInstance().deleteObserver(adapter);
            // Uses the saved key and listener, because the match from onCreateView is not kept in
            // a field.
            MySelectionProvider.removeMySelection(getContext(), matchKey, selectionListener);
            super.onDestroyView();
        }
    }

    /**
     * Who has picked in one league, and who is still waiting.
     */
    public static class LeagueFragment extends Fragment {
        /**
         * Replaced on each onCreateView, so onDestroyView always removes the adapter of the
         * current view.
         */
        private CM_SelectedRecyclerAdapter adapter;

        public static LeagueFragment newInstance(Match match, League league) {
            LeagueFragment fragment = new LeagueFragment();
            Bundle bundle = matchArgs(match);
            bundle.putString("LEAGUE_ID", league.getKey());
            fragment.setArguments(bundle);
            return fragment;
        }

        public LeagueFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.generic_list, container, false);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            ((TextView) view.findViewById(R.id.empty_text)).setText("Nothing to display!");

            Match match = MatchProvider.getInstance().getMatch(getArguments().getString("MATCH_ID"));
            // The league is read again by its key from the arguments. For an unknown key the
            // provider's result is used as it is.
            League league = LeagueProvider.getInstance().getLeague(getArguments().getString("LEAGUE_ID"));
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new CM_SelectedRecyclerAdapter(getContext(), match, league);
            recyclerView.setAdapter(adapter);
            adapter.registerAdapterDataObserver(new RecyclerViewObserver(recyclerView, view.findViewById(R.id.emptyView)));
            return view;
        }

        @Override
        public void onDestroyView() {
            // Removes the adapter from the providers it follows, so a view that has been destroyed
            // stops getting updates.
            SelectionProvider.getInstance().deleteObserver(adapter);
            UserProvider.getInstance().deleteObserver(adapter);
            super.onDestroyView();
        }
    }

    /**
     * The match preview tab. It keeps the match in a field because PreviewProvider is fetched per
     * match when the view is torn down.
     */
    public static class PreviewFragment extends Fragment {
        private Match match;
        private CM_PreviewRecyclerAdapter adapter;

        public static PreviewFragment newInstance(Match match) {
            PreviewFragment fragment = new PreviewFragment();
            fragment.setArguments(matchArgs(match));
            return fragment;
        }

        public PreviewFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.generic_list, container, false);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            ((TextView) view.findViewById(R.id.empty_text)).setText("Preview not Available");

            match = MatchProvider.getInstance().getMatch(getArguments().getString("MATCH_ID"));
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new CM_PreviewRecyclerAdapter(getContext(), match);
            recyclerView.setAdapter(adapter);
            adapter.registerAdapterDataObserver(new RecyclerViewObserver(recyclerView, view.findViewById(R.id.emptyView)));
            return view;
        }

        @Override
        public void onDestroyView() {
            MatchProvider.getInstance().deleteObserver(adapter);
            PlayerStatsProvider.getInstance().deleteObserver(adapter);
            // getInstance takes the match, so the field set in onCreateView must still hold it
            // here.
            PreviewProvider.getInstance(match).deleteObserver(adapter);
            super.onDestroyView();
        }
    }
}
