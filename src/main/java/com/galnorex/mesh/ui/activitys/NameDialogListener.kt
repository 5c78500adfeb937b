/*
 * Applies the name entered in the rename dialog to the old-flow activity's pending device, then
 * continues configuring that device to the gateway.
 */
package com.galnorex.mesh.ui.activitys

import com.galnorex.mesh.view.RenameDeviceDialog

/**
* 重命名设备监听回调
**/
class NameDialogListener(private val dialog: RenameDeviceDialog, private val activity: NetworkSearchingOldActivity) : RenameDeviceDialog.OnRename {
    override fun onClickMiddle() {
        TODO("not implemented")
    }

    override fun onClickCancel() {
        TODO("not implemented")
    }

    override fun onClickOk(name: String?) {
        dialog.dismiss()

        // The name is only replaced when it differs, but configuration runs either way.
        if (name != activity.tempDeviceEntity?.name) {
            activity.tempDeviceEntity?.name = name
        }

        activity.configDeviceToGateway()

    }


}
