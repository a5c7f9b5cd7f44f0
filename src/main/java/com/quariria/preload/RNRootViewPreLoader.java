/*
 * Starts a ReactRootView for a component early and caches it by name in a static map, so
 * getReactRootView later returns that started view, or null if none was preloaded.
 */
package com.quariria.preload;

import android.app.Activity;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;

import java.util.HashMap;
import java.util.Map;

public class RNRootViewPreLoader {

    private static final Map<String, ReactRootView> CACHE = new HashMap<>();

    public static ReactRootView getReactRootView(String componentName) {
        return CACHE.get(componentName);
    }

    public static void preLoad(Activity activity, String componentName) {
        // Repeat calls return early, so each name starts once.
        if (CACHE.containsKey(componentName)) {
            return;
        }
        ReactRootView rootView = new ReactRootView(activity);
        rootView.startReactApplication(((ReactApplication) activity.getApplication())
                .getReactNativeHost().getReactInstanceManager(), componentName, null);
        CACHE.put(componentName, rootView);
    }
}
