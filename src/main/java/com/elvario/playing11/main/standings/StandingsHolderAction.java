/*
 * Row holder for a single action item labelled League Details; tapping it opens LeagueActivity for
 * the given league key.
 */
package com.elvario.playing11.main.standings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;
import com.elvario.playing11.league.LeagueActivity;

class StandingsHolderAction extends RecyclerView.ViewHolder {
    View view;
    TextView textView;
    private StandingsHolderAction(@NonNull View itemView) {
        super(itemView);
        this.view = itemView.findViewById(R.id.action_1);
        this.textView = itemView.findViewById(R.id.action_1_text);
    }

    /**
     * Inflates item_action without attaching it to the parent, since RecyclerView attaches rows
     * itself.
     */
    public static StandingsHolderAction create(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new StandingsHolderAction(inflater.inflate(R.layout.item_action, parent, false));
    }

    /**
     * Casts the holder, so it must come from create; the click listener is rebuilt on each bind
     * and captures this bind's league key and the row's context to start LeagueActivity with a
     * LEAGUE_ID extra.
     */
    static void bind(RecyclerView.ViewHolder viewHolder, String leagueKey) {
        StandingsHolderAction holder = (StandingsHolderAction) viewHolder;
        Context context = holder.itemView.getContext();
        holder.textView.setText("League Details");
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent league = new Intent(context, LeagueActivity.class);
                league.putExtra("LEAGUE_ID", leagueKey);
                context.startActivity(league);
            }
        });
    }
}
