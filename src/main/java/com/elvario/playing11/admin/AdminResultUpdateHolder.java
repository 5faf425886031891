/*
 * Publishes results for a finished match. bind() fills a match spinner from MatchProvider's
 * finished matches and a one-entry series spinner from RemoteConfig. The constructor's listeners
 * turn the choices into selMatch and selSeries, and the publish button shows only when both are
 * set. A publish click hands the pair to ResultUpdater and shows its progress messages until it
 * reports completion.
 */
package com.elvario.playing11.admin;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.Match;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.utils.RemoteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AdminResultUpdateHolder extends RecyclerView.ViewHolder {

    /**
     * Display strings of the finished matches, in reverse provider order; a pick is mapped back to
     * a match by string.
     */
    List<String> spnMatchItems = new ArrayList<>();
    /**
     * Key of the chosen match; empty means none and keeps publish hidden.
     */
    String selMatch = "";
    ArrayAdapter<String> spnAdapterMatch;

    List<String> spnSeriesItems = new ArrayList<>();
    String selSeries = "";
    ArrayAdapter<String> spnAdapterSeries;

    MaterialButton publish;
    ProgressBar progressBar;
    TextView progressText;

    AdminResultUpdateHolder(View itemView) {
        super(itemView);

        spnAdapterMatch = new ArrayAdapter<>(
                itemView.getContext(), android.R.layout.simple_spinner_dropdown_item, spnMatchItems
        );
        spnAdapterSeries = new ArrayAdapter<>(
                itemView.getContext(), android.R.layout.simple_spinner_dropdown_item, spnSeriesItems
        );

        publish = itemView.findViewById(R.id.adm_result_publish);
        progressBar = itemView.findViewById(R.id.adm_result_progress);
        progressText = itemView.findViewById(R.id.adm_result_progress_text);

        EditText etMatches = itemView.findViewById(R.id.adm_result_et_match);
        {
            Spinner spnMatch = itemView.findViewById(R.id.adm_result_sp_match);
            spnMatch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    etMatches.setText("-");
                    for (Match m : MatchProvider.getInstance().getFinishedMatches()) {
                        // There is no break, so the scan runs over all finished matches and keeps
                        // the key of the last one whose display string equals the pick; if none
                        // does, the previous key stays.
                        selMatch = spnMatchItems.get(position).equals(m.getDisplayString()) ? m.getKey() : selMatch;
                    }
                    publish.setVisibility(selSeries.isEmpty() || selMatch.isEmpty() ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    etMatches.setText("");
                    selMatch = "";
                    // INVISIBLE, unlike GONE, keeps the button's space in the layout.
                    publish.setVisibility(View.INVISIBLE);
                }
            });
            spnMatch.setAdapter(spnAdapterMatch);
        }
        {
            Spinner spnSeries = itemView.findViewById(R.id.adm_result_sp_series);
            EditText etSeries = itemView.findViewById(R.id.adm_result_et_series);
            spnSeries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    etSeries.setText("-");
                    // The position is ignored; the single entry is the RemoteConfig series, read
                    // again here.
                    selSeries = RemoteConfig.getInstance().series();
                    publish.setVisibility(selSeries.isEmpty() || selMatch.isEmpty() ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    etSeries.setText("");
                    selSeries = "";
                    etMatches.setText("");
                    selMatch = "";
                    publish.setVisibility(View.INVISIBLE);
                }
            });
            spnSeries.setAdapter(spnAdapterSeries);
        }
    }

    /**
     * Called on each adapter rebind; it rebuilds both spinner lists and replaces the click
     * listener.
     */
    public void bind(List<League> leagues) {
        {
            spnMatchItems.clear();
            for (Match m : MatchProvider.getInstance().getFinishedMatches()) {
                spnMatchItems.add(m.getDisplayString());
            }
            Collections.reverse(spnMatchItems);
            spnAdapterMatch.notifyDataSetChanged();
        }
        {
            spnSeriesItems.clear();
            spnSeriesItems.add(RemoteConfig.getInstance().series());
            spnAdapterSeries.notifyDataSetChanged();
        }
        publish.setOnClickListener(v -> {
            // The button stays hidden while the update runs, so it cannot start another run until
            // onComplete shows it again.
            publish.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            // selMatch and selSeries are read at click time, so the run uses whatever the spinners
            // last set.
            progressText.setText("Publishing results for " + selMatch + " of " + selSeries);
            new ResultUpdater().update(selSeries, selMatch, new ResultUpdater.OnProgress() {
                @Override
                public void onProgressUpdate(String text) {
                    // Messages that contain "Error" are shown in color_19, all others in
                    // color_bg_600.
                    progressText.setTextColor(ContextCompat.getColor(itemView.getContext(),
                            text.contains("Error") ? R.color.color_19 : R.color.color_bg_600));
                    progressText.setText(text);
                }

                @Override
                public void onComplete() {
                    // The progress text stays visible with the last message; only the bar is
                    // hidden.
                    publish.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        });
    }

}
