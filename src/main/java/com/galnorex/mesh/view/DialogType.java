package com.galnorex.mesh.view;

/**
 * Kinds of message SimpleDialog can be set up for (SimpleDialog.initType).
 */
public enum DialogType {
    /** Plain notice with a single confirm button. */
    TYQD
}
