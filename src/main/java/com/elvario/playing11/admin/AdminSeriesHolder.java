/*
 * Shows one admin row for the configured series: a collapsible panel with two admin actions, and a
 * line that counts player selections per match. The constructor sets up the expand toggle and the
 * fixed labels. bind sets both button handlers and rebuilds the selections line from the map it is
 * given. One action, after the user confirms, finds each named player's picture in Firebase
 * Storage and writes its download URL into the players node. The other fetches a new schedule and
 * offers to overwrite the stored matches only when no known match has changed teams.
 */
package com.elvario.playing11.admin;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.bean.Player;
import com.elvario.playing11.bean.Series;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.SeriesProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.provider.ci.ScheduleProvider;
import com.elvario.playing11.utils.RemoteConfig;

import java.util.Collection;
import java.util.List;
import java.util.Map;

class AdminSeriesHolder extends RecyclerView.ViewHolder {
    TextView title;
    View layout, expand, arrow;
    MaterialButton schedule, player_pics;
    TextView selection;

    AdminSeriesHolder(@NonNull View itemView) {
        super(itemView);
        expand = itemView.findViewById(R.id.adm_series_expand);
        arrow = itemView.findViewById(R.id.adm_series_arrow);
        layout = itemView.findViewById(R.id.adm_series_layout);
        // Any state other than VISIBLE, INVISIBLE included, becomes VISIBLE, so the first tap on a
        // hidden panel always opens it.
        expand.setOnClickListener(view -> {
            if (layout.getVisibility() == View.VISIBLE) layout.setVisibility(View.GONE);
            else layout.setVisibility(View.VISIBLE);
        });

        title = itemView.findViewById(R.id.adm_series_title);
        schedule = itemView.findViewById(R.id.adm_series_schedule);
        player_pics = itemView.findViewById(R.id.adm_series_player_pics);
        // The title is set only here, at construction, and bind does not reset it, so a later
        // change to the remote series is not shown on this holder.
        title.setText("Series - " + RemoteConfig.getInstance().series());

        ((TextView) itemView.findViewById(R.id.adm_stat_t1)).setText("Match-wise Player Selections");
        selection = itemView.findViewById(R.id.adm_stat_c1);
    }

