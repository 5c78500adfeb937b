/*
 * Handles the result of a back-light timeout change: both outcomes dismiss the progress dialog,
 * success puts the label at index into the timeout text view, and failure shows an alert with the
 * message appended.
 */
package com.galnorex.mesh.ui.fragments.device

import android.widget.TextView
import com.calterex.csrmeshdemo2.R
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.view.AlertTipDialog
import kotlin.jvm.internal.Ref

class BackLightTimeoutListener(
    val fragment: DeviceEditFragment,
    val list: Ref.ObjectRef<ArrayList<String>>,
    val index: Int
) : OperationListener {
    override fun onSuccess() {
        fragment.dismissProgressDialog()
        // The list is read through the shared reference at callback time, and an index outside it
        // throws.
        fragment.view?.findViewById<TextView>(R.id.backLightTimeoutTv)?.text = list.element.get(index)
    }

    override fun onFail(code: String?, msg: String?) {
        fragment.dismissProgressDialog()
        AlertTipDialog.getInstance().show(
            fragment.context,
            fragment.getString(com.galnorex.ble.R.string.error_message_config_back_light_color) + msg)

    }

}
