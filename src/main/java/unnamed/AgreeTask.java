/*
 * Runnable posted by AgreementListener after the user agrees; when run, it resumes startup of the
 * listener's activity.
 */
package unnamed;

import com.libVigame.VigameStartActivity;

class AgreeTask implements Runnable {

    final AgreementListener listener;

    AgreeTask(AgreementListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        VigameStartActivity.continueStartup(listener.activity);
    }
}
