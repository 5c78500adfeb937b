package com.galnorex.mesh.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a "send code" text view: while running the view is disabled and shows the
 * seconds left ("59s"); when done it is enabled again and shows its former text.
 */
public class CountDownTimerUtils extends CountDownTimer {

    private final TextView mTextView;
    private final CharSequence originalText;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        this.originalText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        mTextView.setEnabled(false);
        mTextView.setText((millisUntilFinished / 1000) + "s");
    }

    @Override
    public void onFinish() {
        mTextView.setText(originalText);
        mTextView.setClickable(true);
        mTextView.setEnabled(true);
    }
}
