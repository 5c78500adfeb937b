/*
 * Binds the firmware update list: every row uses item_firmware_update, and a FirmwareUpdateHolder
 * is created with a reference back to this adapter.
 */
package com.galnorex.mesh.ui.activitys

import android.view.View

import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseHolder
import com.galnorex.mesh.base.DefaultAdapter
import com.galnorex.mesh.bean.ItemFirmwareUpdateBean

class FirmwareUpdateAdapter(val activity: FirmwareUpdateActivity_Old, context: MutableList<ItemFirmwareUpdateBean>) :
    DefaultAdapter<ItemFirmwareUpdateBean>(context) {
    override fun getHolder(v: View, viewType: Int): BaseHolder<ItemFirmwareUpdateBean> {
        // The same view is passed twice: once as the holder's nullable lookup root and once as its
        // item view.
        return FirmwareUpdateHolder(this, v, v)
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_firmware_update
    }

}
