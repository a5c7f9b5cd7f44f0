/*
 * Exposes notch detection and app updating to React Native. The constructor stores the React
 * context in a static field, so that the static sendProgress and getReactContext can reach it
 * without a module instance. Updates go either to the app market or to DownloadService with the
 * URL and force flag.
 */
package com.quariria.modules;

import android.app.Activity;
import android.content.Intent;

import com.quariria.update.DownloadService;
import com.quariria.utils.AppShop;
import com.quariria.utils.ScreenUtil;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ExtensionModule extends ReactContextBaseJavaModule {
    /**
     * Each constructed module overwrites this field, and it is null until the first module is
     * constructed.
     */
    public static ReactApplicationContext reactContext;
    private static final String TAG = "ExtensionModule";
    public ExtensionModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    public static ReactApplicationContext getReactContext() {
        return reactContext;
    }

    @Override
    public String getName() {
        return "ExtensionModule";
    }

    @ReactMethod
    public void hasNotchScreen(Callback callback){
        // Reports false when no activity is in the foreground to inspect.
        boolean hasNotch = false;
        Activity activity = reactContext.getCurrentActivity();
        if (activity != null) {
            hasNotch = ScreenUtil.hasNotchScreen(activity);
        }
        callback.invoke(hasNotch);
    }

    @ReactMethod
    public void updateApp(String url,boolean force){
        // A forced update always downloads directly through DownloadService. Without force, the
        // market is used when AppShop finds it present, and the download is the fallback.
        if (AppShop.isExist(reactContext) && !force){
            AppShop.goToMarket(reactContext, "com.quickto.www", url);
        }else{
            Intent intent = new Intent(reactContext.getApplicationContext(), DownloadService.class);
            intent.putExtra("url", url);
            intent.putExtra("force_update", force);
            reactContext.startService(intent);
        }
    }

    /**
     * Broadcasts download progress under the action "com.quariria.apk.download"; receivers read it
     * from the int extra "progress".
     */
    public static void sendProgress(int progress){
        // Needs an ExtensionModule to have been constructed already, because the broadcast goes
        // through the static context.
        Intent intent = new Intent();
        intent.setAction("com.quariria.apk.download");
        intent.putExtra("progress",progress);
        reactContext.sendBroadcast(intent);
    }
}
