/*
 * Holds the action row of the league screen: one or two tappable areas whose labels and click
 * handlers depend on an action code. The adapter creates rows through create and, for each action
 * row, passes the code stored in the list item to bind. bind forwards taps to the OnActionCallback
 * with the league key.
 */
package com.elvario.playing11.league;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.playing11.R;

class LeagueHolderAction extends RecyclerView.ViewHolder {

    TextView title1;
    TextView title2;
    View view1;
    View view2;

    /**
     * Action codes stored as the object of TYPE_LEAGUE_ACTION list items; the adapter's update
     * places ACTION_ADD_MEMBER and ACTION_DELETE_LEAGUE.
     */
    public static final int ACTION_EXIT_LEAGUE = 1;
    public static final int ACTION_DELETE_LEAGUE = 2;
    public static final int ACTION_EXIT_DELETE = 3;
    public static final int ACTION_ADD_MEMBER = 4;
    public static final int ACTION_POINTS_TABLE = 5;

    private LeagueHolderAction(@NonNull View itemView) {
        super(itemView);
        title1 = itemView.findViewById(R.id.action_1_text);
        view1 = itemView.findViewById(R.id.action_1);
        title2 = itemView.findViewById(R.id.action_2_text);
        view2 = itemView.findViewById(R.id.action_2);
    }

    /**
     * Inflated with attachToRoot false, since RecyclerView attaches the row itself.
     */
    public static LeagueHolderAction create(Context context, ViewGroup parent) {
        return
                new LeagueHolderAction(LayoutInflater.from(context).inflate(R.layout.item_action, parent, false));
    }

    static void bind(@NonNull RecyclerView.ViewHolder holder, int action, LeagueRecyclerAdapter.OnActionCallback callback, String leagueKey) {

        // The cast relies on the adapter routing the TYPE_LEAGUE_ACTION view type to this holder,
        // as its onCreateViewHolder does.
        LeagueHolderAction thisHolder = (LeagueHolderAction) holder;

        // Holders are recycled, so the second area is hidden first; only ACTION_EXIT_DELETE shows
        // it again.
        thisHolder.view2.setVisibility(View.GONE);

        switch (action) {

            case ACTION_EXIT_LEAGUE:
                thisHolder.title1.setText("Exit League");
                thisHolder.view1.setOnClickListener(view -> {
                    // The callback is checked when tapped, not when bound, so a null callback
                    // makes the tap do nothing.
                    if (callback != null) {
                        callback.onExitLeague(leagueKey);
                    }
                });
                break;

            case ACTION_DELETE_LEAGUE:
                thisHolder.title1.setText("Delete League");
                thisHolder.view1.setOnClickListener(view -> {
                    if (callback != null) {
                        callback.onDeleteLeague(leagueKey);
                    }
                });
                break;

            case ACTION_EXIT_DELETE:
                thisHolder.title1.setText("Exit");
                thisHolder.view1.setOnClickListener(view -> {
                    if (callback != null) {
                        callback.onExitLeague(leagueKey);
                    }
                });

                thisHolder.title2.setText("Delete");
                thisHolder.view2.setVisibility(View.VISIBLE);
                thisHolder.view2.setOnClickListener(view -> {
                    if (callback != null) {
                        callback.onDeleteLeague(leagueKey);
                    }
                });
                break;

            case ACTION_ADD_MEMBER:
                thisHolder.title1.setText("Add Members");
                thisHolder.view1.setOnClickListener(view -> {
                    if (callback != null) {
                        callback.onAddMember();
                    }
                });
                break;

            // This case sets only the label and registers no click listener.
            case ACTION_POINTS_TABLE:
                thisHolder.title1.setText("Points Table");
                break;
        }
    }

}
