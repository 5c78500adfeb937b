package com.galnorex.mesh.ui.fragments.scene

import android.util.Log
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.utils.project.MulPositionCache

/**
 * Builds one scene frame for the gateway: a delete command for each entry in deviceTYDelete, then
 * a set command for each entry in deviceTYLocalAdd, with all of them packed into a single
 * checksummed packet.
 */
class SceneEditNewFragment : BaseImmersionFragment() {

    /**
     * When true, a device with an empty or null taskMap is still encoded; when false, such a
     * device is dropped from the frame.
     */
    private var isGroup: Boolean = false
    /**
     * Running byte count of everything in cmdByteList. It must equal the sum of their sizes,
     * because the final body buffer is allocated from it rather than from the list.
     */
    var totleLength: Int = 0
    private var sceneEntity = SceneEntity()
    private val deviceTYLocalAdd :ArrayList<SceneEditItemUiBean> = arrayListOf()
    private val deviceTYDelete :ArrayList<SceneEditItemUiBean> = arrayListOf()
    /**
     * Holds the item currently being encoded and is overwritten on every step of the recursion.
     */
    private var device2apply: SceneEditItemUiBean? = SceneEditItemUiBean()
    private val mulPositionCache = MulPositionCache()
    /**
     * Per-device commands in the order they go into the frame. Nothing here clears this list or
     * totleLength, so a second run appends to the first.
     */
    var cmdByteList: ArrayList<ByteArray> = ArrayList<ByteArray>()




