/*
 * Shows a splash screen that moves to MainActivity after a delay, and starts preloading a React
 * Native root view once the window has focus. onCreate schedules the switch through mHandler, and
 * the handler's message code is what ties the delayed message to that switch.
 */
package com.quariria;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.quariria.preload.RNRootViewPreLoader;

public class SplashActivity extends AppCompatActivity{

    public  final int MSG_FINISH_LAUNCHERACTIVITY = 500;

    @Override protected void  onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The switch happens 2000 ms after creation. It does not depend on the preload having
        // finished.
        mHandler.sendEmptyMessageDelayed(MSG_FINISH_LAUNCHERACTIVITY, 2000);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can be gained more than once, for example after a dialog closes, and every gain
        // calls preLoad again.
        if (hasFocus) {
            RNRootViewPreLoader.preLoad(this, "ebike");
        }
    }

    /**
     * The handler is created while the activity object is built, so it binds to the looper of the
     * thread that creates the activity.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The isDestroyed check stops MainActivity from being started when the splash was
            // destroyed before the delay ran out.
            if(msg.what == MSG_FINISH_LAUNCHERACTIVITY && !isDestroyed()){
                Intent intent = new Intent(SplashActivity.this,MainActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        }
    };

}
