package com.elvario.playing11.login;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.elvario.playing11.R;
import com.elvario.playing11.bean.Team;
import com.elvario.playing11.main.MainActivity;
import com.elvario.playing11.provider.BaseProvider;
import com.elvario.playing11.provider.ConfigProvider;
import com.elvario.playing11.provider.LeagueProvider;
import com.elvario.playing11.provider.MatchProvider;
import com.elvario.playing11.provider.PlayerProvider;
import com.elvario.playing11.provider.PlayerStatsProvider;
import com.elvario.playing11.provider.SeriesProvider;
import com.elvario.playing11.provider.TeamProvider;
import com.elvario.playing11.provider.UserProvider;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.utils.RemoteConfig;
import com.elvario.playing11.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Launcher: stores the signed-in identity, waits for Data/Config and then for the providers the
 * home screen reads synchronously, and opens MainActivity with the incoming MATCH_ID and data.
 */
public class SplashActivity extends AppBaseActivity implements Observer {

    private FirebaseUser user;
    /**
     * Providers not yet loaded; filled once the config is known, since they capture the series.
     */
    private final List<BaseProvider> waiting = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user nothing is observed, so the screen stays on the message;
        // onDestroy checks the same condition before unregistering.
        if (user == null) {
            ((TextView) findViewById(R.id.info_text)).setText("Not signed in");
            return;
        }

        // Stored before any provider starts, because update() and the later screens look the
        // current user up by this key.
        Util.setUserKey(this, Util.formatUserKey(user.getEmail()));
        RemoteConfig.create(Util.isSuperUser(this));
        UserProvider.create(this);
        // Updates at once if the config is already loaded.
        ConfigProvider.getInstance().addObserver(this);
    }

    /**
     * Providers notify on the main thread. Each one is dropped after its first update; the last
     * of the warmed-up providers to load moves on.
     */
    @Override
    public void update(Observable o, Object arg) {
        o.deleteObserver(this);
        // My leagues, which the match screens read at once, are requested as soon as I am loaded.
        if (o == UserProvider.getInstance())
            for (String league : UserProvider.getInstance().getUser(Util.getUserKey(this)).Leagues.keySet())
                LeagueProvider.getInstance().getLeague(league);
        if (o == ConfigProvider.getInstance()) {
            // PlayerStatsProvider too: the player profile reads it when opened and never refreshes.
            waiting.addAll(Arrays.asList(SeriesProvider.getInstance(), MatchProvider.getInstance(),
                    TeamProvider.getInstance(), LeagueProvider.getInstance(), UserProvider.getInstance(),
                    PlayerStatsProvider.getInstance()));
            // All are listed before observing, as an initialised provider updates inside addObserver.
            for (BaseProvider provider : new ArrayList<>(waiting))
                provider.addObserver(this);
        } else if (waiting.remove(o) && waiting.isEmpty()) {
            // Reached once, when the last listed provider reports; a second report cannot count
            // again because remove() then returns false.
            onLoaded();
        }
    }

    private void onLoaded() {
        Util.runOnce(this, user);
        // Squad grids read players once when built: have every team's players on their way.
        for (Team team : TeamProvider.getInstance().getAllTeams())
            for (String pid : team.pids) PlayerProvider.getInstance().getPlayer(pid);

        // Notification channels exist only from Android 8 (API 26); creating one again with the
        // same id keeps one channel and updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("nc_selection",
                    getString(R.string.nc_selection_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getString(R.string.nc_selection_desc));
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, MainActivity.class);
        // Passes on the match a notification opened, and any deep link, so MainActivity can route
        // to it; a missing extra is passed as null.
        intent.putExtra("MATCH_ID", getIntent().getStringExtra("MATCH_ID"));
        intent.setData(getIntent().getData());
        startActivity(intent);
        // Finished so Back from the home screen does not return to the splash.
        finish();
    }

    @Override
    protected void onDestroy() {
        // A splash closed before loading finished must not open the home screen later.
        if (user != null) {
            ConfigProvider.getInstance().deleteObserver(this);
            // Providers that already reported were unobserved in update(); removing an observer
            // twice does nothing.
            for (BaseProvider provider : waiting)
                provider.deleteObserver(this);
        }
        super.onDestroy();
    }
}
