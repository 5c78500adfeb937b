/*
 * After a back-light on/off command, both outcomes dismiss the progress dialog; success refills
 * the fragment's panels from its current device entity, and failure alerts with the localized
 * prefix plus the message.
 */
package com.galnorex.mesh.ui.fragments.device

import com.galnorex.ble.R
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.view.AlertTipDialog

class BackLightOnOffListener(val fragment: DeviceEditFragment) : OperationListener {
    override fun onSuccess() {
        fragment.dismissProgressDialog()
        // The panel refresh is posted to the UI thread; if the fragment has no activity, nothing
        // is refreshed.
        fragment.activity?.runOnUiThread(Runnable {

                val deviceEntity = fragment.deviceEditUiBean.deviceEntity
                fragment.initPanelValue(deviceEntity)


        })

    }

    override fun onFail(code: String?, msg: String?) {
        fragment.dismissProgressDialog()
        AlertTipDialog.getInstance().show(fragment.context,
            fragment.getString(R.string.error_message_config_back_light_status) + msg)
    }

}
