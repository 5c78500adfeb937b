/*
 * Handles a failed Bluetooth firmware download by printing the stack trace and dismissing the
 * loading dialog if it is showing.
 */
package com.galnorex.mesh.ui.activitys

import io.reactivex.functions.Consumer

class DownloadErrorConsumer(private val parent: AdapteClickDownloadListener) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
        if (parent.activity.loadingDialog.isShowing) {
            parent.activity.loadingDialog.dismiss()
        }
    }

}
