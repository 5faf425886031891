package com.elvario.playing11.utils;

/**
 * Used to keep track of visibility of the app
 */
public class AppState
{
    /**
     * Static and process-wide: true between the last onResume and the next onPause of any
     * AppBaseActivity.
     */
    private static boolean active;

    /**
     * False before any activity has resumed and whenever the app is in the background.
     */
    public static boolean isActive()
    {
        return active;
    }

    public static void onResume()
    {
        active = true;
    }

    public static void onPause()
    {
        active = false;
    }
}
