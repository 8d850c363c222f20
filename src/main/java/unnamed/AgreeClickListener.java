/*
 * Handles the agree button of the protocol dialog: it logs an agreement event, closes the cancel
 * dialog, records consent through ProtocolUtil, notifies any callback, then finishes the activity.
 */
package unnamed;

import android.view.View;

import com.libExtention.ProtocolDialogActivity;
import com.libExtention.ProtocolUtil;

public class AgreeClickListener implements View.OnClickListener {
    final ProtocolDialogActivity activity;
    public AgreeClickListener(ProtocolDialogActivity activity){
        this.activity=activity;
    }
    @Override
    public void onClick(View v) {
        TrackingReporter.reportEvent("agreement","agreement_agree");
        activity.cancelDialog.cancel();
        ProtocolUtil.getInstance(activity).userAgree();
        // The callback is optional, so it is checked for null before use.
        if(ProtocolUtil.getInstance(activity).protocolCallBack!=null){
            ProtocolUtil.getInstance(activity).protocolCallBack.onUserAgree();
        }
        activity.finish();
    }
}
