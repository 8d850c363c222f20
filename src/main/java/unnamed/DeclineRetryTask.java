/*
 * Posted 100 ms after a decline in mode "1"; when run, it resumes startup of the listener's
 * activity, just as AgreeTask does.
 */
package unnamed;

import com.libVigame.VigameStartActivity;

class DeclineRetryTask implements Runnable {
    final AgreementListener listener;

    DeclineRetryTask(AgreementListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        VigameStartActivity.continueStartup(listener.activity);
    }
}
