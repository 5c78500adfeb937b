package com.galnorex.mesh.ui.activitys

import android.os.Handler
import android.os.Looper
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.scene.ScheduleEditItemUiBean
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.bean.uimap.GroupUiMap
import com.galnorex.mesh.bean.uimap.SceneUiMap
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.ui.activitys.schedule.adpter.TaskItemAdapter
import com.galnorex.mesh.ui.activitys.schedule.base.TaskBean
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.project.GroupUtil
import com.tuya.smart.home.sdk.bean.scene.SceneTask
import java.util.Locale

class ScheduleNewActivity : BaseEasyFragment(), TaskItemAdapter.OnTaskItemListener {
    var scheduleTotalBean: ScheduleTotalBean? = null
    private var scheduleTaskList: ArrayList<SceneTask> = ArrayList()
    private val canChangeBeans: ArrayList<ScheduleEditItemUiBean> = ArrayList()

    // Builds the task list, the timer conditions and the per-device state values from the schedule bean.
    fun initData( deviceEntities: ArrayList<DeviceEntity>) {
        // With no schedule bean nothing is touched, and the lists keep their previous contents.
        if (scheduleTotalBean!=null){
            scheduleTotalBean?.let {
                scheduleTaskList.clear()
                if (it.name!=null&&it.name.isNotEmpty()) {
                    // Posted to the main looper. Because refreshAfterInit is posted later to the
                    // same looper, the name is shown before the list refresh.
                    Handler(Looper.getMainLooper()).post{
                        showScheduleName(this,it)
                    }
                }
                // taskBeans is rebuilt on every call. viewType 0 marks a section header and 1
                // marks an item row.
                taskBeans = arrayListOf()
                // Where动作
                val where = TaskBean()
                where.taskNameTv = getString(R.string.condition)
                where.viewType = 0
                taskBeans.add(where)
                // The start time is stored in 12-hour form with am/pm. The conditions and the
                // payload need 24-hour form.
                var hour24 = LUtils.hour11ToHour24(it.startHm.h,it.startHm.amOrPm)
                var day = ""
                val tempDayStr2: String  = "${formatDigits(hour24, 2)} : ${formatDigits(it.startHm.m, 2)} "
                val dayCalender = StringBuffer()
                // repeat is a signed byte. A value with bit 7 set is negative and takes the
                // run-once "0000000" path, like zero does.
                day = if (it.repeat > 0) {
                    val daysFlag = it.repeat
                    val sb = StringBuffer()
                    when (it.repeat) {
                        0x7F.toByte() -> { //每天的设置
                            sb.append(activity?.getString(R.string.every_day))
                            dayCalender.append("1")
                            dayCalender.append("1")
                            dayCalender.append("1")
                            dayCalender.append("1")
                            dayCalender.append("1")
                            dayCalender.append("1")
                            dayCalender.append("1")
                        }
                        0x41.toByte() -> { //周末
                            sb.append(activity?.getString(R.string.weekend))
                            dayCalender.append("1")
                            dayCalender.append("0")
                            dayCalender.append("0")
                            dayCalender.append("0")
                            dayCalender.append("0")
                            dayCalender.append("0")
                            dayCalender.append("1")
                        }
                        0x3E.toByte() -> { //工作日
                            sb.append(activity?.getString(R.string.weekdays))
                            dayCalender.append("0")
                            dayCalender.append("1")
                            dayCalender.append("1")
                            dayCalender.append("1")
                            dayCalender.append("1")
                            dayCalender.append("1")
                            dayCalender.append("0")
                        }
                        0x00.toByte() -> { //只执行一次工作日执行
                            sb.append(activity?.getString(R.string.weekdays))
                            dayCalender.append("0")
                            dayCalender.append("0")
                            dayCalender.append("0")
                            dayCalender.append("0")
                            dayCalender.append("0")
                            dayCalender.append("0")
                            dayCalender.append("0")
                        }
                        else -> {
                            // 根据flag获取对应bit，为1则有包含对应天数
                            var bit: Byte = BinaryUtils.takeByteBit(daysFlag, 0)
                            if (bit.toInt() == 1) {
                                sb.append(" " + activity?.getString(R.string.weekend_sunday))
                                dayCalender.append("1")
                            } else {
                                dayCalender.append("0")
                            }
                            bit = BinaryUtils.takeByteBit(daysFlag, 1)
                            if (bit.toInt() == 1) {
                                sb.append(" " + activity?.getString(R.string.weekend_monday))
                                dayCalender.append("1")
                            } else {
                                dayCalender.append("0")
                            }
                            bit = BinaryUtils.takeByteBit(daysFlag, 2)
                            if (bit.toInt() == 1) {
                                sb.append(" " + activity?.getString(R.string.weekend_tuesday))
                                dayCalender.append("1")
                            } else {
                                dayCalender.append("0")
                            }
                            bit = BinaryUtils.takeByteBit(daysFlag, 3)
                            if (bit.toInt() == 1) {
                                sb.append(" " + activity?.getString(R.string.weekend_wednesday))
                                dayCalender.append("1")
                            } else {
                                dayCalender.append("0")
                            }
                            bit = BinaryUtils.takeByteBit(daysFlag, 4)
                            if (bit.toInt() == 1) {
                                sb.append(" " + activity?.getString(R.string.weekend_thursday))
                                dayCalender.append("1")
                            } else {
                                dayCalender.append("0")
                            }
                            bit = BinaryUtils.takeByteBit(daysFlag, 5)
                            if (bit.toInt() == 1) {
                                sb.append(" " + activity?.getString(R.string.weekend_friday))
                                dayCalender.append("1")
                            } else {
                                dayCalender.append("0")
                            }
                            bit = BinaryUtils.takeByteBit(daysFlag, 6)
                            if (bit.toInt() == 1) {
                                sb.append(" " + activity?.getString(R.string.weekend_saturday))
                                dayCalender.append("1")
                            } else {
                                dayCalender.append("0")
                            }
                        }
                    }
                    // The loop string always has seven characters, Sunday first, one per bit 0..6
                    // of repeat. 0x41 gives "1000001", 0x3E gives "0111110", and 0x05 (Sunday and
                    // Tuesday) gives "1010000".
                    dayCalender.toString()
                } else {
                    //只执行一次
                    "0000000"
                }
                val dateItemStr = scheduleUtils.getScheduleDateItemString(it)

                // 选中日历天数
                val nameStr = it.name
                // The condition time has no spaces, for example "07:05". The display string above
                // uses " : " with a trailing space.
                val timeStr = "${formatDigits(hour24, 2)}:${formatDigits(it.startHm.m, 2)}"
                // Cleared first so calling initData again does not duplicate conditions.
                conditions.clear()
                // One timer condition is made per selected calendar date, and a null result is
                // skipped. Only one timer row is shown, however many dates there are.
                if (it.calendarSelected!=null&&it.calendarSelected.size >0) {
                    for (scheduleCalendar in it.calendarSelected){
                        // LinkedHashMap keeps the keys in the order name, time, date, loop.
                        val scheduleParams : HashMap<String,String> = LinkedHashMap()
                        scheduleParams.put("name",nameStr)
                        scheduleParams.put("time",timeStr)
                        scheduleParams.put("date",scheduleCalendar.toString())
                        scheduleParams.put("loop",day)
                        val condition = NortazoManager.getInstance(context)
                            .getSceneTimerCondition(scheduleParams)
                        if (condition!=null) {
                            conditions.add(condition)
                        }
                    }
                    val timerCal = TaskBean()
                    timerCal.taskNameTv = getString(R.string.timers)
                    timerCal.taskValuesTv = tempDayStr2
                    timerCal.taskValuesTv2 = dateItemStr
                    timerCal.viewType = 1
                    taskBeans.add(timerCal)
                }else {
                    // Without calendar dates, startYmd is used if any part is nonzero. An all-zero
                    // date adds no condition and no timer row.
                    if (it.startYmd.year >0||it.startYmd.month>0||it.startYmd.day>0){
                        val scheduleParams : HashMap<String,String> = LinkedHashMap()
                        scheduleParams.put("name",nameStr)
                        scheduleParams.put("time",timeStr)
                        // Each part is zero-padded to at least two digits: year 24, month 3, day 9
                        // give "240309". A four-digit year stays whole, giving "20240309".
                        val dateParam = String.format(   Locale.getDefault(), "%02d%02d%02d",it.startYmd.year,it.startYmd.month,it.startYmd.day)
                        scheduleParams.put("date",dateParam)
                        scheduleParams.put("loop",day)
                        val condition = NortazoManager.getInstance(context)
                            .getSceneTimerCondition(scheduleParams)
                        if (condition!=null) {
                            conditions.add(condition)
                        }
                        val timerCal = TaskBean()
                        timerCal.taskNameTv = getString(R.string.timers)
                        timerCal.taskValuesTv = tempDayStr2
                        timerCal.taskValuesTv2 = dateItemStr
                        timerCal.viewType = 1
                        taskBeans.add(timerCal)
                    }
                }

                // Task动作
                val taskTitle = TaskBean()
                taskTitle.taskNameTv = getString(R.string.task)
                taskTitle.viewType = 0
                taskBeans.add(taskTitle)

                // Cleared so a repeated call rebuilds the editable list from scratch.
                canChangeBeans.clear()
                // hour24 is 0..23 and minutes 0..59, so both two-digit strings fit in a Byte.
                val hour = formatDigits(hour24, 2)
                val mHour = hour.toByte()
                val mMin = formatDigits(it.startHm.m, 2).toByte()
                // The schedule id is split low byte first: scheduleId 0x0102 gives aOffset 0x02
                // and aOffset2 0x01. Bits above the low 16 are dropped.
                val aOffset: Byte = (scheduleTotalBean!!.scheduleId and 0xFF).toByte()
                val aOffset2: Byte = (scheduleTotalBean!!.scheduleId shr  8 and 0xFF).toByte()
                // Byte 1 of the payload is 0 for devices. Groups build it with 1 and scenes with
                // 2, so it tells the three targets apart.
                val isweek: Byte = 0
                // DeviceType 0 and 1 both read the single-device list.
                if (it.DeviceType == 0||it.DeviceType == 1) { // 单个设备
                    val deviceSchedule = it.deviceGroupScene.deviceEntities
                    for (deviceEntity in deviceSchedule){
                        val scheduleItemBean = ScheduleEditItemUiBean()
                        scheduleItemBean.name = deviceEntity.name
                        scheduleItemBean.iconOnResId = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon).onResId

                        val taskBT = TaskBean()
                        taskBT.taskNameTv = deviceEntity.name
                        taskBT.taskIconIv = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon).onResId
                        taskBT.viewType = 1

                        var allDeviceByNodeID = NortazoManager.allDeviceByNodeID
                        var nodeId = LUtils.getNodeIdWithDeviceId(deviceEntity.did)
                        val  deviceBean = allDeviceByNodeID.get(nodeId)
                        // A device missing from allDeviceByNodeID still gets a row, but with no
                        // state text and no payload.
                        if (deviceBean!=null) {
                            // For devices, taskMap is keyed by devId. For groups it is keyed by
                            // category.
                            var panelModeData = scheduleTotalBean!!.taskMap.get(deviceBean.devId)
                            if (panelModeData!=null){
                                var productKey = ProductKey.getInstance().getProductKey(deviceEntity.hardwareName);
                                // Device payload of nine bytes: 3, target kind, hour, minute, 0,
                                // schedule id low, schedule id high, 0, 0. With hour 7, minute 30
                                // and scheduleId 0x0102 the bytes are 03 00 07 1E 00 02 01 00 00,
                                // and that hex string goes under key "100".
                                var valueByte = byteArrayOf(3,isweek,mHour,mMin,0,aOffset,aOffset2,0,0)
                                var dp100vls = BinaryUtils.bytesToHexString(valueByte)
                                // dp100vls keeps the payload built last, so after the loop it
                                // holds the final entity's value.
                                this.dp100vls = dp100vls
                                // The map lives inside scheduleTotalBean.taskMap and is changed in
                                // place: "100" holds the payload and "101" the product key.
                                panelModeData.put("100",dp100vls)
                                panelModeData.put("101",productKey)
                                try {
                                    if ((deviceBean.productId) =="ldiuak9c"){//openCurtain
                                        // Curtain rule: "105" present and not "02" means off. A
                                        // missing "105" means on. Values are compared as strings,
                                        // whatever their type.
                                        if (panelModeData.get("105") != null && "${panelModeData.get("105")}" != "02"){
                                            taskBT.taskValuesTv = getString(R.string.schedule_off)
                                        }else{
                                            taskBT.taskValuesTv = getString(R.string.schedule_on)
                                        }

                                    }else if((deviceBean.productId) =="tb7prezu"){ //fan
                                        // Fan rule: "104" beginning and ending with "00" means
                                        // off. Anything else, including a missing key, means on.
                                        if (panelModeData.get("104") != null && "${panelModeData.get("104")}".startsWith("00")&&("${panelModeData.get("104")}".endsWith("00"))){
                                            taskBT.taskValuesTv = getString(R.string.schedule_off)
                                        }else{
                                            taskBT.taskValuesTv = getString(R.string.schedule_on)
                                        }
                                    }else if((deviceBean.productId) =="xdddhvid") {
                                        // A "107" string containing "01" means on. Otherwise the
                                        // row falls back to the boolean under key "1".
                                        if (panelModeData.get("107") != null&&"${panelModeData.get("107")}".contains("01")){
                                            taskBT.taskValuesTv = getString(R.string.schedule_on)
                                        }else{

                                            var isOn = false
                                            if (panelModeData.get("1") != null) {
                                                // toBoolean is true only for "true" in any letter
                                                // case. Any other text means off.
                                                isOn = "${panelModeData.get("1")}".toBoolean()
                                                if(isOn){
                                                    taskBT.taskValuesTv = getString(R.string.schedule_on)
                                                }else{
                                                    taskBT.taskValuesTv = getString(R.string.schedule_off)
                                                }
                                            }else{
                                                taskBT.taskValuesTv =  getString(R.string.schedule_off)
                                            }
                                        }
                                    }else if((deviceBean.productId) =="fybufemo"
                                        || (deviceBean.productId)  =="acqhrjul"){
                                        if (panelModeData.get("105") != null||panelModeData.get("107") != null){
                                            val data = LUtils.getPanelModeDataByMaps(panelModeData)
                                            // The panel counts as on when any of its three power
                                            // states equals 0x01.
                                            if(data.powerStateFirst==0x01||data.powerStateSecond==0x01||data.powerStateThird==0x01 ){
                                                taskBT.taskValuesTv = getString(R.string.schedule_on)
                                            }else{
                                                taskBT.taskValuesTv = getString(R.string.schedule_off)
                                            }
                                        }else{
                                            var isOn = false
                                            if (panelModeData.get("1") != null) {
                                                isOn = "${panelModeData.get("1")}".toBoolean()
                                                if(isOn){
                                                    taskBT.taskValuesTv =  getString(R.string.schedule_on)
                                                }else{
                                                    taskBT.taskValuesTv =  getString(R.string.schedule_off)
                                                }
                                            }else{
                                                taskBT.taskValuesTv =  getString(R.string.schedule_off)
                                            }
                                        }

                                    }else{
                                        // Without a "1" entry a plain switch is shown as on.
                                        if (panelModeData.get("1") == null){
                                            //正常开关
                                            taskBT.taskValuesTv = getString(R.string.schedule_on)
                                        }else {
                                            if ("${panelModeData.get("1")}".toBoolean()){
                                                taskBT.taskValuesTv = getString(R.string.schedule_on)
                                            }else{
                                                taskBT.taskValuesTv = getString(R.string.schedule_off)
                                            }
                                        }
                                    }
                                }catch (e:Exception){
                                    taskBT.taskValuesTv = getString(R.string.schedule_off)
                                }
                            }
                        }
                        // taskBeans and canChangeBeans get one entry per entity, in the same
                        // order.
                        taskBeans.add(taskBT)
                        canChangeBeans.add(scheduleItemBean)
                   }
                }else  if (it.DeviceType == 2){
                    val deviceSchedule = it.deviceGroupScene.groupEntities
                    for (groupSchedule in deviceSchedule){
                            val scheduleItemBean = ScheduleEditItemUiBean()
                            scheduleItemBean.name = groupSchedule.name
                            scheduleItemBean.iconOnResId = GroupUiMap.getUiMapWithEmptyCheck(groupSchedule.icon).onResId

                            val taskBT = TaskBean()
                            taskBT.taskNameTv = groupSchedule.name
                            taskBT.taskIconIv = GroupUiMap.getUiMapWithEmptyCheck(groupSchedule.icon).onResId
                            taskBT.viewType = 1

                        val  deviceBean = NortazoManager.getInstance(App.get().applicationContext)
                            .getGroupBeanBeanByName(groupSchedule.name)
                        if (deviceBean!=null) {
                            // Group entries are looked up by category, not by devId as for
                            // devices.
                            var panelModeData = scheduleTotalBean!!.taskMap.get(deviceBean.category)
                            if (panelModeData!=null){
                                // Group payload is the same layout with kind 1, plus the gid low
                                // byte first in the last two bytes. A gid of 0x8003 ends the
                                // payload with 03 80.
                                var valueByte = byteArrayOf(3,1,mHour,mMin,0,aOffset,aOffset2,(groupSchedule.gid.toByte() and 0xff.toByte()).toByte(),(groupSchedule.gid.shr(8).toByte() and 0xff.toByte()).toByte())
                                var dp100vls = BinaryUtils.bytesToHexString(valueByte)
                                // The pop type comes from the deviceEntities argument, so every
                                // group in this loop gets the same type.
                                var type = GroupUtil.judgePopTypeByDevice(deviceEntities)
                                try {

                                    if (PopType.CURTAIN == type){
                                        if (panelModeData.get("105") != null&&"${panelModeData.get("105")}"!="02"){
                                            taskBT.taskValuesTv = getString(R.string.schedule_off)
                                        }else{
                                            taskBT.taskValuesTv = getString(R.string.schedule_on)
                                        }
                                        // Groups write the product key string directly, since
                                        // there is no single hardware name to look up.
                                        panelModeData.put("101","ldiuak9c")
                                    }else if (PopType.FAN == type){
                                        if (panelModeData.get("104") != null&&("${panelModeData.get("104")}".startsWith("00")&&("${panelModeData.get("104")}".endsWith("00")))){
                                            taskBT.taskValuesTv = getString(R.string.schedule_off)
                                        }else{
                                            taskBT.taskValuesTv = getString(R.string.schedule_on)
                                        }
                                        panelModeData.put("101","tb7prezu")
                                    }else if (PopType.PPT == type){
                                        if (panelModeData.get("107") != null&&"${panelModeData.get("107")}".contains("01")){
                                            taskBT.taskValuesTv = getString(R.string.schedule_on)
                                        }else{
                                            var isOn = false
                                            if (panelModeData.get("1") != null) {
                                                isOn = "${panelModeData.get("1")}".toBoolean()
                                                if(isOn){
                                                    taskBT.taskValuesTv =  getString(R.string.schedule_on)
                                                }else{
                                                    taskBT.taskValuesTv =  getString(R.string.schedule_off)
                                                }
                                            }else{
                                                taskBT.taskValuesTv =  getString(R.string.schedule_off)
                                            }
                                        }
                                        panelModeData.put("101","xdddhvid")
                                    }else{ //pop灯。mix灯
                                        if (deviceBean.productId =="fybufemo"|| deviceBean.productId =="acqhrjul"){//mix灯
                                            if (panelModeData.get("105") == null&&panelModeData.get("107") == null){
                                                var isOn = false
                                                if (panelModeData.get("1") != null) {
                                                    isOn = "${panelModeData.get("1")}".toBoolean()
                                                    if(isOn){
                                                        taskBT.taskValuesTv =  getString(R.string.schedule_on)
                                                    }else{
                                                        taskBT.taskValuesTv =  getString(R.string.schedule_off)
                                                    }
                                                }else{
                                                    taskBT.taskValuesTv =  getString(R.string.schedule_off)
                                                }
                                            }else{
                                                val data = LUtils.getPanelModeDataByMaps(panelModeData)
                                                if(data.powerStateFirst==0x01||data.powerStateSecond==0x01||data.powerStateThird==0x01 ){
                                                    taskBT.taskValuesTv = getString(R.string.schedule_on)
                                                }else{
                                                    taskBT.taskValuesTv = getString(R.string.schedule_off)
                                                }
                                            }
                                        }else{//pop灯
                                            // With a sceneBean present, the on/off text comes from
                                            // that bean and the map is ignored.
                                            if (it.sceneBean!=null){
                                                val bean = it.sceneBean
                                                if (LUtils.getScheduleMixGroupOnOff(bean)){
                                                    taskBT.taskValuesTv = getString(R.string.schedule_on)
                                                }else{
                                                    taskBT.taskValuesTv = getString(R.string.schedule_off)
                                                }
                                            }else{
                                                if (panelModeData.get("1") == null){
                                                    //正常开关
                                                    taskBT.taskValuesTv = getString(R.string.schedule_on)
                                                }else {
                                                    if ("${panelModeData.get("1")}".toBoolean()){
                                                        taskBT.taskValuesTv = getString(R.string.schedule_on)
                                                    }else{
                                                        taskBT.taskValuesTv = getString(R.string.schedule_off)
                                                    }
                                                }
                                            }
                                            panelModeData.put("101","clniiasn")
                                        }
                                    }

                                }catch (e:Exception){
                                    taskBT.taskValuesTv = getString(R.string.schedule_on)
                                    panelModeData.put("101","clniiasn")
                                }
                                // The payload is stored after the try, so "100" is set even when
                                // the state parsing threw.
                                this.dp100vls = dp100vls
                                panelModeData.put("100",dp100vls)

                            }
                        }
                            taskBeans.add(taskBT)
                            canChangeBeans.add(scheduleItemBean)
                    }
                }else  if (it.DeviceType == 3){
                    val deviceSchedule = it.deviceGroupScene.sceneEntities
                    for (groupSchedule in deviceSchedule){
                        val scheduleItemBean = ScheduleEditItemUiBean()
                        scheduleItemBean.name = groupSchedule.name
                        scheduleItemBean.iconOnResId = SceneUiMap.getUiMapWithEmptyCheck(groupSchedule.icon).onResId

                        val taskBT = TaskBean()
                        taskBT.taskNameTv = groupSchedule.name
                        taskBT.taskIconIv =  SceneUiMap.getUiMapWithEmptyCheck(groupSchedule.icon).onResId
                        //不显示文字
                        taskBT.taskValuesTv = ""
                        taskBT.viewType = 1
                        taskBeans.add(taskBT)
                        canChangeBeans.add(scheduleItemBean)

                        val scene = NortazoManager.getInstance(App.get().applicationContext).getSceneBeanByName(groupSchedule.name)
                        // A payload is built only when the scene exists, has actions, and
                        // sceneNameMap has its name. Otherwise only the row is added.
                        if (scene!=null&&scene.actions!=null&&it.sceneNameMap!=null&&it.sceneNameMap.get(groupSchedule.name)!=null){
                            var sceneId = it.sceneNameMap.get(groupSchedule.name)!!.sid  //里面需要包含sid
                            // Scene payload is the same layout with kind 2, plus the scene sid low
                            // byte first in the last two bytes.
                            var valueByte = byteArrayOf(3,2,mHour,mMin,0,aOffset,aOffset2,(sceneId.toByte() and 0xff.toByte()).toByte(),(sceneId.shr(8).toByte() and 0xff.toByte()).toByte())
                            var dp100vls = BinaryUtils.bytesToHexString(valueByte)
                            for (action in scene.actions){
                                // Each action gets a fresh map holding its executor properties
                                // plus the shared payload under "100".
                                var panelModeData :HashMap<String,Any> = HashMap()
                                var lamp =  action .executorProperty
                                for ((key, value) in lamp ) {
                                    panelModeData.put(key,value)
                                }
                                this.dp100vls = dp100vls
                                panelModeData.put("100",dp100vls)
                                if (action.actionExecutor.equals("deviceGroupDpIssue")){
                                    val deviceBean =  NortazoManager.allGroupById.get(action.entityId.toLong())
                                }else{
                                    val deviceBean =  NortazoManager.allDeviceByID.get(action.entityId)
                                }

                            }

                        }
                    }

                }
                // Every group and scene entity is appended to canChangeBeans, whatever DeviceType
                // is.
                for (groupSchedule in it.deviceGroupScene.groupEntities){
                    val scheduleItemBean = ScheduleEditItemUiBean()
                    scheduleItemBean.name = groupSchedule.name
                    scheduleItemBean.iconOnResId = GroupUiMap.getUiMapWithEmptyCheck(groupSchedule.icon).onResId
                    canChangeBeans.add(scheduleItemBean)

                }

                for (groupSchedule in it.deviceGroupScene.sceneEntities){
                    val scheduleItemBean = ScheduleEditItemUiBean()
                    scheduleItemBean.name = groupSchedule.name
                    scheduleItemBean.iconOnResId = SceneUiMap.getUiMapWithEmptyCheck(groupSchedule.icon).onResId
                    canChangeBeans.add(scheduleItemBean)

                }

                // The refresh is queued only after every list has been rebuilt, so the UI never
                // reads half-built data.
                Handler(Looper.getMainLooper()).post{refreshAfterInit(this)}

            }
        }
    }
}
