/*
 * Reports a notch only from Android 10 (API 29) on, and only when the default display has a
 * cutout.
 */
package com.quariria.utils;

import android.app.Activity;
import android.os.Build;

public class ScreenUtil {

    public static boolean hasNotchScreen(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && activity.getWindowManager().getDefaultDisplay().getCutout() != null;
    }
}
