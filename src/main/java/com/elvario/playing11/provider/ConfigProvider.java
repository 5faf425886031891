/*
 * Singleton mirror of the remote configuration node. Construction attaches a persistent listener
 * to Data/Config; each snapshot replaces the held Config and then notifies observers, who re-read
 * values through the getters. Until the first snapshot arrives, the getters read a
 * default-constructed Config.
 */
package com.elvario.playing11.provider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.elvario.playing11.bean.Config;

public class ConfigProvider extends BaseProvider {
    static ConfigProvider instance;
    /**
     * Starts as a default instance so the getters return field defaults before the first snapshot,
     * rather than dereferencing null.
     */
    private Config config = new Config();

    private ConfigProvider() {
        FirebaseDatabase.getInstance().getReference().child("Data").child("Config").addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // A snapshot that fails to map onto Config is swallowed and the previous value
                    // stays; observers are still notified below.
                    config = dataSnapshot.getValue(Config.class);
                } catch (DatabaseException e) {
                }
                // Observable only delivers a notification while its changed flag is set, so this
                // call must come before notifyObservers.
                setChanged();
                notifyObservers();
            }

            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Created lazily on first call, and that is also when the database listener gets attached.
     */
    public static ConfigProvider getInstance() {
        if (instance == null) {
            instance = new ConfigProvider();
        }
        return instance;
    }

    public int getMinVersion() {
        return config.minVersion;
    }

    public int getNewVersion() {
        return config.newVersion;
    }

    public String getSeries() {
        return config.series;
    }

    public int getCloseMinute() {
        return config.closeMinute;
    }

    public int getLiveHour() {
        return config.liveHour;
    }

    public int getOpenHour() {
        return config.openHour;
    }

    public int getMaxLeagues() {
        return config.maxLeagues;
    }

    public int getMaxMembers() {
        return config.maxMembers;
    }

    public int getMaxGroups() {
        return config.maxGroups;
    }

    public int getDebugOffset() {
        return config.debugOffset;
    }

    public boolean isForeignEnabled() {
        return config.foreignEnabled;
    }

    public boolean isPreviewEnabled() {
        return config.previewEnabled;
    }

    public String getCiCareerUrl() {
        return config.ciCareerUrl;
    }

}
