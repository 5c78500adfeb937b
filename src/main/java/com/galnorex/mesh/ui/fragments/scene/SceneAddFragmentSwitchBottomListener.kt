/*
 * Records a switch group's scene action from a bottom pop-up. onSwitchPower toggles the power
 * state, sends it right away through the fragment, and stores it under "1" in item.taskMap for the
 * category held in res. onSwitchStartSetting runs only after fragment.isSelect has been set. It
 * marks the item selected and fills every power-related field of the item from the single on/off
 * value of the UI bean. res, pid and deviceEnties are Ref holders, so their current element is
 * read when a callback runs.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.NortazoManager

import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.PanelModeData
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.scene.SceneAddGroupUiBean
import com.galnorex.mesh.bean.scene.SceneSelectGroupType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.utils.project.GroupUtil
import com.galnorex.mesh.view.bottompop.SwitchBottomPop
import com.tuya.smart.sdk.bean.GroupBean

import kotlin.jvm.internal.Ref

class SceneAddFragmentSwitchBottomListener(val fragment: SceneAddFragment,
                                           val item: SceneAddGroupUiBean,
                                           val deviceEnties: Ref.ObjectRef<ArrayList<DeviceEntity>>,
                                           val switchBottomUiBean: SwitchBottomUiBean,
                                           val res : Ref.ObjectRef<GroupBean>,
                                           val pid: Ref.ObjectRef<String>) : SwitchBottomPop.SwitchBottomListener {
    override fun onSwitchStartSetting() {
        if (!fragment.isSelect) {
            return
        }
        // The item is tagged as a switch/relay selection whatever kind it was before, so later
        // scene handling treats it that way.
        item.sceneSelectGroupType = SceneSelectGroupType.TYPE_SWITCH_SLIM_RELAY
        item.isSelect = true
        fragment.groupAdapter.notifyDataSetChanged()

        // The five-byte payload is 0x10 in byte 0 when on and 0x11 when off, with the other bytes
        // 0.
        var setPowerAndLevelOnOrOff: ByteArray = byteArrayOf(0,0,0,0,0)
        val data: PanelModeData = PanelModeData()
        // Channel-enable flags are set only when the group contains a T3 dimmer switch; otherwise
        // they keep PanelModeData's defaults, while the three power states below are written
        // either way.
        if(GroupUtil.isContainT3DimmerSwitch(deviceEnties.element)){
            data.firstChannelEnabel = true
            data.secondChannelEnabel = true
            data.thirdChannelEnabel = true
        }

        if(switchBottomUiBean!!.isOn){
            setPowerAndLevelOnOrOff[0] = 0x10
            item.isOn = true
            item.powerpointLeftPowerOnOff = true
            item.powerpointRightPowerOnOff = true
            item.curtainAction = SceneAddGroupUiBean.CURTAIN_OPEN
            data.powerStateFirst = 1
            data.powerStateSecond = 1
            data.powerStateThird = 1
        }
        else{
            setPowerAndLevelOnOrOff[0] = 0x11
            item.isOn = false
            item.powerpointLeftPowerOnOff = false
            item.powerpointRightPowerOnOff = false
            item.curtainAction = SceneAddGroupUiBean.CURTAIN_CLOSE
            data.powerStateFirst = 0
            data.powerStateSecond = 0
            data.powerStateThird = 0
        }
        // Both power sides, the fan light and the fan switch all take the same on/off value, so
        // one toggle sets every item field that a scene might read.
        item.isLeftPowerSelect = true
        item.isRightPowerSelect = true
        item.fanLightPower = switchBottomUiBean!!.isOn

        item.fanSwitch = switchBottomUiBean!!.isOn
        // The local fan speed check is always set on commit, whether the switch is on or off.
        item.isFanCheckLocalSpeedValue = true
        item.panelModeData = data
        item.sceneDataContent = SceneDataContent(BinaryUtils.bytesToHexString(setPowerAndLevelOnOrOff))

    }

    override fun onSwitchPower(value: Boolean) {
        fragment.isSelect = true
        // item.isOn and the UI bean take the opposite of value, and the pop-up is then given that
        // state through setPower.
        item.isOn = !value
        switchBottomUiBean!!.isOn = !value
        fragment.switchBottomPop?.setPower(item.isOn)
        // With a gateway online the command goes through the entity form of onPower; otherwise it
        // goes by group id.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            fragment.onPower(null, item.entity, 1, item.isOn)
        } else {
            fragment.onPower(item.entity.gid, item.isOn)
        }
        var map: HashMap<String, Any?>? = item.taskMap[res.element!!.category]
        if (map == null) {
            map = LinkedHashMap()
        }
        // Only "1" and "101" are written, so any other keys already stored for this category are
        // kept.
        map["1"] = switchBottomUiBean!!.isOn
        map.put("101", pid.element)
        item?.taskMap?.put(res.element!!.category, map)
    }


}
