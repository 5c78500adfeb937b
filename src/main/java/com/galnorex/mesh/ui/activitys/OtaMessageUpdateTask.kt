/*
 * Runnable that dismisses the activity's loading dialog only when it is showing, so a run while
 * hidden does nothing.
 */
package com.galnorex.mesh.ui.activitys

/**
 * 关闭正在显示的加载对话框
 */
class OtaMessageUpdateTask(private val listener: FirmwareUpdateActivityOldIOtaMessageListener) : Runnable {
    override fun run() {
        if (listener.activity.loadingDialog.isShowing) {
            listener.activity.loadingDialog.dismiss()
        }
    }
}
