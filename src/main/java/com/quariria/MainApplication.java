/*
 * Gives the app one ReactNativeHost, held in a field so MainActivity, RNRootViewPreLoader and the
 * tests all reach the same instance manager. Its single package is a lambda that creates new
 * ExtensionModule and BleManager objects for each React context it is given.
 */
package com.quariria;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.quariria.bluetooth.BleManager;
import com.quariria.modules.ExtensionModule;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.asList(reactContext -> Arrays.asList(
                    new ExtensionModule(reactContext), new BleManager(reactContext)));
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
