package com.galnorex.mesh.ui.activitys

import android.util.Log
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.bean.ScheduleCmdCollectionBean
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean
import com.galnorex.mesh.managers.manager.dps.ScheduleDps
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState
import com.galnorex.mesh.ui.activitys.schedule.adpter.TaskItemAdapter
import com.galnorex.mesh.utils.LUtils
import com.tuya.smart.home.sdk.bean.scene.SceneTask

/**
 * Fragment that turns the schedule being edited, plus the devices added to or removed from it,
 * into raw mesh command beans and Tuya scene tasks.
 */
class ScheduleNewActivity : BaseEasyFragment(), TaskItemAdapter.OnTaskItemListener{

    /**
     * Stays null until a schedule is assigned; while it is null, device2cmds leaves both output
     * lists empty.
     */
    private var scheduleTotalBean: ScheduleTotalBean? = null

    private var scheduleTaskList = ArrayList<SceneTask>()

    private val deviceAdd = ArrayList<DeviceEntity>()

    private val deviceDelete = ArrayList<DeviceEntity>()

    /**
     * Filled in build order: every delete command first, then the commands for each added device
     * in deviceAdd order.
     */
    private val scheduleCmdCollectionBeans = ArrayList<ScheduleCmdCollectionBean>()
    
    // Builds the mesh commands and scene tasks for the removed and the added schedule devices.
    private fun device2cmds(){
        // Both outputs are cleared first, so repeated calls rebuild them instead of appending
        // duplicates.
        scheduleTaskList.clear()
        scheduleCmdCollectionBeans.clear()
        scheduleTotalBean?.let { scheduleTotal ->
            val sid_l = scheduleTotal.scheduleId and 0x00FF
            val sid_h = (scheduleTotal.scheduleId shr 8) and 0x00FF
            // Removals are queued before any add, so a device that is in both lists gets its
            // delete ahead of its new entry.
            deviceDelete.forEach { deviceEntity ->
                val cmd = ScheduleCmdCollectionBean().apply {
                    this.deviceEntity = deviceEntity
                    deviceId = deviceEntity.hardwareId
                }
                // The bean is added before its request is set; the request is assigned on the same
                // object right after.
                scheduleCmdCollectionBeans.add(cmd)
                cmd.request = when(ProductType.getByName(deviceEntity.hardwareName)){
                    ProductType.PPT ->{
                        val onOroff: Int
                        // Channel byte of the PPT delete: 0x03 when tmpIsLeftPowerSelect and
                        // tmpRightPowerOnOff are both set, 0x02 for the left flag alone, 0x01 for
                        // the right flag alone, and 0x03 again when neither is set.
                        if(deviceEntity.tmpIsLeftPowerSelect && deviceEntity.tmpRightPowerOnOff) onOroff = 0x03
                        else if(deviceEntity.tmpIsLeftPowerSelect && !deviceEntity.tmpRightPowerOnOff) onOroff = 0x02
                        else if(!deviceEntity.tmpIsLeftPowerSelect && deviceEntity.tmpRightPowerOnOff) onOroff = 0x01
                        else onOroff = 0x03
    
                        // In every frame here the second byte is the count of bytes after it: this
                        // frame is 6 bytes long, so it carries 0x04. A change to any layout has to
                        // update that byte.
                        byteArrayOf(0x50,0x04,0x07,onOroff.toByte(),sid_l.toByte(),sid_h.toByte())
                    }
                    else ->{
                        // Non-PPT delete frame, 4 bytes long, so its length byte is 0x02, followed
                        // by the schedule id.
                        byteArrayOf(0x85.toByte(),0x02,sid_l.toByte(),sid_h.toByte())
                    }
                }
            }
            deviceAdd.forEach { deviceEntity ->
                val e_year = (scheduleTotal.startYmd!!.year-2000).toByte()
                val e_month = scheduleTotal.startYmd!!.month.toByte()
                val e_date = scheduleTotal.startYmd!!.day.toByte()
                // h is taken as 0..11 for clock hours 1..12 and is converted to 0..23: AM with h
                // 11 gives 0, AM with h 2 gives 3, PM with h 11 gives 12, PM with h 2 gives 15.
                val e_time_hour:Byte = if(scheduleTotal.startHm?.amOrPm == 0 && scheduleTotal.startHm?.h == 11) 0
                else if(scheduleTotal.startHm?.amOrPm == 0 && scheduleTotal.startHm?.h != 11)(scheduleTotal.startHm!!.h + 1).toByte()
                else if(scheduleTotal.startHm?.amOrPm == 1 && scheduleTotal.startHm?.h == 11) 12.toByte()
                else (scheduleTotal.startHm!!.h + 12 + 1).toByte()
                
                val e_time_minute = scheduleTotal.startHm!!.m.toByte()
                val e_weekdays = scheduleTotal.repeat
                
                // Local copies, because the dry-contact and curtain branches overwrite them; the
                // entity's own fields stay unchanged.
                var eveType = deviceEntity.eveType
                var eveD0 = deviceEntity.eveD0
                val eveD1 = deviceEntity.eveD1
                val eveD2 = deviceEntity.eveD2
                val eveD3 = deviceEntity.eveD3
    
                val s_year = (scheduleTotal.startYmd!!.year-1980).toByte()
                val s_month = scheduleTotal.stopYmd!!.month.toByte()
                val s_date = scheduleTotal.stopYmd!!.day.toByte()
                // Same 12-hour to 24-hour mapping as the start time, applied to stopHm. stopYmd
                // and stopHm are also force-unwrapped.
                val s_time_hour:Byte = if(scheduleTotal.stopHm?.amOrPm == 0 && scheduleTotal.stopHm?.h == 11) 0
                else if(scheduleTotal.stopHm?.amOrPm == 0 && scheduleTotal.stopHm?.h != 11)(scheduleTotal.stopHm!!.h + 1).toByte()
                else if(scheduleTotal.stopHm?.amOrPm == 1 && scheduleTotal.stopHm?.h == 11) 12.toByte()
                else (scheduleTotal.stopHm!!.h + 12 + 1).toByte()
                val s_time_minute = scheduleTotal.stopHm!!.m.toByte()
                // LinkedHashMap keeps the dp keys in insertion order: "100", "101", then the
                // product-specific key.
                val data = LinkedHashMap<String, Any>()
                data["100"] = getDp100vls()
                data["101"] = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)
                when(ProductType.getByName(deviceEntity.hardwareName)){
                    ProductType.PPT ->{
    
                        // A single-channel PPT first queues a delete for that channel (0x02 left,
                        // 0x01 right), marked position 1 of 1, and then queues the new entry.
                        if(!deviceEntity.tmpIsRightPowerSelect && deviceEntity.tmpIsLeftPowerSelect){
                            //只有左灯有效
                            byteArrayOf(0x50,0x04,0x07,0x02,sid_l.toByte(),sid_h.toByte()).let { cmd ->
                                Log.e("schedule delete PPT cmd", "${deviceEntity.name},${BinaryUtils.bytesToHexString(cmd)}")
                                ScheduleCmdCollectionBean().apply {
                                    this.deviceEntity = deviceEntity
                                    deviceId = deviceEntity.hardwareId
                                    request = cmd
                                    currentPosition = 1
                                    totalPosition = 1
                                }.let { scheduleCmdCollectionBeans.add(it) }
                            }
        
                            // Add frame, 26 bytes long, so the length byte is 24. After it come
                            // 0x01, the channel mask, the id, 0, the start y/m/d/h/m, 0, the
                            // weekdays, the action (0x10 on, 0x11 off), 4 zero bytes, 0x01, the
                            // stop y/m/d/h/m, and a trailing 0.
                            byteArrayOf(80, 24, 0x01, 0x02, sid_l.toByte(), sid_h.toByte(),0x00, e_year,e_month,e_date,e_time_hour,e_time_minute,0x00,e_weekdays,
                                if(deviceEntity.tmpLeftPowerOnOff) 0x10.toByte() else 0x11.toByte(),0x00,0x00,0x00,0x00,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00).let { cmd ->
                                ScheduleCmdCollectionBean().apply {
                                    this.deviceEntity = deviceEntity
                                    deviceId = deviceEntity.hardwareId
                                    request = cmd
                                }.let { scheduleCmdCollectionBeans.add(it) }
                                Log.e("schedule add PPT cmd","${deviceEntity.name},${BinaryUtils.bytesToHexString(cmd)}")
                            }
                            
                        }else if(!deviceEntity.tmpIsLeftPowerSelect && deviceEntity.tmpIsRightPowerSelect){
                            //只有右灯有效
                            byteArrayOf(0x50,0x04,0x07,0x01,sid_l.toByte(),sid_h.toByte()).let { cmd ->
                                ScheduleCmdCollectionBean().apply {
                                    this.deviceEntity = deviceEntity
                                    deviceId = deviceEntity.hardwareId
                                    request = cmd
                                    currentPosition = 1
                                    totalPosition = 1
                                }.let { scheduleCmdCollectionBeans.add(it) }
                                Log.e("schedule delete PPT cmd", "${deviceEntity.name},${BinaryUtils.bytesToHexString(cmd)}")
                            }
    
                            byteArrayOf(80, 24, 0x01, 0x01, sid_l.toByte(), sid_h.toByte(),0x00, e_year,e_month,e_date,e_time_hour,e_time_minute,0x00,e_weekdays,
                                if(deviceEntity.tmpRightPowerOnOff) 0x10.toByte() else 0x11.toByte(),0x00,0x00,0x00,0x00,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00).let { cmd ->
                                ScheduleCmdCollectionBean().apply {
                                    this.deviceEntity = deviceEntity
                                    deviceId = deviceEntity.hardwareId
                                    request = cmd
                                }.let { scheduleCmdCollectionBeans.add(it) }
                                Log.e("schedule add PPT cmd","${deviceEntity.name},${BinaryUtils.bytesToHexString(cmd)}")
                            }
                        }else{
                            //左右灯都有效
                            byteArrayOf(80, 24, 0x01, 0x02, sid_l.toByte(), sid_h.toByte(),0x00, e_year,e_month,e_date,e_time_hour,e_time_minute,0x00,e_weekdays,
                                if(deviceEntity.tmpLeftPowerOnOff) 0x10.toByte() else 0x11.toByte(),0x00,0x00,0x00,0x00,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00).let { cmd ->
                                ScheduleCmdCollectionBean().apply {
                                    this.deviceEntity = deviceEntity
                                    deviceId = deviceEntity.hardwareId
                                    request = cmd
                                    currentPosition = 1
                                    totalPosition = 2
                                }.let { scheduleCmdCollectionBeans.add(it) }
                                Log.e("schedule add PPT cmd","${deviceEntity.name},${BinaryUtils.bytesToHexString(cmd)}")
                            }
                            byteArrayOf(80, 24, 0x01, 0x01, sid_l.toByte(), sid_h.toByte(),0x00, e_year,e_month,e_date,e_time_hour,e_time_minute,0x00,e_weekdays,
                                if(deviceEntity.tmpRightPowerOnOff) 0x10.toByte() else 0x11.toByte(),0x00,0x00,0x00,0x00,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00).let { cmd ->
                                ScheduleCmdCollectionBean().apply {
                                    this.deviceEntity = deviceEntity
                                    deviceId = deviceEntity.hardwareId
                                    request = cmd
                                }.let { scheduleCmdCollectionBeans.add(it) }
                                Log.e("schedule add PPT cmd","${deviceEntity.name},${BinaryUtils.bytesToHexString(cmd)}")
                            }
                        }
                        // dp 107 is two bytes, right channel then left: 0x01 on, 0x00 off, 0x02
                        // not selected. Only right selected and on gives 0x01 0x02. With nothing
                        // selected it is 0x00 0x00.
                        val dp_107 = if(deviceEntity.tmpIsRightPowerSelect && deviceEntity.tmpIsLeftPowerSelect){
                            (if(deviceEntity.tmpRightPowerOnOff) 0x01 else 0x00).toByte() to (if(deviceEntity.tmpLeftPowerOnOff) 0x01 else 0x00).toByte()
                        }else if(deviceEntity.tmpIsRightPowerSelect){
                            (if(deviceEntity.tmpRightPowerOnOff) 0x01 else 0x00).toByte() to 0x02.toByte()
                        }else if(deviceEntity.tmpIsLeftPowerSelect){
                            0x02.toByte() to (if(deviceEntity.tmpLeftPowerOnOff) 0x01 else 0x00).toByte()
                        }else{
                            0x00.toByte() to 0x00.toByte()
                        }.let {
                            BinaryUtils.bytesToHexString(byteArrayOf(it.first,it.second))
                        }
                        data["107"] = dp_107


                        // A scene task is made only when the node id maps to a known device and
                        // getDeviceTask returns non-null; otherwise only the mesh commands are
                        // queued.
                        NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                            getDeviceTask(device,data)?.let { scheduleTaskList.add(it) }
                        }

                    }
                    ProductType.TDS_1,ProductType.TDS_2,ProductType.TDS_3,ProductType.TSS_1,ProductType.TSS_2,ProductType.TSS_3 ->{
                        deviceEntity.panelModeData.let { panelModeData ->
                            var position: Int = if(panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel){
                                3
                            }else if((panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && !panelModeData.thirdChannelEnabel) ||
                                (panelModeData.firstChannelEnabel && !panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel) ||
                                (!panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel && panelModeData.thirdChannelEnabel)){
                                2
                            }else{
                                1
                            }
                            // Every enabled channel gets its own frame with channel mask 0x01,
                            // 0x02 or 0x04. All of them are marked currentPosition 1 and share the
                            // same totalPosition.
                            if(panelModeData.firstChannelEnabel){
                                val onOroff: Int
                                // TSS models use 0x10 as the on action, while the TDS models use
                                // 0x12 with the channel level in the next byte. Off is 0x11 for
                                // both.
                                if(ProductType.TSS_1 == ProductType.getByName(deviceEntity.hardwareName) || ProductType.TSS_2 == ProductType.getByName(deviceEntity.hardwareName) || ProductType.TSS_3 == ProductType.getByName(deviceEntity.hardwareName)){
                                    onOroff = if(panelModeData.powerStateFirst == 1) 0x10 else 0x11
                                }else{
                                    onOroff = if(panelModeData.powerStateFirst == 1) 0x12 else 0x11
                                }
                                val byteArrayOfPanel = byteArrayOf(80, 24, 0x01, 0x01, sid_l.toByte(), sid_h.toByte(),0x00, e_year,e_month,e_date,e_time_hour,e_time_minute,0x00,e_weekdays,onOroff.toByte(),panelModeData.levelFirst.toByte(),0x00,0x00,0x00,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00)
                                ScheduleCmdCollectionBean().apply {
                                    this.deviceEntity = deviceEntity
                                    deviceId = deviceEntity.hardwareId
                                    request = byteArrayOfPanel
                                    currentPosition = 1
                                    totalPosition = position

                                }.let { scheduleCmdCollectionBeans.add(it) }
                            }
                            if(panelModeData.secondChannelEnabel){
                                val onOroff: Int
                                if(ProductType.TSS_1 == ProductType.getByName(deviceEntity.hardwareName) || ProductType.TSS_2 == ProductType.getByName(deviceEntity.hardwareName) || ProductType.TSS_3 == ProductType.getByName(deviceEntity.hardwareName)){
                                    onOroff = if(panelModeData.powerStateSecond == 1) 0x10 else 0x11
                                }else{
                                    onOroff = if(panelModeData.powerStateSecond == 1) 0x12 else 0x11
                                }
                                val byteArrayOfPanel = byteArrayOf(80, 24, 0x01, 0x02, sid_l.toByte(), sid_h.toByte(),0x00, e_year,e_month,e_date,e_time_hour,e_time_minute,0x00,e_weekdays,onOroff.toByte(),panelModeData.levelSecond.toByte(),0x00,0x00,0x00,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00)
                                ScheduleCmdCollectionBean().apply {
                                    this.deviceEntity = deviceEntity
                                    deviceId = deviceEntity.hardwareId
                                    request = byteArrayOfPanel
                                    currentPosition = 1
                                    totalPosition = position
                                }.let { scheduleCmdCollectionBeans.add(it) }
                            }
                            if(panelModeData.thirdChannelEnabel){
                                val onOroff: Int
                                if(ProductType.TSS_1 == ProductType.getByName(deviceEntity.hardwareName) || ProductType.TSS_2 == ProductType.getByName(deviceEntity.hardwareName) || ProductType.TSS_3 == ProductType.getByName(deviceEntity.hardwareName)){
                                    onOroff = if(panelModeData.powerStateThird == 1) 0x10 else 0x11
                                }else{
                                    onOroff = if(panelModeData.powerStateThird == 1) 0x12 else 0x11
                                }
                                val byteArrayOfPanel = byteArrayOf(80, 24, 0x01, 0x04, sid_l.toByte(), sid_h.toByte(),0x00, e_year,e_month,e_date,e_time_hour,e_time_minute,0x00,e_weekdays,onOroff.toByte(),panelModeData.levelThird.toByte(),0x00,0x00,0x00,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00)
                                ScheduleCmdCollectionBean().apply {
                                    this.deviceEntity = deviceEntity
                                    deviceId = deviceEntity.hardwareId
                                    request = byteArrayOfPanel
                                    currentPosition = 1
                                    totalPosition = position
                                }.let { scheduleCmdCollectionBeans.add(it) }
                            }
    
                            // With one or no channel enabled none of the branches below match, and
                            // dp 107 is built from an empty array.
                            var byteArray:ByteArray = byteArrayOf()
                            val onOff_1 = if(panelModeData.powerStateFirst == 1) 0x01.toByte() else 0x00.toByte()
                            val onOff_2 = if(panelModeData.powerStateSecond == 1) 0x01.toByte() else 0x00.toByte()
                            val onOff_3 = if(panelModeData.powerStateThird == 1) 0x01.toByte() else 0x00.toByte()
                            val level_1 = panelModeData.powerStateFirst.toByte()
                            val level_2 = panelModeData.powerStateSecond.toByte()
                            val level_3 = panelModeData.powerStateThird.toByte()
                            if(panelModeData.firstChannelEnabel  && panelModeData.secondChannelEnabel  && panelModeData.thirdChannelEnabel){
                                // dp 107 is 8 bytes: an (on/off, value) pair for each of the three
                                // channels, a disabled channel written as 0xFF 0x00, and a final
                                // 0xFF 0x00 pair.
                                byteArray = byteArrayOf(onOff_1,level_1,onOff_2,level_2,onOff_3,level_3,0xFF.toByte(),0x00)
                            }else if(panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel  && !panelModeData.thirdChannelEnabel){
                                byteArray = byteArrayOf(onOff_1,level_1,onOff_2,level_2,0xFF.toByte(),0x00,0xFF.toByte(),0x00)
                            }else if(panelModeData.firstChannelEnabel && !panelModeData.secondChannelEnabel  && panelModeData.thirdChannelEnabel){
                                byteArray = byteArrayOf(onOff_1,level_1,0xFF.toByte(),0x00,onOff_3,level_3,0xFF.toByte(),0x00)
                            }else if(!panelModeData.firstChannelEnabel && panelModeData.secondChannelEnabel  && panelModeData.thirdChannelEnabel){
                                byteArray = byteArrayOf(0xFF.toByte(),0x00,onOff_2,level_2,onOff_3,level_3,0xFF.toByte(),0x00)
                            }
                            val dp107 = BinaryUtils.bytesToHexString(byteArray)
                            data["107"] = dp107

                            NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                                getDeviceTask(device,data)?.let { scheduleTaskList.add(it) }
                            }
                        }
                    }
                    ProductType.VERTICAL_SOCKET ->{
                        // The vertical socket is driven only by the right-hand flag. Its dp 107
                        // marks the second position 0x02, the same value PPT uses for an
                        // unselected channel.
                        val onOff = if(deviceEntity.tmpRightPowerOnOff) 0x10 else 0x11
                        val byteArrayOfVertical = byteArrayOf(80, 24, 0x01, 0x01, sid_l.toByte(), sid_h.toByte(),0x00, e_year,e_month,e_date,e_time_hour,e_time_minute,0x00,e_weekdays,onOff.toByte(),0x00,0x00,0x00,0x00,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00)
                        deviceEntity.let { deviceEntity ->
                            ScheduleCmdCollectionBean().apply {
                                this.deviceEntity = deviceEntity
                                deviceId = deviceEntity.hardwareId
                                request = byteArrayOfVertical
                                scheduleCmdCollectionBeans.add(this)
                            }
                            Log.e("schedule add VSOCKET", "${deviceEntity.name},${BinaryUtils.bytesToHexString(byteArrayOfVertical)}")
                        }

                        // Two bytes: the right state (0x01 on, 0x00 off), then 0x02.
                        val dp107 = BinaryUtils.bytesToHexString(byteArrayOf((if(deviceEntity.tmpRightPowerOnOff) 0x01.toByte() else 0x00.toByte()),0x02.toByte()))
                        data["107"] = dp107
                        NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                            getDeviceTask(device,data)?.let { scheduleTaskList.add(it) }
                        }
                    }
                    ProductType.CURTAIN ->{
                        // Curtain action codes: 1 opens with 0x10, 3, 4 and 5 send 0x12 with a
                        // fixed level, and any other code sends 0x11. dp 105 is "02" for 1, 3, 4
                        // and 5 and "01" otherwise.
                        when{
                            // Action 1 keeps the entity's own eveD0 as the value byte.
                            deviceEntity.tmpCurtainAction == 1 ->{
                                var onOff = 0x10
                                data["105"] = "02"
        
                                // Curtain frames use the 0x83 layout: 24 bytes long, so the length
                                // byte is 0x16 (22). The type byte comes after the weekdays,
                                // followed by the four data bytes.
                                val byteArrayOfCobtain = byteArrayOf(0x83.toByte(), 0x16, sid_l.toByte(), sid_h.toByte(), 0x00, e_year, e_month, e_date, e_time_hour, e_time_minute, 0x00, e_weekdays, onOff.toByte(), eveD0, 0x00, 0x00, 0x00, 0x01, s_year, s_month, s_date, s_time_hour, s_time_minute, 0x00)
                                deviceEntity.let { deviceEntity ->
                                    ScheduleCmdCollectionBean().apply {
                                        this.deviceEntity = deviceEntity
                                        deviceId = deviceEntity.hardwareId
                                        request = byteArrayOfCobtain
                                        scheduleCmdCollectionBeans.add(this)
                                    }
                                    Log.e("schedule add CURTAIN", "${deviceEntity.name},${BinaryUtils.bytesToHexString(byteArrayOfCobtain)}")
                                }
                                NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                                    getDeviceTask(device, data)?.let { scheduleTaskList.add(it) }
                                }
                            }
                            deviceEntity.tmpCurtainAction == 3 ->{
                                var onOff = 0x12
                                // Quarter of 255: Math.round(63.75f) is 64.
                                eveD0 = Math.round((63.75f)).toByte()
                                data["105"] = "02"
        
                                val byteArrayOfCobtain = byteArrayOf(0x83.toByte(), 0x16, sid_l.toByte(), sid_h.toByte(), 0x00, e_year, e_month, e_date, e_time_hour, e_time_minute, 0x00, e_weekdays, onOff.toByte(), eveD0, 0x00, 0x00, 0x00, 0x01, s_year, s_month, s_date, s_time_hour, s_time_minute, 0x00)
                                deviceEntity.let { deviceEntity ->
                                    ScheduleCmdCollectionBean().apply {
                                        this.deviceEntity = deviceEntity
                                        deviceId = deviceEntity.hardwareId
                                        request = byteArrayOfCobtain
                                        scheduleCmdCollectionBeans.add(this)
                                    }
                                    Log.e("schedule add CURTAIN", "${deviceEntity.name},${BinaryUtils.bytesToHexString(byteArrayOfCobtain)}")
                                }
                                NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                                    getDeviceTask(device, data)?.let { scheduleTaskList.add(it) }
                                }
                            }
                            deviceEntity.tmpCurtainAction == 5 ->{
                                var onOff = 0x12
                                // Three quarters of 255: Math.round(191.25f) is 191, stored as the
                                // signed byte -65 (bits 0xBF).
                                eveD0 = Math.round((191.25f)).toByte()
                                data["105"] = "02"
        
                                val byteArrayOfCobtain = byteArrayOf(0x83.toByte(), 0x16, sid_l.toByte(), sid_h.toByte(), 0x00, e_year, e_month, e_date, e_time_hour, e_time_minute, 0x00, e_weekdays, onOff.toByte(), eveD0, 0x00, 0x00, 0x00, 0x01, s_year, s_month, s_date, s_time_hour, s_time_minute, 0x00)
                                deviceEntity.let { deviceEntity ->
                                    ScheduleCmdCollectionBean().apply {
                                        this.deviceEntity = deviceEntity
                                        deviceId = deviceEntity.hardwareId
                                        request = byteArrayOfCobtain
                                        scheduleCmdCollectionBeans.add(this)
                                    }
                                    Log.e("schedule add CURTAIN", "${deviceEntity.name},${BinaryUtils.bytesToHexString(byteArrayOfCobtain)}")
                                }
                                NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                                    getDeviceTask(device, data)?.let { scheduleTaskList.add(it) }
                                }
                            }
                            deviceEntity.tmpCurtainAction == 4 ->{
                                var onOff = 0x12
                                // Half of 255: Math.round(127.5f) rounds up to 128, stored as the
                                // signed byte -128 (bits 0x80).
                                eveD0 = Math.round((127.5f)).toByte()
                                data["105"] = "02"
        
                                val byteArrayOfCobtain = byteArrayOf(0x83.toByte(), 0x16, sid_l.toByte(), sid_h.toByte(), 0x00, e_year, e_month, e_date, e_time_hour, e_time_minute, 0x00, e_weekdays, onOff.toByte(), eveD0, 0x00, 0x00, 0x00, 0x01, s_year, s_month, s_date, s_time_hour, s_time_minute, 0x00)
                                deviceEntity.let { deviceEntity ->
                                    ScheduleCmdCollectionBean().apply {
                                        this.deviceEntity = deviceEntity
                                        deviceId = deviceEntity.hardwareId
                                        request = byteArrayOfCobtain
                                        scheduleCmdCollectionBeans.add(this)
                                    }
                                    Log.e("schedule add CURTAIN", "${deviceEntity.name},${BinaryUtils.bytesToHexString(byteArrayOfCobtain)}")
                                }
                                NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                                    getDeviceTask(device, data)?.let { scheduleTaskList.add(it) }
                                }
                            }
                            else ->{
                                var onOff = 0x11
                                data["105"] = "01"
        
                                val byteArrayOfCobtain = byteArrayOf(0x83.toByte(), 0x16, sid_l.toByte(), sid_h.toByte(), 0x00, e_year, e_month, e_date, e_time_hour, e_time_minute, 0x00, e_weekdays, onOff.toByte(), eveD0, 0x00, 0x00, 0x00, 0x01, s_year, s_month, s_date, s_time_hour, s_time_minute, 0x00)
                                deviceEntity.let { deviceEntity ->
                                    ScheduleCmdCollectionBean().apply {
                                        this.deviceEntity = deviceEntity
                                        deviceId = deviceEntity.hardwareId
                                        request = byteArrayOfCobtain
                                        scheduleCmdCollectionBeans.add(this)
                                    }
                                    Log.e("schedule add CURTAIN", "${deviceEntity.name},${BinaryUtils.bytesToHexString(byteArrayOfCobtain)}")
                                }
        
        
                                NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                                    getDeviceTask(device, data)?.let { scheduleTaskList.add(it) }
                                }
                            }
                        }
                        
                    }
                    ProductType.FAN ->{
    
                        val fan_onOff = if(deviceEntity.tmpfanSwitch){
                            0x01.toByte()
                        }else{
                            0x00.toByte()
                        }
    
                        var windForce = 0x00.toByte()
                        // Speeds 1..3 map to wind force 0..2. Any other speed, or the fan switched
                        // off, leaves wind force at 0.
                        if(deviceEntity.tmpfanSwitch) {
                            if (deviceEntity.tmpfanSpeedVlaue == 1) {
                                windForce = 0x00
                            } else if (deviceEntity.tmpfanSpeedVlaue == 2) {
                                windForce = 0x01
                            } else if (deviceEntity.tmpfanSpeedVlaue == 3) {
                                windForce = 0x02
                            }
                        }
                        
    
                        val fan_light = if(deviceEntity.tmpfanLightPower){
                            0x01.toByte()
                        }else {
                            0x00.toByte()
                        }
                        
                        // Fan event type 0x20 with data bytes on/off, wind force, light, and 0.
                        val byteArrayOfFan = byteArrayOf(0x83.toByte(), 0x16,sid_l.toByte(),sid_h.toByte(), 0x00, e_year,e_month,e_date,e_time_hour,e_time_minute, 0x00,e_weekdays,0x20.toByte(),fan_onOff,windForce,fan_light,0x00,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00)
                        deviceEntity.let { deviceEntity ->
                            ScheduleCmdCollectionBean().apply {
                                this.deviceEntity = deviceEntity
                                deviceId = deviceEntity.hardwareId
                                request = byteArrayOfFan
                                scheduleCmdCollectionBeans.add(this)
                            }
                            Log.e("schedule add FAN", "${deviceEntity.name},${BinaryUtils.bytesToHexString(byteArrayOfFan)}")
                        }
                        // dp 104 carries the same three bytes as the mesh frame, so the two stay
                        // in step.
                        val dp104 = BinaryUtils.bytesToHexString(byteArrayOf(fan_onOff,windForce,fan_light))
                        data["104"] = dp104
                        NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                            getDeviceTask(device,data)?.let { scheduleTaskList.add(it) }
                        }
                    }
                    ProductType.TEMPERATURE ->{
                        val power = deviceEntity.tmpPower
                        val stage = deviceEntity.tmpMode
                        // Stages 1 and 2 swap places, then the stage is doubled and the power bit
                        // is added. Stage 1 with power 1 gives 2*2+1 = 5; stage 0 with power 0
                        // gives 0.
                        val mode = when(stage){
                            1 -> 2
                            2 -> 1
                            else -> stage
                        }*2+power

                        //Target Temp
                        val temp = deviceEntity.tmpTargetTemperature

                        //speed
                        val speed = deviceEntity.tmpSpeed


                        // Event type 0x21. The target temperature goes high byte first and only
                        // its low 16 bits are kept, e.g. 0x0104 is sent as 0x01 0x04.
                        val byteArrayOfTemperature = byteArrayOf(0x83.toByte(), 0x16,sid_l.toByte(),sid_h.toByte(), 0x00, e_year,e_month,e_date,e_time_hour,e_time_minute, 0x00,e_weekdays,0x21,mode.toByte(),(temp shr 0x08).toByte(),(temp and 0xFF).toByte(),speed.toByte(),0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00)


                        deviceEntity.let { deviceEntity ->
                            ScheduleCmdCollectionBean().apply {
                                this.deviceEntity = deviceEntity
                                deviceId = deviceEntity.hardwareId
                                request = byteArrayOfTemperature
                                scheduleCmdCollectionBeans.add(this)
                            }
                            Log.e("schedule add TMTE", BinaryUtils.bytesToHexString(byteArrayOfTemperature))
                        }
                        // dp 104 repeats mode, temperature high and low byte, and speed from the
                        // mesh frame.
                        val dp104 = BinaryUtils.bytesToHexString(byteArrayOf(mode.toByte(),(temp shr 0x08).toByte(),(temp and 0xFF).toByte(),(speed.toByte())))
                        data["104"] = dp104
                        NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                            getDeviceTask(device,data)?.let { scheduleTaskList.add(it) }
                        }
    
                    }
                    else ->{
    
                        // A dry contact with any non-zero dryType is always sent with event type
                        // 0x10, whatever eveType the entity holds.
                        if(ProductType.DRY_CONTACT == ProductType.getByName(deviceEntity.hardwareName)){
                            if(deviceEntity.dryType != 0){
                                eveType = 0x10
                            }
                        }
                        val dp = byteArrayOf(0x83.toByte(), 0x16,sid_l.toByte(),sid_h.toByte(), 0x00, e_year,e_month,e_date,e_time_hour,e_time_minute, 0x00,e_weekdays,eveType,eveD0,eveD1,eveD2,eveD3,0x01,s_year,s_month,s_date,s_time_hour,s_time_minute, 0x00)
                        deviceEntity.let { deviceEntity ->
                            ScheduleCmdCollectionBean().apply {
                                this.deviceEntity = deviceEntity
                                deviceId = deviceEntity.hardwareId
                                request = dp
                                scheduleCmdCollectionBeans.add(this)
                            }
                            Log.e("schedule add ${ProductType.getByName(deviceEntity.hardwareName)}", "${deviceEntity.name},${BinaryUtils.bytesToHexString(dp)}")
                        }
                        // Other products build their dps from the event fields through
                        // ScheduleDps, using the possibly overridden eveType.
                        val scheduleDps = ScheduleDps()
                        val scheduleItemState = ScheduleItemState()
                        scheduleItemState.apply {
                            this.eveType = eveType
                            this.eveD0 = eveD0
                            this.eveD1 = eveD1
                            this.eveD2 = eveD2
                            this.eveD3 = eveD3
                        }
                        val map = scheduleDps.getDpsByItem(scheduleItemState,deviceEntity)
                        // "100" and "101" are set after getDpsByItem returns, so they replace any
                        // values it put under those keys.
                        map["100"] = getDp100vls()
                        map["101"] = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName)

                        NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]?.let { device ->
                            getDeviceTask(device,map)?.let { scheduleTaskList.add(it) }
                        }
                    }
                }
            }
        }
    }

}
