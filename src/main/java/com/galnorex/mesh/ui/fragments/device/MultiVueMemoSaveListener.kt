/*
 * Handles the result of saving a MultiVue memo: both outcomes dismiss the progress dialog, log and
 * re-register the app bus. Success also closes the memo dialog and shows a success alert, while
 * failure leaves the dialog open and shows only the returned message.
 */
package com.galnorex.mesh.ui.fragments.device

import android.util.Log
import com.galnorex.ble.R
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.dialogs.MultiVueCreateMemoDialog

class MultiVueMemoSaveListener(
    val fragment: DeviceEditFragment,
    val dialog: MultiVueCreateMemoDialog
) : OperationListener {

    override fun onSuccess() {
        fragment.dismissProgressDialog()
        Log.e(fragment.TAG, "MultiVue更新Memo成功")
        fragment.registerAppBus()
        dialog.dismiss()

        AlertTipDialog.getInstance().show(fragment.context, fragment.getString(R.string.success))
    }

    override fun onFail(code: String?, msg: String?) {
        fragment.dismissProgressDialog()
        Log.e(fragment.TAG, "MultiVue更新Memo失败")
        fragment.registerAppBus()
        AlertTipDialog.getInstance().show(fragment.context, msg)
    }

}
