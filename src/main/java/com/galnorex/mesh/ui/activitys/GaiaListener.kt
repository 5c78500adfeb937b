/*
 * Receives easyGaia update callbacks for the activity. It posts success and state changes to the
 * UI thread as SuccessRunnable and StateUpdateRunnable, and writes progress percentages into the
 * loading dialog.
 */
package com.galnorex.mesh.ui.activitys

import com.galnorex.mesh.utils.firmwareupdate.EasyGaiaService

class GaiaListener(val activity: FirmwareUpdateActivity_Old) :
    EasyGaiaService.Listener {
    override fun onSuccess() {
        activity.runOnUiThread(SuccessRunnable(this))
    }

    override fun onProgress(p: Float) {
        activity.loadingDialog.setContentTv("$p %")
    }

    override fun onStateUpdate(state: EasyGaiaService.STATE) {
        // The state argument is not read; every state update runs StateUpdateRunnable.
        activity.runOnUiThread(StateUpdateRunnable(this))

    }


}
