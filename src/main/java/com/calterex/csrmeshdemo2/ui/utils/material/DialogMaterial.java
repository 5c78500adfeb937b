package com.calterex.csrmeshdemo2.ui.utils.material;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A material-style dialog: a title, a body text or a custom body view, an optional spinning
 * progress indicator, and up to three flat buttons (neutral, cancel, accept) along the bottom.
 * The content is built here in code, so the dialog needs no layout resource.
 *
 * The cancel button dismisses the dialog, unless a cancel listener was given (through
 * addCancelButton(text, listener) or setOnCancelButtonClickListener): then that listener runs
 * instead and decides. The accept and neutral buttons run their listener only.
 */
public class DialogMaterial extends Dialog {

    private final TextView mTitleView;
    private final TextView mBodyTextView;
    private final FrameLayout mBodyContainer;
    private final ProgressBar mProgressBar;
    private final LinearLayout mButtonsRow;

    private ButtonFlatMaterial mButtonNeutral;
    private ButtonFlatMaterial mButtonCancel;
    private ButtonFlatMaterial mButtonAccept;

    private View.OnClickListener mOnCancelButtonClickListener;

    public DialogMaterial(Context context, String title, String body) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = dp(24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, dp(8));

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setText(title);
        mTitleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        root.addView(mTitleView, matchWidth());

        mBodyTextView = new TextView(context);
        mBodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mBodyTextView.setPadding(0, dp(16), 0, 0);
        mBodyTextView.setText(body);
        mBodyTextView.setVisibility(body == null ? View.GONE : View.VISIBLE);
        root.addView(mBodyTextView, matchWidth());

        mBodyContainer = new FrameLayout(context);
        root.addView(mBodyContainer, matchWidth());

        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER_HORIZONTAL;
        progressParams.topMargin = dp(16);
        root.addView(mProgressBar, progressParams);

        mButtonsRow = new LinearLayout(context);
        mButtonsRow.setOrientation(LinearLayout.HORIZONTAL);
        mButtonsRow.setGravity(Gravity.END);
        mButtonsRow.setPadding(0, dp(16), 0, 0);
        root.addView(mButtonsRow, matchWidth());

        setContentView(root);
    }

    /**
     * Shows the view below the title in place of the body text (and of an earlier body view).
     */
    public void setBodyView(View view) {
        mBodyTextView.setVisibility(View.GONE);
        mBodyContainer.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mBodyContainer.addView(view);
        }
    }

    /**
     * Shows or hides the spinning progress indicator.
     */
    public void setShowProgress(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds (or relabels) the cancel button. A click runs the cancel listener if one was given,
     * and otherwise dismisses the dialog.
     */
    public void addCancelButton(String text) {
        if (mButtonCancel == null) {
            mButtonCancel = newButton();
            mButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnCancelButtonClickListener != null) {
                        mOnCancelButtonClickListener.onClick(v);
                    } else {
                        dismiss();
                    }
                }
            });
            placeButtons();
        }
        mButtonCancel.setText(text);
    }

    /**
     * Adds (or relabels) the cancel button; a click runs listener instead of dismissing.
     */
    public void addCancelButton(String text, View.OnClickListener listener) {
        setOnCancelButtonClickListener(listener);
        addCancelButton(text);
    }

    /**
     * Adds (or relabels) the accept button; a click runs listener.
     */
    public void addAcceptButton(String text, View.OnClickListener listener) {
        if (mButtonAccept == null) {
            mButtonAccept = newButton();
            placeButtons();
        }
        mButtonAccept.setText(text);
        mButtonAccept.setOnClickListener(listener);
    }

    /**
     * Adds (or relabels) the neutral button; a click runs listener.
     */
    public void addNeutralButton(String text, View.OnClickListener listener) {
        if (mButtonNeutral == null) {
            mButtonNeutral = newButton();
            placeButtons();
        }
        mButtonNeutral.setText(text);
        mButtonNeutral.setOnClickListener(listener);
    }

    /**
     * What a click on the cancel button does in place of dismissing the dialog.
     */
    public void setOnCancelButtonClickListener(View.OnClickListener listener) {
        mOnCancelButtonClickListener = listener;
    }

    /**
     * The accept button, or null while none was added.
     */
    public ButtonFlatMaterial getButtonAccept() {
        return mButtonAccept;
    }

    /**
     * The cancel button, or null while none was added.
     */
    public ButtonFlatMaterial getButtonCancel() {
        return mButtonCancel;
    }

    private ButtonFlatMaterial newButton() {
        return new ButtonFlatMaterial(getContext());
    }

    /**
     * Keeps the buttons in the order neutral, cancel, accept (accept at the end).
     */
    private void placeButtons() {
        mButtonsRow.removeAllViews();
        ButtonFlatMaterial[] ordered = {mButtonNeutral, mButtonCancel, mButtonAccept};
        for (ButtonFlatMaterial button : ordered) {
            if (button != null) {
                mButtonsRow.addView(button, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics()));
    }
}
