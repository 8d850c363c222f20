/*
 * Runnable that passes the stored start activity to VigameStartActivity.handleAgreement, the same
 * call AgreementUiTask makes after a config fetch.
 */
package unnamed;

import com.libVigame.VigameStartActivity;

public class StartupTask implements Runnable {

    final VigameStartActivity activity;

    public StartupTask(VigameStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        VigameStartActivity.handleAgreement(activity);
    }
}
