/*
 * Reacts to the user's choice in the agreement dialog. Agreeing continues startup after 100 ms.
 * Declining either does the same or closes the app, depending on the mode string.
 */
package unnamed;

import com.libExtention.ProtocolCallBack;
import com.libVigame.VigameStartActivity;

public class AgreementListener implements ProtocolCallBack {

    final VigameStartActivity activity;
    final String declineMode;

    public AgreementListener(VigameStartActivity activity, String mode) {
        this.activity = activity;
        declineMode = mode;
    }

    @Override
    public void onUserAgree() {
        VigameStartActivity.runDelayed(activity, 100, new AgreeTask(this));
    }

    @Override
    public void onUserDecline() {
        // Only mode "1" keeps the app running; any other value finishes the activity and exits the
        // process, and mode must be non-null here.
        if (declineMode.equals("1")) {
            VigameStartActivity.runDelayed(activity, 100, new DeclineRetryTask(this));
        } else {
            activity.finish();
            System.exit(0);
        }
    }
}
