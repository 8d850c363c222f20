/*
 * UI-thread step of SplashThread: it opens the splash on the thread's activity through
 * VigameLoader's splash manager.
 */
package unnamed;

import com.libVigame.VigameLoader;

class SplashOpener implements Runnable {
    final SplashThread thread;

    SplashOpener(SplashThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        VigameLoader.mSplashManager.openSplash(thread.activity);
    }
}
