/*
 * Converts between sp, dp and pixels using the system display metrics rather than a given
 * context's. The int versions round to the nearest pixel, so 10 dp at density 2.75 gives
 * round(27.5) = 28.
 */
package com.elvario.playing11.utils;

import android.content.res.Resources;

public class UiUtil
{
    private UiUtil() {}

    public static int sp2pix(int sp)
    {
        return Math.round(sp * Resources.getSystem().getDisplayMetrics().scaledDensity);
    }

    public static float pix2sp(float pix)
    {
        return pix / Resources.getSystem().getDisplayMetrics().scaledDensity;
    }

    public static int dp2pix(int dp)
    {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pix2dp(int pix)
    {
        return Math.round(pix / Resources.getSystem().getDisplayMetrics().density);
    }
}
