/*
 * Runnable posted on the UI thread that shows MCU progress in the loading dialog; for example, 42
 * displays "42 %".
 */
package com.galnorex.mesh.ui.activitys

internal class FirmwareUpdateActivityOldMcuListenerOnProcess(private val listener: FirmwareUpdateActivityOldMcuListener,
                                                             private val process: Int) : Runnable {
    override fun run() {
        listener.activity.loadingDialog.setContentTv("$process %")
    }
}
