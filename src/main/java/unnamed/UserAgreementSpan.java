/*
 * Clickable span for the user agreement link; a tap opens the agreement through ProtocolUtil, and
 * the text is styled with the same fixed colour as the privacy link, without underline.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.libExtention.ProtocolDialogActivity;
import com.libExtention.ProtocolUtil;

public class UserAgreementSpan extends ClickableSpan {
    final ProtocolDialogActivity activity;
    public UserAgreementSpan(ProtocolDialogActivity activity){
        this.activity=activity;
    }
    @Override
    public void onClick(View widget) {
        ProtocolUtil.openUserAgreement();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Calling super first lets the colour and underline settings below replace the default
        // link look.
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#364c7d"));
        ds.setUnderlineText(false);
    }
}
