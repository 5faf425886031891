/*
 * Holder for a match row labelled Live or Locked. The constructor looks up every view once; bind
 * then resolves both teams through TeamProvider and captains and picked players through
 * PlayerProvider, fills names, logos and captain pictures, and switches between the picked-players
 * block and the missed marker depending on whether a valid selection exists. Tapping the match
 * view opens the match screen for that match.
 */
package com.elvario.playing11.view.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.bean.Selection;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.utils.Util;

public class MatchLockHolder extends RecyclerView.ViewHolder {
  TextView stage, team1, team2, state;
  ImageView logo1, logo2, logo_bg1, logo_bg2, cpt1, cpt2, pImage1, pImage2, notch;
  TextView player1, player2;
  View background, selected, missed, match;

  private MatchLockHolder(View itemView) {
    super(itemView);

    stage = itemView.findViewById(R.id.match_stage);
    team1 = itemView.findViewById(R.id.match_team1_title);
    team2 = itemView.findViewById(R.id.match_team2_title);
    logo1 = itemView.findViewById(R.id.match_team1_image);
    logo2 = itemView.findViewById(R.id.match_team2_image);
    logo_bg1 = itemView.findViewById(R.id.match_team1_bg);
    logo_bg2 = itemView.findViewById(R.id.match_team2_bg);
    cpt1 = itemView.findViewById(R.id.match_team1_capt);
    cpt2 = itemView.findViewById(R.id.match_team2_capt);
    pImage1 = itemView.findViewById(R.id.match_player1_image);
    pImage2 = itemView.findViewById(R.id.match_player2_image);
    player1 = itemView.findViewById(R.id.match_player1);
    player2 = itemView.findViewById(R.id.match_player2);
    background = itemView.findViewById(R.id.background);
    selected = itemView.findViewById(R.id.match_selection);
    missed = itemView.findViewById(R.id.match_selection_missed);
    match = itemView.findViewById(R.id.match_view);
    state = itemView.findViewById(R.id.match_state);
    notch = itemView.findViewById(R.id.match_notch);
  }

  /**
   * Any layoutId passed here needs views with the ids looked up in the constructor; a missing id
   * leaves that field null.
   */
  public static MatchLockHolder create(Context context, ViewGroup parent, int layoutId) {
    View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
    return new MatchLockHolder(itemView);
  }

  public static MatchLockHolder create(Context context, ViewGroup parent) {
    return create(context, parent, R.layout.item_sm_lock);
  }

  public static void bind(RecyclerView.ViewHolder holder, Match match, Selection selection) {
    MatchLockHolder lockHolder = (MatchLockHolder) holder;
    Context context = lockHolder.itemView.getContext();

    Team t1 = TeamProvider.getInstance().getTeam(match.t1);
    Team t2 = TeamProvider.getInstance().getTeam(match.t2);

    // When the provider knows no such team, the raw t1 and t2 values from the match are shown
    // instead.
    lockHolder.team1.setText((t1 != null) ? t1.sn : match.t1);
    lockHolder.team2.setText((t2 != null) ? t2.sn : match.t2);

    Team.loadImage(context, t1, lockHolder.logo1);
    Team.loadImage(context, t2, lockHolder.logo2);

    Team.loadImage(context, t1, lockHolder.logo_bg1, true);
    Team.loadImage(context, t2, lockHolder.logo_bg2, true);

    lockHolder.stage.setText(match.ti);

    // A match-specific captain id wins when non-empty; otherwise the team's own captain is used,
    // and an unknown team gets the dummy player picture.
    if (t1 != null) {
      if (match.cpt1 != null && !match.cpt1.isEmpty())
        PlayerProvider.getInstance().getPlayer(match.cpt1).loadImage(context, lockHolder.cpt1, false);
      else PlayerProvider.getInstance().getPlayer(t1.cpt).loadImage(context, lockHolder.cpt1, false);
    } else
      lockHolder.cpt1.setImageResource(R.mipmap.player_dummy);

    if (t2 != null) {
      if (match.cpt2 != null && !match.cpt2.isEmpty())
        PlayerProvider.getInstance().getPlayer(match.cpt2).loadImage(context, lockHolder.cpt2, false);
      else PlayerProvider.getInstance().getPlayer(t2.cpt).loadImage(context, lockHolder.cpt2, false);
    } else
      lockHolder.cpt2.setImageResource(R.mipmap.player_dummy);

    // isLive picks both the Live or Locked label and, for a valid selection, the row background
    // colour.
    boolean isActive = match.isLive();

    lockHolder.state.setText(isActive ? "Live" : "Locked");
    lockHolder.notch.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));

    // Both branches set both visibilities and the background, because a recycled holder would
    // otherwise keep what an earlier bind left; a null or invalid selection counts as missed.
    if (selection != null && selection.isValid()) {
      Player p = PlayerProvider.getInstance().getPlayer(selection.pid1);
      p.loadImage(context, lockHolder.pImage1, false);
      lockHolder.player1.setText(p.getDisplayName());

      p = PlayerProvider.getInstance().getPlayer(selection.pid2);
      p.loadImage(context, lockHolder.pImage2, false);
      lockHolder.player2.setText(p.getDisplayName());

      lockHolder.selected.setVisibility(View.VISIBLE);
      lockHolder.missed.setVisibility(View.INVISIBLE);

      lockHolder.background.setBackgroundColor(ContextCompat.getColor(context, isActive ? R.color.color_18 : R.color.color_bg_700));
    } else {
      // GONE frees the selection block's space while the missed marker shows; in the other branch
      // the marker is only INVISIBLE and keeps its space.
      lockHolder.selected.setVisibility(View.GONE);
      lockHolder.missed.setVisibility(View.VISIBLE);

      lockHolder.background.setBackgroundColor(ContextCompat.getColor(context, R.color.color_20));
    }

    // The listener is replaced on every bind, so a recycled row opens the match it currently
    // shows.
    lockHolder.match.setOnClickListener(v -> Util.startMatchActivity(context, match));
  }
}
