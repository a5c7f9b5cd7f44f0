// React Native stand-in: no JS runs.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {
    private final Context context;
    private final List<ReactPackage> packages;
    private ReactApplicationContext reactContext;

    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        this.context = context;
        this.packages = packages;
    }

    /**
     * Builds the context at once here; React Native uses a background thread.
     */
    public void createReactContextInBackground() {
        if (reactContext != null) return;
        reactContext = new ReactApplicationContext(context);
        for (ReactPackage reactPackage : packages) reactContext.addNativeModules(reactPackage.createNativeModules(reactContext));
    }

    public ReactContext getCurrentReactContext() { return reactContext; }
}
