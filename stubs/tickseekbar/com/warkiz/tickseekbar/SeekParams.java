// Stand-in for com.warkiz.tickseekbar.SeekParams (TickSeekBar library, not served).
package com.warkiz.tickseekbar;

/** What a TickSeekBar reports to its OnSeekChangeListener. */
public class SeekParams {
    /** The progress, rounded to an int. */
    public int progress;
    /** True when the change came from the user's touch, false when set from code. */
    public boolean fromUser;

    SeekParams(int progress, boolean fromUser) {
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
