/*
 * Clickable span for the privacy policy link in the dialog text; tapping it opens the policy
 * through ProtocolUtil, and it is drawn in a fixed colour with no underline.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.libExtention.ProtocolDialogActivity;
import com.libExtention.ProtocolUtil;

public class PrivacyPolicySpan extends ClickableSpan {
    final ProtocolDialogActivity activity;
    public PrivacyPolicySpan(ProtocolDialogActivity activity){
        this.activity=activity;
    }
    @Override
    public void onClick(View widget) {
        ProtocolUtil.openPrivacyPolicy();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The super call runs first, so the colour and underline set below override
        // ClickableSpan's default link styling.
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#364c7d"));
        ds.setUnderlineText(false);
    }
}
