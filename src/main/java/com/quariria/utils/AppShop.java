/*
 * Opens the app-store page for a package when some activity on the device handles market: links,
 * and otherwise the given web URL; isExist asks the same question with an empty id. NEW_TASK lets
 * these intents start from a non-activity context.
 */
package com.quariria.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppShop {

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static boolean isExist(Context context) {
        return view("market://details?id=").resolveActivity(context.getPackageManager()) != null;
    }

    public static void goToMarket(Context context, String packageName, String url) {
        Intent intent = view("market://details?id=" + packageName);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = view(url);
        }
        context.startActivity(intent);
    }
}
