/*
 * Reports the gateway add result back to the schedule screen. On success it hides the progress
 * dialog, asks for a data reload, returns to the schedule list and runs sortAfterCreate. On
 * failure it shows a non-cancelable dialog with the error text; that dialog's OK button reloads
 * the data and returns to the list, but does not run sortAfterCreate.
 */
package com.galnorex.mesh.ui.activitys

import com.galnorex.ble.R
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.ui.fragments.schedule.ScheduleListFragment
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.ConfirmDialog

class ScheduleAddOperationListener(private val activity: ScheduleNewActivity) :
    OperationListener {

    override fun onSuccess() {
        activity.hideProgressDialog()
        RxBus.get().send(RxEvents.DeviceReLoadData())
        activity.popTo(ScheduleListFragment::class.java, false)
        activity.sortAfterCreate()
    }

    override fun onFail(code: String?, msg: String?) {
        activity.hideProgressDialog()
        val dialog = ConfirmDialog(activity.getActivity())
        dialog.setConfirmTitle(msg)
        dialog.show()
        dialog.setCancelable(false)
        dialog.setCancelEnabled(false)
        dialog.setCancel(activity.getString(R.string.dialog_action_cancel))
        dialog.setOk(activity.getString(R.string.dialog_proceed))
        dialog.setOkListener {
            RxBus.get().send(RxEvents.DeviceReLoadData())
            activity.popTo(ScheduleListFragment::class.java, false)
        }
    }
}
