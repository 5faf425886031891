/*
 * Shows a head-to-head comparison between the signed-in user and another user in one league, and
 * lets the viewer follow or unfollow that user when the league is the current series. onCreate
 * resolves both users from the intent extras and UserProvider, fills in names and images, and
 * hands both users to H2HRecyclerAdapter, which reports totals back through updateData. The follow
 * flags set in onCreate drive the menu. toggleFollow flips the follow state, writes both sides of
 * the relationship to Firebase Realtime Database, then rebuilds the menu.
 */
package com.elvario.playing11.extra.h2h;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.RecyclerViewObserver;

import java.text.NumberFormat;

public class H2HActivity extends AppBaseActivity implements H2HRecyclerAdapter.Callback {

    /**
     * The other user and the signed-in user, looked up by key; both stay null if onCreate finished
     * early.
     */
    User mHe;
    User mMe;

    /**
     * Read by onCreateOptionsMenu; canFollow becomes true only when the league is the current
     * series.
     */
    boolean isFollowing = false;
    boolean canFollow = false;
    H2HRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h2h);
        getSupportActionBar().setElevation(0);

        Bundle bundle = getIntent().getExtras();
        String him = bundle.getString("USER_ID", null);
        String leagueId = bundle.getString("LEAGUE_ID", null);
        mHe = UserProvider.getInstance().getUser(him);
        mMe = UserProvider.getInstance().getUser(Util.getUserKey(this));

        // Any missing id or user closes the screen before views and adapter are set up, so adapter
        // stays null, which onDestroy checks.
        if (leagueId == null || mHe == null || mMe == null) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.user_1_name)).setText(mMe.name);
        ((TextView) findViewById(R.id.user_2_name)).setText(mHe.name);

        Util.loadImage(this, (ImageView) findViewById(R.id.user_1_image),
                mMe.uri, true);

        // The other user's picture is loaded here only when the league is not the current series.
        if (!leagueId.equals(RemoteConfig.getInstance().series())) {
            Util.loadImage(this, (ImageView) findViewById(R.id.user_2_image),
                    mHe.uri, true);
            canFollow = false;
        } else {
            canFollow = true;
            // Starting follow state comes from whether the signed-in user's Follows map holds the
            // other user's key.
            isFollowing = mMe.Follows.containsKey(mHe.key());
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new H2HRecyclerAdapter(this, leagueId, mMe, mHe, this);
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerViewObserver(
                recyclerView, findViewById(R.id.emptyView)
        ));
    }

    @Override
    protected void onDestroy() {
        // Null when the screen closed before building its list.
        if (adapter != null) adapter.release();
        super.onDestroy();
    }

    @Override
    public void updateData(H2HRecyclerAdapter.Stats stats) {
        NumberFormat n = NumberFormat.getInstance();
        // Averages use integer division and fall back to 0 when the divisor is not positive, e.g.
        // 250 points over 3 gives 83; min and max below show 0 while they still hold
        // Integer.MAX_VALUE or Integer.MIN_VALUE.
        int u1_average = stats.u1_pyd > 0 ? stats.u1_pts / stats.u1_pyd : 0;
        int u2_average = stats.u2_pyd > 0 ? stats.u2_pts / stats.u2_pyd : 0;
        ((TextView)findViewById(R.id.user_1_score)).setText( n.format(stats.u1_pts) );
        ((TextView)findViewById(R.id.user_2_score)).setText( n.format(stats.u2_pts) );
        ((TextView)findViewById(R.id.user_1_min)).setText( n.format(stats.u1_min != Integer.MAX_VALUE ? stats.u1_min : 0L) );
        ((TextView)findViewById(R.id.user_2_min)).setText( n.format(stats.u2_min != Integer.MAX_VALUE ? stats.u2_min : 0L) );
        ((TextView)findViewById(R.id.user_1_max)).setText( n.format(stats.u1_max != Integer.MIN_VALUE ? stats.u1_max : 0L) );
        ((TextView)findViewById(R.id.user_2_max)).setText( n.format(stats.u2_max != Integer.MIN_VALUE ? stats.u2_max : 0L) );
        ((TextView)findViewById(R.id.user_1_average)).setText( "("+stats.u1_pyd+") " + n.format(u1_average) );
        ((TextView)findViewById(R.id.user_2_average)).setText( n.format(u2_average) + " ("+stats.u2_pyd+")" );

        // Uses the absolute difference, so 120 against 150 reads "You are 30 points behind"; equal
        // totals show "Scores level" instead of this text.
        String summary = "You are " + n.format(Math.abs(stats.u1_pts - stats.u2_pts)) + " points ";
        summary += stats.u1_pts > stats.u2_pts ? "ahead" : "behind";
        ((TextView)findViewById(R.id.user_summary)).setText(stats.u1_pts == stats.u2_pts ? "Scores level" : summary);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_h2h, menu);
        MenuItem item = menu.findItem(R.id.action_follow);
        if(item != null){
            item.setVisible(canFollow);
            // Filled heart when following, outline otherwise.
            item.setIcon(isFollowing ? R.drawable.ic_favorite_black_24dp : R.drawable.ic_favorite_border_black_24dp);
        }
        for (int i = 0; i< menu.size(); ++i) {
            Drawable buttonIcon = menu.getItem(i).getIcon();
            if (buttonIcon != null) {
                // mutate gives this item its own drawable state, so the white filter does not
                // change the same icon wherever else it is used.
                buttonIcon.mutate();
                buttonIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_follow) {
            toggleFollow();
        }

        // The follow item also falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    private void toggleFollow() {
        if(mMe != null && mHe != null) {
            // The flag flips first, and the writes below follow its new value:
            // Users/me/Follows/him and Users/him/Followers/me are set together or removed
            // together, as two separate calls.
            isFollowing = !isFollowing;
            if(isFollowing) {
                FirebaseDatabase.getInstance().getReference()
                        .child("Users")
                        .child(mMe.key()).child("Follows")
                        .child(mHe.key()).setValue(true);
                FirebaseDatabase.getInstance().getReference()
                        .child("Users")
                        .child(mHe.key()).child("Followers")
                        .child(mMe.key()).setValue(true);
            } else {
                FirebaseDatabase.getInstance().getReference()
                        .child("Users")
                        .child(mMe.key()).child("Follows")
                        .child(mHe.key()).removeValue();
                FirebaseDatabase.getInstance().getReference()
                        .child("Users")
                        .child(mHe.key()).child("Followers")
                        .child(mMe.key()).removeValue();
            }
        }
        // Makes onCreateOptionsMenu run again so the icon matches the new isFollowing.
        invalidateOptionsMenu();
    }
}
