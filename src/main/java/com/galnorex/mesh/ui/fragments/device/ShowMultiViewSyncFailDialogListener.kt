/*
 * Handles the sync failure dialog for DeviceEditFragment. Retry runs the multi-view save again,
 * Cancel does nothing, and Help opens MultiViewWifiConfigActivity with the HELP extra set to true,
 * using the fragment's activity as the context.
 */
package com.galnorex.mesh.ui.fragments.device

import android.content.Intent
import com.galnorex.mesh.ui.activitys.multiview.MultiViewWifiConfigActivity
import com.galnorex.mesh.view.ConfigFailWithHelpLeftRightDialog

internal class ShowMultiViewSyncFailDialogListener(private val fragment: DeviceEditFragment) :
    ConfigFailWithHelpLeftRightDialog.GatewayConfigFail {
    override fun onClickRetry() {
        fragment.processMultiViewSaveSettings()
    }

    override fun onClickCancel() {
    }

    override fun onClickHelp() {
        val intent1 = Intent(fragment.activity, MultiViewWifiConfigActivity::class.java)
        intent1.putExtra("HELP", true)
        fragment.startActivity(intent1)
    }
}
