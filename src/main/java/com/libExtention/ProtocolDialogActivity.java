/*
 * Builds the user agreement screen in code: a message with two link spans, an agree button and a
 * disagree button, all in one white column. Disagree hides that column and shows a second,
 * non-cancelable dialog. Its buttons either decline, using the declineType extra, or go back. The
 * click handlers and spans are separate classes that receive this activity. rootView and
 * cancelDialog are public fields, so those classes can reach them through it.
 */
package com.libExtention;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.AgreeClickListener;
import unnamed.BackClickListener;
import unnamed.DeclineClickListener;
import unnamed.PrivacyPolicySpan;
import unnamed.UserAgreementSpan;

/**
 * The user agreement: its text with the two links, agree and disagree; disagreeing asks again in
 * the cancel dialog.
 */
public class ProtocolDialogActivity extends Activity {

    /**
     * Intent extra key for the decline type. Its value is passed unchanged to DeclineClickListener
     * and is null if the starter did not put it.
     */
    public static final String EXTRA_DECLINE_TYPE = "declineType";

    public View rootView;
    public Dialog cancelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String declineType = getIntent().getStringExtra(EXTRA_DECLINE_TYPE);

        SpannableStringBuilder text = new SpannableStringBuilder("欢迎来到游戏！请您阅读并同意");
        appendLink(text, "《用户协议》", new UserAgreementSpan(this));
        text.append("和");
        appendLink(text, "《隐私政策》", new PrivacyPolicySpan(this));
        text.append("后开始游戏。");
        TextView message = newText(text);
        // LinkMovementMethod routes taps in the text to any ClickableSpan attached to it.
        message.setMovementMethod(LinkMovementMethod.getInstance());

        Button agree = new Button(this);
        agree.setText("同意");
        agree.setOnClickListener(new AgreeClickListener(this));
        Button disagree = new Button(this);
        disagree.setText("不同意");
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement column is hidden, not removed, while the cancel dialog is up.
                rootView.setVisibility(View.GONE);
                cancelDialog.show();
            }
        });
        // The disagree listener reads rootView and cancelDialog when clicked, not when created.
        // That is why both can be assigned after the listener is built.
        rootView = newColumn(message, agree, disagree);
        setContentView(rootView);

        Button decline = new Button(this);
        decline.setText("不同意并退出");
        decline.setOnClickListener(new DeclineClickListener(this, declineType));
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new BackClickListener(this));
        cancelDialog = new Dialog(this);
        // Non-cancelable, so the back key or an outside touch cannot dismiss it; the player must
        // press one of its two buttons.
        cancelDialog.setCancelable(false);
        cancelDialog.setContentView(newColumn(newText("您需要同意用户协议和隐私政策才能开始游戏。"), decline, back));
    }

    /**
     * Spans exactly the appended link. The opening text is 14 characters and 《用户协议》 is 6, so the
     * first span covers 14 to 20. EXCLUSIVE_EXCLUSIVE keeps text appended later, such as "和",
     * outside the span.
     */
    private static void appendLink(SpannableStringBuilder text, String link, Object span) {
        int start = text.length();
        text.append(link);
        text.setSpan(span, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private TextView newText(CharSequence text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.parseColor("#333333"));
        view.setTextSize(16);
        return view;
    }

    private LinearLayout newColumn(View... children) {
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.WHITE);
        // Converts 16dp to pixels; on a density-2.0 screen the padding is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        column.setPadding(padding, padding, padding, padding);
        for (View child : children) {
            column.addView(child);
        }
        return column;
    }
}
