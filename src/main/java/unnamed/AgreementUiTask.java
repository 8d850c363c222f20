/*
 * Runs on the UI thread after AgreementCallback has cached the config, passing the callback's
 * activity to VigameStartActivity.handleAgreement.
 */
package unnamed;

import com.libVigame.VigameStartActivity;

class AgreementUiTask implements Runnable {

    final AgreementCallback callback;

    AgreementUiTask(AgreementCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        VigameStartActivity.handleAgreement(callback.activity);
    }
}
