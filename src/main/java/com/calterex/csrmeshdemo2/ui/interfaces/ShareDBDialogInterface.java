/*
 * Single callback signalling that a controller has been updated.
 */
package com.calterex.csrmeshdemo2.ui.interfaces;

public interface ShareDBDialogInterface {
    void onControllerUpdated();
}
