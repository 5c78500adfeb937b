/*
 * Runnable that first sets the activity's application ID, then marks OTA transfer control as in
 * progress.
 */
package com.galnorex.mesh.ui.activitys

import com.calterex.uenergy.ota.model.OtaUpdateManager

/**
 * 设置应用ID，并将传输控制状态置为进行中
 */
class OtauStartedTask(private val listener: FirmwareUpdateActivityOldIOtaMessageListener) : Runnable {
    override fun run() {
        listener.activity.setApplicaitonId()
        OtaUpdateManager.getInstance().setTransferControlInProgress()
    }
}
