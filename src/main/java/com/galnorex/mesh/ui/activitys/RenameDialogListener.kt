/*
 * Handles the rename dialog during device setup: an empty name is refused with a tip, a changed
 * name is stored on the entity and sent through the activity's rename, and an unchanged name goes
 * straight to startConfigSixInput.
 */
package com.galnorex.mesh.ui.activitys

import com.galnorex.ble.R
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.RenameDeviceDialog

/**
* 给设备命名
**/
class RenameDialogListener(private val dialog: RenameDeviceDialog, private val activity: NetworkSearchingActivity, private val deviceEntity: DeviceEntity) : RenameDeviceDialog.OnRename {

    override fun onClickMiddle() {
        dialog.dismiss()
    }

    override fun onClickCancel() {
        dialog.dismiss()
        activity.showConfigButtonDialog()
    }

    override fun onClickOk(name: String?) {
        // The dialog stays open on a null or empty name so the user can enter another.
        if (name == null || name.isEmpty()) {
            AlertTipDialog.getInstance().show(activity.applicationContext, activity.getString(R.string.name_can_not_be_empty))
            return
        }
        dialog.dismiss()
        if (name != deviceEntity.name) {
            deviceEntity.name = name
            activity.rename(deviceEntity, name)
        } else {
            activity.startConfigSixInput(deviceEntity)
        }
    }
}
