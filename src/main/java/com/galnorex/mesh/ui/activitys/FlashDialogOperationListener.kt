/*
 * Drives the find-me step after a request to flash a device: success hides loading, starts the
 * find-me end timer and shows a non-cancelable dialog asking whether the flashing device was
 * found, while failure hides loading and shows an error tip.
 */
package com.galnorex.mesh.ui.activitys

import com.galnorex.ble.R
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ConfirmDialog

/**
 * 闪灯操作回调
 */
class FlashDialogOperationListener(private val activity: NetworkSearchingActivity) : OperationListener {

    override fun onSuccess() {
        activity.dismissLoading()
        activity.startFindMeModeEndTimer()
        activity.findMeDialog = ConfirmDialog(activity)
        activity.findMeDialog!!.show()
        activity.findMeDialog!!.setCancelable(false)
        val string = activity.getString(R.string.dialog_title_device_flashing)
        activity.findMeDialog!!.setConfirmTitle(string)
        activity.findMeDialog!!.setCancelEnabled(true)
        activity.findMeDialog!!.setCancel(activity.getString(R.string.dialog_action_cancel))
        activity.findMeDialog!!.setOk(activity.getString(R.string.dialog_action_device_found))
        // Confirming the device was found moves on to the config button dialog and stops the end
        // timer.
        activity.findMeDialog!!.setOkListener {
            activity.showConfigButtonDialog()
            activity.cancelFindMeModeEndTimer()
        }
        // Cancelling reports setup as incomplete and also stops the timer.
        activity.findMeDialog!!.setCancelListener {
            activity.showSetUpIncompleteDialog()
            activity.cancelFindMeModeEndTimer()
        }
    }

    override fun onFail(code: String?, msg: String?) {
        activity.dismissLoading()
        AlertTipDialog.getInstance().show(activity, activity.getString(R.string.error_message_start_find_me))
    }

}
