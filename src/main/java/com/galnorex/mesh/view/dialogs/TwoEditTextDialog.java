/*
 * Shows a dialog that collects one or two integers. The caller configures it through setters after
 * the views exist. An OK tap hides the keyboard, then rejects empty fields, non-integer text and
 * values outside the inclusive ranges by showing a toast. If the input passes, the dialog closes
 * and the raw field text goes to the OK listener. The setters that touch views read fields that
 * onCreate fills, so they only work once the dialog has been created, for example after show().
 */
package com.galnorex.mesh.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnorex.ble.R;
import com.galnorex.mesh.utils.ScreenUtils;

public class TwoEditTextDialog extends Dialog {
    private Context context;
    private TextView okTv;
    private View lineView;
    private TextView cancelTv;
    private TextView tvTwoEditTitle;
    private TextView tvSubTitle1;
    private TextView tvSubTitle2;
    private EditText etInput1;
    private EditText etInput2;
    /**
     * The range bounds are inclusive and default to 0, so a range left unset accepts only the
     * value 0.
     */
    private int input1Min;
    private int input1Max;
    private int input2Min;
    private int input2Max;
    /**
     * When true, only the first input is required and range-checked, and the second row is hidden.
     */
    private boolean isShowOnly = false;

    public interface OnOkClickListener {
        /**
         * Receives the unparsed text of both fields; in single-input mode input2 is whatever
         * etInput2 holds, possibly an empty string.
         */
        void onOkClick(String input1, String input2);
    }

    public void setOkListener(OnOkClickListener listener) {
        this.listener = listener;
    }

    private OnOkClickListener listener;

    public interface OnCancelClickListener {
        void onCancel();
    }

    public void setCancelClickListener(OnCancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    private OnCancelClickListener cancelClickListener;

    public TwoEditTextDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_two_edit_text);

        etInput1 = findViewById(R.id.etTwoEditInput1);
        etInput2 = findViewById(R.id.etTwoEditInput2);
        // Widens the dialog window to the full screen width and leaves the height as the theme
        // sets it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        tvTwoEditTitle = findViewById(R.id.tvTwoEditTitle);
        cancelTv = findViewById(R.id.cancelTv);
        okTv = findViewById(R.id.okTv);
        tvSubTitle1 = findViewById(R.id.tvTwoEditSubTitle1);
        tvSubTitle2 = findViewById(R.id.tvTwoEditSubTitle2);
        lineView = findViewById(R.id.lineView);

        findViewById(R.id.okTv).setOnClickListener(view -> {
            // The keyboard is hidden before any validation, so it closes even when a toast keeps
            // the dialog open.
            ScreenUtils.hideKeybroad(tvTwoEditTitle.getContext(), tvTwoEditTitle);
            // The second input is only required when both inputs are shown
            if (etInput1.getText().toString().isEmpty() || (!isShowOnly && etInput2.getText().toString().isEmpty())) {
                Toast.makeText(context, context.getString(R.string.input_can_not_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            // input2 starts at 0 so it is definitely assigned when single-input mode skips parsing
            // it.
            int input1;
            int input2 = 0;
            try {
                // parseInt rejects signs-only text, decimals and values beyond int range, such as
                // "3000000000", by throwing NumberFormatException, which gets the same range toast
                // as an out-of-range number.
                input1 = Integer.parseInt(etInput1.getText().toString());
                if (!isShowOnly) {
                    input2 = Integer.parseInt(etInput2.getText().toString());
                }
            } catch (NumberFormatException e) {
                Toast.makeText(context, context.getString(R.string.toast_input_right_range), Toast.LENGTH_SHORT).show();
                return;
            }

            // With a range of 1..100, "100" passes and "101" shows the toast and leaves the dialog
            // open for correction.
            if ((input1 < input1Min || input1 > input1Max) || (!isShowOnly && (input2 < input2Min || input2 > input2Max))) {
                Toast.makeText(context, context.getString(R.string.toast_input_right_range), Toast.LENGTH_SHORT).show();
            } else {
                // The dialog closes first and the listener is called afterwards; with no listener
                // set, a valid tap simply closes the dialog.
                dismiss();
                if (listener != null) {
                    listener.onOkClick(etInput1.getText().toString(), etInput2.getText().toString());
                }
            }
        });

        // Cancel closes the dialog without validating either field and then notifies the optional
        // cancel listener.
        findViewById(R.id.cancelTv).setOnClickListener(view -> {
            ScreenUtils.hideKeybroad(tvTwoEditTitle.getContext(), tvTwoEditTitle);
            dismiss();
            if (cancelClickListener != null) {
                cancelClickListener.onCancel();
            }
        });
    }

    /**
     * The OK button and its divider line are shown or removed together, so the layout keeps no
     * orphan separator.
     */
    public void setOkVisibility(boolean visibility) {
        if (visibility) {
            okTv.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        } else {
            okTv.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

    }

    @Override
    public void setTitle(int strResId) {
        tvTwoEditTitle.setText(strResId);
    }

    public void setTitle(String name) {
        tvTwoEditTitle.setText(name);
    }

    public void setCancelTv(int strResId) {
        cancelTv.setText(strResId);
    }
    public void setCancelTv(String name) {
        cancelTv.setText(name);
    }

    /**
     * Setting a subtitle text also makes that subtitle visible.
     */
    public void setTvSubTitle1(int strResId) {
        tvSubTitle1.setVisibility(View.VISIBLE);
        tvSubTitle1.setText(strResId);
    }

    public void setTvSubTitle1(String name) {
        tvSubTitle1.setVisibility(View.VISIBLE);
        tvSubTitle1.setText(name);
    }

    public void setTvSubTitle2(int strResId) {
        tvSubTitle2.setVisibility(View.VISIBLE);
        tvSubTitle2.setText(strResId);
    }

    public void setTvSubTitle2(String name) {
        tvSubTitle2.setVisibility(View.VISIBLE);
        tvSubTitle2.setText(name);
    }

    /**
     * Must be set before the user taps OK; no check ensures min is not above max, and if it is,
     * every value fails.
     */
    public void setInput1Range(int min, int max) {
        this.input1Min = min;
        this.input1Max = max;
    }

    public void setInput2Range(int min, int max) {
        this.input2Min = min;
        this.input2Max = max;
    }

    public void setOkTv(int strResId) {
        okTv.setText(strResId);
    }
    public void setOkTv(String name) {
        okTv.setText(name);
    }

    /**
     * Changes both the visible layout and which inputs the OK handler validates; etInput2 is only
     * assigned in onCreate, so this must run after creation.
     */
    public void isShowOnlyOne(boolean isOnly) {
        this.isShowOnly = isOnly;
        if (isOnly) {
            tvSubTitle2.setVisibility(View.GONE);
            etInput2.setVisibility(View.GONE);
        } else {
            tvSubTitle2.setVisibility(View.VISIBLE);
            etInput2.setVisibility(View.VISIBLE);
        }
    }

}
