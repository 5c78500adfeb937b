// Stand-in for com.qualcomm.libraries.vmupgrade.codes.ResumePoints (Qualcomm GAIA VM upgrade library, not served).
package com.qualcomm.libraries.vmupgrade.codes;

/** The steps of a VM upgrade, as sent with message 5 (UPGRADE_STEP_HAS_CHANGED). */
public final class ResumePoints {
    public static final int DATA_TRANSFER = 0;
    public static final int VALIDATION = 1;
    public static final int TRANSFER_COMPLETE = 2;
    public static final int IN_PROGRESS = 3;
    public static final int COMMIT = 4;

    private ResumePoints() {
    }

    /** A readable name of the step. */
    public static String getLabel(int step) {
        switch (step) {
            case DATA_TRANSFER:
                return "DATA_TRANSFER";
            case VALIDATION:
                return "VALIDATION";
            case TRANSFER_COMPLETE:
                return "TRANSFER_COMPLETE";
            case IN_PROGRESS:
                return "IN_PROGRESS";
            case COMMIT:
                return "COMMIT";
            default:
                return "UNKNOWN (" + step + ")";
        }
    }
}
