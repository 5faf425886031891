/*
 * Builds the dashboard screen. onCreate first compares the installed version code with remote
 * config and may open the update screen, then opens a match screen when the launching intent
 * carries MATCH_ID. It fills the dashboard list through DashboardRecyclerAdapter and loads the
 * current user's profile image. It forwards any Firebase dynamic link as an in-app view intent and
 * wires the footer buttons, showing some of them only for users with groups or super-user rights.
 * Back exits the whole task, and the options menu only tints its icons white.
 */
package com.elvario.playing11.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.elvario.playing11.R;
import com.elvario.playing11.admin.AdminActivity;
import com.elvario.playing11.bean.User;
import com.elvario.playing11.chat.ChatHomeActivity;
import com.elvario.playing11.extra.profile.ProfileActivity;
import com.elvario.playing11.login.SplashActivity;
import com.elvario.playing11.login.UpdateActivity;
import com.elvario.playing11.main.dashboard.DashboardRecyclerAdapter;
import com.elvario.playing11.main.group.GroupActivity;
import com.elvario.playing11.main.group.MyGroupsActivity;
import com.elvario.playing11.main.player.PlayerStatsActivity;
import com.elvario.playing11.main.schedule.ScheduleActivity;
import com.elvario.playing11.main.teams.TeamsActivity;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;
import com.elvario.playing11.view.RecyclerViewObserver;

public class MainActivity extends AppBaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //region Version Check
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A version the user chose to skip is stored under PREF_VERSION_SKIP_KEY; 0 when nothing
        // was ever stored, so any positive newVersionCode counts as not skipped.
        int skipVersion = preferences.getInt("PREF_VERSION_SKIP_KEY", 0);
        // Stays 0 if the package lookup fails, so any positive minVersionCode then sends the user
        // to the update screen.
        int version = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {}
        // Either a forced minimum or a newer release the user has not skipped opens the update
        // screen. Example: installed 40, minimum 35, newest 42, skipped 41 gives 42 > 41 and the
        // update screen opens; with 42 skipped it does not.
        if (RemoteConfig.getInstance().minVersionCode() > version ||
                RemoteConfig.getInstance().newVersionCode() > skipVersion) {
            startActivity(new Intent(this, UpdateActivity.class));
            finish();
        }
        //endregion
        String matchId = getIntent().getStringExtra("MATCH_ID");
        // A MATCH_ID extra opens that match on top of the dashboard, resolved through
        // MatchProvider.
        if (matchId != null && !matchId.isEmpty())
            startActivity(Util.getMatchIntent(this,
                    MatchProvider.getInstance().getMatch(matchId)));

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.background);
        int frameColor = ContextCompat.getColor(this, R.color.color_bg_050);
        frameLayout.setBackgroundColor(frameColor);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        if (recyclerView == null) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DashboardRecyclerAdapter adapter = new DashboardRecyclerAdapter(this);
        recyclerView.setAdapter(adapter);
        // The observer is registered on the adapter, so it receives every data change and is
        // handed both the list and the emptyView it works with.
        adapter.registerAdapterDataObserver(new RecyclerViewObserver(recyclerView,
                findViewById(R.id.emptyView)));

        // The user is looked up by the stored user key; its uri feeds the profile button, and its
        // Groups map decides the groups footer below.
        User user = UserProvider.getInstance().getUser(Util.getUserKey(this));
        ImageButton profile = findViewById(R.id.action_profile);
        Util.loadImage(MainActivity.this, profile, user.uri, true);
        profile.setOnClickListener(v -> {
            startActivity(new Intent(getBaseContext(), ProfileActivity.class));
        });

        // A success with null data means the intent carried no dynamic link.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, data -> {
                    // Get deep link from result (may be null if no link is found)
                    if (data == null) {
                        Log.d(TAG, "getInvitation: no data");
                        return;
                    }
                    Uri deepLink = data.getLink();
                    Log.d(TAG, "deepLink:"+deepLink);
                    if (deepLink != null) {
                        // The link is re-sent as ACTION_VIEW limited to this package, so only this
                        // app's own activities can handle it.
                        Intent intent =
                                new Intent(Intent.ACTION_VIEW);
                        intent.setPackage(getPackageName());
                        intent.setData(deepLink);
                        startActivity(intent);
                    }
                })
                .addOnFailureListener(this, e -> Log.w(TAG, "getDynamicLink:onFailure", e));

        //region Bottom Footer Navigation
        findViewById(R.id.footer_matches).setOnClickListener(view ->
                startActivity(new Intent(getApplication(), ScheduleActivity.class)));
        findViewById(R.id.footer_teams).setOnClickListener(view ->
                startActivity(new Intent(getApplication(), TeamsActivity.class)));
        findViewById(R.id.footer_admin).setOnClickListener(view ->
                startActivity(new Intent(getApplication(), AdminActivity.class)));
        findViewById(R.id.footer_chats).setOnClickListener(view ->
                startActivity(new Intent(getApplication(), ChatHomeActivity.class)));
        findViewById(R.id.footer_stats).setOnClickListener(view ->
                startActivity(new Intent(getApplication(), PlayerStatsActivity.class)));
        // The groups footer appears only when the user belongs to at least one group.
        findViewById(R.id.footer_groups).setVisibility(user.Groups.size() > 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.footer_groups).setOnClickListener(view ->
                startActivity(new Intent(getApplication(), GroupActivity.class)));
        // With exactly one group, that group opens directly, its key taken as the single entry of
        // Groups and passed as GROUP_ID. With more than one, the list of the user's groups opens.
        findViewById(R.id.footer_groups).setOnClickListener(view -> {

            if (user.Groups.size() == 1) {
                Intent groupActivity = new Intent(getApplication(), GroupActivity.class);
                groupActivity.putExtra("GROUP_ID", user.Groups.entrySet().iterator().next().getKey());
                startActivity(groupActivity);
            }
            else
                startActivity(new Intent(getApplication(), MyGroupsActivity.class));
        });
        // The admin footer is shown only when Util reports a super user.
        findViewById(R.id.footer_admin).setVisibility(Util.isSuperUser(this) ? View.VISIBLE : View.GONE);
        //endregion
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, so back leaves the app instead of returning to an earlier screen such as
        // login.
        finishAffinity();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each icon is mutated before tinting so the white filter stays on this menu's copy and
        // does not change the shared drawable state loaded from the same resource.
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }
        }
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
