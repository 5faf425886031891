/*
 * Wraps the default SharedPreferences for the user, league and match keys, per-chat "last seen"
 * times and the list of league subscriptions. Only the user key is also cached in a static field,
 * so repeated reads skip the preferences lookup. Writes use apply(), which updates the in-memory
 * preferences at once and writes to disk in the background.
 */
package com.elvario.playing11.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class Pref
{
    /**
     * Starts as UNKNOWN_USER so the first getUserKey call loads the stored value.
     */
    private static String userKey = Constants.UNKNOWN_USER;

    public static String getUserKey(Context context)
    {
        // While the cache is null or still unknown, every call reads preferences again, so a key
        // stored later is picked up.
        if(userKey == null || userKey.equals(Constants.UNKNOWN_USER))
        {
            userKey = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(Constants.PREF_USER_ID, Constants.UNKNOWN_USER);
        }

        return userKey;
    }

    public static void setUserKey(Context context, final String uId)
    {
        // The cache is set before the preference write, so getUserKey returns the new id straight
        // away.
        userKey = uId;

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString(Constants.PREF_USER_ID, uId)
                .apply();
    }

    public static String getLeagueKey(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(Constants.PREF_LEAGUE_ID, null);
    }

    public static void setLeagueKey(Context context, final String leagueKey)
    {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString(Constants.PREF_LEAGUE_ID, leagueKey)
                .apply();
    }

    public static String getMatchKey(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(Constants.PREF_MATCH_ID, null);
    }

    public static void setMatchKey(Context context, final String matchKey)
    {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString(Constants.PREF_MATCH_ID, matchKey)
                .apply();
    }

    /**
     * The entry is stored under "<array>_<chatId>". A result of 0 means nothing has been recorded
     * for that chat.
     */
    public static long getLastChatSeen(Context context, String array, String chatId)
    {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(array + "_" + chatId, 0);
    }

    public static void setLastChatSeen(Context context, String array, String chatId, long value)
    {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putLong(array + "_" + chatId, value)
                .apply();
    }

    /**
     * Reads the indexed slots league_sub_0 up to league_sub_(len-1) and skips any slot that is
     * missing. The map goes from each subscription name to the slot key that holds it.
     */
    public static Map<String, String> getSubscriptions(Context context)
    {
        Map<String, String> subs = new HashMap<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        int length = prefs.getInt("league_sub_len", 0);
        for(int i=0; i < length; i++)
        {
            String sub = prefs.getString("league_sub_" + i, null);
            if(sub != null)
            {
                subs.put(sub, "league_sub_" + i);
            }
        }

        return subs;
    }

    public static void saveSubscriptions(Context context, Map<String, Boolean> subs)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();

        // Only the map keys are saved, and their Boolean values are ignored. Slots at or above the
        // new length stay on disk, but getSubscriptions stops at league_sub_len and never reads
        // them.
        edit.putInt("league_sub_len", subs.size());
        int i = 0;
        for(Map.Entry<String, Boolean> sub : subs.entrySet())
        {
            edit.putString("league_sub_" + i, sub.getKey());
            i++;
        }

        edit.apply();
    }
}
