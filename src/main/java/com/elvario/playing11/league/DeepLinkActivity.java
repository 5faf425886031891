/*
 * Resolves a Firebase Dynamic Link from the launching intent and, when the link names a league,
 * joins the signed-in user to it. onStart hands the intent to FirebaseDynamicLinks. The success
 * callback parses league and sender ids out of the link with extract and checks the cached user
 * and league from UserProvider and LeagueProvider. It then either writes the membership through
 * setupUserLeague, reports that the league is full, or sends an existing member on to
 * SplashActivity. The callbacks fill in the two TextViews found in onCreate, and the OK button
 * leads to SplashActivity.
 */
package com.elvario.playing11.league;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.login.SplashActivity;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;

public class DeepLinkActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "DeepLinkActivity";
    TextView infoTextView;
    TextView infoWishText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);
        findViewById(R.id.button_ok).setOnClickListener(this);
        infoTextView = findViewById(R.id.deep_link_text);
        infoWishText = findViewById(R.id.invite_wish_text);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Without a data URI there is no link to resolve, so the screen keeps its initial layout
        // and nothing is written.
        if (getIntent() != null && getIntent().getData() != null) {
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // Get deep link from result (may be null if no link is found)
                            Uri deepLink;
                            if (pendingDynamicLinkData != null) {
                                deepLink = pendingDynamicLinkData.getLink();
                                if (deepLink != null) {
                                    Log.d(TAG, "data:" + deepLink);
                                    String deepLinkString = deepLink.toString();
                                    // Links without the league marker are only logged, and the id
                                    // after the marker must end with a slash for extract to return
                                    // it.
                                    if (deepLinkString.contains("/league?")) {
                                        // For a link ending in /league?L1/sender?U7/, extract
                                        // yields L1 here and U7 for the sender. If the sender
                                        // segment has no trailing slash, senderId is empty;
                                        // senderId is only logged.
                                        String leagueId = extract(deepLinkString, "/league?");
                                        String senderId = extract(deepLinkString, "/sender?");

                                        Log.d(TAG, "Invite:" + leagueId + ":" + senderId);
                                        // user has been invited
                                        User user = UserProvider.getInstance().getUser(Util.getUserKey(getApplicationContext()));

                                        // A null user, like one whose Leagues already holds this
                                        // id, takes the else branch and is sent to SplashActivity.
                                        if (user != null && !user.Leagues.containsKey(leagueId)) {
                                            // The league comes from the in-memory provider, so a
                                            // league not yet loaded is its empty dummy: checked
                                            // again once loaded, and a deleted one shows nothing.
                                            League league = LeagueProvider.getInstance().getLeague(leagueId);
                                            // A loaded league goes on to the capacity test, which
                                            // needs members.size() strictly below
                                            // maxMembersPerLeague. With a limit of 10, nine
                                            // members still admit the user and ten show the full
                                            // message.
                                            if (league.getKey().isEmpty()) {
                                                // A one-shot read checks whether the league exists
                                                // in the database. If it does, the enclosing
                                                // listener's onSuccess runs again with the same link
                                                // data, which is why pendingDynamicLinkData must
                                                // stay effectively final.
                                                FirebaseDatabase.getInstance().getReference().child("Data").child("Leagues").child(leagueId)
                                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                if (snapshot.getValue() != null) onSuccess(pendingDynamicLinkData);
                                                            }

                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError error) {
                                                            }
                                                        });
                                                // Returning here keeps the empty placeholder from
                                                // being checked for capacity or joined.
                                                return;
                                            }
                                            // make sure the league wasn't deleted
                                            if (league != null) {
                                                // make sure that the league is not full
                                                if (league.members.size() < RemoteConfig.getInstance().maxMembersPerLeague())
                                                    setupUserLeague(league);
                                                else
                                                    infoTextView.setText("Sorry, this league is full. No more members allowed!!!\n" +
                                                            " You can create another league to play with you family and friends.");
                                            }
                                        } else {
                                            Log.d(TAG, "Already in this league : " + deepLink);
                                            // Unlike the OK button, this path does not finish the
                                            // activity, so it stays on the back stack.
                                            Intent gotoGroup = new Intent(getApplicationContext(), SplashActivity.class);
                                            startActivity(gotoGroup);
                                        }
                                    } else {
                                        Log.d(TAG, "Invalid link (league):" + deepLink);
                                    }
                                } else {
                                    Log.d(TAG, "Invalid deep link (null)");
                                }
                            }
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w("", "getDynamicLink:onFailure", e);
                        }
                    });
        }
    }

    /**
     * Writes both sides of the membership. The user's own Leagues flag is always set to true,
     * while the league's members entry is written as false only when the user is not there yet,
     * keeping any existing value. The UI switches to the success state right after issuing the
     * writes, without waiting for them to complete.
     */
    private void setupUserLeague(League league) {
        FirebaseDatabase.getInstance().getReference()
                .child("Users").child(Util.getUserKey(this)).child("Leagues").child(league.getKey()).setValue(true);
        if (!league.members.containsKey(Util.getUserKey(this)))
            FirebaseDatabase.getInstance().getReference()
                    .child("Data").child("Leagues").child(league.getKey()).child("members").child(Util.getUserKey(this))
                    .setValue(false);
        infoTextView.setText("You have successfully joined the league..!!");
        infoWishText.setText("Enjoy The Game");
        findViewById(R.id.progress_circular).setVisibility(View.GONE);
        findViewById(R.id.button_ok).setVisibility(View.VISIBLE);
    }

    /**
     * Returns the text between the first occurrence of param and the next slash after it. If param
     * is absent, or nothing after it contains a slash, the result is empty.
     */
    private String extract(String link, String param) {
        String out = "";
        if (link.contains(param)) {
            out = link.substring(link.indexOf(param) + param.length());
        }
        if (out.contains("/"))
            out = out.substring(0, out.indexOf("/"));
        else
            out = "";

        return out;
    }

    @Override
    public void onClick(View v) {
        // Finishing after starting SplashActivity keeps Back from returning to this invite screen.
        if (v.getId() == R.id.button_ok) {
            Intent gotoGroup = new Intent(this, SplashActivity.class);
            startActivity(gotoGroup);
            finish();
        }
    }
}
