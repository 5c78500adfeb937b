package com.galnorex.mesh.ui.activitys

import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean
import com.galnorex.mesh.bean.sync.NortazoType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.ui.activitys.schedule.adpter.TaskItemAdapter
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.project.GroupUtil
import io.reactivex.ObservableSource

/**
 * Fragment that reconciles one chosen schedule with groups and devices, queuing devices into
 * deviceAdd, deviceTYAdd and deviceDelete and entities into the save lists.
 */
class ScheduleNewActivity : BaseEasyFragment(), TaskItemAdapter.OnTaskItemListener {

    /**
     * 选择清单
     */
    private var scheduleTotalBean: ScheduleTotalBean? = null

    // 需要添加定时的设备
    private val deviceAdd = ArrayList<DeviceEntity>()

    // 需要添加定时的设备（涂鸭）
    private val deviceTYAdd = ArrayList<DeviceEntity>()

    // 需要删除定时的设备
    private val deviceDelete = ArrayList<DeviceEntity>()


    /**
     * 保存选中定时到场景
     */
    private fun saveLocation31(groups: List<GroupEntity>): ObservableSource<*> {

        //save schedule to group or device

        val scheduleTotalBean = this.scheduleTotalBean
        if (scheduleTotalBean != null) {
            //选择清单定时id
            val aTrue = scheduleTotalBean.scheduleId

            // Each group falls into one of three cases by any1 (group already holds the schedule
            // id) and any2 (group is in the selection). A group with neither is left untouched.
            for (groupEntity in groups) {
                //判断场景下群组是否包含此定时  group-schedule
                val any1 = groupEntity.scheduleId.contains(aTrue)

                var iter2 = groupEntity
                var any2 = false

                // When the group is in the selection, iter2 becomes the selection's copy, so the
                // add branches edit that copy, not groupEntity. If several copies share the gid,
                // the last one wins.
                scheduleTotalBean.deviceGroupScene.groupEntities.forEach { g ->
                    if (g.gid == groupEntity.gid) {
                        iter2 = g
                        any2 = true
                    }
                }

                //判断当前场景下群组是否包含此定时
                var state = ScheduleItemState()
                // The item is searched across every selected group, not only this one, and the
                // last match wins. With no match, state stays a fresh default ScheduleItemState.
                scheduleTotalBean.deviceGroupScene.groupEntities.forEach {
                    it.scheduleItems.forEach { g1 ->
                        if (g1.sid == aTrue) {
                            state = g1
                        }
                    }
                }
                // Either powerpoint side being on forces power to 1. state is the stored item
                // itself, so this edits that item too.
                if (state.powerpointLeftPowerOnOff || state.powerpointRightPowerOnOff) {
                    state.power = 1
                }

                val dv = ArrayList<DeviceEntity>()
                DeviceRepository.getInstance().allSynchronized.forEach {
                    val containCloudGroup = LUtils.isContainCloudGroup(it, iter2)
                    if ((it.groupIds.contains(iter2.gid) || containCloudGroup)
                    ) {
                        dv.add(it)
                    }
                }

                // The pop type is worked out once per group from its member devices and decides
                // below whether per-side settings are copied or derived from power.
                val judgePopTypeByDevice = GroupUtil.judgePopTypeByDevice(dv)

                //群组场景不包含
                if (!any1 && any2) {
                    if (!iter2.scheduleId.contains(aTrue)) {
                        iter2.scheduleId.add(aTrue)
                    }

                    var isOldLeftPowerSelect = false
                    var isOldRightPowerSelect = false

                    var exist = false

                    // The old side selections are read before any insert. A newly added item
                    // leaves both flags false.
                    iter2.scheduleItems.forEach {
                        if (it.sid == aTrue) {
                            isOldLeftPowerSelect = it.isLeftPowerSelect
                            isOldRightPowerSelect = it.isRightPowerSelect
                            exist = true
                        }
                    }

                    if (!exist) {
                        // The state object itself is appended, so later edits to state also show
                        // up in this list.
                        iter2.scheduleItems.add(state)
                    }

                    groupsNeedToSave.add(iter2)

                    DeviceRepository.getInstance().allSynchronized.forEach {
                        val containCloudGroup = LUtils.isContainCloudGroup(it, iter2)
                        if ((it.groupIds.contains(iter2.gid) ||
                                    containCloudGroup)
                        ) {

                            val deviceHardName2Type =
                                NortazoType.deviceHardName2Type(it.hardwareName)

                            val nortazoState = NortazoType.nortazoStateDeviceToByte(
                                state.power,
                                deviceHardName2Type, it
                            )

                            it.eveType = nortazoState.eveType
                            it.eveD0 = nortazoState.eveD0
                            it.eveD1 = nortazoState.eveD1
                            it.eveD2 = nortazoState.eveD2
                            it.eveD3 = nortazoState.eveD3

                            it.tmpCurtainAction = if (state.power == 1) 1 else 2

                            // Powerpoint groups keep the schedule's per-side values. Any other
                            // type drives both sides from power and marks both sides selected.
                            if (PopType.PPT == judgePopTypeByDevice) {
                                it.tmpLeftPowerOnOff = state.powerpointLeftPowerOnOff
                                it.tmpRightPowerOnOff = state.powerpointRightPowerOnOff
                                it.tmpIsLeftPowerSelect = state.isLeftPowerSelect
                                it.tmpIsRightPowerSelect = state.isRightPowerSelect
                            } else {
                                it.tmpLeftPowerOnOff = state.power == 1
                                it.tmpRightPowerOnOff = state.power == 1
                                it.tmpIsLeftPowerSelect = true
                                it.tmpIsRightPowerSelect = true
                            }
                            it.tmpIsOldLeftPowerSelect = isOldLeftPowerSelect
                            it.tmpIsOldRightPowerSelect = isOldRightPowerSelect
                            it.tmpfanLightPower = state.fanLightPower
                            it.tmpfanSwitch = state.fanSwitch
                            it.tmpfanSpeedVlaue = state.fanSpeedVlaue

                            it.tmpPower = state.power
                            it.tmpMode = state.mode
                            it.tmpSpeed = state.speed
                            it.tmpTargetTemperature = state.targetTemperature
                            it.tmpCurrentTemperature = state.currentTemperature

                            it.panelModeData = state.panelModeData

                            // This must follow the fan speed copy above. With the fan on and the
                            // local speed check set, the speed is replaced by fanLastSwitch.
                            if (it.tmpfanSwitch && state.isFanCheckLocalSpeedValue) it.tmpfanSpeedVlaue =
                                it.fanLastSwitch

                            // A member device is queued in both add lists.
                            deviceAdd.add(it)
                            deviceTYAdd.add(it)
                        }
                    }
                }

                //场景包含群组
                if (any1 && any2) {

                    var isOldLeftPowerSelect = false
                    var isOldRightPowerSelect = false

                    var exist = false

                    iter2.scheduleItems.forEach {
                        if (it.sid == aTrue) {
                            isOldLeftPowerSelect = it.isLeftPowerSelect
                            isOldRightPowerSelect = it.isRightPowerSelect
                            exist = true
                        }
                    }

                    if (!exist) {
                        iter2.scheduleItems.add(state)
                    }

                    DeviceRepository.getInstance().allSynchronized.forEach {
                        val containCloudGroup = LUtils.isContainCloudGroup(it, iter2)
                        if ((it.groupIds.contains(iter2.gid) ||
                                    containCloudGroup)
                        ) {

                            val deviceHardName2Type =
                                NortazoType.deviceHardName2Type(it.hardwareName)

                            val nortazoState = NortazoType.nortazoStateDeviceToByte(
                                state.power,
                                deviceHardName2Type, it
                            )

                            it.eveType = nortazoState.eveType

                            // In this branch, powerpoint and fan groups take their fan fields from
                            // the schedule item. Other types take them from the values
                            // nortazoStateDeviceToByte derives for the device.
                            if (PopType.PPT == judgePopTypeByDevice || PopType.FAN == judgePopTypeByDevice) {
                                it.tmpLeftPowerOnOff = state.powerpointLeftPowerOnOff
                                it.tmpRightPowerOnOff = state.powerpointRightPowerOnOff
                                it.tmpIsLeftPowerSelect = state.isLeftPowerSelect
                                it.tmpIsRightPowerSelect = state.isRightPowerSelect
                                it.tmpfanLightPower = state.fanLightPower
                                it.tmpfanSwitch = state.fanSwitch
                                it.tmpfanSpeedVlaue = state.fanSpeedVlaue
                            } else {
                                it.tmpLeftPowerOnOff = state.power == 1
                                it.tmpRightPowerOnOff = state.power == 1
                                it.tmpIsLeftPowerSelect = true
                                it.tmpIsRightPowerSelect = true
                                it.tmpfanLightPower = nortazoState.fanLightPower
                                it.tmpfanSwitch = nortazoState.fanSwitch
                                it.tmpfanSpeedVlaue = nortazoState.fanSpeedVlaue
                            }


                            it.tmpCurtainAction = if (state.power == 1) 1 else 2
                            // Here only eveType comes from nortazoState, while eveD0 to eveD3 come
                            // from the schedule item.
                            it.eveD0 = state.eveD0
                            it.eveD1 = state.eveD1
                            it.eveD2 = state.eveD2
                            it.eveD3 = state.eveD3

                            it.tmpIsOldLeftPowerSelect = isOldLeftPowerSelect
                            it.tmpIsOldRightPowerSelect = isOldRightPowerSelect

                            it.tmpPower = state.power
                            it.tmpMode = state.mode
                            it.tmpSpeed = state.speed
                            it.tmpTargetTemperature = state.targetTemperature
                            it.tmpCurrentTemperature = state.currentTemperature

                            it.panelModeData = state.panelModeData

                            if (it.tmpfanSwitch && state.isFanCheckLocalSpeedValue) it.tmpfanSpeedVlaue =
                                it.fanLastSwitch

                            deviceAdd.add(it)
                            deviceTYAdd.add(it)
                        }
                    }

                    groupsNeedToSave.add(iter2)
                }

                //场景群组有，但是查询不到，做群组定时删除
                if (any1 && !any2) {
                    // The group is absent from the selection, so groupEntity itself is edited.
                    if (groupEntity.scheduleId.contains(aTrue)) {
                        groupEntity.scheduleId.remove(aTrue)
                    }

                    var res: ScheduleItemState? = null

                    // Removing through the iterator allows deletion while iterating. Every item
                    // with this sid is removed and res keeps the last one.
                    var iterator = groupEntity.scheduleItems.iterator()
                    while (iterator.hasNext()) {
                        val next1 = iterator.next()
                        if (next1.sid == aTrue) {
                            res = next1
                            iterator.remove()
                        }
                    }

                    groupsNeedToSave.add(groupEntity)

                    DeviceRepository.getInstance().allSynchronized.forEach {
                        val containCloudGroup = LUtils.isContainCloudGroup(it, groupEntity)
                        if ((it.groupIds.contains(groupEntity.gid) ||
                                    containCloudGroup)
                        ) {
                            // An item with this sid must exist in the group, otherwise res is null
                            // and !! throws.
                            it.tmpIsLeftPowerSelect = res!!.isLeftPowerSelect
                            it.tmpIsRightPowerSelect = res!!.isRightPowerSelect

                            deviceDelete.add(it)
                        }
                    }

                    groupsNeedToSave.add(groupEntity)
                }
            }
        }
        // The repository observable is returned whatever the branches did, including when no
        // schedule is chosen.
        return DeviceRepository.getInstance().allObservable as ObservableSource<*>
    }

