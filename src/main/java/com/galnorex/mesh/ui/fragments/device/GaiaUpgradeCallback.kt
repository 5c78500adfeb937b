/*
 * Drives the edit fragment's UI through a GAIA firmware upgrade. Progress updates write the value
 * formatted by float2StringKeep2, followed by a percent sign, into the progress text view. Success
 * re-registers the app bus, resumes the mesh manager's timer task and closes both dialogs, then
 * shows 100%, a success alert and refreshes the gateway version. Connecting, connected and
 * transfer-complete states are only logged. Connection failure and the start and progress
 * time-outs end the upgrade with an alert, while a success-wait time-out counts as success.
 */
package com.galnorex.mesh.ui.fragments.device

import android.util.Log
import android.widget.TextView
import com.calterex.csrmeshdemo2.R
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.firmwareupdate.gaia.GaiaUpdateManager
import com.galnorex.mesh.utils.firmwareupdate.gaia.GaiaUpgradeListener
import com.galnorex.mesh.utils.firmwareupdate.gaia.STATE
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.SimpleDialog

class GaiaUpgradeCallback(val fragment: DeviceEditFragment) : GaiaUpgradeListener {
    override fun onSuccess() {
        Log.e("蓝牙更新", "成功")
        fragment.registerAppBus()
        BleMeshManager.getInstance().resumeTimerTask()
        SimpleDialog.getInstance().dismiss()
        fragment.dismissProgressDialog()
        // The !! requires a live fragment view; if the view has been destroyed, this throws.
        fragment.view!!.findViewById<TextView>(R.id.tvProgress).text = "100%"
        AlertTipDialog.getInstance().show(fragment.context, fragment.getString(com.galnorex.ble.R.string.update_success))
        fragment.refreshGatewayVersion()
    }

    override fun onProgress(process: Float) {
        // This is called for each progress report, so the view must still exist for the whole
        // upgrade.
        fragment.view!!.findViewById<TextView>(R.id.tvProgress).text =
            LUtils.float2StringKeep2(process) + "%"
    }

    override fun onStateUpdate(errorCode: STATE) {
        when (errorCode) {
            STATE.STATE_DEVICE_CONNECTED -> {
                Log.e("蓝牙更新", "STATE_DEVICE_CONNECTED")
            }
            STATE.STATE_DEVICE_CONNECTING -> {
                Log.e("蓝牙更新", "STATE_DEVICE_CONNECTING")
            }
            // This branch neither re-registers the app bus nor resumes the mesh timer task;
            // instead it stops the upgrade manager's timer task.
            STATE.FAIL_DEVICE_CONNECT -> {
                Log.e("蓝牙更新", "FAIL_DEVICE_CONNECT")
                fragment.dismissProgressDialog()
                SimpleDialog.getInstance().dismiss()
                AlertTipDialog.getInstance()
                    .show(fragment.context, fragment.getString(com.galnorex.ble.R.string.otau_upgrade_error_connect_time_out))
                GaiaUpdateManager.getInstance().stopTimerTask()
            }
            STATE.STATE_TRANSFER_COMPLETE -> {
                Log.e("蓝牙更新", "STATE_TRANSFER_COMPLETE")
            }
            // The upgrade never started, so normal operation is restored and a start time-out
            // alert is shown.
            STATE.STATE_WAIT_START_TIME_OUT -> {
                SimpleDialog.getInstance().dismiss()
                fragment.registerAppBus()
                BleMeshManager.getInstance().resumeTimerTask()
                fragment.dismissProgressDialog()
                AlertTipDialog.getInstance()
                    .show(fragment.context, fragment.getString(com.galnorex.ble.R.string.gaia_upgrade_starting_time_out))
            }
            // A time-out while waiting for the success notice is handled as success, including the
            // 100% text and the version refresh.
            STATE.STATE_WAIT_SUCCESS_TIME_OUT ->{
                onSuccess()
            }
            // This recovery matches the start time-out, but first stops the upgrade manager's
            // timer task.
            STATE.STATE_WAIT_PROGRESSING_TIME_OUT->{
                GaiaUpdateManager.getInstance().stopTimerTask()
                SimpleDialog.getInstance().dismiss()
                fragment.registerAppBus()
                BleMeshManager.getInstance().resumeTimerTask()
                fragment.dismissProgressDialog()
                AlertTipDialog.getInstance().show(fragment.context, fragment.getString(com.galnorex.ble.R.string.gaia_upgrade_progressing_time_out))
            }
            else -> {

            }
        }
    }

}
