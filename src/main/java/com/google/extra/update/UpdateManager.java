/*
 * Runs an app update. checkUpdate builds an UpdateHandler on the main thread, gives it a download
 * thread that has not been started, and posts the check message carrying the UpdateInfo.
 * DownloadTask fetches the APK into the app's files directory and reports each step to that
 * handler as messages. arg1 of the finish and error messages says whether a progress dialog was
 * opened. The task talks to the handler only through messages, so the handler's work runs on the
 * main looper.
 */
package com.google.extra.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Starts an update: UpdateHandler asks the player, then the download runs on its own thread and
 * reports back to the handler.
 */
public class UpdateManager {

    /**
     * Every download writes this one file under getFilesDir(), so each update overwrites the
     * previous APK.
     */
    static final String APK_NAME = "update.apk";

    public static void checkUpdate(final Context context, final UpdateInfo info) {
        // The handler takes the looper of the thread that makes it, so it is made on the main one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UpdateHandler handler = new UpdateHandler(context);
                // The thread is created but not started here; it is left in the handler's field.
                handler.updateThread = new Thread(new DownloadTask(context, info, handler));
                handler.obtainMessage(UpdateHandler.MSG_CHECK_UPDATE, info).sendToTarget();
            }
        });
    }

    static final class DownloadTask implements Runnable {
        final Context context;
        final UpdateInfo info;
        final UpdateHandler handler;

        DownloadTask(Context context, UpdateInfo info, UpdateHandler handler) {
            this.context = context;
            this.info = info;
            this.handler = handler;
        }

        @Override
        public void run() {
            // arg1 > 0 tells the handler that a progress dialog is up.
            int progressShown = 0;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(info.apkUrl).openConnection();
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code);
                }
                if (!info.silent) {
                    progressShown = 1;
                    // arg1 carries the total length for the progress bar. getContentLength gives
                    // -1 when the server sends no Content-Length.
                    handler.obtainMessage(UpdateHandler.MSG_SHOW_PROGRESS, conn.getContentLength(), 0).sendToTarget();
                }
                File apk = new File(context.getFilesDir(), APK_NAME);
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(apk);
                byte[] buf = new byte[8192];
                int total = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    total += n;
                    // Sends one message per chunk with the running byte count. A 1 MB file gives
                    // at least 128 messages, because each read returns at most 8192 bytes.
                    handler.obtainMessage(UpdateHandler.MSG_UPDATE_PROGRESS, Integer.valueOf(total)).sendToTarget();
                }
                out.close();
                in.close();
                // The File travels as obj, and arg1 repeats whether the progress dialog was shown.
                handler.obtainMessage(UpdateHandler.MSG_SHOW_FINISH, progressShown, 0, apk).sendToTarget();
            } catch (IOException e) {
                // A non-200 code also arrives here as an IOException. A missing file, for example,
                // reaches the handler as "java.io.IOException: HTTP 404".
                handler.obtainMessage(UpdateHandler.MSG_SHOW_ERROR, progressShown, 0, e.toString()).sendToTarget();
            } finally {
                // Releases the connection on success and on failure alike.
                if (conn != null)
                    conn.disconnect();
            }
        }
    }
}
