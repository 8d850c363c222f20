/*
 * Receives the agreement config text fetched over the network, caches it in private preferences
 * under "config", then moves to the UI thread so the start activity can handle the agreement.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.libVigame.VigameLog;
import com.libVigame.VigameStartActivity;

public class AgreementCallback implements TrackingReporter.ResultCallback {

    final VigameStartActivity activity;

    public AgreementCallback(VigameStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String s) {
        if (s != null) {
            SharedPreferences preferences = activity.getSharedPreferences("vigame_agreement_data", Context.MODE_PRIVATE);
            preferences.edit().putString("config", s).apply();
        }
        VigameLog.i("VigameStartActivity", "checkAgreement   s_body =  " + s);
        // onResult runs on the request's worker thread, so the activity's handling is posted to
        // the UI thread instead of being called here.
        activity.runOnUiThread(new AgreementUiTask(this));
    }
}
