// React Native stand-in. No JS runs: calls to JS are logged under ReactNativeJS.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    private final Map<Class<?>, NativeModule> nativeModules = new HashMap<>();
    private final List<ActivityEventListener> activityListeners = new ArrayList<>();
    private final List<LifecycleEventListener> lifecycleListeners = new ArrayList<>();
    private Activity currentActivity;

    public ReactContext(Context base) { super(base); }

    public void addNativeModules(List<NativeModule> modules) {
        for (NativeModule module : modules) nativeModules.put(module.getClass(), module);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        return moduleInterface.cast(nativeModules.get(moduleInterface));
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        // Calls only log the method name and the space-joined arguments under ReactNativeJS and
        // return null; React Native sends them to JS.
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> Log.i("ReactNativeJS", method.getName() + " " + TextUtils.join(" ", args))));
    }

    public Activity getCurrentActivity() { return currentActivity; }

    public void addActivityEventListener(ActivityEventListener listener) { activityListeners.add(listener); }

    public void addLifecycleEventListener(LifecycleEventListener listener) { lifecycleListeners.add(listener); }

    /**
     * Listeners get no onHostResume here, unlike React Native.
     */
    public void onHostResume(Activity activity) { currentActivity = activity; }

    public void onHostDestroy() {
        currentActivity = null;
        for (LifecycleEventListener listener : lifecycleListeners) listener.onHostDestroy();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityListeners) listener.onActivityResult(activity, requestCode, resultCode, data);
    }
}
