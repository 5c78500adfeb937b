// Stand-in for com.warkiz.tickseekbar.OnSeekChangeListener (TickSeekBar library, not served).
package com.warkiz.tickseekbar;

public interface OnSeekChangeListener {
    /** Called whenever the progress changes, from the user or from setProgress/setMin. */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(TickSeekBar seekBar);

    void onStopTrackingTouch(TickSeekBar seekBar);
}
