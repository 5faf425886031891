/*
 * Records a two-player selection for one user on one upcoming match. bind() fills the match and
 * series spinners from MatchProvider and RemoteConfig. The spinner listeners wired in the
 * constructor turn each choice into a match key or player id held in the sel* fields. Picking a
 * match rebuilds one player list that feeds both player spinners, and the match listener reveals
 * the player and date sections only when both a series and a match are set. Publish needs a user,
 * derives a time from the match start and the optional minutes field, confirms in a dialog, and
 * then writes through MySelectionProvider.
 */
package com.elvario.playing11.admin;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.MySelectionProvider;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

class AdminPlayerSelectHolder extends RecyclerView.ViewHolder {

    /**
     * Display strings of the nearby matches, in reverse provider order; a spinner pick is mapped
     * back to a match by comparing these strings, not by index.
     */
    List<String> spnMatchItems = new ArrayList<>();
    /**
     * Key of the chosen match; empty means none is chosen and keeps publish hidden.
     */
    String selMatch = "";
    ArrayAdapter<String> spnAdapterMatch;

    /**
     * Holds only one entry, the series from RemoteConfig, so the series spinner offers a single
     * choice.
     */
    List<String> spnSeriesItems = new ArrayList<>();
    String selSeries = "";
    ArrayAdapter<String> spnAdapterSeries;

    /**
     * Backs both player adapters at once, so clearing and refilling it changes both spinners;
     * spnPlayerIds stays index-aligned with it, so position i names the player whose id is
     * spnPlayerIds.get(i).
     */
    List<String> spnPlayerItems = new ArrayList<>();
    List<String> spnPlayerIds = new ArrayList<>();
    /**
     * Player ids, not display names; each one is looked up in PlayerProvider and passed to the
     * stored selection.
     */
    String selP1 = "";
    ArrayAdapter<String> spnAdapterP1;
    String selP2 = "";
    ArrayAdapter<String> spnAdapterP2;

    MaterialButton publish;
    EditText user, time;
    ProgressBar progressBar;
    TextView progressText;
    View expand, arrow, layout;

