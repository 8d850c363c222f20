/*
 * Builds and shows a cancelable, centered dialog carrying one pay-limit message on PayManager's
 * current activity. PayLimiter posts it to the UI thread, and its OK view cancels the dialog
 * through DismissClickListener.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.libPay.R;

class LimiterDialogRunnable implements Runnable {

    final PayLimiter owner;
    final String text;

    LimiterDialogRunnable(PayLimiter owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        final Activity activity = PayManager.getInstance().getActivity();
        final Dialog dialog = new Dialog(activity, R.style.wb_PayDialog);
        dialog.setCancelable(true);
        // The back key can close it, but touches outside the window cannot.
        dialog.setCanceledOnTouchOutside(false);

        Window win = dialog.getWindow();
        if (win != null) {
            win.setBackgroundDrawable(null); // 获取window不为null，则设置背景为null
            WindowManager.LayoutParams params = win.getAttributes();
            if (params != null) {
                // The window wraps its content; the actual width comes from the layout params set
                // in setContentView below.
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
            }
            win.setAttributes(params);
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent, so its size is decided only by the params passed to
        // setContentView.
        LinearLayout payLayout = (LinearLayout) inflater.inflate(
                R.layout.wb_pay_dialog_selection, null);
        TextView content = payLayout.findViewById(R.id.tv_content);
        TextView okView = payLayout.findViewById(R.id.tv_OK);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Content width is four fifths of the screen, using integer math: a 1080-pixel-wide screen
        // gives 1080 * 4 / 5 = 864 pixels.
        dialog.setContentView(payLayout, new LinearLayout.LayoutParams(screenWidth * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        okView.setOnClickListener(new DismissClickListener(this, dialog));
        content.setText(text);
        dialog.show();
    }
}
