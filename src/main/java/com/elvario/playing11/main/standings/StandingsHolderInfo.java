/*
 * Header row of a standings page: league title, a subtitle that is either the user's season
 * position or a week label, and a matches-computed progress bar. bind reads the league, active
 * series and match lists from their providers on each call, so the header shows what they hold at
 * bind time. The mode flag only toggles the medal indicator view.
 */
package com.elvario.playing11.main.standings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Scorecard;
import com.elvario.playing11.bean.Series;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.SeriesProvider;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

class StandingsHolderInfo extends RecyclerView.ViewHolder {
    TextView title;
    TextView series;
    TextView progress;
    ProgressBar bar;
    View medals;
    View progressView;

    private StandingsHolderInfo(@NonNull View itemView) {
        super(itemView);
        this.title = itemView.findViewById(R.id.league_title);
        this.series = itemView.findViewById(R.id.league_series);
        this.progress = itemView.findViewById(R.id.league_progress_text);
        this.bar = itemView.findViewById(R.id.league_progress);
        this.medals = itemView.findViewById(R.id.league_medal_mode);
        this.progressView = itemView.findViewById(R.id.league_progress_view);
    }

    public static StandingsHolderInfo create(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new StandingsHolderInfo(inflater.inflate(R.layout.item_standings_info, parent, false));
    }

    /**
     * Expects a holder made by create and a league the provider knows; millis is 0 for the season
     * page, otherwise a time inside the page's week.
     */
    static void bind(RecyclerView.ViewHolder viewHolder, String leagueKey, long millis, boolean mode) {
        StandingsHolderInfo holder = (StandingsHolderInfo) viewHolder;
        Context context = holder.itemView.getContext();
        holder.medals.setVisibility(mode ? View.VISIBLE : View.GONE);
        League league = LeagueProvider.getInstance().getLeague(leagueKey);
        int position = 0;
        // Map keys are positions stored as strings; a non-numeric key counts as 0. If the current
        // user has no card, position stays 0.
        for(Map.Entry<String, Scorecard> entry : league.points.entrySet()) {
            int pos = 0;
            try {
                pos = Integer.parseInt(entry.getKey());
            } catch (NumberFormatException e) {
            }
            Scorecard card = entry.getValue();
            if(card.getKey().equals(Util.getUserKey(context)))
                position = pos;
        }
        holder.title.setText(league.title);
        // Default subtitle colour, replaced by the accent only for the week that contains now.
        int accent = ContextCompat.getColor(context, R.color.color_bg_600);
        Series series = SeriesProvider.getInstance().getActiveSeries();
        String week = "";
        // With no active series the week number stays empty, giving a subtitle that ends in WEEK #
        // with nothing after it.
        if(series != null)
            week = week + DateUtil.getWeekNumber(series.getStartMillis(), millis);
        String sTitle = "";
        // Season page: the current user's position, plus the member count for non-global leagues,
        // such as Season Position 3 of 12. Week pages instead show the week number counted from
        // the active series' start, and the week containing now gets the accent colour and a THIS
        // WEEK label.
        if(millis == 0) {
            sTitle = league.series + " \u2022 Season Position " + position + (league.isGlobal() ? "" : " of " + league.members.size());
        }
        else {
            if (DateUtil.isSameWeek(millis, Calendar.getInstance().getTimeInMillis())) {
                sTitle = league.series + " \u2022 THIS WEEK (WEEK #" + week + ")";
                accent = ContextCompat.getColor(context, R.color.colorAccent);
            } else {
                sTitle = league.series + " \u2022 WEEK #" + week;
            }
        }
        holder.series.setText(sTitle);
        holder.series.setTextColor(accent);
        // The progress bar appears only on the season page of the league whose series equals the
        // remote-config series; 12 computed matches out of 40 read 12/40, with the bar at 12 of a
        // max of 40.
        if(league.series.equals(RemoteConfig.getInstance().series()) && millis == 0) {
            List<Match> allMatches = MatchProvider.getInstance().getAllMatches();
            List<Match> compMatches = MatchProvider.getInstance().getComputedMatches();
            holder.progress.setText(compMatches.size() + "/" + allMatches.size());
            holder.bar.setMax(allMatches.size());
            holder.bar.setProgress(compMatches.size());
            holder.progressView.setVisibility(View.VISIBLE);
        }
        else
            holder.progressView.setVisibility(View.GONE);
    }
}