    AdminPlayerSelectHolder(View itemView) {
        super(itemView);

        expand = itemView.findViewById(R.id.adm_select_expand);
        arrow = itemView.findViewById(R.id.adm_select_arrow);
        layout = itemView.findViewById(R.id.adm_select_layout);
        // Shows or hides the form body; a confirmed publish hides it as well.
        expand.setOnClickListener(v -> {
            layout.setVisibility(
                    layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE
            );
        });
        // Optional number of minutes before match start; the user field next to it is required and
        // holds the user email.
        time = itemView.findViewById(R.id.adm_select_et_dt);
        user = itemView.findViewById(R.id.adm_select_et_user);

        spnAdapterMatch = new ArrayAdapter<>(
                itemView.getContext(), android.R.layout.simple_spinner_dropdown_item, spnMatchItems
        );
        spnAdapterSeries = new ArrayAdapter<>(
                itemView.getContext(), android.R.layout.simple_spinner_dropdown_item, spnSeriesItems
        );
        spnAdapterP1 = new ArrayAdapter<>(
                itemView.getContext(), android.R.layout.simple_spinner_dropdown_item, spnPlayerItems
        );
        spnAdapterP2 = new ArrayAdapter<>(
                itemView.getContext(), android.R.layout.simple_spinner_dropdown_item, spnPlayerItems
        );

        publish = itemView.findViewById(R.id.adm_select_publish);
        progressBar = itemView.findViewById(R.id.adm_select_progress);
        progressText = itemView.findViewById(R.id.adm_select_progress_text);

        // Shared by the match and series listeners: "-" marks a chosen match and an empty text
        // marks none.
        EditText etMatches = itemView.findViewById(R.id.adm_select_et_match);
        {
            Spinner spnMatch = itemView.findViewById(R.id.adm_select_sp_match);
            spnMatch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    etMatches.setText("-");
                    // The player lists are rebuilt for every match pick; a player spinner that
                    // keeps its position does not fire again, so its id is read again below.
                    spnPlayerItems.clear();
                    spnPlayerIds.clear();
                    // Repeats bind()'s nearby filter so the same set is searched; the first match
                    // whose display string equals the pick wins, and if none does, selMatch keeps
                    // its old value.
                    for (Match m : MatchProvider.getInstance().getAllMatches()) {
                        if (!m.isNearby()) continue;
                        if (spnMatchItems.get(position).equals(m.getDisplayString())) {
                            selMatch = m.getKey();
                            {
                                PlayerProvider playerProvider = PlayerProvider.getInstance();
                                // Team one's players come first, then team two's, e.g. two squads
                                // of 15 fill positions 0 to 14 and 15 to 29 in both spinners.
                                for (String ps : TeamProvider.getInstance().getTeam(m.t1).pids) {
                                    spnPlayerItems.add(playerProvider.getPlayer(ps).getDisplayName());
                                    spnPlayerIds.add(ps);
                                }
                                for (String ps : TeamProvider.getInstance().getTeam(m.t2).pids) {
                                    spnPlayerItems.add(playerProvider.getPlayer(ps).getDisplayName());
                                    spnPlayerIds.add(ps);
                                }
                                spnAdapterP1.notifyDataSetChanged();
                                spnAdapterP2.notifyDataSetChanged();
                                int p1 = ((Spinner) itemView.findViewById(R.id.adm_select_sp_p1)).getSelectedItemPosition();
                                int p2 = ((Spinner) itemView.findViewById(R.id.adm_select_sp_p2)).getSelectedItemPosition();
                                // The bounds check keeps an old position from reading past a
                                // shorter new list; an out-of-range position leaves the previous
                                // id in place.
                                if (p1 >= 0 && p1 < spnPlayerIds.size()) selP1 = spnPlayerIds.get(p1);
                                if (p2 >= 0 && p2 < spnPlayerIds.size()) selP2 = spnPlayerIds.get(p2);
                            }
                            break;
                        }
                    }
                    // Only this listener shows or hides the player and date sections; the other
                    // listeners toggle the publish button alone.
                    if (selSeries.isEmpty() || selMatch.isEmpty()) {
                        publish.setVisibility(View.GONE);
                        itemView.findViewById(R.id.adm_select_pl_layout).setVisibility(View.GONE);
                        itemView.findViewById(R.id.adm_select_dt_layout).setVisibility(View.GONE);
                    } else {
                        publish.setVisibility(View.VISIBLE);
                        itemView.findViewById(R.id.adm_select_pl_layout).setVisibility(View.VISIBLE);
                        itemView.findViewById(R.id.adm_select_dt_layout).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Fires when the spinner loses its selection, for example when its list
                    // becomes empty.
                    etMatches.setText("");
                    selMatch = "";
                    publish.setVisibility(View.GONE);
                }
            });
            spnMatch.setAdapter(spnAdapterMatch);
        }
        {
            Spinner spnSeries = itemView.findViewById(R.id.adm_select_sp_series);
            EditText etSeries = itemView.findViewById(R.id.adm_select_et_series);
            spnSeries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    etSeries.setText("-");
                    // The position is ignored because the list has a single entry; the series is
                    // read again from RemoteConfig.
                    selSeries = RemoteConfig.getInstance().series();
                    publish.setVisibility(selSeries.isEmpty() || selMatch.isEmpty() ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    etSeries.setText("");
                    // Losing the series also clears the match, so both must be chosen again before
                    // publish can show.
                    selSeries = "";
                    etMatches.setText("");
                    selMatch = "";
                    publish.setVisibility(View.GONE);
                }
            });
            spnSeries.setAdapter(spnAdapterSeries);
        }
        {
            Spinner spnP1 = itemView.findViewById(R.id.adm_select_sp_p1);
            EditText etP1 = itemView.findViewById(R.id.adm_select_et_p1);
            spnP1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    etP1.setText("-");
                    // The position indexes spnPlayerIds directly, which holds because
                    // spnPlayerItems and spnPlayerIds are filled in the same order.
                    selP1 = spnPlayerIds.get(position);
                    publish.setVisibility(selP1.isEmpty() || selMatch.isEmpty() ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    etP1.setText("");
                    selP1 = "";
                    publish.setVisibility(View.GONE);
                }
            });
            spnP1.setAdapter(spnAdapterP1);
        }
        {
            Spinner spnP2 = itemView.findViewById(R.id.adm_select_sp_p2);
            EditText etP2 = itemView.findViewById(R.id.adm_select_et_p2);
            spnP2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    etP2.setText("-");
                    // Same index mapping as the first player spinner, over the same shared lists.
                    selP2 = spnPlayerIds.get(position);
                    publish.setVisibility(selP2.isEmpty() || selMatch.isEmpty() ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    etP2.setText("");
                    selP2 = "";
                    publish.setVisibility(View.GONE);
                }
            });
            spnP2.setAdapter(spnAdapterP2);
        }

    }

    /**
     * Runs on every adapter rebind, so each call rebuilds the match and series lists from the
     * providers and notifies the spinners; the player list is left to the match listener.
     */
    public void bind() {
        {
            spnMatchItems.clear();
            for (Match m : MatchProvider.getInstance().getAllMatches()) {
                if(m.isNearby()) spnMatchItems.add(m.getDisplayString());
            }
            // Reverses the order for display only; lookups go by display string.
            Collections.reverse(spnMatchItems);
            spnAdapterMatch.notifyDataSetChanged();
        }
        {
            spnSeriesItems.clear();
            spnSeriesItems.add(RemoteConfig.getInstance().series());
            spnAdapterSeries.notifyDataSetChanged();
        }
        {
            // Redraws both player spinners with whatever the match listener last put in the shared
            // list.
            spnAdapterP1.notifyDataSetChanged();
            spnAdapterP2.notifyDataSetChanged();
        }
        // setOnClickListener replaces any earlier listener, so repeated binds do not stack
        // handlers.
        publish.setOnClickListener(v -> {

            // An empty user field stops publishing and marks the field with an error; the minutes
            // field may stay empty.
            if (user.getText().length() == 0) {
                user.setError("user email");
                return;
            }

            // one minute before match start, moved earlier by (entered minutes - 1)
            long dt = MatchProvider.getInstance().getMatch(selMatch).getTimeInMillis() - 60 * 1000;
            // Example: a start of 20:00 gives 19:59; entering 10 takes 9 more minutes off, giving
            // 19:50, exactly 10 minutes before start; entering 1 or leaving it empty both give
            // 19:59, and 0 gives 20:00.
            if (time.getText().length() > 0) {
                dt -= (Integer.parseInt(time.getText().toString()) - 1) * 60 * 1000;
            }
            {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(dt);
                // The message shows the formatted user, the match key, both players with their
                // ids, and the time, so the admin can check them before writing.
                String s = Util.formatUserKey(user.getText().toString()) + " for " + selMatch + "\n";
                s += "1. " + PlayerProvider.getInstance().getPlayer(selP1).getDisplayName() + " (" + selP1 + ")\n";
                s += "2. " + PlayerProvider.getInstance().getPlayer(selP2).getDisplayName() + " (" + selP2 + ")\n";
                s += "@ " + DateFormat.format("HH:mm dd/MM/yyyy", c);
                // dt is reassigned above, so the lambda needs this effectively final copy.
                long finalDt = dt;
                new AlertDialog.Builder(v.getContext())
                        .setTitle("Submit Selection")
                        .setMessage(s)
                        .setPositiveButton("Yes", (dialogInterface, i) -> {
                            // The user text and the selMatch, selP1 and selP2 fields are read when
                            // Yes is pressed, not when the dialog was built.
                            String userEmail = Util.formatUserKey(user.getText().toString());
                            MySelectionProvider.updateSelectionFor(selMatch, userEmail, selP1, selP2, finalDt);
                            // Hides the form after the write is requested; the fields keep their
                            // values for the next entry.
                            layout.setVisibility(View.GONE);
                        }).setNegativeButton("No", null).show();
            }

        });
    }

}