    /**
     * selections maps a match key to its selection count. Both click handlers are set again on
     * every bind, so each one captures the current context.
     */
    public void bind(Map<String, Long> selections) {
        Context context = itemView.getContext();
        player_pics.setOnClickListener(view -> {
            // The folder is built at click time from the current remote series. Each player's
            // picture is expected at the folder plus the player id plus ".png".
            final String picsFolder = "gs://storage-bucket.example/Images/"
                    + RemoteConfig.getInstance().series() + "/Players/";
            FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
            DatabaseReference playersRef = FirebaseDatabase.getInstance().getReference().child("Data").child("Players");
            new AlertDialog.Builder(view.getContext())
                    .setTitle("Update Player Pics")
                    .setMessage("Update player profile pics")
                    .setPositiveButton("Yes", (dialogInterface, i) -> {
                        Collection<Team> teams = TeamProvider.getInstance().getAllTeams();
                        // Goes through every pid list of every team, so a pid listed under two
                        // teams is looked up twice.
                        for (Team team : teams) for (String pid : team.pids) {
                            Player player = PlayerProvider.getInstance().getPlayer(pid);
                            // Players whose display name is empty are skipped, and their stored
                            // picture field is left alone.
                            if (player.getDisplayName().isEmpty()) continue;
                            player.iconRef = firebaseStorage.getReferenceFromUrl(picsFolder + pid + ".png");
                            // The URL lookup is asynchronous, and "fp" is written only when it
                            // succeeds. A missing picture leaves the field as it is and shows no
                            // message.
                            if (player.iconRef != null)
                                player.iconRef.getDownloadUrl().addOnSuccessListener(uri ->
                                        playersRef.child(pid).child("fp").setValue(uri.toString()));
                        }
                        // The panel collapses as soon as the lookups are started, not when they
                        // finish.
                        layout.setVisibility(View.GONE);
                    })
                    .setNegativeButton("No", null)
                    .show();
        });
        schedule.setOnClickListener(view -> {
            Series s = SeriesProvider.getInstance().getActiveSeries();
            if (s != null) {
                ScheduleProvider sp = new ScheduleProvider(s);
                sp.request();
                // The observer compares the fetched matches with the stored ones by match key. It
                // opens a dialog from that comparison.
                sp.addObserver((observable, o) -> {
                    Map<String, Match> smatches = sp.getMatches();
                    List<Match> matches = MatchProvider.getInstance().getAllMatches();

                    // A stored match with no fetched counterpart counts as missing. Fetched
                    // matches that are not stored only appear in the "New matches" total.
                    int nmatches = 0, nchanged = 0, ndisplaced = 0;
                    String displaced = "";
                    for (Match mo : matches) {
                        if (!smatches.containsKey(mo.getKey())) {
                            ndisplaced++;
                            continue;
                        }
                        Match mn = smatches.get(mo.getKey());
                        // A match counts as unchanged when either stored team is still a TBA/TBD
                        // placeholder, or when both stored teams appear in the new match in either
                        // order. Example: stored A v B and new B v A is the same; stored A v C and
                        // new A v B is changed and adds the line "old >> new".
                        if (mo.t1.equals("TBA") || mo.t1.equals("TBD")
                                || mo.t2.equals("TBA") || mo.t2.equals("TBD")
                                || ((mo.t1.equals(mn.t1) || mo.t1.equals(mn.t2))
                                && (mo.t2.equals(mn.t1) || mo.t2.equals(mn.t2)))) {
                            nmatches++;
                        } else {
                            nchanged++;
                            displaced += mo.getDisplayString() + " >> " + mn.getDisplayString() + "\n";
                        }
                    }
                    String summary = "" + smatches.size() + " - New matches\n";
                    summary += "" + matches.size() + " - Old matches\n";
                    summary += "" + nmatches + " - Matches with same teams\n";
                    summary += "" + nchanged + " - Matches with different teams\n";
                    summary += "" + ndisplaced + " - Matches missing\n\n";

                    // Missing matches do not block the update; only changed teams do. setValue
                    // replaces the whole Matches node of the remote-config series with the fetched
                    // map, so stored keys that are absent from that map are removed.
                    if (nchanged == 0) {
                        final DatabaseReference matchesRef = FirebaseDatabase.getInstance()
                                .getReference().child("Data").child(RemoteConfig.getInstance().series()).child("Matches");
                        new AlertDialog.Builder(view.getContext())
                                .setTitle("Schedule - " + s.info)
                                .setMessage(summary + sp.getDebugString())
                                .setPositiveButton("Update", (dialogInterface, i) -> {
                                    matchesRef.setValue(smatches);
                                    // The toast appears as soon as the write is issued, without
                                    // waiting for the database to confirm it.
                                    Toast.makeText(context, "Updated " + smatches.size() + " matches!", Toast.LENGTH_LONG).show();
                                })
                                .setNegativeButton("No", null)
                                .show();
                    } else {
                        // When teams differ, the dialog only lists each changed match and writes
                        // nothing.
                        new AlertDialog.Builder(view.getContext())
                                .setTitle("Schedule - " + s.info)
                                .setMessage(summary + displaced)
                                .setPositiveButton("Ok", null)
                                .show();
                    }
                });
            }
        });

        // Items follow the stored match order, and only matches that have an entry in selections
        // are included.
        List<Match> matches = MatchProvider.getInstance().getAllMatches();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int i = 0;
        for (Match match : matches) {
            if (selections.containsKey(match.getKey())) {
                // No separator goes before the first item. A newline goes before items 6, 12 and
                // so on, and a spaced separator character goes everywhere else. Example: items 0
                // to 5 share a line and item 6 starts a new one.
                sb.append(sb.length() > 0 ? ((i % 6 == 0) ? "\n" : " \u2cfc ") : "");
                String name = match.getKey() + " [" + selections.get(match.getKey()) + "]";
                // Matches marked done are plain text. Every other match is tinted with color_11 so
                // that pending matches stand out.
                if (match.done) sb.append(name);
                else {
                    ForegroundColorSpan cSpan = new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.color_11));
                    sb.append(name, cSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                i++;
            }
        }
        selection.setText(sb);
    }
}
