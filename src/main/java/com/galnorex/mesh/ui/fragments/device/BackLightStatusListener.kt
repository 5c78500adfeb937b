/*
 * Handles the result of setting the back-light status: both outcomes dismiss the progress dialog,
 * success shows the label for the chosen option in the status text view, and failure shows an
 * alert built from the localized prefix and the message.
 */
package com.galnorex.mesh.ui.fragments.device

import android.widget.TextView
import com.calterex.csrmeshdemo2.R
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.view.AlertTipDialog
import kotlin.jvm.internal.Ref

class BackLightStatusListener(val fragment: DeviceEditFragment,val index:Int,val list: Ref.ObjectRef<ArrayList<String>> ) : OperationListener {
    override fun onSuccess() {
        fragment.dismissProgressDialog()
        // Only indexes 0 and 1 change the text; index 2, for example, just dismisses the dialog.
        if (index == 0) {
            // Needs the fragment view; nothing is updated once it is destroyed.
            fragment.view?.findViewById<TextView>(R.id.backLightStatusTv)?.text=list.element.get(0)
        } else if (index == 1) {
            fragment.view?.findViewById<TextView>(R.id.backLightStatusTv)?.text=list.element.get(1)
        }

    }

    override fun onFail(code: String?, msg: String?) {
        fragment.dismissProgressDialog()
        AlertTipDialog.getInstance().show(fragment.context,
            fragment.getString(com.galnorex.ble.R.string.error_message_config_back_light) + msg)
    }

}
