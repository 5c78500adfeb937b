/*
 * Fills one firmware list row with a signal icon, the name and the version. It then asks the
 * activity to attach the update click handling to the row's update text view.
 */
package com.galnorex.mesh.ui.activitys

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseHolder
import com.galnorex.mesh.bean.ItemFirmwareUpdateBean

class FirmwareUpdateHolder(private val adapter: FirmwareUpdateAdapter, private val v: View?, view: View) :
    BaseHolder<ItemFirmwareUpdateBean>(view) {
    override fun setData(data: ItemFirmwareUpdateBean?, position: Int) {
        if (data == null || v == null) return
        // signoreStrength is bucketed with strict thresholds. For example, -60 gives signal_3, -70
        // and -80 give signal_2, and -85 or -90 give signal_1.
        if (data.signoreStrength.toInt() > -70) {
            v.findViewById<ImageView>(R.id.signalIv).setImageResource(R.drawable.signal_3)
        } else if (data.signoreStrength.toInt() > -85) {
            v.findViewById<ImageView>(R.id.signalIv).setImageResource(R.drawable.signal_2)
        } else {
            v.findViewById<ImageView>(R.id.signalIv).setImageResource(R.drawable.signal_1)
        }
        v.findViewById<TextView>(R.id.nameTv).text = data.name
        v.findViewById<TextView>(R.id.firmVersionTv).text = data.version
        // The click behaviour is chosen by the activity's adapteClickSet.
        adapter.activity.adapteClickSet(data, v.findViewById<TextView>(R.id.updateTv))
    }

}
