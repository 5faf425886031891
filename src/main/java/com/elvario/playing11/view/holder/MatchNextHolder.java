/*
 * Holder for an upcoming match row: bind shows team short names or raw ids, logos, stage, venue
 * and start time, and a tap on the background opens the match screen. A postponed match gets a
 * marker after its stage and an empty time.
 */
package com.elvario.playing11.view.holder;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.utils.Util;

import java.util.Calendar;

public class MatchNextHolder extends RecyclerView.ViewHolder {
  TextView stage, team1, team2, time, venue;
  ImageView logo1, logo2;
  View background;

  private MatchNextHolder(View itemView) {
    super(itemView);

    stage = itemView.findViewById(R.id.match_stage);
    team1 = itemView.findViewById(R.id.match_team1_title);
    team2 = itemView.findViewById(R.id.match_team2_title);
    time = itemView.findViewById(R.id.match_time);
    venue = itemView.findViewById(R.id.match_venue);
    logo1 = itemView.findViewById(R.id.match_team1_image);
    logo2 = itemView.findViewById(R.id.match_team2_image);
    background = itemView.findViewById(R.id.background);
  }

  public static MatchNextHolder create(Context context, ViewGroup parent) {
    View itemView = LayoutInflater.from(context).inflate(R.layout.item_sm_next, parent, false);
    return new MatchNextHolder(itemView);
  }

  public static void bind(RecyclerView.ViewHolder holder, Match match) {
    MatchNextHolder nextHolder = (MatchNextHolder) holder;
    Context context = nextHolder.itemView.getContext();

    Team t1 = TeamProvider.getInstance().getTeam(match.t1);
    Team t2 = TeamProvider.getInstance().getTeam(match.t2);

    nextHolder.team1.setText((t1 != null) ? t1.sn : match.t1);
    nextHolder.team2.setText((t2 != null) ? t2.sn : match.t2);

    Team.loadImage(context, t1, nextHolder.logo1);
    Team.loadImage(context, t2, nextHolder.logo2);

    // state must be non-null; the check is an exact, case-sensitive match on POSTPONED.
    boolean notPostponed = !match.state.equals("POSTPONED");
    String stage = match.ti + (notPostponed ? "" : " \u2022 POSTPONED");
    nextHolder.stage.setText(stage);

    nextHolder.venue.setText(match.venue);

    // Clearing the text for postponed matches keeps a recycled row from showing an earlier match's
    // time.
    if (notPostponed) {
      // The time is shown in the device's default time zone as 24-hour HH:mm, so 7:30 pm becomes
      // 19:30.
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(match.getTimeInMillis());

      nextHolder.time.setText(DateFormat.format("HH:mm", calendar).toString());
    } else nextHolder.time.setText("");

    // Unlike the locked holder, the click target here is the background view.
    nextHolder.background.setOnClickListener(v -> Util.startMatchActivity(context, match));
  }
}
