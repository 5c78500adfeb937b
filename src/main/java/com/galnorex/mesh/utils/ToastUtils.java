/*
 * Shows a short toast only when the message contains "fail"; other messages are dropped.
 */
package com.galnorex.mesh.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 吐司工具
 */

public class ToastUtils {
    public static void show(Context mContext, String msg) {
        if (msg.contains("fail"))
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
