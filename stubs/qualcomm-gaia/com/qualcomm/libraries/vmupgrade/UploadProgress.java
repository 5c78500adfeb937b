// Stand-in for com.qualcomm.libraries.vmupgrade.UploadProgress (Qualcomm GAIA VM upgrade library, not served).
package com.qualcomm.libraries.vmupgrade;

/** How far the file upload is, as sent with message 7 (UPGRADE_UPLOAD_PROGRESS). */
public class UploadProgress {
    private final double mPercentage;
    private final long mRemainingTime;

    public UploadProgress(double percentage, long remainingTime) {
        mPercentage = percentage;
        mRemainingTime = remainingTime;
    }

    /** Bytes sent so far, as a percentage of the file (0..100). */
    public double getPercentage() {
        return mPercentage;
    }

    /** Estimated milliseconds left, from the rate so far. */
    public long getRemainingTime() {
        return mRemainingTime;
    }
}
