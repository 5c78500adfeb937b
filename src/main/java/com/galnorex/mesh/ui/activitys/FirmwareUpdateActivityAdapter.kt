/*
 * Binds a list of ItemFirmwareUpdateBean rows to item_firmware_update views. DefaultAdapter asks
 * getLayoutId for the row layout and getHolder for the wrapper. Each holder gets the activity so
 * the row's update button can be wired to it.
 */
package com.galnorex.mesh.ui.activitys

import android.view.View
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseHolder
import com.galnorex.mesh.base.DefaultAdapter
import com.galnorex.mesh.bean.ItemFirmwareUpdateBean

class FirmwareUpdateActivityAdapter(
    private val activity: FirmwareUpdateActivity,
    list: ArrayList<ItemFirmwareUpdateBean>
): DefaultAdapter<ItemFirmwareUpdateBean>(list)  {


    override fun getHolder(v: View?, viewType: Int): BaseHolder<ItemFirmwareUpdateBean> {
        return FirmwareUpdateActivityHolder(
            v,
            activity
        )
    }

    override fun getLayoutId(viewType: Int): Int {
        // Every viewType gets this same single layout.
        return R.layout.item_firmware_update
    }
}
