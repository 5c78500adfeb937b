package com.galnorex.mesh.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner with an optional line of text under it (setContentTv). The text is
 * hidden until set.
 */
public class ProgressTipDialog extends Dialog {

    private final TextView contentTv;

    public ProgressTipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        int pad = dp(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(dp(context, 8));
        root.setBackground(bg);

        root.addView(new ProgressBar(context), new LinearLayout.LayoutParams(dp(context, 48), dp(context, 48)));

        contentTv = new TextView(context);
        contentTv.setTextColor(Color.WHITE);
        contentTv.setGravity(Gravity.CENTER);
        contentTv.setVisibility(TextView.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(context, 12);
        root.addView(contentTv, lp);

        setContentView(root);
        setCanceledOnTouchOutside(false);
    }

    /** Shows text under the spinner. */
    public void setContentTv(String text) {
        contentTv.setText(text);
        contentTv.setVisibility(text == null || text.isEmpty() ? TextView.GONE : TextView.VISIBLE);
    }

    /** Shows the string resId under the spinner. */
    public void setContentTv(int resId) {
        setContentTv(getContext().getString(resId));
    }

    static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
