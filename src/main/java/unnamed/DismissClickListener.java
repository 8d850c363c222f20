/*
 * OK-view click listener for the pay-limit dialog: it cancels the dialog it was given, and the
 * owner reference is only kept.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final LimiterDialogRunnable owner;
    final Dialog dialog;
    
    DismissClickListener(LimiterDialogRunnable owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
