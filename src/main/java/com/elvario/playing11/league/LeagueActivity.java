/*
 * Shows one league, whose key arrives in the LEAGUE_ID extra, as a list built by
 * LeagueRecyclerAdapter, and carries out the adapter's row actions. Adding a member looks the
 * address up under Users before writing the membership in both places. Exiting removes the current
 * user's two entries, and deleting clears each listed member's entry and then the league itself.
 * The adapter subscribes itself to both providers when constructed, so onDestroy unsubscribes it.
 * A RecyclerViewObserver switches between the list and the empty view.
 */
package com.elvario.playing11.league;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.League;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.RecyclerViewObserver;

public class LeagueActivity extends AppBaseActivity implements LeagueRecyclerAdapter.OnActionCallback {

    League mLeague;
    LeagueRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list);

        Bundle bundle = getIntent().getExtras();
        String leagueKey = bundle.getString("LEAGUE_ID", null);

        // If the provider has no league for this key, the screen closes before the adapter is
        // built, so no provider subscription is made.
        mLeague = LeagueProvider.getInstance().getLeague(leagueKey);
        if (mLeague == null) {
            finish();
            return;
        }
        setTitle(mLeague.title);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Constructing the adapter registers it with both providers; its rows appear only after a
        // provider notifies it.
        adapter = new LeagueRecyclerAdapter(this, mLeague.getKey(), this);
        recyclerView.setAdapter(adapter);

        // The observer reacts to each change the adapter reports, such as the notifyDataSetChanged
        // at the end of update, to show or hide the empty view.
        adapter.registerAdapterDataObserver(new
                RecyclerViewObserver(recyclerView, findViewById(R.id.emptyView)));
    }

    @Override
    protected void onDestroy() {
        // Removes the subscriptions the adapter made in its constructor, so the providers stop
        // calling update on an adapter whose screen is gone.
        UserProvider.getInstance().deleteObserver(adapter);
        LeagueProvider.getInstance().deleteObserver(adapter);
        super.onDestroy();
    }

    @Override
    public void onAddMember() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Enter email id of new member");

        final EditText email = new EditText(this);
        email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        builder.setView(email);

        // Add the buttons
        builder.setPositiveButton("Add", (dialog, id) -> {
            // Only emptiness is checked here. Any non-empty text is turned into a key with
            // Util.formatUserKey and looked up, and a missing Users entry is reported by the toast
            // below.
            if (email.getText().length() > 0) {
                FirebaseDatabase.getInstance().getReference()
                        .child("Users").child(Util.formatUserKey(email.getText().toString()))
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot.getValue() == null) {
                                    Toast.makeText(LeagueActivity.this.getApplicationContext(), "Not found, Ask them to install the app first!", Toast.LENGTH_LONG).show();
                                } else {
                                    // New members are stored as false, the same non-admin value
                                    // the deep-link join writes; an existing member entry is left
                                    // untouched so an admin flag of true is not reset to false.
                                    if (!LeagueProvider.getInstance().getLeague(mLeague.getKey()).members.containsKey(Util.formatUserKey(email.getText().toString())))
                                        FirebaseDatabase.getInstance().getReference()
                                                .child("Data").child("Leagues").child(mLeague.getKey()).child("members").child(Util.formatUserKey(email.getText().toString()))
                                                .setValue(false);
                                    // The user's Leagues flag is written whether or not they were
                                    // already a member, so adding an existing member again only
                                    // rewrites true.
                                    FirebaseDatabase.getInstance().getReference()
                                            .child("Users").child(Util.formatUserKey(email.getText().toString())).child("Leagues").child(mLeague.getKey())
                                            .setValue(true);
                                    Toast.makeText(LeagueActivity.this.getApplicationContext(), "Member added", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {

                            }
                        });
            } else {
                Toast.makeText(getApplicationContext(), "Invalid email address", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    @Override
    public void onDeleteLeague(String leagueKey) {
        new AlertDialog.Builder(this)
                .setTitle("Delete League?")
                .setMessage("Can not be undone!")
                .setPositiveButton("Yes", (dialog, which) -> deleteLeague(leagueKey))
                .setNegativeButton("No", null).show();
    }

    @Override
    public void onExitLeague(String leagueKey) {
        new AlertDialog.Builder(this)
                .setMessage("Exit League?")
                .setPositiveButton("Yes", (dialog, which) -> exitLeague(leagueKey))
                .setNegativeButton("No", null).show();
    }

    /**
     * Removes the user from the league's members and the league from the user's Leagues, then
     * closes at once without waiting for either removal to complete.
     */
    public void exitLeague(String leagueKey) {
        // mark as left
        FirebaseDatabase.getInstance().getReference()
                .child("Data").child("Leagues").child(leagueKey).child("members").child(Util.getUserKey(this))
                .removeValue();
        FirebaseDatabase.getInstance().getReference()
                .child("Users").child(Util.getUserKey(this)).child("Leagues").child(leagueKey)
                .removeValue();
        finish();
    }

    /**
     * Member keys come from the cached league, so the Leagues entry is removed for each user the
     * provider currently lists. The league node itself is removed after the loop.
     */
    public void deleteLeague(String leagueKey) {
        League group = LeagueProvider.getInstance().getLeague(leagueKey);
        for (String user : group.members.keySet()) {
            FirebaseDatabase.getInstance().getReference()
                    .child("Users").child(user).child("Leagues").child(leagueKey)
                    .removeValue();
        }
        FirebaseDatabase.getInstance().getReference()
                .child("Data").child("Leagues").child(leagueKey)
                .removeValue();

        finish();
    }

}
