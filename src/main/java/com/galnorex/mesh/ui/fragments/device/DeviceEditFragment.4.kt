package com.galnorex.mesh.ui.fragments.device

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.calterex.csrmeshdemo2.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.managers.interfaces.MeshListener

/**
 * Fragment that attaches click handlers to the device settings rows. It also receives mesh
 * callbacks through MeshListener.
 */
class DeviceEditFragment  : BaseImmersionFragment() , MeshListener {

    /**
     * Call this only after the fragment's view exists and before it is destroyed. Every lookup
     * uses view!!, so a null view throws on the first line and no listener gets attached. Every id
     * below must exist in the inflated layout, whatever the device type. findViewById returns null
     * for a missing id, and the setOnClickListener call on that null throws, which stops the
     * remaining rows from being wired. Each type argument must match the view's class in the
     * layout, or the cast fails. For example, temperatureRoot is a LinearLayout, and the save,
     * get-time and delete entries are TextViews. setOnClickListener replaces any earlier listener,
     * so running this twice leaves one handler per view, not two.
     */
    fun initEvent() {
        // Slot 1 goes through its own handler. Slots 2 to 4 pass their slot number straight to
        // clickVirtualDryContractLinkRemote, so those literals must stay in step with the row ids.
        view!!.findViewById<RelativeLayout>(R.id.virtualDryContractLinkRemote1Root).setOnClickListener { initEvent_lambda_17(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.virtualDryContractLinkRemote2Root).setOnClickListener { clickVirtualDryContractLinkRemote(2) }
        view!!.findViewById<RelativeLayout>(R.id.virtualDryContractLinkRemote3Root).setOnClickListener { clickVirtualDryContractLinkRemote(3) }
        view!!.findViewById<RelativeLayout>(R.id.virtualDryContractLinkRemote4Root).setOnClickListener { clickVirtualDryContractLinkRemote(4) }

        // This row only calls showOrHideVirtualContractRoot; it does not go through a numbered
        // handler like the rows around it.
        view!!.findViewById<RelativeLayout>(R.id.virtualDryContractClickRoot).setOnClickListener {
            showOrHideVirtualContractRoot()
        }
        // Each click row has its own handler: Click1Root to Click4Root use handlers 22 to 25.
        view!!.findViewById<RelativeLayout>(R.id.virtualDryContractClick1Root).setOnClickListener { initEvent_lambda_22(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.virtualDryContractClick2Root).setOnClickListener { initEvent_lambda_23(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.virtualDryContractClick3Root).setOnClickListener { initEvent_lambda_24(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.virtualDryContractClick4Root).setOnClickListener { initEvent_lambda_25(this@DeviceEditFragment, it) }

        view!!.findViewById<RelativeLayout>(R.id.pinCodeClickRoot).setOnClickListener { initEvent_lambda_26(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.allowNotificationsClickRoot).setOnClickListener { initEvent_lambda_27(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.terminalsClickRoot).setOnClickListener { initEvent_lambda_28(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.dimmerRangeRoot).setOnClickListener { initEvent_lambda_29(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.panguPinEnableRoot).setOnClickListener { initEvent_lambda_30(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.panguSyncRoot).setOnClickListener { initEvent_lambda_31(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.panguSyncPinRoot).setOnClickListener { initEvent_lambda_32(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.panguGrantAuthRoot).setOnClickListener { initEvent_lambda_33(this@DeviceEditFragment, it) }
        view!!.findViewById<TextView>(R.id.editPageSaveTv).setOnClickListener { initEvent_lambda_34(this@DeviceEditFragment, it) }
        view!!.findViewById<ImageView>(R.id.leftIv).setOnClickListener { initEvent_lambda_35(this@DeviceEditFragment, it) }
        // Unlike its neighbours, this handler is given only the tapped view and not the fragment.
        view!!.findViewById<ImageView>(R.id.rightIv).setOnClickListener { initEvent_lambda_36(it) }
        view!!.findViewById<TextView>(R.id.btn_get_time).setOnClickListener { initEvent_lambda_37(this@DeviceEditFragment, it) }
        view!!.findViewById<TextView>(R.id.deleteTv).setOnClickListener { initEvent_lambda_38(this@DeviceEditFragment, it) }
        view!!.findViewById<ImageView>(R.id.switchIv).setOnClickListener { initEvent_lambda_39(this@DeviceEditFragment, it) }
        view!!.findViewById<ImageView>(R.id.backLightIv).setOnClickListener { initEvent_lambda_40(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.nameRoot).setOnClickListener { initEvent_lambda_41(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.iconRoot).setOnClickListener { initEvent_lambda_42(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.rootFirmwareUpdate).setOnClickListener { initEvent_lambda_43(this@DeviceEditFragment, it) }

        // The socket 1 and socket 2 rows use separate handlers for each setting, so a change to
        // one socket's behaviour has to be repeated for the other.
        view!!.findViewById<RelativeLayout>(R.id.socket1Root).setOnClickListener { initEvent_lambda_44(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.socket2Root).setOnClickListener { initEvent_lambda_45(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.delayRoot).setOnClickListener { initEvent_lambda_46(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.socket2SubDelayRoot).setOnClickListener { initEvent_lambda_47(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.socket1SubDelayRoot).setOnClickListener { initEvent_lambda_48(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.socket1SubEnergyUsageRoot).setOnClickListener { initEvent_lambda_49(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.socket2SubEnergyUsageRoot).setOnClickListener { initEvent_lambda_50(this@DeviceEditFragment, it) }
        view!!.findViewById<ImageView>(R.id.socket1LockIv).setOnClickListener { initEvent_lambda_51(this@DeviceEditFragment, it) }
        view!!.findViewById<ImageView>(R.id.socket2LockIv).setOnClickListener { initEvent_lambda_52(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.socket1TvRoot).setOnClickListener { initEvent_lambda_53(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.socket2TvRoot).setOnClickListener { initEvent_lambda_54(this@DeviceEditFragment, it) }

        // The three backlight icons each have their own handler: socket 1, socket 2 and the
        // vertical socket use handlers 55 to 57.
        view!!.findViewById<ImageView>(R.id.socket1BackLightIv).setOnClickListener { initEvent_lambda_55(this@DeviceEditFragment, it) }
        view!!.findViewById<ImageView>(R.id.socket2BackLightIv).setOnClickListener { initEvent_lambda_56(this@DeviceEditFragment, it) }
        view!!.findViewById<ImageView>(R.id.verticalSocketBackLightIv).setOnClickListener { initEvent_lambda_57(this@DeviceEditFragment, it) }
        view!!.findViewById<ImageView>(R.id.socket1DelayEnableIv).setOnClickListener { initEvent_lambda_58(this@DeviceEditFragment, it) }
        view!!.findViewById<ImageView>(R.id.socket2DelayEnableIv).setOnClickListener { initEvent_lambda_59(this@DeviceEditFragment, it) }

        view!!.findViewById<RelativeLayout>(R.id.daylightConfigRoot).setOnClickListener { initEvent_lambda_60(this@DeviceEditFragment, it) }

        view!!.findViewById<RelativeLayout>(R.id.pirLinkToRoot).setOnClickListener { initEvent_lambda_61(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.pirSensorRoot).setOnClickListener { initEvent_lambda_62(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.pirControlRoot).setOnClickListener { initEvent_lambda_63(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.touchLinkToRoot).setOnClickListener { initEvent_lambda_64(this@DeviceEditFragment, it) }

        view!!.findViewById<ImageView>(R.id.pirEnableIv).setOnClickListener { initEvent_lambda_65(this@DeviceEditFragment, it) }

        //dry contact
        view!!.findViewById<RelativeLayout>(R.id.dryContactRoot).setOnClickListener { initEvent_lambda_66(this@DeviceEditFragment, it) }

        //curtain
        view!!.findViewById<RelativeLayout>(R.id.curtainRoot).setOnClickListener { initEvent_lambda_67(this@DeviceEditFragment, it) }

        //switch socket energy usage rl
        view!!.findViewById<RelativeLayout>(R.id.switchSocketEnergyUsageRoot).setOnClickListener { initEvent_lambda_68(this@DeviceEditFragment, it) }

        //switch socket energy alert rl
        view!!.findViewById<RelativeLayout>(R.id.switchSocketEnergyAlertRoot).setOnClickListener { initEvent_lambda_69(this@DeviceEditFragment, it) }

        //dimmer socket energy usage rl
        view!!.findViewById<RelativeLayout>(R.id.dimmerSocketEnergyUsageRoot).setOnClickListener { initEvent_lambda_70(this@DeviceEditFragment, it) }

        //r5sbh link-to rootView
        view!!.findViewById<RelativeLayout>(R.id.r5sbhLinkToRoot).setOnClickListener { initEvent_lambda_71(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.r5sbhBatteryBalanceRoot).setOnClickListener { initEvent_lambda_72(this@DeviceEditFragment, it) }

        //ac_dc-rb02
        view!!.findViewById<RelativeLayout>(R.id.ac_dc_rb02BatteryBalanceRoot).setOnClickListener { initEvent_lambda_73(this@DeviceEditFragment, it) }

        view!!.findViewById<ImageView>(R.id.fanLightIv).setOnClickListener { initEvent_lambda_74(this@DeviceEditFragment, it) }

        // The numeric suffix in a handler name is not the touch slot. touchRoot1 to touchRoot6 map
        // to handlers 75 to 80, so keep each row paired with its handler when reordering.
        view!!.findViewById<RelativeLayout>(R.id.touchRoot1).setOnClickListener { initEvent_lambda_75(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.touchRoot2).setOnClickListener { initEvent_lambda_76(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.touchRoot3).setOnClickListener { initEvent_lambda_77(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.touchRoot4).setOnClickListener { initEvent_lambda_78(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.touchRoot5).setOnClickListener { initEvent_lambda_79(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.touchRoot6).setOnClickListener { initEvent_lambda_80(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.rl_touch_panel_direction).setOnClickListener { initEvent_lambda_81(this@DeviceEditFragment, it) }
        //dali DimmerLinkToLayout
        view!!.findViewById<RelativeLayout>(R.id.daliDimmerLinkToRoot).setOnClickListener { initEvent_lambda_82(this@DeviceEditFragment, it) }
        //temperature sensor device
        view!!.findViewById<LinearLayout>(R.id.temperatureRoot).setOnClickListener { initEvent_lambda_83(this@DeviceEditFragment, it) }

        //touch panel active button（button mode）
        view!!.findViewById<RelativeLayout>(R.id.touchPanelActiveButtonRoot).setOnClickListener { initEvent_lambda_84(this@DeviceEditFragment, it) }
        //touch panel backlight
        view!!.findViewById<RelativeLayout>(R.id.touchPanelBackLightRoot).setOnClickListener { initEvent_lambda_85(this@DeviceEditFragment, it) }
        //touch panel backlight status
        view!!.findViewById<RelativeLayout>(R.id.touchPanelBackLightStatusRoot).setOnClickListener { initEvent_lambda_86(this@DeviceEditFragment, it) }
        //touch panel backlight color
        view!!.findViewById<RelativeLayout>(R.id.touchPanelBackLightColorRoot).setOnClickListener { initEvent_lambda_87(this@DeviceEditFragment, it) }
        //touch panel timeout
        view!!.findViewById<RelativeLayout>(R.id.touchPanelBackLightTimeoutRoot).setOnClickListener { initEvent_lambda_88(this@DeviceEditFragment, it) }
        //touch panel beep
        view!!.findViewById<RelativeLayout>(R.id.touchPanelBeepRoot).setOnClickListener { initEvent_lambda_89(this@DeviceEditFragment, it) }
        //rsibh5 find me
        view!!.findViewById<RelativeLayout>(R.id.rsibh5FindMeRoot).setOnClickListener { initEvent_lambda_90(this@DeviceEditFragment, it) }
        //touch panel find me
        view!!.findViewById<RelativeLayout>(R.id.touchPanelFindMeRoot).setOnClickListener { initEvent_lambda_91(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.rl_1bmbh_edit_item).setOnClickListener { initEvent_lambda_92(this@DeviceEditFragment, it) }

        //ac-dc-rb02 find me
        view!!.findViewById<RelativeLayout>(R.id.ac_dc_rb02FindMeRoot).setOnClickListener { initEvent_lambda_93(this@DeviceEditFragment, it) }
        //r5sbh find switch
        view!!.findViewById<RelativeLayout>(R.id.r5sbhRoot1).setOnClickListener { initEvent_lambda_94(this@DeviceEditFragment, it) }
        // The r5sbh rows follow the same pattern: r5sbhRoot1 to r5sbhRoot5 use handlers 94 to 98.
        view!!.findViewById<RelativeLayout>(R.id.r5sbhRoot2).setOnClickListener { initEvent_lambda_95(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.r5sbhRoot3).setOnClickListener { initEvent_lambda_96(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.r5sbhRoot4).setOnClickListener { initEvent_lambda_97(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.r5sbhRoot5).setOnClickListener { initEvent_lambda_98(this@DeviceEditFragment, it) }

        //m4-shb-vertical
        //vertical socket
        view!!.findViewById<RelativeLayout>(R.id.verticalRoot).setOnClickListener { initEvent_lambda_99(this@DeviceEditFragment, it) }
        // The vertical socket rows mirror the socket 1 and socket 2 delay, energy usage and lock
        // rows, but they have their own handlers.
        view!!.findViewById<RelativeLayout>(R.id.verticalSocketSubDelayRoot).setOnClickListener { initEvent_lambda_100(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.verticalSocketSubEnergyUsageRoot).setOnClickListener { initEvent_lambda_101(this@DeviceEditFragment, it) }

        view!!.findViewById<ImageView>(R.id.verticalSocketLockIv).setOnClickListener { initEvent_lambda_102(this@DeviceEditFragment, it) }
        /** m6s-multi-view */
        view!!.findViewById<RelativeLayout>(R.id.multiViewDisplaySettingRoot).setOnClickListener { initEvent_lambda_103(this@DeviceEditFragment, it) }
        // Each multi-view row has a separate handler, from 104 for the device row to 121 for beep.
        // The lookups depend only on the ids, so the order of these lines does not matter.
        view!!.findViewById<RelativeLayout>(R.id.multiViewDeviceRoot).setOnClickListener { initEvent_lambda_104(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.multiViewDisplayRoot).setOnClickListener { initEvent_lambda_105(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.multiViewLinkRoot).setOnClickListener { initEvent_lambda_106(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.multiViewWifiRoot).setOnClickListener { initEvent_lambda_107(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.multiViewUpdateRoot).setOnClickListener { initEvent_lambda_108(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.multiViewSyncClockRoot).setOnClickListener { initEvent_lambda_109(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.multiViewMemoRoot).setOnClickListener { initEvent_lambda_110(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.fontRoot).setOnClickListener { initEvent_lambda_111(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.proximitySensorRoot).setOnClickListener { initEvent_lambda_112(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.backlightColorRoot).setOnClickListener { initEvent_lambda_113(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.screenBrightNessRoot).setOnClickListener { initEvent_lambda_114(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.sleepTimerRoot).setOnClickListener { initEvent_lambda_115(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.timeFormatRoot).setOnClickListener { initEvent_lambda_116(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.dayFormatRoot).setOnClickListener { initEvent_lambda_117(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.dateFormatRoot).setOnClickListener { initEvent_lambda_118(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.temperatureFormatRoot).setOnClickListener { initEvent_lambda_119(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.languageRoot).setOnClickListener { initEvent_lambda_120(this@DeviceEditFragment, it) }
        view!!.findViewById<RelativeLayout>(R.id.beepRoot).setOnClickListener { initEvent_lambda_121(this@DeviceEditFragment, it) }
    }
}
