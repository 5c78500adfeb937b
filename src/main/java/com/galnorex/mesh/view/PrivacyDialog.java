package com.galnorex.mesh.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnorex.ble.R;

/**
 * Privacy consent shown before registration: a message (R.id.tv_privacy_tips) and two buttons,
 * exit (R.id.btn_exit) and agree (R.id.btn_enter). The caller fills the message and sets the
 * buttons' actions; back and outside taps do not close it.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = ProgressTipDialog.dp(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(ProgressTipDialog.dp(context, 8));
        root.setBackground(bg);

        TextView tips = new TextView(context);
        tips.setId(R.id.tv_privacy_tips);
        tips.setTextColor(Color.DKGRAY);
        root.addView(tips, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        blp.topMargin = pad;
        root.addView(buttons, blp);
        buttons.addView(button(context, R.id.btn_exit, android.R.string.cancel, Color.GRAY),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(context, R.id.btn_enter, android.R.string.ok, 0xFF2F80ED),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        setContentView(root);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private static TextView button(Context context, int id, int text, int color) {
        TextView tv = new TextView(context);
        tv.setId(id);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        int pad = ProgressTipDialog.dp(context, 10);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }
}
