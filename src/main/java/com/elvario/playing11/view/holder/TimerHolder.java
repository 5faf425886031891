package com.elvario.playing11.view.holder;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;

public class TimerHolder extends RecyclerView.ViewHolder {
    private TextView days, hours, mins, secs, title;
    /** The countdown of the last bind; cancelled when the holder is bound again. */
    private CountDownTimer timer;

    private TimerHolder(View view) {
        super(view);
        days = view.findViewById(R.id.match_cd_days);
        hours = view.findViewById(R.id.match_cd_hours);
        mins = view.findViewById(R.id.match_cd_mins);
        secs = view.findViewById(R.id.match_cd_secs);
        title = view.findViewById(R.id.match_cd_title);
    }

    public static TimerHolder create(Context context, ViewGroup parent) {
        return new TimerHolder(LayoutInflater.from(context).inflate(R.layout.item_m_timer, parent, false));
    }

    /**
     * Counts down to when selection opens, which is the match time minus the remote
     * selectionOpen_ms offset. No timer starts if that moment is already past or the state is
     * "POSTPONED". A timer of an earlier bind is cancelled first. If state is null this throws.
     */
    public static void bind(final RecyclerView.ViewHolder holder, String titleText, final Match match) {
        TimerHolder mHolder = (TimerHolder) holder;
        mHolder.title.setText(titleText);
        long millisUntilFinished = match.getTimeInMillis() - RemoteConfig.getInstance().selectionOpen_ms() - DateUtil.getNowMillis();
        if (mHolder.timer != null) mHolder.timer.cancel();
        if (millisUntilFinished > 0 && !match.state.equals("POSTPONED")) {
            mHolder.timer = new CountDownTimer(millisUntilFinished, 1000) {
                public void onTick(long millisUntilFinished) {
                    mHolder.days.setText(DateUtil.getDays(millisUntilFinished));
                    mHolder.hours.setText(DateUtil.getHours(millisUntilFinished));
                    mHolder.mins.setText(DateUtil.getMins(millisUntilFinished));
                    mHolder.secs.setText(DateUtil.getSecs(millisUntilFinished));
                }

                // When the countdown reaches zero the match screen opens by itself.
                public void onFinish() {
                    Util.startMatchActivity(holder.itemView.getContext(), match);
                }
            }.start();
        }
    }
}
