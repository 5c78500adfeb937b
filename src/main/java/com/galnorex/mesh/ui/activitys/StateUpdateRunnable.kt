/*
 * Runs on the UI thread after an easyGaia state update. It dismisses the loading dialog and shows
 * the update-failed toast.
 */
package com.galnorex.mesh.ui.activitys

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R

class StateUpdateRunnable(private val listener: GaiaListener) : Runnable {
    override fun run() {
        if (listener.activity.loadingDialog != null && listener.activity.loadingDialog.isShowing) {
            listener.activity.loadingDialog.dismiss()
        }
        // The toast is shown even when no dialog was open.
        ToastUtils.showToast(R.string.update_failed)
    }

}
