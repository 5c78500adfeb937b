/*
 * Runs on the UI thread after a successful easyGaia update. It closes the dialog, marks the item
 * as up to date and refreshes the list.
 */
package com.galnorex.mesh.ui.activitys

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R

class SuccessRunnable(private val listener: GaiaListener) : Runnable {
    override fun run() {
        if (listener.activity.loadingDialog != null && listener.activity.loadingDialog.isShowing) {
            listener.activity.loadingDialog.dismiss()
        }
        // With a null clickItem, the flag step is skipped but the list still refreshes.
        listener.activity.clickItem?.isBluetoothNeedToUpdate = false
        listener.activity.adapter.notifyDataSetChanged()
        ToastUtils.showToast(R.string.update_success)
    }

}
