/*
 * Binds one upcoming match row in a RecyclerView. create inflates the row layout and caches its
 * child views in the holder's fields. bind fills those views from a Match, from the teams and
 * captains looked up through TeamProvider and PlayerProvider, and from the user's Selection. When
 * there is no valid selection, bind starts a per-row CountDownTimer that counts down to the
 * selection close time and switches the row to Locked when it runs out. The timer lives in the
 * holder, so every bind cancels the one left over from the row's previous match.
 */
package com.elvario.playing11.view.holder;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Selection;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;

import java.util.Calendar;

public class MatchOpenHolder extends RecyclerView.ViewHolder {

    TextView stage;
    TextView team1;
    TextView team2;
    ImageView logo1;
    ImageView logo2;
    ImageView logo_bg1;
    ImageView logo_bg2;
    ImageView cpt1;
    ImageView cpt2;
    TextView time;
    View background;
    TextView state;
    ImageView notch;
    ImageView selection;

    /**
     * Countdown owned by this row. It survives recycling, so bind must cancel it before reuse, or
     * the old match's ticks would keep writing into state and notch.
     */
    CountDownTimer timer;

    /**
     * Private, so rows are only built through create, which inflates the matching layout.
     */
    private MatchOpenHolder(View view) {
        super(view);

        stage = view.findViewById(R.id.match_stage);
        team1 = view.findViewById(R.id.match_team1_title);
        team2 = view.findViewById(R.id.match_team2_title);
        logo1 = view.findViewById(R.id.match_team1_image);
        logo2 = view.findViewById(R.id.match_team2_image);
        logo_bg1 = view.findViewById(R.id.match_team1_bg);
        logo_bg2 = view.findViewById(R.id.match_team2_bg);

        cpt1 = view.findViewById(R.id.match_team1_capt);
        cpt2 = view.findViewById(R.id.match_team2_capt);

        background = view.findViewById(R.id.background);

        time = view.findViewById(R.id.match_time);
        state = view.findViewById(R.id.match_state);
        notch = view.findViewById(R.id.match_notch);

        selection = view.findViewById(R.id.match_selection_status);
    }

    public static MatchOpenHolder create(Context context, ViewGroup parent) {
        final View v = LayoutInflater.from(context).inflate(R.layout.item_sm_open, parent, false);
        return new MatchOpenHolder(v);
    }

    /**
     * Takes the generic holder type so an adapter can call it directly. The holder must come from
     * create, or the cast throws ClassCastException. Views are overwritten rather than cleared,
     * because a recycled row keeps whatever the previous bind set.
     */
    public static void bind(RecyclerView.ViewHolder h, final Match match, Selection selection) {
        final MatchOpenHolder holder = (MatchOpenHolder) h;

        Context context  = holder.itemView.getContext();

        Team t1 = TeamProvider.getInstance().getTeam(match.t1);
        Team t2 = TeamProvider.getInstance().getTeam(match.t2);

        // When TeamProvider does not know the team, the raw team code from the match is shown
        // instead of the short name.
        holder.team1.setText(t1 == null ? match.t1 : t1.sn);
        holder.team2.setText(t2 == null ? match.t2 : t2.sn);
        Team.loadImage(context, t1, holder.logo1);
        Team.loadImage(context, t2, holder.logo2);

        // The same team logos go into the background slots through the four-argument overload of
        // Team.loadImage.
        Team.loadImage(context, t1, holder.logo_bg1, true);
        Team.loadImage(context, t2, holder.logo_bg2, true);

        holder.stage.setText(match.ti);

        // Calendar.getInstance uses the device's default time zone, so the match instant shows as
        // 24-hour local time through the HH:mm pattern, for example 19:30.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(match.getTimeInMillis());

        String time = DateFormat.format("HH:mm", calendar).toString();

        holder.time.setText(time);

        // A captain named on the match wins over the team's default captain t1.cpt, and an empty
        // string counts as not set. When the team is unknown, the placeholder image is used.
        if(t1 != null) {
            if (match.cpt1 == null || match.cpt1.isEmpty()) {
                PlayerProvider.getInstance().getPlayer(t1.cpt).loadImage(context, holder.cpt1, false);
            } else {
                PlayerProvider.getInstance().getPlayer(match.cpt1).loadImage(context, holder.cpt1, false);
            }
        } else {
            holder.cpt1.setImageResource(R.mipmap.player_dummy);
        }

        if(t2 != null) {
            if (match.cpt2 == null || match.cpt2.isEmpty()) {
                PlayerProvider.getInstance().getPlayer(t2.cpt).loadImage(context, holder.cpt2, false);
            } else {
                PlayerProvider.getInstance().getPlayer(match.cpt2).loadImage(context, holder.cpt2, false);
            }
        } else {
            holder.cpt2.setImageResource(R.mipmap.player_dummy);
        }

        // A valid selection freezes the row at Selected, so any countdown from a previous bind is
        // cancelled here as well.
        if(selection != null && selection.isValid()) {
            holder.selection.setColorFilter(ContextCompat.getColor(context, R.color.color_09));
            holder.selection.setImageResource(R.mipmap.ic_stamp_selected);

            holder.state.setText("Selected");
            holder.notch.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));

            if(holder.timer != null) holder.timer.cancel();
        } else {
            holder.selection.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
            holder.selection.setImageResource(R.mipmap.ic_stamp_select_now);

            // a recycled holder may still run the timer of its previous match
            if(holder.timer != null) holder.timer.cancel();

            // Time left until selections close is match start minus the close offset minus now.
            // Example: a start at 20:00 with a 30-minute offset, checked at 19:00, gives 3,600,000
            // − 1,800,000 = 1,800,000 ms, so the row counts down thirty minutes. A zero or
            // negative result means the window has already closed.
            long millisInFuture = match.getTimeInMillis() - RemoteConfig.getInstance().selectionClose_ms() - DateUtil.getNowMillis();
            // Ticks every 1000 ms. Each tick rewrites the hours:minutes:seconds text from the
            // DateUtil parts and resets the notch to the accent colour, in case this recycled row
            // was last shown as Selected or Locked.
            holder.timer = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    holder.state.setText(DateUtil.getHours(millisUntilFinished) + ":" + DateUtil.getMins(millisUntilFinished) + ":" + DateUtil.getSecs(millisUntilFinished));
                    holder.notch.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
                }

                @Override
                public void onFinish() {
                    holder.notch.setColorFilter(ContextCompat.getColor(context, R.color.color_bg_500));
                    holder.state.setText("Locked");
                }
            };
            // The timer is started only while time is left; otherwise the row shows Locked at once.
            if(millisInFuture > 0) {
                holder.timer.start();
            } else {
                // Calling onFinish directly applies the Locked look without scheduling anything.
                // The unstarted timer still sits in holder.timer and is cancelled on the next
                // bind.
                holder.timer.onFinish();
            }
        }

        holder.background.setOnClickListener(v -> Util.startMatchActivity(context, match));
    }

}
