/*
 * Keeps one shared progress-style dialog for the whole app. show builds or reuses it, sets its
 * message and displays it; setTitle fills or hides the header line; dismiss hides it. Every UI
 * change is posted to a Handler bound to the looper of the thread that first called getInstance,
 * so the changes run on that thread in call order. onResume and onPause toggle flagAlive, and
 * every public operation is ignored while it is false.
 */
package com.galnorex.mesh.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.LUtils;

public class SimpleDialog {
    /**
     * Created lazily on the first getInstance call, with no locking.
     */
    private static SimpleDialog instance;
    private Dialog simpleDialog;
    /**
     * Context the current dialog was built with. show compares against it to decide on reuse, and
     * setTitle uses it to format the count text.
     */
    private Context context;
    private Handler handler;
    private TextView content;
    private TextView title;
    private View line;
    boolean flagAlive = false;

    private SimpleDialog() {
        handler = new Handler();
    }

    public static SimpleDialog getInstance() {
        if (instance == null)
            instance = new SimpleDialog();
        return instance;
    }

    public void show(Context context, String name) {
        // The flag is checked here, before posting, whereas setTitle checks it inside the posted
        // task.
        if (!flagAlive) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A new dialog is built on the first call and whenever the caller passes a context
                // not equal to the stored one. Otherwise the existing dialog is kept and only its
                // text changes below.
                if (simpleDialog == null || SimpleDialog.this.context == null || !SimpleDialog.this.context.equals(context)) {
                    View dialogLayout = View.inflate(context, R.layout.dialog_simple, null);
                    content = dialogLayout.findViewById(R.id.contentTv);
                    title = dialogLayout.findViewById(R.id.tv_simple_dialog_title);
                    line = dialogLayout.findViewById(R.id.line);
                    content.setText(name);
                    // A dialog left by a destroyed screen has no window left to remove.
                    if (simpleDialog != null && simpleDialog.isShowing()
                            && !(SimpleDialog.this.context instanceof Activity
                            && ((Activity) SimpleDialog.this.context).isDestroyed()))
                        simpleDialog.dismiss();
                    simpleDialog = new Dialog(context, R.style.PrivacyThemeDialog);
                    simpleDialog.setCanceledOnTouchOutside(false);
                    simpleDialog.setCancelable(false);
                    simpleDialog.setContentView(dialogLayout);
                    WindowManager.LayoutParams layoutParams = simpleDialog.getWindow().getAttributes();
                    // Width is fixed at 217 dp, converted to pixels for the given context.
                    layoutParams.width = LUtils.dipToPx(context, 217);
                    simpleDialog.getWindow().setAttributes(layoutParams);
                    if (simpleDialog.isShowing())
                        simpleDialog.dismiss();
                    simpleDialog.show();
                    // Stored only after showing, so the next call with an equal context takes the
                    // reuse path.
                    SimpleDialog.this.context = context;
                }

                content.setText(name);
                if (!simpleDialog.isShowing()) {
                    simpleDialog.show();
                }
            }
        });
    }

    public void setTitle(final int allCount, final int currentCount) {
        handler.post(() -> {
            if (!flagAlive) {
                return;
            }
            // A zero total hides the header and divider. Otherwise both are shown with the
            // formatted string built from allCount and currentCount, e.g. 5 and 2. Before the
            // first show these views are null, so nothing changes.
            if (allCount == 0) {
                if (title != null) title.setVisibility(View.GONE);
                if (line != null) line.setVisibility(View.GONE);
            } else if (title != null && line != null) {
                title.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                title.setText(String.format(context.getString(R.string.simple_dialog_title), allCount, currentCount));
            }
        });
    }

    public void setTitle(final String titleName) {
        handler.post(() -> {
            if (!flagAlive) {
                return;
            }
            if (titleName.isEmpty()) {
                if (title != null) title.setVisibility(View.GONE);
                if (line != null) line.setVisibility(View.GONE);
            } else if (title != null && line != null) {
                title.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                title.setText(titleName);
            }
        });
    }

    public void dismiss() {
        if (!flagAlive) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (simpleDialog != null && simpleDialog.isShowing()) {
                    simpleDialog.dismiss();
                }
            }
        });
    }

    public void onPause() {
        flagAlive = false;
    }

    public void onResume() {
        flagAlive = true;
    }
}
