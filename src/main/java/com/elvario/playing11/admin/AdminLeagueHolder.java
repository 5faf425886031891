/*
 * Summarises all leagues on one admin card and deletes stale ones on request. bind walks the given
 * list, counts leagues per series, and sorts non-global leagues with at most one member into
 * cleanable (older than a month) or waiting groups, writing three summary texts. It keeps the
 * cleanable leagues in cleanMap and their summary in cleanText; the Cleanup button shows that
 * summary in a confirm dialog, and confirming runs cleanup over cleanMap, so both act on what the
 * most recent bind found.
 */
package com.elvario.playing11.admin;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.database.FirebaseDatabase;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class AdminLeagueHolder extends RecyclerView.ViewHolder {
    /**
     * Summary of cleanable leagues per series; shown on the card and reused as the dialog message,
     * so bind must build it before the button is tapped.
     */
    SpannableStringBuilder cleanText;
    MaterialButton cleaner;
    TextView cleanable;
    TextView empty;
    TextView stats;
    /**
     * Series name to its cleanable leagues, refilled on each bind and read by cleanup.
     */
    Map<String, List<League>> cleanMap = new HashMap();
    /**
     * Third stat row, shown only while there is something to clean.
     */
    View cleanableRow;

    AdminLeagueHolder(View view) {
        super(view);
        final Context context = view.getContext();
        this.stats = view.findViewById(R.id.adm_stat_c1);
        this.empty = view.findViewById(R.id.adm_stat_c2);
        this.cleanable = view.findViewById(R.id.adm_stat_c3);
        // Rows 1 and 2 are always shown; row 3 and the action button are toggled in bind.
        this.cleanableRow = view.findViewById(R.id.adm_stat_row3);
        ((TextView) view.findViewById(R.id.adm_stat_title)).setText("Leagues");
        ((TextView) view.findViewById(R.id.adm_stat_t1)).setText("All Leagues");
        ((TextView) view.findViewById(R.id.adm_stat_t2)).setText("Amber Leagues - Waiting");
        ((TextView) view.findViewById(R.id.adm_stat_t3)).setText("Red Leagues - Deletable");
        view.findViewById(R.id.adm_stat_row1).setVisibility(View.VISIBLE);
        view.findViewById(R.id.adm_stat_row2).setVisibility(View.VISIBLE);
        this.cleaner = view.findViewById(R.id.adm_stat_action);
        this.cleaner.setText("Cleanup");
        // The context captured here is the view's context, which hosts the dialog.
        this.cleaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                AdminLeagueHolder.this.showCleanupDialog(context, view2);
            }
        });
    }

    private void showCleanupDialog(Context context, View view) {
        // Only the Yes button runs cleanup; No just dismisses the dialog.
        new AlertDialog.Builder(context).setTitle("Clean Leagues?").setMessage(this.cleanText).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                AdminLeagueHolder.this.cleanup();
            }
        }).setNegativeButton("No", null).show();
    }

    // Removes every cleanable league from its members' league lists and from the league data
    private void cleanup() {
        // Walks series, then their leagues, then each league's members.
        Iterator<Map.Entry<String, List<League>>> it = this.cleanMap.entrySet().iterator();
        int removedCount = 0;
        while (it.hasNext()) {
            Iterator<League> leagueIterator = it.next().getValue().iterator();
            while (leagueIterator.hasNext()) {
                League league = leagueIterator.next();
                Iterator<Map.Entry<String, Boolean>> memberIterator = league.members.entrySet().iterator();
                while (memberIterator.hasNext()) {
                    // Deletes the league's entry under Users/<member>/Leagues for each member key
                    // listed in the league.
                    FirebaseDatabase.getInstance().getReference().child("Users").child(memberIterator.next().getKey()).child("Leagues").child(league.getKey()).removeValue();
                }
                // The league record under Data/Leagues is removed after its member links.
                FirebaseDatabase.getInstance().getReference().child("Data").child("Leagues").child(league.getKey()).removeValue();
                // removeValue only starts an asynchronous write, so this counts requested
                // deletions, not confirmed ones.
                removedCount++;
            }
        }
        // For two stale leagues in one series and one in another this reports "Removed 3 leagues".
        Toast.makeText(this.itemView.getContext(), "Removed " + removedCount + " leagues", Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds all three summaries from the full league list; an empty list gives "All [0]" stats,
     * "All [•]" for waiting, and hides the cleanup row and button.
     */
    public void bind(List<League> list) {
        Context context = this.itemView.getContext();
        HashMap<String, Integer> seriesCounts = new HashMap<>();
        HashMap<String, List<League>> waitingMap = new HashMap<>();
        // The cutoff is one calendar month before now: a league created two months ago is past it,
        // one created a week ago is not.
        Calendar calendar = Calendar.getInstance();
        // Lone-member leagues created before this point are cleanable, newer ones are waiting
        calendar.add(Calendar.MONTH, -1);
        long timeInMillis = calendar.getTimeInMillis();
        // Cleared so leagues from an earlier bind are not cleaned again.
        this.cleanMap.clear();
        Iterator<League> it = list.iterator();
        int cleanableCount = 0;
        int waitingCount = 0;
        int totalCount = 0;
        while (it.hasNext()) {
            League league = it.next();
            int seriesCount;
            // A series not yet seen starts at 0, so its first league stores 1.
            if (seriesCounts.containsKey(league.series)) {
                seriesCount = seriesCounts.get(league.series);
            } else {
                seriesCount = 0;
            }
            int newSeriesCount = seriesCount + 1;
            totalCount++;
            seriesCounts.put(league.series, newSeriesCount);
            // Only non-global leagues with one or no members are candidates; a league with two or
            // more members counts only in the totals.
            if (league.members.size() <= 1 && !league.isGlobal()) {
                // create_ms is compared with the cutoff's epoch milliseconds; a league created
                // exactly at the cutoff counts as waiting.
                if (league.create_ms < timeInMillis) {
                    List<League> cleanList = new ArrayList<>();
                    if (this.cleanMap.containsKey(league.series)) {
                        cleanList = this.cleanMap.get(league.series);
                    }
                    cleanableCount++;
                    cleanList.add(league);
                    this.cleanMap.put(league.series, cleanList);
                } else {
                    List<League> waitingList = new ArrayList<>();
                    if (waitingMap.containsKey(league.series)) {
                        waitingList = waitingMap.get(league.series);
                    }
                    waitingCount++;
                    waitingList.add(league);
                    waitingMap.put(league.series, waitingList);
                }
            }
        }
        // Starts non-empty, so a separator precedes every series, and HashMap order means series
        // appear in no fixed order: leagues in A, A, B give All [3] followed by A [2] and B [1] in
        // either order.
        String statsText = "All [" + totalCount + "]";
        for (Map.Entry<String, Integer> entry : seriesCounts.entrySet()) {
            StringBuilder statsBuilder = new StringBuilder().append(statsText);
            String separator;
            if (statsText.length() > 0) {
                separator = " \u2cfc ";
            } else {
                separator = "";
            }
            statsText = statsBuilder.append(separator).toString() + entry.getKey() + " [" + entry.getValue() + "]";
        }
        this.stats.setText(statsText);
        // The "All [" prefix makes the later separator check true for every series.
        this.cleanText = new SpannableStringBuilder("All [");
        if (cleanableCount > 0) {
            this.cleanableRow.setVisibility(View.VISIBLE);
            this.cleaner.setVisibility(View.VISIBLE);
            // The count is coloured with color_19; with no cleanable leagues a dot stands in and
            // the row and button are hidden.
            this.cleanText.append(String.valueOf(cleanableCount), new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_19)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            this.cleanableRow.setVisibility(View.GONE);
            this.cleaner.setVisibility(View.GONE);
            this.cleanText.append("•");
        }
        this.cleanText.append("]");
        for (Map.Entry<String, List<League>> cleanEntry : this.cleanMap.entrySet()) {
            String separator;
            if (this.cleanText.length() > 0) {
                separator = " \u2cfc ";
            } else {
                separator = "";
            }
            this.cleanText.append(separator).append(cleanEntry.getKey() + " [");
            // Lists in cleanMap are created only when a league is added, so each holds at least
            // one.
            if (cleanEntry.getValue().size() > 0) {
                this.cleanText.append(String.valueOf(cleanEntry.getValue().size()), new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_19)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                this.cleanText.append("•");
            }
            this.cleanText.append("]");
        }
        this.cleanable.setText(this.cleanText);
        // The waiting summary follows the same pattern in color_11, but its row stays visible even
        // when nothing is waiting.
        SpannableStringBuilder waitingText = new SpannableStringBuilder("All [");
        if (waitingCount > 0) {
            waitingText.append(String.valueOf(waitingCount), new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_11)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            waitingText.append("•");
        }
        waitingText.append("]");
        for (Map.Entry<String, List<League>> waitingEntry : waitingMap.entrySet()) {
            String separator;
            if (waitingText.length() > 0) {
                separator = " \u2cfc ";
            } else {
                separator = "";
            }
            waitingText.append(separator).append(waitingEntry.getKey() + " [");
            if (waitingEntry.getValue().size() > 0) {
                waitingText.append(String.valueOf(waitingEntry.getValue().size()), new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_11)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                waitingText.append("•");
            }
            waitingText.append("]");
        }
        this.empty.setText(waitingText);
    }
}