    /**
     * 保存选中定时到场景
     */
    private fun saveLocation33(devices: List<DeviceEntity>) {
        //关联了任务就去查找定时
        val scheduleTotalBean = this.scheduleTotalBean
        if (scheduleTotalBean != null) {
            //选择清单定时id
            val aTrue = scheduleTotalBean.scheduleId

            // Devices follow the same three cases as groups, matched by did instead of gid.
            for (deviceEntity in devices) {
                //判断设备下是否包含此定时  device
                val any1 = deviceEntity.scheduleId.contains(aTrue)

                //判断场景下设备是否包含此定时
                var iter2 = deviceEntity
                var any2 = false

                scheduleTotalBean.deviceGroupScene.deviceEntities.forEach { d ->
                    if (d.did == deviceEntity.did) {
                        iter2 = d
                        any2 = true
                    }
                }


                //判断当前场景下设备是否包含此定时
                var state = ScheduleItemState()
                var isOldLeftPowerSelect = false
                var isOldRightPowerSelect = false
                // Only items of selected copies with this device's did are considered, and the
                // last match wins. The old selection flags come from that same item, so here they
                // always equal state's own flags.
                scheduleTotalBean.deviceGroupScene.deviceEntities.forEach { d ->
                    d.scheduleItems.forEach { g1 ->
                        if (iter2.did == d.did) {
                            if (g1.sid == aTrue) {
                                isOldLeftPowerSelect = g1.isLeftPowerSelect
                                isOldRightPowerSelect = g1.isRightPowerSelect
                                state = g1
                            }
                        }
                    }
                }
                // These fields are written for every device before the branches, including ones in
                // no case. For those, iter2 is deviceEntity and state is the default item.
                iter2.eveType = state.eveType
                iter2.eveD0 = state.eveD0
                iter2.eveD1 = state.eveD1
                iter2.eveD2 = state.eveD2
                iter2.eveD3 = state.eveD3

                iter2.tmpLeftPowerOnOff = state.powerpointLeftPowerOnOff
                iter2.tmpRightPowerOnOff = state.powerpointRightPowerOnOff
                iter2.tmpIsLeftPowerSelect = state.isLeftPowerSelect
                iter2.tmpIsRightPowerSelect = state.isRightPowerSelect
                iter2.tmpIsOldLeftPowerSelect = isOldLeftPowerSelect
                iter2.tmpIsOldRightPowerSelect = isOldRightPowerSelect
                iter2.tmpCurtainAction = state.curtainAction
                iter2.tmpfanLightPower = state.fanLightPower
                iter2.tmpfanSwitch = state.fanSwitch
                iter2.tmpfanSpeedVlaue = state.fanSpeedVlaue


                iter2.tmpPower = state.power
                iter2.tmpMode = state.mode
                iter2.tmpSpeed = state.speed
                iter2.tmpTargetTemperature = state.targetTemperature
                iter2.tmpCurrentTemperature = state.currentTemperature

                iter2.panelModeData = state.panelModeData

                //选择任务定时不包含
                if (!any1 && any2) {
                    // This guard keeps scheduleId free of duplicate ids.
                    if (!iter2.scheduleId.contains(aTrue)) {
                        iter2.scheduleId.add(aTrue)
                    }

                    var res = ScheduleItemState()
                    var r = false
                    iter2.scheduleItems.forEach {
                        if (it.sid == aTrue) {
                            res = it
                            r = true
                        }
                    }

                    // An existing item keeps its identity and has every field overwritten from
                    // state. Without one, state is appended.
                    if (r) {
                        res.eveType = state.eveType
                        res.eveD0 = state.eveD0
                        res.eveD1 = state.eveD1
                        res.eveD2 = state.eveD2
                        res.eveD3 = state.eveD3

                        res.powerpointLeftPowerOnOff = state.powerpointLeftPowerOnOff
                        res.powerpointRightPowerOnOff = state.powerpointRightPowerOnOff
                        res.isLeftPowerSelect = state.isLeftPowerSelect
                        res.isRightPowerSelect = state.isRightPowerSelect
                        res.curtainAction = state.curtainAction

                        res.fanLightPower = state.fanLightPower
                        res.fanSpeedVlaue = state.fanSpeedVlaue
                        res.fanSwitch = state.fanSwitch

                        res.power = state.power
                        res.mode = state.mode
                        res.speed = state.speed
                        res.targetTemperature = state.targetTemperature
                        res.currentTemperature = state.currentTemperature
                        res.panelModeData = state.panelModeData

                    } else {
                        iter2.scheduleItems.add(state)
                    }

                    devicesNeedToSave.add(iter2)
                    deviceAdd.add(iter2)
                    deviceTYAdd.add(iter2)
                }


                //场景包含设备
                if (any1 && any2) {
                    //检查设备下存储的定时item中是否包含此定时
                    var res = ScheduleItemState()
                    var r = false
                    iter2.scheduleItems.forEach {
                        if (it.sid == aTrue) {
                            res = it
                            r = true
                        }
                    }

                    if (r) {
                        res.eveType = state.eveType
                        res.eveD0 = state.eveD0
                        res.eveD1 = state.eveD1
                        res.eveD2 = state.eveD2
                        res.eveD3 = state.eveD3

                        res.powerpointLeftPowerOnOff = state.powerpointLeftPowerOnOff
                        res.powerpointRightPowerOnOff = state.powerpointRightPowerOnOff
                        res.isLeftPowerSelect = state.isLeftPowerSelect
                        res.isRightPowerSelect = state.isRightPowerSelect
                        res.curtainAction = state.curtainAction

                        res.fanLightPower = state.fanLightPower
                        res.fanSpeedVlaue = state.fanSpeedVlaue
                        res.fanSwitch = state.fanSwitch

                        res.power = state.power
                        res.mode = state.mode
                        res.speed = state.speed
                        res.targetTemperature = state.targetTemperature
                        res.currentTemperature = state.currentTemperature
                        res.panelModeData = state.panelModeData
                    } else {
                        iter2.scheduleItems.add(state)
                    }

                    iter2.tmpIsOldLeftPowerSelect = isOldLeftPowerSelect
                    iter2.tmpIsOldRightPowerSelect = isOldRightPowerSelect


                    devicesNeedToSave.add(iter2)
                    deviceAdd.add(iter2)
                    deviceTYAdd.add(iter2)
                }


                //设备包含此定时 但是场景中没有此设备，做设备定时删除
                if (any1 && !any2) {
                    // Since any2 is false, iter2 still refers to deviceEntity, so the removal and
                    // the flags below land on the passed device.
                    if (deviceEntity.scheduleId.contains(aTrue)) {
                        deviceEntity.scheduleId.remove(aTrue)
                    }

                    var res: ScheduleItemState? = null

                    var iterator = deviceEntity.scheduleItems.iterator()

                    while (iterator.hasNext()) {
                        val next1 = iterator.next()
                        if (next1.sid == aTrue) {
                            res = next1
                            iterator.remove()
                        }
                    }

                    // An item with this sid must exist on the device, otherwise !! throws.
                    iter2.tmpIsLeftPowerSelect = res!!.isLeftPowerSelect
                    iter2.tmpIsRightPowerSelect = res!!.isRightPowerSelect

                    devicesNeedToSave.add(iter2)
                    deviceDelete.add(iter2)
                }
            }
        }
    }

    /**
     * 保存选中定时到场景
     */
    private fun saveLocation34(
        tuyaSave: Boolean,
        operateDevices: Boolean,
        list: List<DeviceEntity>
    ) {

        // Commands are built from the collected lists before any of the save paths below run.
        device2cmds()

        //需要将数据存储到涂鸭平台
        if (tuyaSave) {
            // With tuyaSave set, only saveTuya runs, and the device operation steps are skipped.
            saveTuya()
        } else {

            //是否需要删除/添加设备组？
            if (!operateDevices) {
                comleteTYSave()
            } else {
                // deviceOperateComplete runs only when addOrDeleteDevice returns false.
                if (!addOrDeleteDevice()) {
                    deviceOperateComplete()
                }
            }
        }
    }
}
