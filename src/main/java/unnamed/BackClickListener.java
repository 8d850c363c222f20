/*
 * Dismisses the cancel dialog and makes the activity's root view visible again, returning the user
 * to the activity's main content.
 */
package unnamed;

import android.view.View;

import com.libExtention.ProtocolDialogActivity;

public class BackClickListener implements View.OnClickListener {
    final ProtocolDialogActivity activity;
    public BackClickListener(ProtocolDialogActivity activity){
        this.activity=activity;
    }
    @Override
    public void onClick(View v) {
        activity.cancelDialog.cancel();
        activity.rootView.setVisibility(View.VISIBLE);
    }
}
