/*
 * Shared keys and fixed values for the app. The PREF_ keys are SharedPreferences entries that Pref
 * reads and writes. UNKNOWN_USER is both the default and the "not yet loaded" marker for the
 * cached user key. The FB_ names are database node names, and the remaining groups are intent
 * keys, deep-link path prefixes, subscription topics and notification channel ids.
 */
package com.elvario.playing11.utils;

public class Constants
{
    /**
     * A value far outside any real stat, so code can tell "no stat" apart from a stat of zero.
     */
    public static final int INVALID_STAT = 99999;
    public static final int SELECTION_COUNT = 2;
    /**
     * The stored string names differ from the constant names, for example PREF_MATCH_ID is saved
     * under "PREF_MATCH_KEY"; changing a value orphans entries already saved on devices.
     */
    public static final String PREF_MATCH_ID = "PREF_MATCH_KEY";
    public static final String PREF_LEAGUE_ID = "PREF_LEAGUE_KEY";
    public static final String PREF_USER_ID = "PREF_USER_KEY";
    public static final String PREF_VERSION_SKIP = "PREF_VERSION_SKIP_KEY";
    public static final String PREF_VERSION_CODE = "PREF_VERSION_CODE_KEY";
    public static final String PREF_SERIES_KEY = "PREF_SERIES_KEY";

    /**
     * Pref.getUserKey returns this when no user key is stored, and keeps re-reading preferences
     * while the cache holds it.
     */
    public static final String UNKNOWN_USER = "unknown";
    public static final String SUPER_USER = "jdoe_example_com";
    public static final String MATCH_NO_RESULT = "NR";

    public static final String CHANNEL_SELECTION_ID = "nc_selection";

    /**
     * Names for values passed between screens; the sender and the receiver must use the same
     * constant.
     */
    public static final String KEY_USER_ID = "USER_ID";
    public static final String KEY_GROUP_ID = "GROUP_ID";
    public static final String KEY_LEAGUE_ID = "LEAGUE_ID";
    public static final String KEY_MATCH_ID = "MATCH_ID";
    public static final String KEY_TEAM_ID = "TEAM_ID";
    public static final String KEY_PLAYER_ID = "PLAYER_ID";
    public static final String KEY_WEEK_MILLIS_ID = "WEEK_MILLIS_ID";

    /**
     * Each ends in "?", so the query parameters of the link follow straight after the prefix.
     */
    public static final String DEEP_LINK_LEAGUE = "/league?";
    public static final String DEEP_LINK_SENDER = "/sender?";

    /**
     * Subscription names; the value stored under each name must stay the same across releases for
     * existing subscriptions to keep matching.
     */
    public static final String SUBSCRIBE_ALL = "all";
    public static final String SUBSCRIBE_SELECTION = "selection";
    public static final String SUBSCRIBE_CHAT = "chat";

    public static final int REQUEST_INVITE = 0;

    //FirebaseDB table
    public static final String FB_CONFIG = "Config";
    public static final String FB_VERSION = "version";

    public static final String FB_USERS = "Users";
    public static final String FB_HISTORY = "history";

    public static final String FB_NOTICE = "Notice";
    public static final String FB_TEAMS = "Teams";
    public static final String FB_PLAYERS = "Players";
    public static final String FB_SERIES = "Series";
    public static final String FB_STANDINGS = "Standings";
    public static final String FB_MATCHES = "Matches";
    public static final String FB_RESULTS = "Results";

    public static final String FB_LEAGUE_RESULTS = "results";
    public static final String FB_POINTS = "points";


    public static final String FB_ABOUT = "About";
    public static final String FB_LEAGUES = "Leagues";
    public static final String FB_GROUPS = "Groups";
    public static final String FB_FEEDS = "Feeds";
    public static final String FB_SELECTION = "Selection";
    public static final String FB_FORMULA = "Formula";
    public static final String FB_DATA = "Data";
    public static final String FB_MEMBERS = "members";
    public static final String FB_INFO = "info";
    public static final String FB_FEEDBACK = "Feedback";
    public static final String FB_POINTS_TABLE = "PointsTable";
    public static final String FB_SCORES = "scores";
    public static final String FB_FOLLOWERS = "Followers";
    public static final String FB_FOLLOWS = "Follows";
}
