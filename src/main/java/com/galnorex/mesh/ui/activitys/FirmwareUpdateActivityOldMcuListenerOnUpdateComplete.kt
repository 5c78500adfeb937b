/*
 * Runnable posted after an MCU update completes. It clears the item's MCU flag, refreshes the
 * adapter and dismisses the dialog.
 */
package com.galnorex.mesh.ui.activitys

internal class FirmwareUpdateActivityOldMcuListenerOnUpdateComplete(private val listener: FirmwareUpdateActivityOldMcuListener
) : Runnable {
    override fun run() {
        // If clickItem is null, the flag step is skipped, but the refresh and dismiss still run.
        listener.activity.clickItem?.isMcuNeedToUpdate = false
        listener.activity.adapter.notifyDataSetChanged()
        if (listener.activity.loadingDialog.isShowing) listener.activity.loadingDialog.dismiss()
    }
}
