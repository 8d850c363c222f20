/*
 * Handles a decline click whose outcome depends on the type string given at construction; every
 * click logs a decline event before branching.
 */
package unnamed;

import android.view.View;

import com.libExtention.ProtocolDialogActivity;
import com.libExtention.ProtocolUtil;

public class DeclineClickListener implements View.OnClickListener{
    final ProtocolDialogActivity activity;
    final String declineType;
    /**
     * declineType must not be null, because onClick calls equals on it and would throw.
     */
    public DeclineClickListener(ProtocolDialogActivity activity,String declineType){
        this.activity=activity;
        this.declineType=declineType;
    }
    @Override
    public void onClick(View v) {
        TrackingReporter.reportEvent("agreement","agreement_declined");
        // Type "3" declines for good; any other type closes the dialog and shows the root view again
        if(this.declineType.equals("3")){
            // Records the refusal, tells any registered callback, and finishes the activity, in
            // the same order as the agree path.
            ProtocolUtil.getInstance(activity).userDecline();
            if(ProtocolUtil.getInstance(activity).protocolCallBack!=null){
                ProtocolUtil.getInstance(activity).protocolCallBack.onUserDecline();
            }
            activity.finish();
        }else{
            activity.cancelDialog.cancel();
            activity.rootView.setVisibility(View.VISIBLE);
        }
    }
}
