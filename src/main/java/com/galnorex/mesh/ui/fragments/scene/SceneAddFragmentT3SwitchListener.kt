/*
 * Handles a three-channel T3 switch panel during scene setup. onT3Switch reacts to one channel
 * toggle. It derives item.isOn from the panel's three power states, stores an eight-byte
 * power-and-level record under "107" in item.taskMap, and sends a five-byte channel command,
 * either published as dps "105" through the gateway or passed to the fragment's local call.
 * onT3SwitchStartSetting builds the same "107" record to commit the scene, attaches the panel data
 * to the item, and clears fragment.isSelect. Both methods read channel state only from
 * dimmerBottomUiBean.panelModeData, which must already hold the power states, levels and enable
 * flags.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.model.KxDevice

import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.scene.SceneAddGroupUiBean
import com.galnorex.mesh.view.bottompop.T3SwitchControlPop
import com.tuya.smart.sdk.bean.GroupBean

import kotlin.jvm.internal.Ref

class SceneAddFragmentT3SwitchListener(val fragment: SceneAddFragment,
                                       val dimmerBottomUiBean: T3SwitchBottomUiBean,
                                       val item: SceneAddGroupUiBean,
                                       val res: Ref.ObjectRef<GroupBean>) : T3SwitchControlPop.Listener{
    override fun onT3Switch(value: Boolean, postion: Int) {
        fragment.isSelect = true
        // item.isOn is true when any of the three channels has power state 1, whichever channel
        // was just toggled.
        if(dimmerBottomUiBean.panelModeData.powerStateFirst == 1 ||
            dimmerBottomUiBean.panelModeData.powerStateSecond == 1  ||
            dimmerBottomUiBean.panelModeData.powerStateThird == 1){
            item.isOn = true
        }
        else{
            item.isOn = false
        }
        var map: HashMap<String, Any> = LinkedHashMap()
        var switchOn: Boolean = false
        // Positions 1, 2 and 4 all take value; any other position leaves switchOn false.
        when (postion) {
            1 -> {
                switchOn = value
            }
            2 -> {
                switchOn = value
            }
            4 -> {
                switchOn = true == value
            }

        }
        // The five-byte channel command is the position, 1, 1, the on/off byte, and then 0.
        var setPowerAndLevelOnOrOff: ByteArray = ByteArray(5)
        setPowerAndLevelOnOrOff[0] = postion.toByte()
        setPowerAndLevelOnOrOff[1] = (1).toByte()
        setPowerAndLevelOnOrOff[2] = (1).toByte()
        setPowerAndLevelOnOrOff[3] = if (switchOn) {
            (1).toByte()
        }
        else{
            (0).toByte()
        }
        setPowerAndLevelOnOrOff[4] = (0).toByte()
        // pad is read before setPowerAndLevelOnOrOff is replaced below, so it is the last byte of
        // the five-byte command, which is always 0.
        var pad: Byte = setPowerAndLevelOnOrOff[setPowerAndLevelOnOrOff.size - 1]
        var val1: Int = 0
        // A power state of 1 maps to 1, and any other value maps to 0; the same holds for the
        // second and third channels.
        if(dimmerBottomUiBean.panelModeData.powerStateFirst == 1){
            val1 = 1
        }
        else{
            val1 = 0
        }
        var val2:Int = 0
        if(dimmerBottomUiBean.panelModeData.powerStateSecond == 1){
            val2 = 1
        }
        else{
            val2 = 0
        }
        var val3:Int = 0
        if(dimmerBottomUiBean.panelModeData.powerStateThird == 1){
            val3 = 1
        }
        else{
            val3 = 0
        }
        // Each level goes through Integer.valueOf, and toByte then keeps only its low eight bits.
        var levelFirst = Integer.valueOf(dimmerBottomUiBean.panelModeData.levelFirst).toByte()
        var levelSecond = Integer.valueOf(dimmerBottomUiBean.panelModeData.levelSecond).toByte()
        var levelThird = Integer.valueOf(dimmerBottomUiBean.panelModeData.levelThird).toByte()
        // Power and level per channel; a disabled channel is written as 0xff, 0
        if(dimmerBottomUiBean.panelModeData.firstChannelEnabel && dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            // The eight-byte record is three power/level pairs, one per channel in order, followed
            // by 0xff, 0.
            setPowerAndLevelOnOrOff = byteArrayOf(val1.toByte(), levelFirst, val2.toByte(), levelSecond,
                val3.toByte(), levelThird , 0xff.toByte(), 0.toByte())

        }else if(dimmerBottomUiBean.panelModeData.firstChannelEnabel && dimmerBottomUiBean.panelModeData.secondChannelEnabel && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel){
            setPowerAndLevelOnOrOff = byteArrayOf(val1.toByte(), levelFirst, val2.toByte(), levelSecond,
                0xff.toByte(), 0, 0xff.toByte(), 0.toByte())

        }else if(dimmerBottomUiBean.panelModeData.firstChannelEnabel && !dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            // For example, with channels 1 and 3 enabled, states 1 and 0, and levels 80 and 30,
            // the bytes are 01 50 ff 00 00 1e ff 00.
            setPowerAndLevelOnOrOff = byteArrayOf(val1.toByte(), levelFirst, 0xff.toByte(), 0, val3.toByte(),
                levelThird, 0xff.toByte(), 0.toByte())

        }else if(!dimmerBottomUiBean.panelModeData.firstChannelEnabel && dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel){
            setPowerAndLevelOnOrOff = byteArrayOf(0xff.toByte(), 0, val2.toByte(), levelSecond,
                val3.toByte(), levelThird, 0xff.toByte(), 0.toByte())

        } else if(dimmerBottomUiBean.panelModeData.firstChannelEnabel && !dimmerBottomUiBean.panelModeData.secondChannelEnabel && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            setPowerAndLevelOnOrOff = byteArrayOf(val1.toByte(), levelFirst, 0xff.toByte(), 0,
                0xff.toByte(), 0, 0xff.toByte(), 0.toByte())

        } else if(!dimmerBottomUiBean.panelModeData.firstChannelEnabel && dimmerBottomUiBean.panelModeData.secondChannelEnabel && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            setPowerAndLevelOnOrOff = byteArrayOf(0xff.toByte(), 0, val2.toByte(), levelSecond,
                0xff.toByte(), 0, 0xff.toByte(), 0.toByte())

        }else if(!dimmerBottomUiBean.panelModeData.firstChannelEnabel && !dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            setPowerAndLevelOnOrOff = byteArrayOf(0xff.toByte(), 0, 0xff.toByte(), 0,
                val3.toByte(), levelThird, 0xff.toByte(), 0.toByte())

        }

        // When no channel is enabled, no branch matches, and the five-byte command built above is
        // what gets encoded under "107".
        var desedPanelData :String = BinaryUtils.bytesToHexString(setPowerAndLevelOnOrOff)
        map.put("107",desedPanelData)

        if (map.get("1") != null) {
            map.remove("1")
        }
        // The task is stored only when res holds a group; the group's product id goes under "101",
        // and the map replaces any earlier one for that category.
        if (res.element != null) {
            var pid: String = res.element!!.getProductId()
            map.put("101", pid)
            item.taskMap[res.element!!.category] = map
        }
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway){

            // The same five command bytes are rebuilt here from the position and switchOn, with
            // pad as the last byte.
            val switchData: String = BinaryUtils.bytesToHexString(
                byteArrayOf(
                    postion.toByte(),
                    1.toByte(),
                    1.toByte(),
                    (if (switchOn) 1 else 0).toByte(),
                    pad
                )
            )
            var Onbean: GroupBean? = null
            var productId: String? = ""
            // The group is found by matching its name to the item entity's name, and the loop
            // stops at the first name match. That group is used only if it has at least one
            // device, and its first device supplies the product id.
            for (bean: GroupBean in NortazoManager.homeBean.getGroupList()) {
                if(bean.getName().equals(item.entity!!.getName())){
                    if (bean.getDeviceBeans() != null && bean.getDeviceBeans().size > 0) {
                        productId = bean.getDeviceBeans().get(0).productId
                        Onbean = bean

                    }
                    break
                }
            }
            val it = Onbean
            // If no named group with devices was found, nothing is published.
            if (it != null) {
                // The hex command becomes the command string for dps "105", which is published on
                // the mesh with a toast callback.
                val commands: String = KxDevice.getCommandsByDps(
                    productId,
                    "105",
                    switchData
                )
                NortazoManager.getInstance(fragment.getContext())
                    .publishDps(NortazoManager.sigMeshBean.getMeshId(), it, commands, ToastResultCallback())
            }
        }else{
            // Without a gateway, the toggle goes to the fragment's local call with the group id,
            // the position and the raw value.
            fragment.onT3Lightsb(item.entity.getGid(), postion,value, 0, 1)
        }



    }

    override fun onT3SwitchStartSetting() {
        // With no channel enabled, the method returns without touching the item or the task map.
        if(!dimmerBottomUiBean.panelModeData.firstChannelEnabel
            && !dimmerBottomUiBean.panelModeData.secondChannelEnabel
            && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel
        ) {
            return
        }
        if(dimmerBottomUiBean.panelModeData.powerStateFirst == 1 ||
            dimmerBottomUiBean.panelModeData.powerStateSecond == 1  ||
            dimmerBottomUiBean.panelModeData.powerStateThird == 1){
            item.isOn = true
        }
        else{
            item.isOn = false
        }
        item.isSelect = true
        // fragment.isSelect is cleared here; the dimmer and switch listeners leave it set after
        // committing.
        fragment.isSelect = false
        var map: HashMap<String, Any> = LinkedHashMap()
        var setPowerAndLevelOnOrOff: ByteArray = ByteArray(5)

        var val1:Int = 0
        if(dimmerBottomUiBean.panelModeData.powerStateFirst == 1){
            val1 = 1
        }
        else{
            val1 = 0
        }
        var val2:Int = 0
        if(dimmerBottomUiBean.panelModeData.powerStateSecond == 1){
            val2 = 1
        }
        else{
            val2 = 0
        }
        var val3:Int = 0
        if(dimmerBottomUiBean.panelModeData.powerStateThird == 1){
            val3 = 1
        }
        else{
            val3 = 0
        }
        var levelFirst = Integer.valueOf(dimmerBottomUiBean.panelModeData.levelFirst).toByte()
        var levelSecond = Integer.valueOf(dimmerBottomUiBean.panelModeData.levelSecond).toByte()
        var levelThird = Integer.valueOf(dimmerBottomUiBean.panelModeData.levelThird).toByte()
        // Power and level per channel; a disabled channel is written as 0xff, 0
        if(dimmerBottomUiBean.panelModeData.firstChannelEnabel && dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            // This is the same eight-byte record as in onT3Switch; because the early return rules
            // out the all-disabled case, one of the seven branches always matches.
            setPowerAndLevelOnOrOff = byteArrayOf(val1.toByte(), levelFirst, val2.toByte(), levelSecond,
                val3.toByte(), levelThird , 0xff.toByte(), 0.toByte())

        }else if(dimmerBottomUiBean.panelModeData.firstChannelEnabel && dimmerBottomUiBean.panelModeData.secondChannelEnabel && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel){
            setPowerAndLevelOnOrOff = byteArrayOf(val1.toByte(), levelFirst, val2.toByte(), levelSecond,
                0xff.toByte(), 0, 0xff.toByte(), 0.toByte())

        }else if(dimmerBottomUiBean.panelModeData.firstChannelEnabel && !dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            setPowerAndLevelOnOrOff = byteArrayOf(val1.toByte(), levelFirst, 0xff.toByte(), 0, val3.toByte(),
                levelThird, 0xff.toByte(), 0.toByte())

        }else if(!dimmerBottomUiBean.panelModeData.firstChannelEnabel && dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel){
            setPowerAndLevelOnOrOff = byteArrayOf(0xff.toByte(), 0, val2.toByte(), levelSecond,
                val3.toByte(), levelThird, 0xff.toByte(), 0.toByte())

        } else if(dimmerBottomUiBean.panelModeData.firstChannelEnabel && !dimmerBottomUiBean.panelModeData.secondChannelEnabel && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            setPowerAndLevelOnOrOff = byteArrayOf(val1.toByte(), levelFirst, 0xff.toByte(), 0,
                0xff.toByte(), 0, 0xff.toByte(), 0.toByte())

        } else if(!dimmerBottomUiBean.panelModeData.firstChannelEnabel && dimmerBottomUiBean.panelModeData.secondChannelEnabel && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            setPowerAndLevelOnOrOff = byteArrayOf(0xff.toByte(), 0, val2.toByte(), levelSecond,
                0xff.toByte(), 0, 0xff.toByte(), 0.toByte())

        }else if(!dimmerBottomUiBean.panelModeData.firstChannelEnabel && !dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            setPowerAndLevelOnOrOff = byteArrayOf(0xff.toByte(), 0, 0xff.toByte(), 0,
                val3.toByte(), levelThird, 0xff.toByte(), 0.toByte())

        }

        var desedPanelData :String = BinaryUtils.bytesToHexString(setPowerAndLevelOnOrOff)
        map.put("107",desedPanelData)

        if (map.get("1") != null) {
            map.remove("1")
        }
        if (res.element != null) {
            var pid: String = res.element!!.getProductId()
            map.put("101", pid)
            item.taskMap[res.element!!.category] = map
        }

        // The scene content is a separate five-byte value: byte 0 is 0x12 when the bean's isOn is
        // set and 0x11 otherwise. That can differ from item.isOn, which was derived from the
        // channel states above.
        var retOnOff: ByteArray = byteArrayOf(0,0,0,0,0)
         if(dimmerBottomUiBean.isOn){
            retOnOff[0] = 0x12
        }
        else{
            retOnOff[0] = 0x11
        }
        // The item receives the bean's PanelModeData object itself, so later changes made through
        // the bean also show on the item.
        item.panelModeData = dimmerBottomUiBean.panelModeData
        // This refreshes the device list, whereas the dimmer and switch listeners refresh
        // groupAdapter.
        fragment.deviceAdapter.notifyDataSetChanged()

        item.sceneDataContent = SceneDataContent(BinaryUtils.bytesToHexString(retOnOff))

    }

    /**
     * The body is empty, so a find-me request from the pop-up has no effect.
     */
    override fun onFindMe() {

    }
}
