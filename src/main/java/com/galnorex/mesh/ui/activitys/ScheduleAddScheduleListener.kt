/*
 * Passes per-device progress and the final result of a schedule add to the schedule screen. Each
 * per-device callback logs and posts a short toast with the device name to the UI thread, so it
 * can be called from any thread. onResult logs both counts and hands the lists to
 * showResultDialog, which closes the page.
 */
package com.galnorex.mesh.ui.activitys

import android.util.Log
import android.widget.Toast

import com.galnorex.ble.R
import com.galnorex.mesh.managers.interfaces.OperationAddScheduleListener
import com.galnorex.mesh.roomdb.entitys.DeviceEntity

class ScheduleAddScheduleListener(private val activity: ScheduleNewActivity) :
    OperationAddScheduleListener {

    override fun onResult(successList: List<DeviceEntity>?, failList: List<DeviceEntity>?) {
        Log.e(activity.logTag,"${"最终处理成功数 = ${successList?.size}，"+" 失败数 = ${failList?.size}"}")
        activity.showResultDialog(successList, failList)
    }

    override fun onFailProgress(deviceEntity: DeviceEntity?) {
        Log.e(activity.logTag, "${"处理${deviceEntity?.name}的Schedule失败"}")
        // getActivity() can be null once the fragment is detached, and then no toast is shown.
        activity.getActivity()?.runOnUiThread {
            Toast.makeText(activity.getActivity(),
                activity.getString(R.string.progress_failed, deviceEntity?.name),
                Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSuccessProgress(deviceEntity: DeviceEntity?) {
        Log.e(activity.logTag, "${"处理${deviceEntity?.name}的Schedule成功"}")
        activity.getActivity()?.runOnUiThread {
            Toast.makeText(activity.getActivity(),
                activity.getString(R.string.progress_succeed, deviceEntity?.name),
                Toast.LENGTH_SHORT).show()
        }
    }
}
