/*
 * Reports the result of a back-light colour change to the edit fragment: both outcomes dismiss the
 * progress dialog, success puts the label at index into the colour text view, and failure shows an
 * alert with the localized prefix plus the message.
 */
package com.galnorex.mesh.ui.fragments.device

import android.widget.TextView
import com.calterex.csrmeshdemo2.R
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.view.AlertTipDialog
import kotlin.jvm.internal.Ref

/**
 * The list is read through the shared reference when the callback fires, so index must fit the
 * list held then.
 */
class BackLightColorListener(val fragment: DeviceEditFragment,val list: Ref.ObjectRef<ArrayList<String>>,val index:Int ): OperationListener {
    override fun onSuccess() {
        fragment.dismissProgressDialog()
        // Needs the fragment view to exist; nothing is updated once it is destroyed.
        fragment.view?.findViewById<TextView>(R.id.backLightColorTv)?.text=list.element.get(index)
    }

    override fun onFail(code: String?, msg: String?) {
        fragment.dismissProgressDialog()
        AlertTipDialog.getInstance().show(fragment.context,
            fragment.getString(com.galnorex.ble.R.string.error_message_config_back_light_color) + msg)
    }

}
