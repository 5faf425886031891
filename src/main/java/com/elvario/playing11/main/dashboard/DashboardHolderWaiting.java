/*
 * Shows the waiting card before the active series starts: a trophy image, a days, hours and
 * minutes countdown to the given start time, and buttons to the schedule and teams screens. The
 * countdown runs on a CountDownTimer kept per holder, so a rebind replaces the timer of the
 * previous bind.
 */
package com.elvario.playing11.main.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.bean.Series;
import com.elvario.playing11.main.schedule.ScheduleActivity;
import com.elvario.playing11.main.teams.TeamsActivity;
import com.elvario.playing11.provider.SeriesProvider;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.utils.Util;

class DashboardHolderWaiting extends RecyclerView.ViewHolder {

    Button schedule;
    Button teams;
    ImageView trophy;
    TextView days;
    TextView hours;
    TextView minutes;
    /**
     * One timer per holder; bind cancels it before starting another, so a recycled holder never
     * runs two countdowns into the same views.
     */
    private CountDownTimer timer;

    private DashboardHolderWaiting(View view) {
        super(view);
        days = (TextView) view.findViewById(R.id.waiting_days);
        hours = (TextView) view.findViewById(R.id.waiting_hours);
        minutes = (TextView) view.findViewById(R.id.waiting_minutes);
        schedule = (Button) view.findViewById(R.id.waiting_schedule);
        teams = (Button) view.findViewById(R.id.waiting_teams);
        trophy = (ImageView) view.findViewById(R.id.waiting_trophy);
    }

    public static DashboardHolderWaiting create(Context context, ViewGroup parent) {
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.item_dashboard_waiting, parent, false);
        return new DashboardHolderWaiting(layout);
    }

    /**
     * startTime_ms is an epoch time in milliseconds, compared against DateUtil.getNowMillis.
     */
    static void bind(RecyclerView.ViewHolder baseHolder, long startTime_ms) {

        DashboardHolderWaiting holder = (DashboardHolderWaiting) baseHolder;
        Series series = SeriesProvider.getInstance().getActiveSeries();
        // Falls back to the app logo when no series is active or it has no icon.
        if (series != null && series.iconRef != null)
            Util.loadImage(holder.trophy.getContext(), holder.trophy, series.iconRef, false);
        else
            holder.trophy.setImageResource(R.drawable.ic_logo);

        long nowMillis = DateUtil.getNowMillis();
        // Milliseconds left until start. Example: a start 5,000 ms after now gives a 5,000 ms
        // countdown.
        long diff = startTime_ms - nowMillis;

        // A start time already past starts no timer, and the countdown fields keep their layout or
        // recycled values. The timer of an earlier bind is cancelled first.
        if (holder.timer != null) holder.timer.cancel();
        if (diff > 0L) {
            // Ticks about once per second with the remaining milliseconds, which DateUtil splits
            // into the three fields. onFinish does nothing, so the fields keep the values of the
            // last tick.
            holder.timer = new CountDownTimer(diff, 1000) {

                public void onTick(long millisUntilFinished) {
                    holder.days.setText(DateUtil.getDays(millisUntilFinished));
                    holder.hours.setText(DateUtil.getHours(millisUntilFinished));
                    holder.minutes.setText(DateUtil.getMins(millisUntilFinished));
                }

                public void onFinish() {
                }
            }.start();
        }

        // Listeners are set on every bind, and each opens its screen from the clicked view's
        // context.
        holder.schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.getContext().startActivity(new Intent(view.getContext(), ScheduleActivity.class));
            }
        });

        holder.teams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.getContext().startActivity(new Intent(view.getContext(), TeamsActivity.class));
            }
        });
    }
}
