/*
 * Singleton that reads feature flags from Firebase Remote Config and limits, hours and the series
 * key from ConfigProvider. create() sets the static super-user flag, which widens isEnabled(param,
 * true) and turns on debugDayOffset. Hour and minute settings are converted to milliseconds here
 * for the selection and match timing.
 */
package com.elvario.playing11.utils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.elvario.playing11.R;
import com.elvario.playing11.provider.ConfigProvider;

public class RemoteConfig
{
    private static final String RC_ACTIVE_SERIES = "active_series_key";
    private static final String RC_FOREIGN_PLAYERS = "foreign_players";
    public static final String RC_ENABLE_PREVIEW = "enable_match_preview";

    private static final String RC_DEBUG_DAY_OFFSET = "debug_day_offset";
    private static final String RC_MIN_VERSION = "min_version_code";
    private static final String RC_NEW_VERSION = "new_version_code";
    private static final String RC_MAX_MEMBERS = "max_members_per_league";
    private static final String RC_MAX_LEAGUES = "max_leagues_per_user";
    private static final String RC_MAX_GROUPS = "max_groups_per_user";

    private static final String RC_MATCH_LIVE = "match_live_hour";
    private static final String RC_SELECTION_OPEN = "selection_open_hour";
    private static final String RC_SELECTION_CLOSE = "selection_close_minute";

    private FirebaseRemoteConfig remoteConfig;
    private ConfigProvider configProvider;

    /**
     * Static, so it holds whatever the last create call set, even for an instance that getInstance
     * built earlier.
     */
    private static boolean isSuperUser;
    private static RemoteConfig instance = null;

    /**
     * Builds the instance only once, but updates the super-user flag on every call.
     */
    public static void create(boolean isSuperUser)
    {
        if(instance == null)
        {
            instance = new RemoteConfig();
        }
        RemoteConfig.isSuperUser = isSuperUser;
    }

    public static RemoteConfig getInstance()
    {
        if(instance == null)
        {
            instance = new RemoteConfig();
        }

        return instance;
    }

    /**
     * Fetched values are cached for at least one hour. The fetch runs in the background, so reads
     * made before it finishes return the XML defaults or values activated earlier.
     */
    private RemoteConfig()
    {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings
                .Builder()
                .setMinimumFetchIntervalInSeconds(60*60)
                .build();

        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.fetchAndActivate();

        configProvider = ConfigProvider.getInstance();
    }

    public boolean isEnabled(String param)
    {
        return remoteConfig.getBoolean(param);
    }

    /**
     * True when the flag is on for everyone, or when the caller allows super-user access and this
     * user is a super user.
     */
    public boolean isEnabled(String param, boolean superUser)
    {
        return isEnabled(param) || (isSuperUser && superUser);
    }

    public boolean showForeign() { return configProvider.isForeignEnabled(); }

    public String series()
    {
        return configProvider.getSeries();
    }
    public int minVersionCode() { return configProvider.getMinVersion(); }
    public int newVersionCode() { return configProvider.getNewVersion(); }

    public int maxMembersPerLeague() { return configProvider.getMaxMembers(); }
    public int maxLeaguesPerUser() { return configProvider.getMaxLeagues(); }
    public int maxGroupPerUser() { return configProvider.getMaxGroups(); }

    private long selectionOpenHour()
    {
        return configProvider.getOpenHour();
    }
    private long selectionCloseMinute()
    {
        return configProvider.getCloseMinute();
    }
    private long matchLiveHour()
    {
        return configProvider.getLiveHour();
    }

    /**
     * Example: an open setting of 24 gives 24 × 3,600,000 = 86,400,000 ms, and a close setting of
     * 15 minutes gives 900,000 ms.
     */
    public long selectionOpen_ms() { return selectionOpenHour() * DateUtil.HOUR_IN_MS; }
    public long selectionClose_ms() { return selectionCloseMinute() * 60 * 1000; }
    public long matchLive_ms() { return matchLiveHour() * DateUtil.HOUR_IN_MS; }
    public long debugDayOffset() { return isSuperUser ? configProvider.getDebugOffset() : 0; }
}
