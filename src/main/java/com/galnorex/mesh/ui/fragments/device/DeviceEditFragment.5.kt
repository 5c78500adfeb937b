package com.galnorex.mesh.ui.fragments.device

import android.view.View
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.managers.interfaces.MeshListener

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {

    /**
     * The ten codes 0 to 9 below are passed as the second argument of showMultiviewSettingPop, one
     * per handler from initEvent111 to initEvent120. No two may share a value, or two different
     * settings would pass the same code.
     */
    private var screenBrightNess = 3

    private val sleepTimer = 4

    private val dateFormat = 7

    private val dayFormat = 6

    private val timeFormat = 5

    private val temperatureFormat = 8

    private val language = 9

    private val backlightColor = 2

    private val font = 0

    private val proximitySensor = 1

    /**
     * Each handler gets the fragment as `self` and the clicked view as `it`, and acts only through
     * `self`.
     */
    private fun initEvent22(self: DeviceEditFragment, it: View) {
        // Items 1 to 4 of showOrHideVirtualContractItem come from initEvent22 to initEvent25, one
        // item each.
        self.showOrHideVirtualContractItem(1)
    }


    private fun initEvent23(self: DeviceEditFragment, it: View) {
        self.showOrHideVirtualContractItem(2)
    }


    private fun initEvent24(self: DeviceEditFragment, it: View) {
        self.showOrHideVirtualContractItem(3)
    }


    private fun initEvent25(self: DeviceEditFragment, it: View) {
        self.showOrHideVirtualContractItem(4)
    }


    private fun initEvent26(self: DeviceEditFragment, it: View) {
        self.clickInterComPinCode()
    }


    private fun initEvent27(self: DeviceEditFragment, it: View) {
        self.clickInterComAllowNotifications()
    }


    private fun initEvent28(self: DeviceEditFragment, it: View) {
        self.clickSixInputTerminalSetting()
    }


    private fun initEvent29(self: DeviceEditFragment, it: View) {
        self.clickDimmingRange()
    }


    private fun initEvent30(self: DeviceEditFragment, it: View) {
        self.clickPanguBearer()
    }


    private fun initEvent31(self: DeviceEditFragment, it: View) {
        self.clickPanguSync()
    }


    private fun initEvent32(self: DeviceEditFragment, it: View) {
        self.clickPanguSyncPin()
    }


    private fun initEvent33(self: DeviceEditFragment, it: View) {
        self.clickPanguGrantAuth()
    }


    private fun initEvent34(self: DeviceEditFragment, it: View) {
        self.save()
    }


    private fun initEvent35(self: DeviceEditFragment, it: View) {
        self.leftClick()
    }


    private fun initEvent37(self: DeviceEditFragment, it: View) {
        self.sendGetTime()
    }


    private fun initEvent38(self: DeviceEditFragment, it: View) {
        self.clickDelete()
    }


    private fun initEvent39(self: DeviceEditFragment, it: View) {
        self.lightSwitch()
    }


    private fun initEvent40(self: DeviceEditFragment, it: View) {
        self.clickBackLightEnableRoot()
    }


    private fun initEvent41(self: DeviceEditFragment, it: View) {
        self.showNameDialog()
    }


    private fun initEvent42(self: DeviceEditFragment, it: View) {
        self.selectIcon()
    }


    private fun initEvent43(self: DeviceEditFragment, it: View) {
       self.clickFirmwareUpdate()
    }


    private fun initEvent44(self: DeviceEditFragment, it: View) {
       self.showOrHideSocket1()
    }


    private fun initEvent45(self: DeviceEditFragment, it: View) {
        self.showOrHideSocket2()
    }


    private fun initEvent46(self: DeviceEditFragment, it: View) {
        self.delayRootClick()
    }


    private fun initEvent47(self: DeviceEditFragment, it: View) {
        self.socket2DelayClick()
    }


    private fun initEvent48(self: DeviceEditFragment, it: View) {
        self.socket1DelayClick()
    }


    private fun initEvent49(self: DeviceEditFragment, it: View) {
        // Socket 2 goes through here and socket 1 through initEvent50. initEvent101 also passes 1,
        // so the vertical socket's energy click takes the same path as socket 1.
        self.soucketEnergyClick(2)
    }


    private fun initEvent50(self: DeviceEditFragment, it: View) {
        self.soucketEnergyClick(1)
    }


    private fun initEvent51(self: DeviceEditFragment, it: View) {
         self.socket1LockClick()
    }


    private fun initEvent52(self: DeviceEditFragment, it: View) {
        self.socket2LockClick()
    }


    private fun initEvent53(self: DeviceEditFragment, it: View) {
        self.socket1NameClick()
    }


    private fun initEvent54(self: DeviceEditFragment, it: View) {
        self.socket2NameClick()
    }


    private fun initEvent55(self: DeviceEditFragment, it: View) {
        self.clickPptSocket1BackLight()
    }


    private fun initEvent56(self: DeviceEditFragment, it: View) {
        self.clickPptSocket2BackLight()
    }


    private fun initEvent57(self: DeviceEditFragment, it: View) {
        self.clickVerticalSocketBackLight()
    }


    private fun initEvent58(self: DeviceEditFragment, it: View) {
        self.socket1DelayEnableClick()
    }


    private fun initEvent59(self: DeviceEditFragment, it: View) {
        self.socket2DelayEnableClick()
    }


    private fun initEvent60(self: DeviceEditFragment, it: View) {
        self.datlightConfigClick()
    }


    private fun initEvent61(self: DeviceEditFragment, it: View) {
        self.pirLinkToRootClick()
    }


    private fun initEvent62(self: DeviceEditFragment, it: View) {
        self.pirSenserLinkToClick()
    }


    private fun initEvent63(self: DeviceEditFragment, it: View) {
        self.pirControlLinkToClick()
    }


    private fun initEvent64(self: DeviceEditFragment, it: View) {
        self.touchPanelLinkToRootClick()
    }


    private fun initEvent65(self: DeviceEditFragment, it: View) {
        self.pirEnableIvClick()
    }


    private fun initEvent66(self: DeviceEditFragment, it: View) {
        self.dryContactClick()
    }


    private fun initEvent67(self: DeviceEditFragment, it: View) {
        self.showCurtainCalibrationDesDialog()
    }


    private fun initEvent68(self: DeviceEditFragment, it: View) {
        // initEvent70 calls energyUsage too, so both bound views end in the same call.
        self.energyUsage()
    }


    private fun initEvent69(self: DeviceEditFragment, it: View) {
        self.energyAlert()
    }


    private fun initEvent70(self: DeviceEditFragment, it: View) {
        self.energyUsage()
    }


    private fun initEvent71(self: DeviceEditFragment, it: View) {
        self.r5sbhLinkToRootClick()
    }


    private fun initEvent72(self: DeviceEditFragment, it: View) {
       // initEvent73 makes the same call, so both views share one behaviour.
       self.clickR5sbhCheckBatteryBalance()
    }


    private fun initEvent73(self: DeviceEditFragment, it: View) {
       self.clickR5sbhCheckBatteryBalance()
    }


    private fun initEvent74(self: DeviceEditFragment, it: View) {
        self.funControlSwitch()
    }


    private fun initEvent75(self: DeviceEditFragment, it: View) {
       // The touch panel link codes run 0 to 5, one per handler from here to initEvent80. The
       // argument is the code, not the handler's number.
       self.onTouchPanelCtrlLinkTo(0)
    }


    private fun initEvent76(self: DeviceEditFragment, it: View) {
       self.onTouchPanelCtrlLinkTo(1)
    }


    private fun initEvent77(self: DeviceEditFragment, it: View) {
       self.onTouchPanelCtrlLinkTo(2)
    }


    private fun initEvent78(self: DeviceEditFragment, it: View) {
        self.onTouchPanelCtrlLinkTo(3)
    }


    private fun initEvent79(self: DeviceEditFragment, it: View) {
        self.onTouchPanelCtrlLinkTo(4)
    }


    private fun initEvent80(self: DeviceEditFragment, it: View) {
        self.onTouchPanelCtrlLinkTo(5)
    }


    private fun initEvent81(self: DeviceEditFragment, it: View) {
        // This is the only handler that passes the clicked view on. Every other handler ignores
        // `it`.
        self.onTouchPanelDirectionDialogPop(it)
    }


    private fun initEvent82(self: DeviceEditFragment, it: View) {
        self.daliClick()
    }


    private fun initEvent83(self: DeviceEditFragment, it: View) {
        self.temperatureClick()
    }


    private fun initEvent84(self: DeviceEditFragment, it: View) {
        self.onTouchPanelActiveButtonsDialogPop()
    }


    private fun initEvent85(self: DeviceEditFragment, it: View) {
        self.clickConfigBackLightOnOff()
    }


    private fun initEvent86(self: DeviceEditFragment, it: View) {
        self.clickConfigBackLightStatus()
    }


    private fun initEvent87(self: DeviceEditFragment, it: View) {
        self.clickConfigBackLightColor()
    }


    private fun initEvent88(self: DeviceEditFragment, it: View) {
        self.clickConfigBackLightTimeout()
    }


    private fun initEvent89(self: DeviceEditFragment, it: View) {
        self.clickTouchPanelBeep()
    }


    private fun initEvent90(self: DeviceEditFragment, it: View) {
        // initEvent90 to initEvent93 all make this same call, so changing findMeClick changes all
        // four views at once.
        self.findMeClick()
    }


    private fun initEvent91(self: DeviceEditFragment, it: View) {
        self.findMeClick()
    }


    private fun initEvent92(self: DeviceEditFragment, it: View) {
        self.findMeClick()
    }


    private fun initEvent93(self: DeviceEditFragment, it: View) {
        self.findMeClick()
    }


    private fun initEvent94(self: DeviceEditFragment, it: View) {
        self.onR5sbhCtrlLinkTo(1)
    }


    private fun initEvent95(self: DeviceEditFragment, it: View) {
        self.onR5sbhCtrlLinkTo(2)
    }


    private fun initEvent96(self: DeviceEditFragment, it: View) {
         self.onR5sbhCtrlLinkTo(3)
    }


    private fun initEvent97(self: DeviceEditFragment, it: View) {
        self.onR5sbhCtrlLinkTo(4)
    }


    private fun initEvent98(self: DeviceEditFragment, it: View) {
        // Code 0 is bound here, not ahead of codes 1 to 4 in initEvent94 to initEvent97.
        // Renumbering these handlers must keep all five codes, 0 to 4, covered.
        self.onR5sbhCtrlLinkTo(0)
    }


    private fun initEvent99(self: DeviceEditFragment, it: View) {
        self.showOrHideSocket()
    }


    private fun initEvent100(self: DeviceEditFragment, it: View) {
        self.VertivalSocketDelayClick()
    }


    private fun initEvent101(self: DeviceEditFragment, it: View) {
        self.soucketEnergyClick(1)
    }


    private fun initEvent102(self: DeviceEditFragment, it: View) {
        self.verticalSocketLockClick()
    }


    private fun initEvent103(self: DeviceEditFragment, it: View) {
        self.showOrHideSetting()
    }


    private fun initEvent104(self: DeviceEditFragment, it: View) {
        self.showOrHideMultiview()
    }


    private fun initEvent105(self: DeviceEditFragment, it: View) {
        self.multiviewDisplaySetting()
    }


    private fun initEvent106(self: DeviceEditFragment, it: View) {
        self.multiviewLinkItems()
    }


    private fun initEvent107(self: DeviceEditFragment, it: View) {
        self.clickMultiViewWifiRoot()
    }


    private fun initEvent108(self: DeviceEditFragment, it: View) {
        self.clickMultiViewUpdateRoot()
    }


    private fun initEvent109(self: DeviceEditFragment, it: View) {
        self.clickMultiViewSyncClockRoot()
    }


    private fun initEvent110(self: DeviceEditFragment, it: View) {
        self.clickMultiViewMemoRoot()
    }


    private fun initEvent111(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.font)
        // The title and the code travel together, so each string resource must stay paired with
        // its own code. For example, R.string.font goes with font (0) and R.string.language with
        // language (9).
        self.showMultiviewSettingPop(title, self.font)
    }


    private fun initEvent112(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.proximity_sensor)
        self.showMultiviewSettingPop(title, self.proximitySensor)
    }


    private fun initEvent113(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.backlightColor)
        self.showMultiviewSettingPop(title, self.backlightColor)
    }


    private fun initEvent114(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.screenBrightNess)
        // screenBrightNess is read here the same way as the fixed codes, so the popup gets
        // whatever value it holds at the moment of the click (3 unless reassigned).
        self.showMultiviewSettingPop(title, self.screenBrightNess)
    }


    private fun initEvent115(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.sleepTimer)
        self.showMultiviewSettingPop(title, self.sleepTimer)
    }


    private fun initEvent116(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.timeFormat)
        self.showMultiviewSettingPop(title, self.timeFormat)
    }


    private fun initEvent117(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.dayFormat)
        self.showMultiviewSettingPop(title, self.dayFormat)
    }


    private fun initEvent118(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.dateFormat)
        self.showMultiviewSettingPop(title, self.dateFormat)
    }


    private fun initEvent119(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.temperatureFormat)
        self.showMultiviewSettingPop(title, self.temperatureFormat)
    }


    private fun initEvent120(self: DeviceEditFragment, it: View) {
        val title = self.getString(R.string.language)
        self.showMultiviewSettingPop(title, self.language)
    }


}
