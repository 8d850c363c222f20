/*
 * Waits VigameLoader.getSplashDelay() milliseconds away from the UI thread, then posts
 * SplashOpener to the activity's UI thread.
 */
package unnamed;

import android.app.Activity;

import com.libVigame.VigameLoader;

public final class SplashThread extends Thread {

    final Activity activity;

    public SplashThread(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(VigameLoader.getSplashDelay());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        activity.runOnUiThread(new SplashOpener(this));
    }
}
