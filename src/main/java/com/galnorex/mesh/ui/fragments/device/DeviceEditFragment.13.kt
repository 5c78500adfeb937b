package com.galnorex.mesh.ui.fragments.device

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.calterex.csrmeshdemo2.R as MeshR
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.utils.StringUtils

/**
 * This is the device edit screen. It listens to mesh events through MeshListener and lays out one
 * touch panel row for each switch in touchPanelControlUiBean.
 */
class DeviceEditFragment : BaseImmersionFragment(), MeshListener {

    /**
     * This is lateinit, so it must be assigned before updateTouchPanelViews runs. Reading it
     * earlier throws UninitializedPropertyAccessException. Its switchCount picks how many rows are
     * shown, and its addTimeSets supplies the bound names.
     */
    private lateinit var touchPanelControlUiBean: TouchPanelControlUiBean

    /**
     * The companion's function is not bound to an instance. It gets the fragment as a parameter
     * and reaches its private touchPanelControlUiBean through that.
     */
    companion object {

        // Shows one touch panel row per switch, with its title and the name of the bound device.
        private fun updateTouchPanelViews(deviceEditFragment: DeviceEditFragment, extra: String) {
            // Only switchCount values 1 to 5 have their own branch. Each branch shows rows 1..n
            // and reads addTimeSets[0] to [n-1], so addTimeSets needs at least n entries. For
            // example, switchCount 3 shows touchRoot1 to touchRoot3, hides touchRoot4 to
            // touchRoot6 and reads indices 0, 1 and 2.
            if(deviceEditFragment.touchPanelControlUiBean.switchCount==1){
                // View ids come from MeshR and strings from R. A new row needs its ids defined in
                // MeshR and its title string in R, or the lookup here fails.
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv1).setText(R.string.touch_item_title1)

                // Each view!! throws if the fragment has no view. Calls are only valid between the
                // view being created and being destroyed.
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot1).setVisibility(View.VISIBLE)
                // Every branch sets the visibility of all six rows, not just the ones it shows.
                // This method can run again with a smaller count, and any row left VISIBLE from an
                // earlier call would stay on screen.
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot2).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot3).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot4).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot5).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot6).setVisibility(View.GONE)

                // Index k of addTimeSets feeds row k+1, so [0] goes to remoteControlTv1. When
                // StringUtils.isEmpty reports the bound name as empty, the row shows the
                // bind_device_null text instead of a blank label.
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName)

            }else if(deviceEditFragment.touchPanelControlUiBean.switchCount==2){
                // Titles are set only for the rows that become visible. Hidden rows keep their old
                // text, which is not seen while they are GONE.
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv1).setText(R.string.touch_item_title1)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv2).setText(R.string.touch_item_title2)

                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot1).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot2).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot3).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot4).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot5).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot6).setVisibility(View.GONE)

                // Each row is filled independently. One empty bound name does not affect the rows
                // around it.
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName)

            }
            else if(deviceEditFragment.touchPanelControlUiBean.switchCount==3){
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv1).setText(R.string.touch_item_title1)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv2).setText(R.string.touch_item_title2)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv3).setText(R.string.touch_item_title3)

                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot1).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot2).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot3).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot4).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot5).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot6).setVisibility(View.GONE)

                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[2].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv3).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv3).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[2].aBindedName)

            }
            else if(deviceEditFragment.touchPanelControlUiBean.switchCount==4){
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv1).setText(R.string.touch_item_title1)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv2).setText(R.string.touch_item_title2)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv3).setText(R.string.touch_item_title3)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv4).setText(R.string.touch_item_title4)

                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot1).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot2).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot3).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot4).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot5).setVisibility(View.GONE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot6).setVisibility(View.GONE)

                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[2].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv3).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv3).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[2].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[3].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv4).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv4).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[3].aBindedName)

            }
            else if(deviceEditFragment.touchPanelControlUiBean.switchCount==5){
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv1).setText(R.string.touch_item_title1)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv2).setText(R.string.touch_item_title2)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv3).setText(R.string.touch_item_title3)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv4).setText(R.string.touch_item_title4)
                deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteTitleTv5).setText(R.string.touch_item_title5)

                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot1).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot2).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot3).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot4).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot5).setVisibility(View.VISIBLE)
                // With five switches, only the sixth row is hidden, and addTimeSets[5] is never
                // read.
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot6).setVisibility(View.GONE)

                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[2].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv3).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv3).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[2].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[3].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv4).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv4).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[3].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[4].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv5).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv5).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[4].aBindedName)

            }
            else{
                // Every switchCount other than 1 to 5 lands here, including 0, negative values and
                // anything above 6, and all six rows are shown. This branch reads addTimeSets[0]
                // to [5], so it needs at least six entries. The row titles are not set here, so
                // they keep whatever the layout or an earlier call left in them.
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot1).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot2).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot3).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot4).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot5).setVisibility(View.VISIBLE)
                deviceEditFragment.view!!.findViewById<RelativeLayout>(MeshR.id.touchRoot6).setVisibility(View.VISIBLE)

                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv1).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[0].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv2).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[1].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[2].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv3).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv3).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[2].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[3].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv4).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv4).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[3].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[4].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv5).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv5).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[4].aBindedName)
                if (StringUtils.isEmpty(deviceEditFragment.touchPanelControlUiBean.addTimeSets[5].aBindedName))
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv6).setText(deviceEditFragment.getString(R.string.bind_device_null))
                else
                    deviceEditFragment.view!!.findViewById<TextView>(MeshR.id.remoteControlTv6).setText(deviceEditFragment.touchPanelControlUiBean.addTimeSets[5].aBindedName)

            }
        }


    }


}
