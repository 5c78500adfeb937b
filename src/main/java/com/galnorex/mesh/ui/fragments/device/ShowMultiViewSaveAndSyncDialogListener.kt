/*
 * Sends the confirm dialog's buttons to the owning DeviceEditFragment: OK runs the multi-view
 * save, and Cancel runs its left-button handling.
 */
package com.galnorex.mesh.ui.fragments.device

import com.galnorex.mesh.view.ConfirmDialog

internal class ShowMultiViewSaveAndSyncDialogListener(private val fragment: DeviceEditFragment) :
    ConfirmDialog.OnDialogItemClickListener {
    override fun onOk() {
        fragment.processMultiViewSaveSettings()
    }

    override fun onCancel() {
        fragment.leftClick()
    }
}
