/*
 * Fills one firmware-update row. It picks a signal icon from the strength value, sets the name and
 * version text, and then passes the row's update TextView to the activity's adapteClickSet.
 */
package com.galnorex.mesh.ui.activitys

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseHolder
import com.galnorex.mesh.bean.ItemFirmwareUpdateBean

class FirmwareUpdateActivityHolder(
    private val v: View?,
    private val activity: FirmwareUpdateActivity
): BaseHolder<ItemFirmwareUpdateBean>(v!!) {

    override fun setData(data: ItemFirmwareUpdateBean?, position: Int) {
        if(data == null)  return
        if(v == null) return
        // A strength above -70 shows signal_3. From -70 down to just above -85 shows signal_2. A
        // strength of -85 or lower shows signal_1. For example, -80 gives signal_2.
        if (data.signoreStrength > -70) {
            v.findViewById<ImageView>(R.id.signalIv).setImageResource(R.drawable.signal_3)
        } else if (data.signoreStrength > -85) {
            v.findViewById<ImageView>(R.id.signalIv).setImageResource(R.drawable.signal_2)
        } else {
            v.findViewById<ImageView>(R.id.signalIv).setImageResource(R.drawable.signal_1)
        }
        v.findViewById<TextView>(R.id.nameTv).text = data.name
        v.findViewById<TextView>(R.id.firmVersionTv).text = data.version
        activity.adapteClickSet(data,v.findViewById<TextView>(R.id.updateTv))
    }
}
