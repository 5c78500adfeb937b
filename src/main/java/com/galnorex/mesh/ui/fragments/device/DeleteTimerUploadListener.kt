/*
 * Chains two deletions: once the timer deletion succeeds, the mesh schedules are deleted, and only
 * after that does the fragment delete the gateway. A failure at either stage dismisses the
 * progress dialog and shows a toast with that stage's prefix and the message.
 */
package com.galnorex.mesh.ui.fragments.device

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.managers.manager.ScheduleDeleteManager
import com.galnorex.mesh.managers.manager.listener.UploadListener
import kotlin.jvm.internal.Ref

class DeleteTimerUploadListener(val scheduleDeleteManager: Ref.ObjectRef<ScheduleDeleteManager>,val fragment: DeviceEditFragment) : UploadListener {
    override fun onSuccess() {
       // The manager is taken from the shared reference when this success fires, not when the
       // listener is built.
       scheduleDeleteManager.element.startDeleteMeshSchedule(object : UploadListener {
            override fun onSuccess() {
                fragment.deleteGateway()
            }

            override fun onFail(errorCode: String?, msg: String?) {
                fragment.dismissProgressDialog()
                ToastUtils.showToast(fragment.getString(R.string.error_message_delete_scheduler) + msg)
            }

        })
    }

    override fun onFail(errorCode: String?, msg: String?) {
        fragment.dismissProgressDialog()
        ToastUtils.showToast(fragment.getString(R.string.error_message_delete_timer) + msg)
    }

}
