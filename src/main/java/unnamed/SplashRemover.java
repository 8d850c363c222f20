/*
 * Runnable that calls VigameLoader.removeSplash, so the removal can be posted to a thread.
 */
package unnamed;

import com.libVigame.VigameLoader;

public final class SplashRemover implements Runnable {
    @Override
    public void run() {
        VigameLoader.removeSplash();
    }
}
