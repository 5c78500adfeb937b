// Stand-in for com.qualcomm.libraries.vmupgrade.UpgradeError (Qualcomm GAIA VM upgrade library, not served).
package com.qualcomm.libraries.vmupgrade;

/** An upgrade failure, as sent with message 6 (UPGRADE_ERROR) of OtauBleService. */
public class UpgradeError {
    /** The board is not ready to upgrade. */
    public static final int ERROR_BOARD_NOT_READY = 1;
    /** A packet from the board had unexpected content. */
    public static final int WRONG_DATA_PARAMETER = 2;
    /** The board reported an error; see getReturnCode. */
    public static final int RECEIVED_ERROR_FROM_BOARD = 3;
    /** Something failed on this side (reading the file, writing to the device). */
    public static final int EXCEPTION = 4;
    /** startUpgrade was called while an upgrade was running. */
    public static final int AN_UPGRADE_IS_ALREADY_PROCESSING = 5;
    /** The upgrade file is missing or unreadable. */
    public static final int NO_FILE = 6;

    private final int mError;
    private final int mReturnCode;
    private final Exception mException;

    public UpgradeError(int error) {
        this(error, 0, null);
    }

    public UpgradeError(int error, int returnCode, Exception exception) {
        mError = error;
        mReturnCode = returnCode;
        mException = exception;
    }

    /** One of the type constants above. */
    public int getError() {
        return mError;
    }

    /** The board's error code, for RECEIVED_ERROR_FROM_BOARD. */
    public int getReturnCode() {
        return mReturnCode;
    }

    @Override
    public String toString() {
        return "UpgradeError{error=" + mError + ", returnCode=0x" + Integer.toHexString(mReturnCode)
                + (mException != null ? ", exception=" + mException : "") + '}';
    }
}
