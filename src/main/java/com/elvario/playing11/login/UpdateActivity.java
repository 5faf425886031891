/*
 * Builds the update screen from RemoteConfig: the version on offer, an Update button and a Skip
 * button whose visibility depends on the installed version code. Update first tries the store app
 * through the market scheme and falls back to the web listing. Skip writes the offered version
 * code to the default shared preferences, opens MainActivity and closes this screen.
 */
package com.elvario.playing11.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.elvario.playing11.R;
import com.elvario.playing11.main.MainActivity;
import com.elvario.playing11.utils.AppBaseActivity;
import com.elvario.playing11.utils.RemoteConfig;

/**
 * Offers the new version from the store. Skipping is possible only while the installed version
 * is still at or above the minimum, and remembers the skipped version so MainActivity lets it pass.
 */
public class UpdateActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        // Read once and kept final, so the skip handler stores the same number that the screen
        // shows.
        final int newVersion = RemoteConfig.getInstance().newVersionCode();
        ((TextView) findViewById(R.id.new_version)).setText("New version: " + newVersion);

        findViewById(R.id.update).setOnClickListener(view -> {
            String id = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
            }
        });

        // Stays 0 if the package lookup fails. Skip then shows only when the minimum is 0 or
        // below.
        int version = 0;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {}

        View skip = findViewById(R.id.update_skip);
        // Example: with installed version 42 and minimum 40, Skip is visible. With minimum 45 it
        // is gone and only Update remains.
        skip.setVisibility(version >= RemoteConfig.getInstance().minVersionCode() ? View.VISIBLE : View.GONE);
        skip.setOnClickListener(view -> {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt("PREF_VERSION_SKIP_KEY", newVersion).apply();
            startActivity(new Intent(this, MainActivity.class));
            // finish takes this screen off the back stack, so Back from MainActivity does not
            // return here.
            finish();
        });
    }
}
