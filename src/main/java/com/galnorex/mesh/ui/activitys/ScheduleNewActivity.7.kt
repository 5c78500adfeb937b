package com.galnorex.mesh.ui.activitys

import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.roomdb.itemstate.SceneItemState
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.ui.activitys.schedule.adpter.TaskItemAdapter
import com.galnorex.mesh.utils.LUtils
import io.reactivex.ObservableSource
import java.util.ArrayList

/**
 * This screen turns a schedule's scene selection into per-scene schedule items and per-device
 * pending state. Results pile up in the device lists and in scenesNeedToSave. saveLocationLambda29
 * never clears them, so each call appends to what earlier calls left.
 */
class ScheduleNewActivity : BaseEasyFragment(),
    TaskItemAdapter.OnTaskItemListener {
    private var scheduleTotalBean: ScheduleTotalBean? = null
    /**
     * These are the devices that take the schedule's state; the same entity objects are also
     * appended to deviceTYAdd. A device matched through several groups, or through a group and
     * directly, is appended once per match, since no duplicate check is made.
     */
    private val deviceAdd: ArrayList<DeviceEntity> = ArrayList<DeviceEntity>()
    private val deviceTYAdd: ArrayList<DeviceEntity> = ArrayList<DeviceEntity>()
    /**
     * These are the devices whose scene was deselected from the schedule. Each one carries the
     * left/right select flags of the removed schedule item.
     */
    private val deviceDelete: ArrayList<DeviceEntity> = ArrayList<DeviceEntity>()

    /**
     * Applies the schedule's scene selection to the scenes, and collects the affected
     * devices of their groups and of the devices themselves into the add/delete lists.
     */
    private fun saveLocationLambda29(scenes: List<SceneEntity>): ObservableSource<*> {
        // When scheduleTotalBean is null nothing is collected, but the group stream is still
        // returned.
        scheduleTotalBean?.let {
            val mScheduleId: Int = it.scheduleId
            // Each scene takes at most one of the three branches below. A scene that is neither
            // scheduled nor selected is left untouched.
            for (scene in scenes) {
                // This is read from the incoming scene before it may be swapped for the
                // selection's copy below. All three branches test this value, not the swapped
                // scene.
                var containSceneSchedule = scene.getScheduleId().contains(mScheduleId)
                var isInScene = false
                // Shadowing lets the rest of the body work on the selected copy when one exists,
                // so changes land on the entity held in deviceGroupScene and that copy is what
                // gets queued. If several selected entries share the sid, the last one wins.
                var scene = scene
                for (sce in it.deviceGroupScene.sceneEntities) {
                    if (sce.sid == scene.sid) {
                        isInScene = true
                        scene = sce
                    }
                }
                if (!containSceneSchedule && isInScene) {  //scene不包含这个定时  里面有这个scene  意味着 这个scene被勾选了 要加入到定时里
                    // This is checked again on the possibly swapped scene, whose schedule id list
                    // can differ from the incoming one. It keeps mScheduleId from being listed
                    // twice.
                    if (!scene.getScheduleId().contains(mScheduleId)) { //scene 和 定时的包含关系 并不是同时
                        scene.getScheduleId().add(mScheduleId)
                    }
                    scenesNeedToSave.add(scene)
                    // For every group that uses this scene, the group's stored item state becomes
                    // the schedule item and is pushed to each device in that group.
                    for (group in GroupRepository.getInstance().getAllSynchronized()) { //全部的组
                        if (group.getSceneId().contains(scene.sid)) {  //如果组包含这个scene
                            // This starts as a fresh SceneItemState, so a group that lists the
                            // scene sid but has no matching item state yields that object's
                            // default values. When several match, the last one is used.
                            var sceneItemState: SceneItemState? = SceneItemState()
                            for (itemState in group.getSceneItemStates()) {
                                if (itemState.sid == scene.sid) {  //找到 组包含的这个scene item
                                    sceneItemState = itemState
                                }
                            }

                            // This is built fresh for every group. When the scene already has an
                            // item for this schedule, this object only fills the devices below and
                            // is not stored in the scene.
                            val scheduleItemState = ScheduleItemState()
                            scheduleItemState.sid = mScheduleId
                            scheduleItemState.eveType = sceneItemState!!.eveType
                            scheduleItemState.eveD0 = sceneItemState.eveD0
                            scheduleItemState.eveD1 = sceneItemState.eveD1
                            scheduleItemState.eveD2 = sceneItemState.eveD2
                            scheduleItemState.eveD3 = sceneItemState.eveD3
                            scheduleItemState.powerpointLeftPowerOnOff = sceneItemState.powerpointLeftPowerOnOff
                            scheduleItemState.powerpointRightPowerOnOff = sceneItemState.powerpointRightPowerOnOff
                            scheduleItemState.isLeftPowerSelect = sceneItemState.isLeftPowerSelect
                            scheduleItemState.isRightPowerSelect = sceneItemState.isRightPowerSelect
                            scheduleItemState.curtainAction = sceneItemState.curtainAction
                            scheduleItemState.fanSwitch = sceneItemState.fanSwitch
                            scheduleItemState.fanSpeedVlaue = sceneItemState.fanSpeedVlaue
                            scheduleItemState.fanLightPower = sceneItemState.fanLightPower
                            scheduleItemState.isFanCheckLocalSpeedValue = sceneItemState.isFanCheckLocalSpeedValue
                            scheduleItemState.power = sceneItemState.power
                            scheduleItemState.mode = sceneItemState.mode
                            scheduleItemState.speed = sceneItemState.speed
                            scheduleItemState.targetTemperature = sceneItemState.targetTemperature
                            scheduleItemState.currentTemperature = sceneItemState.currentTemperature

                            var isScene = false  //这个scene里有没有这个定时的item
                            var addScheduleItemState = ScheduleItemState()
                            // Only the last item matching this schedule id is updated; any earlier
                            // match is left as it was.
                            for (hasScheduleItemState in scene.getScheduleItems()) {
                                if (hasScheduleItemState.sid == mScheduleId) {
                                    isScene = true
                                    addScheduleItemState = hasScheduleItemState
                                }
                            }

                            // With several groups on the same scene, each one overwrites this
                            // single item, so the last group processed decides what the scene
                            // stores. A new item is appended only when none exists for this
                            // schedule.
                            if (isScene) {
                                addScheduleItemState.eveType = sceneItemState.eveType
                                addScheduleItemState.eveD0 = sceneItemState.eveD0
                                addScheduleItemState.eveD1 = sceneItemState.eveD1
                                addScheduleItemState.eveD2 = sceneItemState.eveD2
                                addScheduleItemState.eveD3 = sceneItemState.eveD3
                                addScheduleItemState.powerpointLeftPowerOnOff = sceneItemState.powerpointLeftPowerOnOff
                                addScheduleItemState.powerpointRightPowerOnOff = sceneItemState.powerpointRightPowerOnOff
                                addScheduleItemState.isLeftPowerSelect = sceneItemState.isLeftPowerSelect
                                addScheduleItemState.isRightPowerSelect = sceneItemState.isRightPowerSelect
                                addScheduleItemState.curtainAction = sceneItemState.curtainAction
                                addScheduleItemState.fanSwitch = sceneItemState.fanSwitch
                                addScheduleItemState.fanSpeedVlaue = sceneItemState.fanSpeedVlaue
                                addScheduleItemState.fanLightPower = sceneItemState.fanLightPower
                                addScheduleItemState.isFanCheckLocalSpeedValue = sceneItemState.isFanCheckLocalSpeedValue
                                addScheduleItemState.power = sceneItemState.power
                                addScheduleItemState.mode = sceneItemState.mode
                                addScheduleItemState.speed = sceneItemState.speed
                                addScheduleItemState.targetTemperature = sceneItemState.targetTemperature
                                addScheduleItemState.currentTemperature = sceneItemState.currentTemperature
                            } else {
                                scene.getScheduleItems().add(scheduleItemState)
                            }


                            for (device in DeviceRepository.getInstance().getAllSynchronized()) {

                                // A device counts as a member either through its own group id list
                                // or through LUtils.isContainCloudGroup.
                                val isContainGroup = LUtils.isContainCloudGroup(device, group)
                                if (device.getGroupIds().contains(group.gid) || isContainGroup) {
                                    device.eveType = scheduleItemState.eveType
                                    device.eveD0 = scheduleItemState.eveD0
                                    device.eveD1 = scheduleItemState.eveD1
                                    device.eveD2 = scheduleItemState.eveD2
                                    device.eveD3 = scheduleItemState.eveD3
                                    device.tmpLeftPowerOnOff = scheduleItemState.powerpointLeftPowerOnOff
                                    device.tmpRightPowerOnOff = scheduleItemState.powerpointRightPowerOnOff
                                    device.tmpIsLeftPowerSelect = scheduleItemState.isLeftPowerSelect
                                    device.tmpIsRightPowerSelect = scheduleItemState.isRightPowerSelect
                                    // Both old-select flags are cleared on every device collected
                                    // for adding.
                                    device.tmpIsOldLeftPowerSelect = false
                                    device.tmpIsOldRightPowerSelect = false
                                    device.tmpCurtainAction = scheduleItemState.curtainAction
                                    device.tmpfanSwitch = scheduleItemState.fanSwitch
                                    device.tmpfanSpeedVlaue = scheduleItemState.fanSpeedVlaue
                                    device.tmpfanLightPower = scheduleItemState.fanLightPower


                                    // When the item switches the fan on and asks for the local
                                    // speed, the device's own getFanLastSwitch() value replaces
                                    // the stored speed. Only this group path applies the override;
                                    // the direct-device paths and the refresh branch copy
                                    // fanSpeedVlaue unchanged.
                                    if (device.tmpfanSwitch && scheduleItemState.isFanCheckLocalSpeedValue) {
                                        device.tmpfanSpeedVlaue = device.getFanLastSwitch()
                                    }
                                    device.tmpPower = scheduleItemState.power
                                    device.tmpMode = scheduleItemState.mode
                                    device.tmpSpeed = scheduleItemState.speed
                                    device.tmpTargetTemperature = scheduleItemState.targetTemperature
                                    device.tmpCurrentTemperature = scheduleItemState.currentTemperature
                                    device.panelModeData = scheduleItemState.panelModeData
                                    deviceAdd.add(device)
                                    deviceTYAdd.add(device)
                                }
                            }
                        }
                    }

                    // Devices bound to the scene directly, not through a group, get their own item
                    // state for the scene. isFanCheckLocalSpeedValue is not copied here, so the
                    // fan override never applies to them.
                    for (device in DeviceRepository.getInstance().getAllSynchronized()) { //device 里存在这个scene,意味着是选中状态
                        if (device.getSceneId().contains(scene.sid)) { //那么需要判断scheduleItme是否包含
                            // As in the group path, a device with no matching item state gets the
                            // fresh SceneItemState's default values.
                            var sceneItemState: SceneItemState? =SceneItemState()
                            for (itemState in device.getSceneItemStates()) {
                                if (itemState.sid == scene.sid) {
                                    sceneItemState = itemState
                                }
                            }
                            val scheduleItemState = ScheduleItemState()
                            scheduleItemState.sid = mScheduleId
                            scheduleItemState.eveType = sceneItemState!!.eveType
                            scheduleItemState.eveD0 = sceneItemState.eveD0
                            scheduleItemState.eveD1 = sceneItemState.eveD1
                            scheduleItemState.eveD2 = sceneItemState.eveD2
                            scheduleItemState.eveD3 = sceneItemState.eveD3
                            scheduleItemState.powerpointLeftPowerOnOff = sceneItemState.powerpointLeftPowerOnOff
                            scheduleItemState.powerpointRightPowerOnOff = sceneItemState.powerpointRightPowerOnOff
                            scheduleItemState.isLeftPowerSelect = sceneItemState.isLeftPowerSelect
                            scheduleItemState.isRightPowerSelect = sceneItemState.isRightPowerSelect
                            scheduleItemState.curtainAction = sceneItemState.curtainAction
                            scheduleItemState.fanSwitch = sceneItemState.fanSwitch
                            scheduleItemState.fanSpeedVlaue = sceneItemState.fanSpeedVlaue
                            scheduleItemState.fanLightPower = sceneItemState.fanLightPower
                            scheduleItemState.power = sceneItemState.power
                            scheduleItemState.mode = sceneItemState.mode
                            scheduleItemState.speed = sceneItemState.speed
                            scheduleItemState.targetTemperature = sceneItemState.targetTemperature
                            scheduleItemState.currentTemperature = sceneItemState.currentTemperature

                            var isScene = false
                            var addScheduleItemState = ScheduleItemState()
                            for (hasScheduleItemState in scene.getScheduleItems()) {
                                if (hasScheduleItemState.sid == mScheduleId) { //如果已经添加过 我需要更新
                                    isScene = true
                                    addScheduleItemState = hasScheduleItemState
                                }
                            }

                            // Direct devices are handled after the groups and overwrite the same
                            // scene item, so when both exist, the last direct device's state is
                            // what the scene stores.
                            if (isScene) {
                                addScheduleItemState.eveType = sceneItemState.eveType
                                addScheduleItemState.eveD0 = sceneItemState.eveD0
                                addScheduleItemState.eveD1 = sceneItemState.eveD1
                                addScheduleItemState.eveD2 = sceneItemState.eveD2
                                addScheduleItemState.eveD3 = sceneItemState.eveD3
                                addScheduleItemState.powerpointLeftPowerOnOff = sceneItemState.powerpointLeftPowerOnOff
                                addScheduleItemState.powerpointRightPowerOnOff = sceneItemState.powerpointRightPowerOnOff
                                addScheduleItemState.isLeftPowerSelect = sceneItemState.isLeftPowerSelect
                                addScheduleItemState.isRightPowerSelect = sceneItemState.isRightPowerSelect
                                addScheduleItemState.curtainAction = sceneItemState.curtainAction
                                addScheduleItemState.fanSwitch = sceneItemState.fanSwitch
                                addScheduleItemState.fanSpeedVlaue = sceneItemState.fanSpeedVlaue
                                addScheduleItemState.fanLightPower = sceneItemState.fanLightPower
                                addScheduleItemState.power = sceneItemState.power
                                addScheduleItemState.mode = sceneItemState.mode
                                addScheduleItemState.speed = sceneItemState.speed
                                addScheduleItemState.targetTemperature = sceneItemState.targetTemperature
                                addScheduleItemState.currentTemperature = sceneItemState.currentTemperature
                            } else {
                                scene.getScheduleItems().add(scheduleItemState)
                            }

                            device.eveType = scheduleItemState.eveType
                            device.eveD0 = scheduleItemState.eveD0
                            device.eveD1 = scheduleItemState.eveD1
                            device.eveD2 = scheduleItemState.eveD2
                            device.eveD3 = scheduleItemState.eveD3
                            device.tmpLeftPowerOnOff = scheduleItemState.powerpointLeftPowerOnOff
                            device.tmpRightPowerOnOff = scheduleItemState.powerpointRightPowerOnOff
                            device.tmpIsLeftPowerSelect = scheduleItemState.isLeftPowerSelect
                            device.tmpIsRightPowerSelect = scheduleItemState.isRightPowerSelect
                            device.tmpIsOldLeftPowerSelect = false
                            device.tmpIsOldRightPowerSelect = false
                            device.tmpCurtainAction = scheduleItemState.curtainAction
                            device.tmpfanSwitch = scheduleItemState.fanSwitch
                            device.tmpfanSpeedVlaue = scheduleItemState.fanSpeedVlaue
                            device.tmpfanLightPower = scheduleItemState.fanLightPower
                            device.tmpPower = scheduleItemState.power
                            device.tmpMode = scheduleItemState.mode
                            device.tmpSpeed = scheduleItemState.speed
                            device.tmpTargetTemperature = scheduleItemState.targetTemperature
                            device.tmpCurrentTemperature = scheduleItemState.currentTemperature
                            device.panelModeData = scheduleItemState.panelModeData
                            deviceAdd.add(device)
                            deviceTYAdd.add(device)
                        }
                    }
                }
                // The scene was already in the schedule and is still selected. The schedule id
                // list is left as is, while items and devices are refreshed as when adding. Here
                // isFanCheckLocalSpeedValue is neither copied nor updated, and the fan speed
                // override is not applied.
                if (containSceneSchedule && isInScene) {
                    val groups: List<GroupEntity> = GroupRepository.getInstance().getAllSynchronized()
                    scenesNeedToSave.add(scene)
                    for (group in groups) {
                        if (group.getSceneId().contains(scene.sid)) {
                            var sceneItemState: SceneItemState? =SceneItemState()
                            for (itemState in group.getSceneItemStates()) {
                                if (itemState.sid == scene.sid) {
                                    sceneItemState = itemState
                                }
                            }

                            val scheduleItemState = ScheduleItemState()
                            scheduleItemState.sid = mScheduleId
                            scheduleItemState.eveType = sceneItemState!!.eveType
                            scheduleItemState.eveD0 = sceneItemState.eveD0
                            scheduleItemState.eveD1 = sceneItemState.eveD1
                            scheduleItemState.eveD2 = sceneItemState.eveD2
                            scheduleItemState.eveD3 = sceneItemState.eveD3
                            scheduleItemState.powerpointLeftPowerOnOff = sceneItemState.powerpointLeftPowerOnOff
                            scheduleItemState.powerpointRightPowerOnOff = sceneItemState.powerpointRightPowerOnOff
                            scheduleItemState.isLeftPowerSelect = sceneItemState.isLeftPowerSelect
                            scheduleItemState.isRightPowerSelect = sceneItemState.isRightPowerSelect
                            scheduleItemState.curtainAction = sceneItemState.curtainAction
                            scheduleItemState.fanSwitch = sceneItemState.fanSwitch
                            scheduleItemState.fanSpeedVlaue = sceneItemState.fanSpeedVlaue
                            scheduleItemState.fanLightPower = sceneItemState.fanLightPower
                            scheduleItemState.power = sceneItemState.power
                            scheduleItemState.mode = sceneItemState.mode
                            scheduleItemState.speed = sceneItemState.speed
                            scheduleItemState.targetTemperature = sceneItemState.targetTemperature
                            scheduleItemState.currentTemperature = sceneItemState.currentTemperature

                            var isScene = false
                            var addScheduleItemState = ScheduleItemState()
                            for (hasScheduleItemState in scene.getScheduleItems()) {
                                if (hasScheduleItemState.sid == mScheduleId) {
                                    isScene = true
                                    addScheduleItemState = hasScheduleItemState
                                }
                            }

                            if (isScene) {
                                addScheduleItemState.eveType = sceneItemState.eveType
                                addScheduleItemState.eveD0 = sceneItemState.eveD0
                                addScheduleItemState.eveD1 = sceneItemState.eveD1
                                addScheduleItemState.eveD2 = sceneItemState.eveD2
                                addScheduleItemState.eveD3 = sceneItemState.eveD3
                                addScheduleItemState.powerpointLeftPowerOnOff = sceneItemState.powerpointLeftPowerOnOff
                                addScheduleItemState.powerpointRightPowerOnOff = sceneItemState.powerpointRightPowerOnOff
                                addScheduleItemState.isLeftPowerSelect = sceneItemState.isLeftPowerSelect
                                addScheduleItemState.isRightPowerSelect = sceneItemState.isRightPowerSelect
                                addScheduleItemState.curtainAction = sceneItemState.curtainAction
                                addScheduleItemState.fanSwitch = sceneItemState.fanSwitch
                                addScheduleItemState.fanSpeedVlaue = sceneItemState.fanSpeedVlaue
                                addScheduleItemState.fanLightPower = sceneItemState.fanLightPower
                                addScheduleItemState.power = sceneItemState.power
                                addScheduleItemState.mode = sceneItemState.mode
                                addScheduleItemState.speed = sceneItemState.speed
                                addScheduleItemState.targetTemperature = sceneItemState.targetTemperature
                                addScheduleItemState.currentTemperature = sceneItemState.currentTemperature
                            } else {
                                scene.getScheduleItems().add(scheduleItemState)
                            }


                            for (device in DeviceRepository.getInstance().getAllSynchronized()) {
                                val isContainGroup = LUtils.isContainCloudGroup(device, group)
                                if (device.getGroupIds().contains(group.gid) || isContainGroup) {
                                    device.eveType = scheduleItemState.eveType
                                    device.eveD0 = scheduleItemState.eveD0
                                    device.eveD1 = scheduleItemState.eveD1
                                    device.eveD2 = scheduleItemState.eveD2
                                    device.eveD3 = scheduleItemState.eveD3
                                    device.tmpLeftPowerOnOff = scheduleItemState.powerpointLeftPowerOnOff
                                    device.tmpRightPowerOnOff = scheduleItemState.powerpointRightPowerOnOff
                                    device.tmpIsLeftPowerSelect = scheduleItemState.isLeftPowerSelect
                                    device.tmpIsRightPowerSelect = scheduleItemState.isRightPowerSelect
                                    device.tmpIsOldLeftPowerSelect = false
                                    device.tmpIsOldRightPowerSelect = false
                                    device.tmpCurtainAction = scheduleItemState.curtainAction
                                    device.tmpfanSwitch = scheduleItemState.fanSwitch
                                    device.tmpfanSpeedVlaue = scheduleItemState.fanSpeedVlaue
                                    device.tmpfanLightPower = scheduleItemState.fanLightPower
                                    device.tmpPower = scheduleItemState.power
                                    device.tmpMode = scheduleItemState.mode
                                    device.tmpSpeed = scheduleItemState.speed
                                    device.tmpTargetTemperature = scheduleItemState.targetTemperature
                                    device.tmpCurrentTemperature = scheduleItemState.currentTemperature
                                    device.panelModeData = scheduleItemState.panelModeData
                                    deviceAdd.add(device)
                                    deviceTYAdd.add(device)
                                }
                            }

                        }
                    }

                    for (device in DeviceRepository.getInstance().getAllSynchronized()) { //device 里存在这个scene,意味着是选中状态
                        if (device.getSceneId().contains(scene.sid)) { //那么需要判断scheduleItme是否包含
                            var sceneItemState: SceneItemState? = SceneItemState()
                            for (itemState in device.getSceneItemStates()) {
                                if (itemState.sid == scene.sid) {
                                    sceneItemState = itemState
                                }
                            }
                            val scheduleItemState = ScheduleItemState()
                            scheduleItemState.sid = mScheduleId
                            scheduleItemState.eveType = sceneItemState!!.eveType
                            scheduleItemState.eveD0 = sceneItemState.eveD0
                            scheduleItemState.eveD1 = sceneItemState.eveD1
                            scheduleItemState.eveD2 = sceneItemState.eveD2
                            scheduleItemState.eveD3 = sceneItemState.eveD3
                            scheduleItemState.powerpointLeftPowerOnOff = sceneItemState.powerpointLeftPowerOnOff
                            scheduleItemState.powerpointRightPowerOnOff = sceneItemState.powerpointRightPowerOnOff
                            scheduleItemState.isLeftPowerSelect = sceneItemState.isLeftPowerSelect
                            scheduleItemState.isRightPowerSelect = sceneItemState.isRightPowerSelect
                            scheduleItemState.curtainAction = sceneItemState.curtainAction
                            scheduleItemState.fanSwitch = sceneItemState.fanSwitch
                            scheduleItemState.fanSpeedVlaue = sceneItemState.fanSpeedVlaue
                            scheduleItemState.fanLightPower = sceneItemState.fanLightPower
                            scheduleItemState.power = sceneItemState.power
                            scheduleItemState.mode = sceneItemState.mode
                            scheduleItemState.speed = sceneItemState.speed
                            scheduleItemState.targetTemperature = sceneItemState.targetTemperature
                            scheduleItemState.currentTemperature = sceneItemState.currentTemperature

                            var isScene = false
                            var addScheduleItemState = ScheduleItemState()
                            for (hasScheduleItemState in scene.getScheduleItems()) {
                                if (hasScheduleItemState.sid == mScheduleId) { //如果已经添加过 我需要更新
                                    isScene = true
                                    addScheduleItemState = hasScheduleItemState
                                }
                            }

                            if (isScene) {
                                addScheduleItemState.eveType = sceneItemState.eveType
                                addScheduleItemState.eveD0 = sceneItemState.eveD0
                                addScheduleItemState.eveD1 = sceneItemState.eveD1
                                addScheduleItemState.eveD2 = sceneItemState.eveD2
                                addScheduleItemState.eveD3 = sceneItemState.eveD3
                                addScheduleItemState.powerpointLeftPowerOnOff = sceneItemState.powerpointLeftPowerOnOff
                                addScheduleItemState.powerpointRightPowerOnOff = sceneItemState.powerpointRightPowerOnOff
                                addScheduleItemState.isLeftPowerSelect = sceneItemState.isLeftPowerSelect
                                addScheduleItemState.isRightPowerSelect = sceneItemState.isRightPowerSelect
                                addScheduleItemState.curtainAction = sceneItemState.curtainAction
                                addScheduleItemState.fanSwitch = sceneItemState.fanSwitch
                                addScheduleItemState.fanSpeedVlaue = sceneItemState.fanSpeedVlaue
                                addScheduleItemState.fanLightPower = sceneItemState.fanLightPower
                                addScheduleItemState.power = sceneItemState.power
                                addScheduleItemState.mode = sceneItemState.mode
                                addScheduleItemState.speed = sceneItemState.speed
                                addScheduleItemState.targetTemperature = sceneItemState.targetTemperature
                                addScheduleItemState.currentTemperature = sceneItemState.currentTemperature
                            } else {
                                scene.getScheduleItems().add(scheduleItemState)
                            }

                            device.eveType = scheduleItemState.eveType
                            device.eveD0 = scheduleItemState.eveD0
                            device.eveD1 = scheduleItemState.eveD1
                            device.eveD2 = scheduleItemState.eveD2
                            device.eveD3 = scheduleItemState.eveD3
                            device.tmpLeftPowerOnOff = scheduleItemState.powerpointLeftPowerOnOff
                            device.tmpRightPowerOnOff = scheduleItemState.powerpointRightPowerOnOff
                            device.tmpIsLeftPowerSelect = scheduleItemState.isLeftPowerSelect
                            device.tmpIsRightPowerSelect = scheduleItemState.isRightPowerSelect
                            device.tmpIsOldLeftPowerSelect = false
                            device.tmpIsOldRightPowerSelect = false
                            device.tmpCurtainAction = scheduleItemState.curtainAction
                            device.tmpfanSwitch = scheduleItemState.fanSwitch
                            device.tmpfanSpeedVlaue = scheduleItemState.fanSpeedVlaue
                            device.tmpfanLightPower = scheduleItemState.fanLightPower
                            device.tmpPower = scheduleItemState.power
                            device.tmpMode = scheduleItemState.mode
                            device.tmpSpeed = scheduleItemState.speed
                            device.tmpTargetTemperature = scheduleItemState.targetTemperature
                            device.tmpCurrentTemperature = scheduleItemState.currentTemperature
                            device.panelModeData = scheduleItemState.panelModeData
                            deviceAdd.add(device)
                            deviceTYAdd.add(device)
                        }
                    }
                }
                if (containSceneSchedule && !isInScene) { //原本定时有这个scene 有这个scene item 但是别没选中 意味着这个scene被取消了
                    if (scene.getScheduleId().contains(mScheduleId)) {
                        scene.getScheduleId().remove(mScheduleId)
                    }


                    scenesNeedToSave.add(scene)

                    // This keeps the last removed item so its left/right select flags can be
                    // handed to the devices below. Every item with this schedule id is removed,
                    // not just the first.
                    var scheduleItemState: ScheduleItemState? = null
                    // Iterator.remove drops items during the pass; removing through the list
                    // inside a for-each loop would break the iteration.
                    val iter = scene.getScheduleItems().iterator()
                    while (iter.hasNext()) {
                        val item = iter.next()
                        if (item.sid == mScheduleId) {
                            iter.remove()
                            scheduleItemState = item
                        }
                    }
                    scenesNeedToSave.add(scene)

                    for (group in GroupRepository.getInstance().getAllSynchronized()) {
                        if (group.getSceneId().contains(scene.sid)) {
                            for (device in DeviceRepository.getInstance().getAllSynchronized()) {

                                val isContainGroup = LUtils.isContainCloudGroup(device, group)

                                if (device.getGroupIds().contains(group.gid) || isContainGroup) {
                                    // scheduleItemState stays null when the scene had no item for
                                    // this schedule. If a group still uses the scene, this !! then
                                    // throws a NullPointerException.
                                    device.tmpIsLeftPowerSelect = scheduleItemState!!.isLeftPowerSelect
                                    device.tmpIsRightPowerSelect = scheduleItemState.isRightPowerSelect
                                    deviceDelete.add(device)
                                }
                            }
                        }
                    }
                    for (device in DeviceRepository.getInstance().getAllSynchronized()) { //device 里存在这个scene,意味着是选中状态
                        if (device.getSceneId().contains(scene.sid)) {  //如果这个device有这个scene
                            // The same precondition applies: the scene must have had an item for
                            // this schedule, or this throws.
                            device.tmpIsLeftPowerSelect = scheduleItemState!!.isLeftPowerSelect
                            device.tmpIsRightPowerSelect = scheduleItemState.isRightPowerSelect
                            deviceDelete.add(device)
                        }
                    }

                }
            }
        }
        // This is returned on every path; the collected results stay in the fields and are not
        // carried by this value.
        return GroupRepository.getInstance().getAll()
    }
}
