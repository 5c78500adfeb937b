/*
 * Turns the callbacks of a three-channel switch pop-up into scene data for one device row while a
 * scene is being built. Both handlers read the same panelModeData on dimmerBottomUiBean. Each
 * enabled channel is packed as a power-flag byte and a level byte into an 8-byte array, whose hex
 * goes under key "107" in item.taskMap, keyed by device id. onT3Switch also sends a live 5-byte
 * command for the touched channel, through the gateway when online or through the fragment
 * otherwise. onT3SwitchStartSetting instead commits the panel data and a scene content marker to
 * the row.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.model.KxDevice
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.scene.SceneAddDeviceUiBean
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.view.bottompop.T3SwitchControlPop
import com.tuya.smart.sdk.bean.DeviceBean

/**
 * deviceBean may be null; then neither handler writes to item.taskMap, but onT3Switch still sends
 * its live command.
 */
class ShowDeviceDialogT3SwitchListener(private val fragment: SceneAddFragment, private val dimmerBottomUiBean: T3SwitchBottomUiBean, private val item: SceneAddDeviceUiBean, private val deviceBean: DeviceBean?) : T3SwitchControlPop.Listener{
    /**
     * Left empty, so a find-me request from the pop-up has no effect here.
     */
    override fun onFindMe() {
    }

