/*
 * Shows a league's standings as swipeable pages: one season page plus, for an active non-global
 * league with results, one page per week that has computed matches and possibly the current week.
 * Every page is a WeekFragment whose StandingsRecyclerAdapter gets the league key, a week
 * timestamp (0 for the season) and the activity's single ModeManager. The options-menu switch
 * writes to that ModeManager, which notifies its observers, so one flip reaches every page. Each
 * fragment detaches its adapter from the league, match and user providers when its view is
 * destroyed.
 */
package com.elvario.playing11.main.standings;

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
import com.elvario.playing11.bean.Series;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.SeriesProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.view.RecyclerViewObserver;
import com.elvario.playing11.view.ViewPagerAdapter;
import com.polyak.iconswitch.IconSwitch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.Observable;

public class StandingsActivity extends AppBaseActivity {
    /**
     * Created once in the constructor and handed to every page, so all pages read the same
     * medal-mode flag.
     */
    ModeManager modeManager;
    League league;

    public StandingsActivity() {
        this.modeManager = new ModeManager();
    }

    /**
     * Looks up the league from the LEAGUE_ID extra and finishes at once when it is unknown,
     * leaving league null, which onCreateOptionsMenu checks before reading it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standings);
        String leagueKey = getIntent().getExtras().getString("LEAGUE_ID", null);
        this.league = LeagueProvider.getInstance().getLeague(leagueKey);
        if(this.league == null) {
            finish();
            return;
        }
        ViewPager viewPager = findViewById(R.id.viewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(WeekFragment.newInstance(leagueKey, 0, modeManager), "Season");

        Series series = SeriesProvider.getInstance().getSeries(league.series);
        // Weekly pages are added only for an active series and a league that has results and is
        // not global; otherwise the season page is the only page and the tabs are hidden below.
        if(series.isActive() && league.results != null && !league.isGlobal()) {
            List<Match> matches = MatchProvider.getInstance().getComputedMatches();
            List<Long> weeks = new ArrayList<>();
            long last = 0;
            // Each match whose week differs from the last recorded week adds that match's time at
            // the front of the list, so weeks end up in reverse of the iteration order and last
            // holds the most recently recorded week.
            for(Match match : matches) {
                if(!DateUtil.isSameWeek(last, match.getTimeInMillis())) {
                    last = match.getTimeInMillis();
                    weeks.add(0, last);
                }
            }
            long now = Calendar.getInstance().getTimeInMillis();
            // Adds the current time at the front when it falls outside the last recorded week and
            // no computed matches exist for now, so the running week gets a page before any of its
            // matches are computed.
            if(series.isActive() && !DateUtil.isSameWeek(last, now)) {
                if (MatchProvider.getInstance().getComputedMatches(now).size() == 0) {
                    weeks.add(0, now);
                }
            }
            // Labels count down from the number of weeks: with three weeks the pages read W3, W2,
            // W1 in list order, matching the front-first insertion above.
            int size = weeks.size();
            for(long week : weeks) {
                adapter.addFragment(WeekFragment.newInstance(leagueKey, week, modeManager), "W" + size);
                size = size - 1;
            }
        }
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // A single page needs no tabs; with tabs, the action bar elevation is set to 0 so no
        // shadow separates it from the tab strip.
        if(adapter.getCount() < 2)
            tabLayout.setVisibility(View.GONE);
        else {
            Objects.requireNonNull(getSupportActionBar()).setElevation(0);
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_standings, menu);
        // The medal switch shows only for an active, non-global league; its LEFT position turns
        // medal mode on, and each change goes through ModeManager.setMode to reach the pages.
        MenuItem item = menu.findItem(R.id.action_medal_toggle);
        if(league != null && !league.isGlobal() && league.isActive()) {
            item.setVisible(true);
            item.setActionView(R.layout.view_medal_toggle);
            IconSwitch iconSwitch = (IconSwitch) item.getActionView().findViewById(R.id.iconSwitch);
            iconSwitch.setCheckedChangeListener(current -> {
                boolean isLeft = current == IconSwitch.Checked.LEFT;
                modeManager.setMode(isLeft);
            });
        }
        else {
            item.setVisible(false);
        }
        return true;
    }

    /**
     * Holds the medal-mode flag that every page reads; as an inner class each instance belongs to
     * one StandingsActivity.
     */
    public class ModeManager extends Observable {

        boolean mode = false;

        public boolean getMode() {
            return mode;
        }

        public void setMode(boolean mode) {
            this.mode = mode;
            // setChanged must come first, because Observable.notifyObservers does nothing unless
            // the object is marked changed.
            setChanged();
            notifyObservers();
        }
    }

    /**
     * The manager is passed through the constructor rather than the arguments, so a fragment the
     * system recreates through the no-argument path takes its activity's manager instead.
     */
    public static class WeekFragment extends Fragment {
        StandingsRecyclerAdapter adapter;
        ModeManager manager;

        /**
         * Packs the league key and the week timestamp into the arguments; the activity passes 0
         * for the season page.
         */
        public static WeekFragment newInstance(String leagueKey, long millis, ModeManager manager) {
            WeekFragment fragment = new WeekFragment(manager);
            Bundle args = new Bundle();
            args.putString("LEAGUE_ID", leagueKey);
            args.putLong("WEEK_MILLIS_ID", millis);
            fragment.setArguments(args);
            return fragment;
        }

        public WeekFragment() {
        }

        public WeekFragment(ModeManager manager) {
            this.manager = manager;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.generic_list, container, false);
            RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
            View emptyView = root.findViewById(R.id.emptyView);
            TextView emptyText = root.findViewById(R.id.empty_text);
            emptyText.setText("Nothing to display!");
            Bundle args = getArguments();
            // Without arguments the page stays an empty list with no adapter.
            if(args != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                String leagueKey = args.getString("LEAGUE_ID");
                long millis = args.getLong("WEEK_MILLIS_ID");
                if (this.manager == null) this.manager = ((StandingsActivity) requireActivity()).modeManager;
                this.adapter = new StandingsRecyclerAdapter(getContext(), leagueKey, millis, this.manager);
                recyclerView.setAdapter(this.adapter);
                // The observer receives both the list and the empty view and is registered for
                // every data change the adapter reports.
                this.adapter.registerAdapterDataObserver(new RecyclerViewObserver(recyclerView, emptyView));
            }
            return root;
        }

        @Override
        public void onDestroyView() {
            // Removes the adapter from the three providers' observer lists so they stop holding
            // and updating it once its views are gone.
            LeagueProvider.getInstance().deleteObserver(adapter);
            MatchProvider.getInstance().deleteObserver(adapter);
            UserProvider.getInstance().deleteObserver(adapter);
            super.onDestroyView();
        }
    }
}