    /**
     * 发送指令ty设备
     */
    fun addCmdTYDevice() {
        // Each call consumes one queued item and calls itself again, so the recursion is as deep
        // as both queues together. All deletes are emitted before any add, and the frame is only
        // assembled once both queues are empty.
        if (deviceTYDelete.isNotEmpty()) {
            //先删除  //下一刻删除后增加
            device2apply = deviceTYDelete.removeAt(0)
            if(device2apply != null){
                // The id goes into the command high byte first. For example, hardwareId 0x1234
                // gives cmdM 0x12 and cmdH 0x34, sent as 12 34.
                var cmdH = (device2apply!!.deviceEntity.hardwareId and 0xFF).toByte()
                var cmdM = (device2apply!!.deviceEntity.hardwareId shr 8 and 0xFF).toByte()

                // Default delete: tag 0x00, the two id bytes, then a zero length and a zero field,
                // giving 5 bytes.
                var requst = byteArrayOf(0x00, cmdM, cmdH, 0, 0)
                if (ProductType.PPT == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)
                        || ProductType.FAN == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)
                        || ProductType.TDS_2 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)
                        || ProductType.TSS_2 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)) {
                    // These types get a 13-byte delete whose fourth byte is 0x08, the count of
                    // bytes that follow the fifth byte.
                    requst = byteArrayOf(0x11, cmdM, cmdH, 0X08, 0X03, 0x02, 0x11, 0x01, 0x00, 0x01, 0x11, 0x01, 0x00)
                } else if (ProductType.TDS_2 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)
                        || ProductType.TSS_2 == ProductType.getByName(device2apply!!.deviceEntity.hardwareName)) {
                    requst = byteArrayOf(0x11, cmdM, cmdH, 0X08, 0X07, 0x02, 0x11, 0x01, 0x00, 0x01, 0x11, 0x01, 0x00)
                }
                totleLength += requst.size
                cmdByteList.add(requst)
            }
            // This call is reached even when device2apply was null, so a null entry is skipped
            // rather than ending the run.
            addCmdTYDevice()
        } else if (deviceTYLocalAdd.isNotEmpty()) {
            var tasklistnum = 0
            device2apply = deviceTYLocalAdd.removeAt(0)
            // tasklistnum stays 0 unless taskMap is non-null and non-empty.
            if (device2apply?.taskMap != null && device2apply != null && device2apply!!.taskMap != null && device2apply!!.taskMap!!.size > 0) tasklistnum = device2apply!!.taskMap!!.size
            if (tasklistnum > 0 || isGroup) {
                device2apply?.let {
                    var sceneId = sceneEntity.sid
                    val device_id = sceneEntity.sid
                    var requst: ByteArray
                    if (ProductType.PPT == ProductType.getByName(it.deviceEntity.hardwareName)) {
                        // TDS_3 and TSS_3 below raise totalPosition to 3, while this branch always
                        // uses 2.
                        mulPositionCache.isStart = true
                        mulPositionCache.currentPosition = 1
                        mulPositionCache.totalPosition = 2
                        mulPositionCache.cmdType = 89
                        val tag = if (it.powerpointRightPowerOnOff) 0x10.toByte() else 0x11.toByte()
                        val cmdH = (it.deviceEntity.hardwareId and 0xFF).toByte()
                        val cmdM = (it.deviceEntity.hardwareId shr 8 and 0xFF).toByte()

                        // Channel 0x01 takes its on/off state from powerpointRightPowerOnOff, and
                        // channel 0x02 from powerpointLeftPowerOnOff.
                        val relLayData = if (it.powerpointRightPowerOnOff) 0x10.toByte() else 0x11.toByte()
                        val leftData = byteArrayOf(0x01.toByte(), relLayData, 0)

                        val rightData = if (it.powerpointLeftPowerOnOff) 0x10.toByte() else 0x11.toByte()
                        val rightDatas = byteArrayOf(0x02.toByte(), rightData, 0)

                        // The fourth header byte is the payload length: 6 for two 3-byte channel
                        // entries and 3 for one.
                        if (it.isRightPowerSelect && it.isLeftPowerSelect) {
                            val requestHead = byteArrayOf(tag, cmdM, cmdH, 6, 2)
                            requst = ByteArray(requestHead.size + leftData.size + rightDatas.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(leftData, 0, requst, requestHead.size, leftData.size)
                            System.arraycopy(rightDatas, 0, requst, requestHead.size + leftData.size, rightDatas.size)
                        } else if (it.isRightPowerSelect) {
                            val requestHead = byteArrayOf(tag, cmdM, cmdH, 3, 2)
                            requst = ByteArray(requestHead.size + leftData.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(leftData, 0, requst, requestHead.size, leftData.size)
                        } else {
                            val requestHead = byteArrayOf(tag, cmdM, cmdH, 3, 2)
                            requst = ByteArray(requestHead.size + rightDatas.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(rightDatas, 0, requst, requestHead.size, rightDatas.size)
                        }
                        totleLength += requst.size

                        var str = BinaryUtils.bytesToHexString(requst)
                        Log.e("request", str!!)
                        cmdByteList.add(requst)
                    } else if (ProductType.TDS_2 == ProductType.getByName(it.deviceEntity.hardwareName)
                            || ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)
                            || ProductType.TSS_2 == ProductType.getByName(it.deviceEntity.hardwareName)
                            || ProductType.TSS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) {
                        mulPositionCache.isStart = true
                        mulPositionCache.totalPosition = 2
                        mulPositionCache.currentPosition = 1
                        mulPositionCache.cmdType = 89
                        if (ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                ProductType.TSS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) {
                            mulPositionCache.totalPosition = 3
                        }
                        val panelModeData = it.panelModeData
                        val cmdH = (it.deviceEntity.hardwareId and 0xFF).toByte()
                        val cmdM = (it.deviceEntity.hardwareId shr 8 and 0xFF).toByte()

                        // Channel entries use bit masks 0x01, 0x02 and 0x04. Until a channel is
                        // enabled, its entry is the 3-byte default [mask, state, 0].
                        val front = if (panelModeData!!.powerStateFirst == 1) 0x12.toByte() else 0x11.toByte()
                        var frontMac = byteArrayOf(0X01, front, 0)

                        val middle = if (panelModeData.powerStateSecond == 1) 0x12.toByte() else 0x11.toByte()
                        var middleMac = byteArrayOf(0X02, middle, 0)

                        val tail = if (panelModeData.powerStateSecond == 1) 0x12.toByte() else 0x11.toByte()
                        var tailMac = byteArrayOf(0X04, tail, 0)

                        if (panelModeData.firstChannelEnabel) {
                            // toByte keeps only the low 8 bits of the level.
                            val power = panelModeData.levelFirst.toByte()
                            // Non-TDS types keep a 3-byte entry using 0x10/0x11. TDS types send 4
                            // bytes [mask, state, 0x01, level] using 0x12/0x11.
                            if (ProductType.TDS_2 != ProductType.getByName(it.deviceEntity.hardwareName)
                                    && ProductType.TDS_3 != ProductType.getByName(it.deviceEntity.hardwareName)) {
                                var data = if (panelModeData.powerStateFirst == 1) 0x10.toByte() else 0x11.toByte()
                                frontMac = byteArrayOf(0X01, data, 0)
                            } else {
                                var data = if (panelModeData.powerStateFirst == 1) 0x12.toByte() else 0x11.toByte()
                                frontMac = byteArrayOf(0X01, data, 0X01, power)
                            }
                        }

                        if (panelModeData.secondChannelEnabel) {
                            val power = panelModeData.levelSecond.toByte()
                            if (ProductType.TDS_2 != ProductType.getByName(it.deviceEntity.hardwareName)
                                    && ProductType.TDS_3 != ProductType.getByName(it.deviceEntity.hardwareName)) {
                                var data = if (panelModeData.powerStateSecond == 1) 0x10.toByte() else 0x11.toByte()
                                middleMac = byteArrayOf(0X02, data, 0)
                            } else {
                                var data = if (panelModeData.powerStateSecond == 1) 0x12.toByte() else 0x11.toByte()
                                middleMac = byteArrayOf(0X02, data, 0x01, power)
                            }
                        }

                        if (panelModeData.thirdChannelEnabel) {
                            val power = panelModeData.levelThird.toByte()
                            if (ProductType.TDS_2 != ProductType.getByName(it.deviceEntity.hardwareName)
                                    && ProductType.TDS_3 != ProductType.getByName(it.deviceEntity.hardwareName)) {
                                var data = if (panelModeData.powerStateThird == 1) 0x10.toByte() else 0x11.toByte()
                                tailMac = byteArrayOf(0X04, data, 0)
                            } else {
                                var data = if (panelModeData.powerStateThird == 1) 0x12.toByte() else 0x11.toByte()
                                tailMac = byteArrayOf(0X04, data, 0x01, power)
                            }
                        }

                        // The fourth header byte is the summed entry length. TDS entries are 4
                        // bytes, so one, two or three entries give 4, 8 or 12; other types use
                        // 3-byte entries, giving 3, 6 or 9.
                        if (panelModeData.firstChannelEnabel == true && panelModeData.secondChannelEnabel == true
                                && panelModeData.thirdChannelEnabel) {
                            val byte1 = 0x10.toByte()
                            if (ProductType.TSS_3 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) {
                                var data = if (ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) 12.toByte() else 9.toByte()
                                var requestHead = byteArrayOf(0X10, cmdM, cmdH, data, 2)
                                requst = ByteArray(requestHead.size + frontMac.size + middleMac.size + tailMac.size)
                                System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                                System.arraycopy(frontMac, 0, requst, requestHead.size, frontMac.size)
                                System.arraycopy(middleMac, 0, requst, requestHead.size + frontMac.size, middleMac.size)
                                System.arraycopy(tailMac, 0, requst, requestHead.size + frontMac.size + middleMac.size, tailMac.size)
                            } else {
                                // For TDS_2 and TSS_2 with all three flags set, only the first two
                                // channels are sent.
                                val byte2 = if (ProductType.TDS_2 == ProductType.getByName(it.deviceEntity.hardwareName)
                                        || ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) 8.toByte() else 6.toByte()
                                var requestHead = byteArrayOf(byte1, cmdM, cmdH, byte2, 2)
                                requst = ByteArray(requestHead.size + frontMac.size + middleMac.size)
                                System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                                System.arraycopy(frontMac, 0, requst, requestHead.size, frontMac.size)
                                System.arraycopy(middleMac, 0, requst, requestHead.size + frontMac.size, middleMac.size)
                            }
                        } else if (panelModeData.firstChannelEnabel == true && panelModeData.secondChannelEnabel == true
                                && !panelModeData.thirdChannelEnabel) {
                            val byte1 = 0x10.toByte()
                            val byte2 = if (ProductType.TDS_2 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) 8.toByte() else 6.toByte()
                            var requestHead = byteArrayOf(byte1, cmdM, cmdH, byte2, 2)
                            requst = ByteArray(requestHead.size + frontMac.size + middleMac.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(frontMac, 0, requst, requestHead.size, frontMac.size)
                            System.arraycopy(middleMac, 0, requst, requestHead.size + frontMac.size, middleMac.size)
                        } else if (panelModeData.firstChannelEnabel == true && panelModeData.secondChannelEnabel == false
                                && panelModeData.thirdChannelEnabel) {
                            val byte1 = 0x10.toByte()
                            val byte2 = if (ProductType.TDS_2 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) 8.toByte() else 6.toByte()
                            var requestHead = byteArrayOf(byte1, cmdM, cmdH, byte2, 2)
                            requst = ByteArray(requestHead.size + frontMac.size + tailMac.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(frontMac, 0, requst, requestHead.size, frontMac.size)
                            System.arraycopy(tailMac, 0, requst, requestHead.size + frontMac.size, tailMac.size)
                        } else if (panelModeData.firstChannelEnabel == false && panelModeData.secondChannelEnabel == true
                                && panelModeData.thirdChannelEnabel) {
                            val byte1 = 0x10.toByte()
                            val byte2 = if (ProductType.TDS_2 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) 8.toByte() else 6.toByte()

                            var requestHead = byteArrayOf(byte1, cmdM, cmdH, byte2, 2)
                            requst = ByteArray(requestHead.size + middleMac.size + tailMac.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(middleMac, 0, requst, requestHead.size, middleMac.size)
                            System.arraycopy(tailMac, 0, requst, requestHead.size + middleMac.size, tailMac.size)
                        } else if (panelModeData.firstChannelEnabel == true && panelModeData.secondChannelEnabel == false
                                && !panelModeData.thirdChannelEnabel) {
                            val byte1 = 0x10.toByte()
                            // One 4-byte entry gives 4 and one 3-byte entry gives 3.
                            val byte2 = if (ProductType.TDS_1 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_2 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) 4.toByte() else 3.toByte()
                            var requestHead = byteArrayOf(byte1, cmdM, cmdH, byte2, 2)
                            requst = ByteArray(requestHead.size + frontMac.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(frontMac, 0, requst, requestHead.size, frontMac.size)
                        } else if (panelModeData.firstChannelEnabel == false && panelModeData.secondChannelEnabel == true
                                && !panelModeData.thirdChannelEnabel) {
                            val byte1 = 0x10.toByte()
                            val byte2 = if (ProductType.TDS_1 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_2 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) 4.toByte() else 3.toByte()
                            var requestHead = byteArrayOf(byte1, cmdM, cmdH, byte2, 2)
                            requst = ByteArray(requestHead.size + middleMac.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(middleMac, 0, requst, requestHead.size, middleMac.size)
                        } else if (panelModeData.firstChannelEnabel == false && panelModeData.secondChannelEnabel == false
                                && panelModeData.thirdChannelEnabel) {
                            val byte1 = 0x10.toByte()
                            val byte2 = if (ProductType.TDS_1 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_2 == ProductType.getByName(it.deviceEntity.hardwareName) ||
                                    ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) 4.toByte() else 3.toByte()
                            var requestHead = byteArrayOf(byte1, cmdM, cmdH, byte2, 2)
                            requst = ByteArray(requestHead.size + tailMac.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(tailMac, 0, requst, requestHead.size, tailMac.size)
                        } else {
                            val byte1 = 0x10.toByte()
                            val byte3 = if (ProductType.TDS_3 == ProductType.getByName(it.deviceEntity.hardwareName)) 12.toByte() else 9.toByte()

                            var requestHead = byteArrayOf(byte1, cmdM, cmdH, byte3, 2)
                            requst = ByteArray(requestHead.size + frontMac.size + middleMac.size + tailMac.size)
                            System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                            System.arraycopy(frontMac, 0, requst, requestHead.size, frontMac.size)
                            System.arraycopy(middleMac, 0, requst, requestHead.size + frontMac.size, middleMac.size)
                            System.arraycopy(tailMac, 0, requst, requestHead.size + frontMac.size + middleMac.size, tailMac.size)
                        }
                        totleLength += requst.size

                        var str = BinaryUtils.bytesToHexString(requst)
                        Log.e("request", str!!)
                        cmdByteList.add(requst)
                    } else if (ProductType.CURTAIN == ProductType.getByName(it.deviceEntity.hardwareName)) {
                        val number: Int
                        val leve: ByteArray
                        // Actions 1 and 2 map to tags 0x10 and 0x11 with level 0. Actions 3, 4 and
                        // 5 share tag 0x12 with level 64, 128 or 191 (255 × 0.25, 0.5 and 0.75,
                        // rounded). Any other action gives tag 0 and level 0.
                        if (it.curtainAction == 1) {
                            number = 0x10
                            leve = byteArrayOf(0)
                        } else if (it.curtainAction == 2) {
                            number = 0x11
                            leve = byteArrayOf(0)
                        } else if (it.curtainAction == 5) {
                            number = 0x12
                            leve = byteArrayOf(Math.round(255 * 0.75).toByte())
                        } else if (it.curtainAction == 4) {
                            number = 0x12
                            leve = byteArrayOf(Math.round(255 * 0.5).toByte())
                        } else if (it.curtainAction == 3) {
                            number = 0x12
                            leve = byteArrayOf(Math.round(255 * 0.25).toByte())
                        } else {
                            number = 0
                            leve = byteArrayOf(0)
                        }

                        val cmdH = (it.deviceEntity.hardwareId and 0xFF).toByte()
                        val cmdM = (it.deviceEntity.hardwareId shr 8 and 0xFF).toByte()
                        // Fourth byte 0x01 matches the single level byte appended after the
                        // header.
                        val body = byteArrayOf(number.toByte(), cmdM, cmdH, 0X01, 0X01)

                        requst = ByteArray(body.size + leve.size)
                        System.arraycopy(body, 0, requst, 0, body.size)
                        System.arraycopy(leve, 0, requst, body.size, leve.size)

                        totleLength += requst.size

                        var str = BinaryUtils.bytesToHexString(requst)
                        Log.e("request", str!!)
                        cmdByteList.add(requst)
                    } else if (ProductType.FAN == ProductType.getByName(it.deviceEntity.hardwareName)) {
                        val send_msg2 = SceneDataContent(it.sceneMsg)
                        if (!it.deviceEntity.isLampIsEnabled()) {
                            send_msg2.eve_type
                        } else {
                            if (it.fanSwitch && it.fanSpeedVlaue != 1 && it.fanSpeedVlaue != 2) {
                                val fanSpeedVlaue = it.fanSpeedVlaue
                            }
                            val fanLightPower = it.fanLightPower
                        }
                        val cmdH = (it.deviceEntity.hardwareId and 0xFF).toByte()
                        val cmdM = (it.deviceEntity.hardwareId shr 8 and 0xFF).toByte()

                        // Payload is [switch, speed − 1, light], so speed 1 is sent as 0. A speed
                        // of 0 would be sent as 0xFF.
                        val cmdClickBottom = byteArrayOf(if (it.fanSwitch) 0x01 else 0x00, (it.fanSpeedVlaue - 1).toByte(), if (it.fanLightPower) 0x01 else 0x00)

                        val requestHead = byteArrayOf(0x20, cmdM, cmdH, 0X03, 0X01)
                        requst = ByteArray(requestHead.size + cmdClickBottom.size)
                        System.arraycopy(requestHead, 0, requst, 0, requestHead.size)
                        System.arraycopy(cmdClickBottom, 0, requst, requestHead.size, cmdClickBottom.size)
                        totleLength += requst.size

                        var str = BinaryUtils.bytesToHexString(requst)
                        Log.e("request", str!!)
                        cmdByteList.add(requst)
                    } else if (ProductType.TEMPERATURE == ProductType.getByName(it.deviceEntity.hardwareName)) {
                        val power = it.power

                        // modes 1 and 2 are swapped in the device encoding
                        val mode = when (it.mode) {
                            0 -> 0
                            1 -> 2
                            2 -> 1
                            else -> it.mode
                        }
                        // Power occupies the low bit and the remapped mode is shifted up by one.
                        // For example, power 1 with mode 1 (remapped to 2) gives tag 5.
                        var tag = (power + 2 * (mode)).toByte()

                        // Target temperature is sent as two bytes, high byte first. For example,
                        // 250 becomes 00 FA.
                        val requestBody = byteArrayOf(tag, (it.targetTemperature shr 8).toByte(),
                                (it.targetTemperature and 0xff).toByte(), it.speed.toByte())
                        val cmdH = (it.deviceEntity.hardwareId and 0xFF).toByte()
                        val cmdM = (it.deviceEntity.hardwareId shr 8 and 0xFF).toByte()
                        // Fourth byte 0x04 is the length of requestBody.
                        val header = byteArrayOf(0x21.toByte(), cmdM, cmdH, 0X04, 0X01)
                        requst = ByteArray(header.size + requestBody.size)
                        System.arraycopy(header, 0, requst, 0, header.size)
                        System.arraycopy(requestBody, 0, requst, header.size, requestBody.size)
                        totleLength += requst.size

                        var str = BinaryUtils.bytesToHexString(requst)
                        Log.e("request", str!!)
                        cmdByteList.add(requst)
                    } else {
                        val send_msg2 = SceneDataContent(it.sceneMsg)
                        // Other types send the four stored scene bytes, with the event type as the
                        // tag.
                        val requstBody = byteArrayOf(send_msg2.lightLevel, send_msg2.r_cwlow, send_msg2.g_cwhigh, send_msg2.b)
                        val cmdH = (it.deviceEntity.hardwareId and 0xFF).toByte()
                        val cmdM = (it.deviceEntity.hardwareId shr 8 and 0xFF).toByte()
                        val header = byteArrayOf(send_msg2.eve_type.toByte() ,cmdM, cmdH, 0X04, 0X01)
                        requst = ByteArray(header.size + requstBody.size)
                        System.arraycopy(header, 0, requst, 0, header.size)
                        System.arraycopy(requstBody, 0, requst, header.size, requstBody.size)
                        totleLength += requst.size

                        var str = BinaryUtils.bytesToHexString(requst)
                        Log.e("request", str!!)
                        cmdByteList.add(requst)
                    }
                }
            }
            addCmdTYDevice()
        } else {
            // Despite the names, scene_id_h is the low byte. headRequest places the high byte
            // first, so sid 0x0102 is sent as 01 02.
            val scene_id_h = (sceneEntity.sid and 0xFF).toByte()
            val scene_id_l = (sceneEntity.sid shr 8 and 0xFF).toByte()
            // Only the low 8 bits of the command count are kept, so more than 255 commands would
            // wrap.
            val scene_cmd_num = cmdByteList.size.toByte()

            // If the listed commands held more bytes than totleLength, arraycopy would throw
            // IndexOutOfBoundsException.
            var bodyRequest: ByteArray = ByteArray(totleLength)
            var posHead = 0
            for (request in cmdByteList) {
                var str = BinaryUtils.bytesToHexString(request)
                Log.e("request", str!!)
                System.arraycopy(request, 0, bodyRequest, posHead, request.size)
                posHead += request.size
                var str1 = BinaryUtils.bytesToHexString(bodyRequest)
                Log.e("bodyRequest", str1!!)
            }
            var headRequest = byteArrayOf(scene_id_l, scene_id_h, scene_cmd_num)
            val bodyAllStr = BinaryUtils.bytesToHexString(headRequest)
            Log.e("head", bodyAllStr!!)

            // The 3 head bytes are the two scene id bytes and the command count.
            var lengthHead = 3
            var lengthBodyAll = lengthHead + totleLength
            var bodyAll = ByteArray(lengthBodyAll)
            System.arraycopy(headRequest, 0, bodyAll, 0, lengthHead)
            System.arraycopy(bodyRequest, 0, bodyAll, lengthHead, totleLength)
            // The checksum covers the scene head and all commands, but not the 0x51 start byte or
            // the length field.
            val b = sumCheck(bodyAll, lengthBodyAll)

            // frame: 0x51 | length (2 bytes) | body | checksum | 0xEF
            var requestAllLength = lengthBodyAll + 1 + 2 + 1 + 1
            var end = byteArrayOf(0x51)
            // Four hex digits give a two-byte length, high byte first. For example, 19 becomes
            // "0013", sent as 00 13. This fits only bodies up to 0xFFFF bytes.
            val hexLength = String.format("%04x", lengthBodyAll)
            var length = BinaryUtils.hexStringToBytes(hexLength)
            var requestAll = ByteArray(requestAllLength)
            System.arraycopy(end, 0, requestAll, 0, 1)
            System.arraycopy(length!!, 0, requestAll, 1, 2)
            System.arraycopy(bodyAll, 0, requestAll, 3, lengthBodyAll)
            requestAll[requestAllLength - 2] = b
            requestAll[requestAllLength - 1] = 0xef.toByte()

            val str2 = BinaryUtils.bytesToHexString(requestAll)
            Log.e("bodyAllRequest", str2!!)
            // The finished frame is stored as a hex string, not as raw bytes.
            saveLocalSceneByGateway(str2)

        }
    }
}