    /**
     * Handles one channel toggle; postion is used unchanged as the first byte of the live command,
     * and isOpen only affects that byte sequence, not panelModeData.
     */
    override fun onT3Switch(isOpen: Boolean, postion: Int) {
        fragment.isSelect = true
        // The row counts as on when any channel's powerState is 1, whether or not that channel is
        // enabled.
        if (dimmerBottomUiBean.panelModeData.powerStateFirst==1||dimmerBottomUiBean.panelModeData.powerStateSecond==1||dimmerBottomUiBean.panelModeData.powerStateThird==1)
        {
            item.isOn = true
        }else{
            item.isOn = false
        }
        val param: HashMap<String, Any> = LinkedHashMap()       //构建Map形式式数据
        val v1 = postion.toByte()
        // 只有第1、2、4路才会带上开关状态
        val v2 = if (postion == 1) {
            if (isOpen) 1 else 0
        } else if (postion == 2) {
            if (isOpen) 1 else 0
        } else if (postion == 4) {
            if (isOpen) 1 else 0
        } else {
            0
        }

        val v3 = 0.toByte()
        // This 5-byte form is kept in command only when no channel is enabled; any enabled channel
        // replaces it below. Example: postion 2 opening gives 2,1,1,1,0.
        var command = byteArrayOf(v1, 1, 1, v2.toByte(), v3)
        val byte1 = if (dimmerBottomUiBean.panelModeData.powerStateFirst == 1) 1.toByte() else 0.toByte() //第一路开关状态 0关1开
        val byte2 = if (dimmerBottomUiBean.panelModeData.powerStateSecond == 1) 1.toByte() else 0.toByte() //第二路开关状态 0关1开
        val byte3 = if (dimmerBottomUiBean.panelModeData.powerStateThird == 1) 1.toByte() else 0.toByte() //第三路开关状态 0关1开

        // toByte keeps only the low 8 bits of each level, so a level of 300 would be stored as 44.
        val byte4 = dimmerBottomUiBean.panelModeData.levelFirst.toByte() //第一路开关亮度
        val byte5 = dimmerBottomUiBean.panelModeData.levelSecond.toByte() //第二路开关亮度
        val byte6 = dimmerBottomUiBean.panelModeData.levelThird.toByte() //第三路开关亮度

        // The 8-byte layout is three (state, level) pairs for channels one to three, followed by a
        // fixed 0xFF,0 pair. A disabled channel's pair becomes 0xFF,0. Example: with only channels
        // one and three enabled, first on at level 80 and third off at level 30, the result is
        // 1,80,0xFF,0,0,30,0xFF,0.
        if (dimmerBottomUiBean.panelModeData.firstChannelEnabel && dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel) { //三路都有的状态

            command = byteArrayOf(byte1, byte4, byte2, byte5, byte3, byte6, 0xFF.toByte(),0.toByte())

        } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel && dimmerBottomUiBean.panelModeData.secondChannelEnabel && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel) { //第一二路的状态
            command = byteArrayOf(byte1, byte4, byte2, byte5, 0XFF.toByte(), 0, 0XFF.toByte(), 0)

        } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel && !dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            command = byteArrayOf(byte1, byte4, 0XFF.toByte(), 0, byte3, byte6, 0XFF.toByte(), 0)

        } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel && dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            command = byteArrayOf(0XFF.toByte(), 0, byte2, byte5, byte3, byte6, 0XFF.toByte(), 0)

        } else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel && !dimmerBottomUiBean.panelModeData.secondChannelEnabel && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            command = byteArrayOf(byte1, byte4, 0XFF.toByte(), 0, 0XFF.toByte(), 0, 0XFF.toByte(), 0)

        } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel && dimmerBottomUiBean.panelModeData.secondChannelEnabel && !dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {
            command = byteArrayOf(0XFF.toByte(), 0, byte2, byte5, 0XFF.toByte(), 0, 0XFF.toByte(), 0)

        } else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel && !dimmerBottomUiBean.panelModeData.secondChannelEnabel && dimmerBottomUiBean.panelModeData.thirdChannelEnabel) {

            command = byteArrayOf(0XFF.toByte(), 0, 0XFF.toByte(), 0, byte3, byte6, 0XFF.toByte(), 0)

        }
        val byteToHex = BinaryUtils.bytesToHexString(command)
        // The scene task stores the full multi-channel snapshot, not the single-channel command
        // sent live below.
        param["107"] = byteToHex
        param["1"]?.let {
            param.remove("1")
        }
        // Each toggle rebuilds param and replaces the device's taskMap entry, so only the latest
        // snapshot is kept.
        deviceBean?.let { deviceBean ->
            val productId = deviceBean.productId
            param["101"] = productId
            item!!.taskMap[deviceBean.devId] = param
        }

        // The gateway path is used only when both flags are set; otherwise the fragment sends the
        // toggle with fixed trailing arguments 0 and 1.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            // If the node id from item.entity.did has no device in the map, nothing is sent and
            // the offline fallback is not tried either.
            if (NortazoManager.allDeviceByNodeID != null && NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(item.entity.did)] != null) {
                val device = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(item.entity.did)]
                // The live command is rebuilt from the same v1, v2 and v3 as the 5-byte form above
                // and wrapped for data point "105" before publishing.
                val control = BinaryUtils.bytesToHexString(byteArrayOf(v1, 1, 1, v2.toByte(), v3))
                val productId = device!!.productId
                val commandsByDps = KxDevice.getCommandsByDps(productId, "105", control)   //解析
                NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(device.devId, commandsByDps, SceneAddSwitchCallBack())
            }
        }else {
            //如果设备是离线
            fragment.onT3Lightsb(item.entity.hardwareId, postion, isOpen, 0, 1)
        }
    }

    /**
     * Commits the pop-up's settings to the row without sending anything to the device.
     */
    override fun onT3SwitchStartSetting() {
        // Returning here leaves item and fragment untouched. It also ensures that one of the seven
        // branches below always replaces the initial command.
        if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel&&!dimmerBottomUiBean.panelModeData.secondChannelEnabel&&!dimmerBottomUiBean.panelModeData.thirdChannelEnabel)
        {
            return
        }
        item.isSelect = true
        fragment.isSelect = false
        if (dimmerBottomUiBean.panelModeData.powerStateFirst==1||dimmerBottomUiBean.panelModeData.powerStateSecond==1||dimmerBottomUiBean.panelModeData.powerStateThird==1)
        {
            item.isOn = true
        }else{
            item.isOn = false
        }
        val param: HashMap<String, Any> = LinkedHashMap()       //构建Map形式式数据
        // Placeholder only; the guard above means it is always overwritten by an 8-byte array.
        var command = byteArrayOf(0, 0, 0, 0, 0)
        val byte1 = if (dimmerBottomUiBean.panelModeData.powerStateFirst == 1) 1.toByte() else 0.toByte() //第一路开关状态 0关1开
        val byte2 = if (dimmerBottomUiBean.panelModeData.powerStateSecond == 1) 1.toByte() else 0.toByte() //第二路开关状态 0关1开
        val byte3 = if (dimmerBottomUiBean.panelModeData.powerStateThird == 1) 1.toByte() else 0.toByte() //第三路开关状态 0关1开

        val byte4 = dimmerBottomUiBean.panelModeData.levelFirst.toByte() //第一路开关亮度
        val byte5 = dimmerBottomUiBean.panelModeData.levelSecond.toByte() //第二路开关亮度
        val byte6 = dimmerBottomUiBean.panelModeData.levelThird.toByte() //第三路开关亮度

        if (dimmerBottomUiBean.panelModeData.firstChannelEnabel&&dimmerBottomUiBean.panelModeData.secondChannelEnabel&&dimmerBottomUiBean.panelModeData.thirdChannelEnabel){ //三路都有的状态

            command = byteArrayOf(byte1,byte4,byte2,byte5,byte3,byte6,0XFF.toByte(),0)

        }else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel&&dimmerBottomUiBean.panelModeData.secondChannelEnabel&&!dimmerBottomUiBean.panelModeData.thirdChannelEnabel){ //第一二路的状态
            command = byteArrayOf(byte1,byte4,byte2,byte5,0XFF.toByte(), 0,0XFF.toByte(),0)

        }else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel&&!dimmerBottomUiBean.panelModeData.secondChannelEnabel&&dimmerBottomUiBean.panelModeData.thirdChannelEnabel){
            command = byteArrayOf(byte1,byte4,0XFF.toByte(), 0,byte3,byte6,0XFF.toByte(),0)

        }else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel&&dimmerBottomUiBean.panelModeData.secondChannelEnabel&&dimmerBottomUiBean.panelModeData.thirdChannelEnabel){
            command = byteArrayOf(0XFF.toByte(), 0,byte2,byte5,byte3,byte6,0XFF.toByte(),0)

        }else if (dimmerBottomUiBean.panelModeData.firstChannelEnabel&&!dimmerBottomUiBean.panelModeData.secondChannelEnabel&&!dimmerBottomUiBean.panelModeData.thirdChannelEnabel){
            command = byteArrayOf(byte1,byte4, 0XFF.toByte(), 0,0XFF.toByte(), 0,0XFF.toByte(),0)

        }else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel&&dimmerBottomUiBean.panelModeData.secondChannelEnabel&&!dimmerBottomUiBean.panelModeData.thirdChannelEnabel){
            command = byteArrayOf(0XFF.toByte(), 0,byte2,byte5,0XFF.toByte(), 0,0XFF.toByte(),0)

        }else if (!dimmerBottomUiBean.panelModeData.firstChannelEnabel&&!dimmerBottomUiBean.panelModeData.secondChannelEnabel&&dimmerBottomUiBean.panelModeData.thirdChannelEnabel){

            command = byteArrayOf(0XFF.toByte(), 0,0XFF.toByte(), 0,byte3,byte6,0XFF.toByte(),0)

        }
        val byteToHex = BinaryUtils.bytesToHexString(command)
        param["107"] = byteToHex
        param["1"]?.let {
            param.remove("1")
        }
        deviceBean?.let { deviceBean ->
            val productId = deviceBean.productId
            param["101"] = productId
            item!!.taskMap[deviceBean.devId] = param
        }
        // Scene content marker: the first byte is 0x12 when the pop-up's own isOn flag is set,
        // otherwise 0x11. The other four bytes stay 0.
        val value1 = byteArrayOf(0,0,0,0,0)
        if (dimmerBottomUiBean.isOn){
            value1[0] = 0x12.toByte()   //0x12
        }else{
            value1[0] = 0x11.toByte()  //0x11
        }
        // The row now refers to the same panelModeData object as the pop-up bean, so later changes
        // through either are seen by both.
        item.panelModeData = dimmerBottomUiBean.panelModeData
        // Refreshes the list so the row's new selection, on state and panel data are shown.
        fragment.deviceAdapter.notifyDataSetChanged()
        // The stored content is the hex form of value1, for example the bytes 0x12,0,0,0,0 when
        // the pop-up is on.
        item.sceneDataContent = SceneDataContent(BinaryUtils.bytesToHexString(value1))
    }


}
