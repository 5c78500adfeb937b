package com.galnorex.mesh.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Progress shown while a Wi-Fi device is configured through its own access point (AP mode).
 * It cannot be cancelled by the user; the configuring screen dismisses it.
 */
public class ProgressAPWifiDialog extends Dialog {

    public ProgressAPWifiDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        FrameLayout root = new FrameLayout(context);
        int pad = ProgressTipDialog.dp(context, 24);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        setContentView(root);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
