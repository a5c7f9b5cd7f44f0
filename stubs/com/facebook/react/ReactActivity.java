// React Native stand-in.
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.react.bridge.ReactContext;

/**
 * There is no onPause override, so listeners never get onHostPause here, unlike React Native,
 * which relays pause.
 */
public abstract class ReactActivity extends AppCompatActivity {
    private final ReactActivityDelegate delegate = createReactActivityDelegate();

    protected abstract String getMainComponentName();

    protected abstract ReactActivityDelegate createReactActivityDelegate();

    private ReactContext reactContext() { return delegate.getReactInstanceManager().getCurrentReactContext(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactContext().onHostResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reactContext().onHostDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reactContext().onActivityResult(this, requestCode, resultCode, data);
    }
}
