/*
 * Collects a title, description and active series for a new league and writes the league to the
 * database. A listener on Series keeps the spinner filled with the keys of active series while the
 * screen exists. Each text change or spinner selection runs refresh, which shows the publish
 * button only when all three are set. Publishing first asks for confirmation, then builds a League
 * keyed by series, creator and local time and stores it under Data/Leagues. It also flags the
 * league in the creator's Leagues, subscribes to the league's messaging topic and asks whether to
 * invite others.
 */
package com.elvario.playing11.league;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.Series;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.utils.DateUtil;
import com.elvario.playing11.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class NewLeagueActivity extends AppBaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Series parsed from the last Series snapshot, keyed by their database keys; the spinner shows
     * the keys of the active ones.
     */
    Map<String, Series> seriesList = new HashMap<>();
    ArrayAdapter<String> spinnerAdapter;
    List<String> spinnerItems = new ArrayList<>();
    Spinner spnSeries;
    /**
     * Key of the chosen series. It is null until the listener or the spinner sets it and empty
     * when the spinner reports no selection, and both cases keep publishing hidden.
     */
    String selectedSeries;
    /**
     * Time at which a known series was picked, later stored as the league's open_ms.
     */
    long open_ms;
    TextInputLayout tilTitle;
    TextInputLayout tilDescription;
    TextInputEditText etTitle;
    TextInputEditText etDescription;
    TextInputEditText etSeries;
    TextView txtInfo;
    Button btnPublish;
    ValueEventListener seriesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_league);

        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, spinnerItems);

        tilTitle = findViewById(R.id.league_til_title);
        tilDescription = findViewById(R.id.league_til_description);

        etTitle = findViewById(R.id.league_et_title);
        etDescription = findViewById(R.id.league_et_description);
        etSeries = findViewById(R.id.add_et_series);
        spnSeries = findViewById(R.id.league_spinner_league);
        txtInfo = findViewById(R.id.league_info);

        btnPublish = findViewById(R.id.league_publish);
        btnPublish.setOnClickListener(this);
        btnPublish.setVisibility(View.GONE);

        etTitle.addTextChangedListener(this);
        etDescription.addTextChangedListener(this);

        spnSeries.setOnItemSelectedListener(this);
        spnSeries.setAdapter(spinnerAdapter);

        // This listener stays attached until the form is destroyed and reloads the spinner on
        // every change to Series.
        seriesListener = FirebaseDatabase.getInstance().getReference().child("Series")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // The map is rebuilt from scratch on each change, so removed series
                        // disappear; entries that cannot be converted to Series are skipped.
                        seriesList.clear();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            try {
                                Series series = snapshot.getValue(Series.class);
                                if (series != null) {
                                    series.setKey(snapshot.getKey());
                                    seriesList.put(snapshot.getKey(), series);
                                }
                            } catch (DatabaseException ex) {
                                // skip series entries that cannot be parsed
                            }
                        }

                        spinnerItems.clear();
                        boolean storeFirstSeries = true;
                        // seriesList is a HashMap, so the order of the spinner items, and which
                        // active series is chosen first here, follow its iteration order rather
                        // than the database order.
                        for (Map.Entry<String, Series> entry : seriesList.entrySet()) {
                            if (entry.getValue().isActive()) {
                                spinnerItems.add(entry.getKey());
                                if (storeFirstSeries) {
                                    selectedSeries = entry.getKey();
                                    storeFirstSeries = false;
                                }
                            }
                        }
                        // The adapter wraps spinnerItems directly, so notifying it is enough for
                        // the spinner to show the new keys.
                        spinnerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Detaches the same listener instance that onCreate added to the same Series reference,
        // ending the reloads.
        FirebaseDatabase.getInstance().getReference().child("Series").removeEventListener(seriesListener);
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit to the title or description checks again whether publishing is allowed.
        refresh();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The spinner holds series keys, so the selected text is itself the key into seriesList. A
        // key missing from the map shows the error text instead of the dates.
        selectedSeries = adapterView.getItemAtPosition(i).toString();

        if (seriesList.containsKey(selectedSeries)) {
            Series series = seriesList.get(selectedSeries);
            // open_ms is set to the current time only when the series is present in the map.
            open_ms = DateUtil.getNowMillis();
            txtInfo.setText(selectedSeries + " - From " + series.startDate() + " to " + series.endDate());
        } else {
            txtInfo.setText("Something went wrong!");
        }

        etSeries.setText("-");
        refresh();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // An empty key, like a null one, fails the check in refresh and hides the publish button.
        selectedSeries = "";
        txtInfo.setText("No ongoing leagues! Comeback later.");
        etSeries.setText("");
        refresh();
    }

    private void refresh() {

        // Publishing needs a series key and a non-empty title and description; for example, a
        // title with an empty description keeps the button hidden.
        if (selectedSeries == null || selectedSeries.length() <= 0 ||
                etTitle.getText().length() <= 0 ||
                etDescription.getText().length() <= 0) {

            btnPublish.setVisibility(View.GONE);
        } else {
            btnPublish.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.league_publish) {
            new AlertDialog.Builder(this)
                    .setMessage("Creating new league - " + etTitle.getText().toString())
                    .setPositiveButton("Ok", (dialog, which) -> publishGroup())
                    .setNegativeButton("Cancel", null).show();
        }
    }

    /**
     * The creator is stored as true in members, while members added through the add dialog or the
     * deep-link join are written as false. create_ms comes from a UTC calendar, but the key's
     * stamp below uses the device's local time to the second. So one user creating two leagues for
     * one series within the same second gets a single key, and the second write replaces the
     * first.
     */
    private void publishGroup() {
        League league = new League();
        league.open_ms = open_ms;
        league.by = Util.getUserKey(this);
        league.create_ms = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        league.series = selectedSeries;
        league.title = etTitle.getText().toString();
        league.desc = etDescription.getText().toString();

        // only admin is a member here during creation
        // others added after league is created
        league.members.put(Util.getUserKey(this), true);

        DatabaseReference leaguesLocation = FirebaseDatabase.getInstance().getReference().child("Data").child("Leagues");

        // use a structured key (series, creator, timestamp) rather than an automatically generated one
        String date_stamp = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance()).toString();
        // The key has the form series_userKey_yyyyMMdd_HHmmss, built from selectedSeries, the
        // creator's key and the stamp above.
        String leagueId = selectedSeries + "_" + Util.getUserKey(this) + "_" + date_stamp;
        league.setKey(leagueId);

        // The league and the creator's flag are both written without waiting for either to
        // complete, before the dialog appears.
        leaguesLocation.child(leagueId).setValue(league);
        FirebaseDatabase.getInstance().getReference().child("Users").child(Util.getUserKey(this)).child("Leagues").child(leagueId).setValue(true);

        // Use this league id as a topic id for FCM
        FirebaseMessaging.getInstance().subscribeToTopic(leagueId);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The dialog cannot be dismissed without a choice. Yes starts the invite and closes
        // without setting a result, while No sets RESULT_OK and closes.
        builder.setTitle("League Created!")
                .setMessage("Trust me, its boring to play alone!\nInvite friends to join this league?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onLeagueInvite(league);
                        NewLeagueActivity.this.finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setResult(Activity.RESULT_OK);
                        NewLeagueActivity.this.finish();
                    }
                })
                .show();
    }

    private void onLeagueInvite(League league) {
        Util.onLeagueInvite(this, league);
    }

}
