/*
 * Downloads the APK named by the intent's "url" extra to update.apk in the external cache
 * directory and reports percent progress through ExtensionModule.sendProgress. It then opens the
 * package installer on that file. Any IOException is only logged, so a failed download sends no
 * final 100 and starts no installer.
 */
package com.quariria.update;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.quariria.modules.ExtensionModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService {

    private static final String TAG = "DownloadService";

    public DownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File file = new File(getExternalCacheDir(), "update.apk");
        try {
            URLConnection connection = new URL(intent.getStringExtra("url")).openConnection();
            // getContentLength is -1 when the server sends no length, and progress then stays 0
            // until the closing 100.
            long length = connection.getContentLength(), done = 0;
            int sent = -1;
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Long math avoids overflow: with 40000 bytes, 8192 read gives 8192*100/40000
                    // = 20.
                    int progress = length > 0 ? (int) (done * 100 / length) : 0;
                    if (progress > sent) ExtensionModule.sendProgress(sent = progress);
                }
            }
            if (sent < 100) ExtensionModule.sendProgress(100);
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (IOException e) {
            Log.e(TAG, "download failed", e);
        }
    }
}
