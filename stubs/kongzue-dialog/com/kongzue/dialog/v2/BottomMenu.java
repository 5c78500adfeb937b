// Stand-in for com.kongzue.dialog.v2.BottomMenu (Kongzue Dialog v2, not served).
// Only show(Activity, List<String>, OnMenuItemClickListener, boolean, String); views built in code.
package com.kongzue.dialog.v2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.dialog.listener.OnMenuItemClickListener;

import java.util.List;

/** A menu sliding up from the bottom of the screen: one row per item and an optional cancel row. */
public class BottomMenu {
    private final Dialog dialog;

    private BottomMenu(Dialog dialog) {
        this.dialog = dialog;
    }

    /** Shows the menu; tapping an item closes it and tells the listener. */
    public static BottomMenu show(Activity context, List<String> list, OnMenuItemClickListener onMenuItemClickListener,
                                  boolean isShowCancelButton, String cancelButtonCaption) {
        // The menu is a plain Dialog with rows built in code. The library's global dialog style
        // and theme settings are not applied.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int rowHeight = (int) (50 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            final String text = list.get(i);
            TextView item = row(context, text);
            item.setOnClickListener(v -> {
                dialog.dismiss();
                if (onMenuItemClickListener != null) {
                    onMenuItemClickListener.onClick(text, index);
                }
            });
            root.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        if (isShowCancelButton) {
            TextView cancel = row(context, cancelButtonCaption == null ? context.getString(android.R.string.cancel) : cancelButtonCaption);
            cancel.setTextColor(Color.GRAY);
            cancel.setOnClickListener(v -> dialog.dismiss());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
            params.topMargin = (int) (8 * density);
            root.addView(cancel, params);
        }
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        return new BottomMenu(dialog);
    }

    private static TextView row(Activity context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.BLACK);
        textView.setBackgroundColor(Color.WHITE);
        return textView;
    }
}
