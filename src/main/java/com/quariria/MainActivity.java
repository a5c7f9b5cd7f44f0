/*
 * Shows the React component "ebike", taking a root view that RNRootViewPreLoader already started
 * for that name when one exists.
 */
package com.quariria;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.quariria.preload.RNRootViewPreLoader;

public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "ebike";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                // Null means nothing was preloaded under this name, so the delegate builds its
                // default view.
                ReactRootView rootView = RNRootViewPreLoader.getReactRootView(getMainComponentName());
                return rootView != null ? rootView : super.createRootView();
            }
        };
    }
}
