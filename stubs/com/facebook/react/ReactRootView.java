// React Native stand-in: an empty frame.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    public ReactRootView(Context context) { super(context); }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        // Only builds the context; nothing mounts.
        manager.createReactContextInBackground();
    }
}
