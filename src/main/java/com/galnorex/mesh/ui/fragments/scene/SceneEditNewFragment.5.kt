package com.galnorex.mesh.ui.fragments.scene

import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.roomdb.itemstate.SceneItemState
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.LUtils

/**
 * Excerpt of SceneEditNewFragment: this part applies a scene's saved state to the
 * device and group items in the scene editor, and records which items are added
 * to or removed from the scene. Members declared in other parts:
 *
 *   var isGroup: Boolean
 *   val databaseDeviceEntitys: ArrayList<DeviceEntity>
 *   fun addOrDeleteDevice(): Boolean
 *   fun deviceOperateComplete()
 */
class SceneEditNewFragment : BaseImmersionFragment() {

    /**
     * initBeans holds the items as they were when the editor opened, and their isSelected shows
     * whether each was already in the scene. canChangeBeans holds the items as edited and supplies
     * the values that get written.
     */
    private val initBeans: ArrayList<SceneEditItemUiBean> = ArrayList()
    private val canChangeBeans: ArrayList<SceneEditItemUiBean> = ArrayList()
    /**
     * deviceAdd and deviceTYLocalAdd always receive the same beans in this method.
     */
    private val deviceAdd =   ArrayList<SceneEditItemUiBean>()
    private var groupTYAdd = ArrayList<SceneEditItemUiBean>()
    /**
     * deviceDelete and deviceTYDelete always receive the same beans in this method. Removed groups
     * contribute one bean per member device, not the group itself.
     */
    private val deviceDelete =  ArrayList<SceneEditItemUiBean>()
    private val deviceTYDelete: ArrayList<SceneEditItemUiBean> = ArrayList()
    private var isAddScene: Boolean = false
    private var isPOP = false
    /**
     * This placeholder is replaced in updateSceneDbComplete, and its sid is the key for every
     * state lookup, add and removal.
     */
    private var sceneEntity = SceneEntity()

    /**
     *   创建场景保存完成 回调
     */
    fun updateSceneDbComplete(sceneEntity: SceneEntity) {
        // This runs after the scene has been saved. For each item the editor started with, it
        // writes that item's state for sceneEntity.sid onto the matching device or group entity,
        // then fills the add and delete lists. Items in canChangeBeans with no counterpart in
        // initBeans are never visited. The lists are appended to and are not cleared here.
        this.sceneEntity = sceneEntity
        for (deviceBean in initBeans) {
            // 当前列表中是否存在与该项对应的设备或组
            var isMatched = false
            // Every canChangeBeans entry is checked with no early exit, and a match is by did for
            // devices or by gid for groups. A bean holding both entities is matched on did only.
            for (saveDeviceBean in canChangeBeans) {
                if ((saveDeviceBean.deviceEntity != null && deviceBean.deviceEntity != null
                            && saveDeviceBean.deviceEntity.did == deviceBean.deviceEntity.did)
                ) {
                    // sceneId is a list, so the contains check keeps the sid from being added
                    // twice when the same scene is saved again.
                    if (!saveDeviceBean.deviceEntity.sceneId.contains(sceneEntity.sid)) {
                        saveDeviceBean.deviceEntity.sceneId.add(sceneEntity.sid)
                    }

                    // An initBeans item with isSelected false was not in the scene when the editor
                    // opened, so matching it here adds it to the scene. When isSelected is true
                    // the device is already in the scene and is being edited. Both branches write
                    // the same fields and fill the same lists.
                    if (!deviceBean.isSelected) {
                        //添加
                        var sceneItemState: SceneItemState? = null
                        // If several states share this sid, the last one found is the one updated.
                        // If none exists, a new one is created and attached, so after this block
                        // the entity always holds a state for this scene.
                        for (itemState in saveDeviceBean.deviceEntity.sceneItemStates) {
                            if (itemState.sid == sceneEntity!!.sid) {
                                sceneItemState = itemState
                            }
                        }

                        if (sceneItemState == null) {
                            sceneItemState = SceneItemState()
                            sceneItemState.sid = sceneEntity!!.sid
                            saveDeviceBean.deviceEntity.sceneItemStates.add(sceneItemState)
                        }
                        // The eve fields are parsed from the entity's sceneMsg, not from the
                        // bean's. All other fields are copied from the editor bean.
                        val sceneData = SceneDataContent(saveDeviceBean.deviceEntity.sceneMsg)
                        sceneItemState.eveType = sceneData.eve_type.toByte()
                        sceneItemState.eveD0 = sceneData.lightLevel
                        sceneItemState.eveD1 = sceneData.r_cwlow
                        sceneItemState.eveD2 = sceneData.g_cwhigh
                        sceneItemState.eveD3 = sceneData.b
                        sceneItemState.powerpointLeftPowerOnOff = saveDeviceBean.powerpointLeftPowerOnOff
                        sceneItemState.powerpointRightPowerOnOff = saveDeviceBean.powerpointRightPowerOnOff
                        sceneItemState.isLeftPowerSelect = saveDeviceBean.isLeftPowerSelect
                        sceneItemState.isRightPowerSelect = saveDeviceBean.isRightPowerSelect

                        sceneItemState.curtainAction = saveDeviceBean.curtainAction
                        sceneItemState.mode = saveDeviceBean.mode
                        sceneItemState.speed = saveDeviceBean.speed
                        sceneItemState.targetTemperature =  saveDeviceBean.targetTemperature
                        sceneItemState.currentTemperature = saveDeviceBean.currentTemperature
                        sceneItemState.power = saveDeviceBean.power

                        sceneItemState.fanSwitch = saveDeviceBean.fanSwitch
                        sceneItemState.fanLightPower = saveDeviceBean.fanLightPower
                        sceneItemState.fanSpeedVlaue = saveDeviceBean.fanSpeedVlaue
                        sceneItemState.isFanCheckLocalSpeedValue = saveDeviceBean.isFanCheckLocalSpeedValue

                        sceneItemState.panelModeData = saveDeviceBean.panelModeData

                        deviceTYAdd.add(saveDeviceBean)
                        when {
                            // This branch runs only when taskMap is non-empty (an absent map
                            // counts as size 0), or in offline mode. Otherwise the device goes
                            // only into deviceTYAdd and not into deviceAdd or deviceTYLocalAdd.
                            saveDeviceBean.taskMap != null && saveDeviceBean.taskMap?.size ?: 0 > 0 -> {
                                //打包后的任务
                                deviceAdd.add(saveDeviceBean)
                                deviceTYLocalAdd.add(saveDeviceBean)
                            }
                            GlobalBean.offLineMode -> {
                                //离线模式
                                deviceAdd.add(saveDeviceBean)
                                deviceTYLocalAdd.add(saveDeviceBean)
                            }
                           }


                    } else {
                        //编辑
                        var sceneItemState: SceneItemState? = null
                        for (itemState in saveDeviceBean.deviceEntity.sceneItemStates) {
                            if (itemState.sid == sceneEntity!!.sid) {
                                sceneItemState = itemState
                            }
                        }

                        if (sceneItemState == null) {
                            sceneItemState = SceneItemState()
                            sceneItemState.sid = sceneEntity!!.sid
                            saveDeviceBean.deviceEntity.sceneItemStates.add(sceneItemState)
                        }
                        val sceneData = SceneDataContent(saveDeviceBean.deviceEntity.sceneMsg)
                        sceneItemState.eveType = sceneData.eve_type.toByte()
                        sceneItemState.eveD0 = sceneData.lightLevel
                        sceneItemState.eveD1 = sceneData.r_cwlow
                        sceneItemState.eveD2 = sceneData.g_cwhigh
                        sceneItemState.eveD3 = sceneData.b
                        sceneItemState.powerpointLeftPowerOnOff = saveDeviceBean.powerpointLeftPowerOnOff
                        sceneItemState.powerpointRightPowerOnOff = saveDeviceBean.powerpointRightPowerOnOff
                        sceneItemState.isLeftPowerSelect = saveDeviceBean.isLeftPowerSelect
                        sceneItemState.isRightPowerSelect = saveDeviceBean.isRightPowerSelect
                        sceneItemState.curtainAction =  saveDeviceBean.curtainAction
                        sceneItemState.mode = saveDeviceBean.mode
                        sceneItemState.speed = saveDeviceBean.speed
                        sceneItemState.targetTemperature = saveDeviceBean.targetTemperature
                        sceneItemState.currentTemperature = saveDeviceBean.currentTemperature
                        sceneItemState.power = saveDeviceBean.power

                        sceneItemState.fanSwitch = saveDeviceBean.fanSwitch
                        sceneItemState.fanLightPower = saveDeviceBean.fanLightPower
                        sceneItemState.fanSpeedVlaue = saveDeviceBean.fanSpeedVlaue
                        sceneItemState.isFanCheckLocalSpeedValue = saveDeviceBean.isFanCheckLocalSpeedValue

                        sceneItemState.panelModeData = saveDeviceBean.panelModeData

                        deviceTYAdd.add(saveDeviceBean)
                        when {
                            saveDeviceBean.taskMap != null && saveDeviceBean.taskMap?.size ?: 0 > 0 -> {
                                //打包后的任务
                                deviceAdd.add(saveDeviceBean)
                                deviceTYLocalAdd.add(saveDeviceBean)
                            }
                            GlobalBean.offLineMode -> {
                                //离线模式
                                deviceAdd.add(saveDeviceBean)
                                deviceTYLocalAdd.add(saveDeviceBean)
                            }
                          }

                    }
                    isMatched = true
                } else if (saveDeviceBean.groupEntity != null && deviceBean.groupEntity != null && saveDeviceBean.groupEntity.gid == deviceBean.groupEntity.gid) {
                    if (!saveDeviceBean.groupEntity.sceneId.contains(sceneEntity!!.sid)) {
                        saveDeviceBean.groupEntity.sceneId.add(sceneEntity!!.sid)
                    }

                    if (!deviceBean.isSelected) {

                        // groupAdd and isGroup are overwritten for each matched group being added
                        // or edited, so after the loop groupAdd refers to the last one matched.
                        groupAdd = saveDeviceBean.groupEntity
                        isGroup = true

                        groupAdd?.let {
                            // The group's sceneMsg is replaced with the editor value before
                            // SceneDataContent parses it, so the eve fields below come from the
                            // new message.
                            it.sceneMsg = saveDeviceBean.sceneMsg

                            var sceneItemState: SceneItemState? = null
                            for (itemState in it.sceneItemStates) {
                                if (itemState.sid == sceneEntity!!.sid) {
                                    sceneItemState = itemState
                                }
                            }

                            if (sceneItemState == null) {
                                sceneItemState = SceneItemState()
                                sceneItemState.sid = sceneEntity!!.sid
                                it.sceneItemStates.add(sceneItemState)
                            }

                            val sceneData = SceneDataContent(it.sceneMsg)
                            sceneItemState.eveType = sceneData.eve_type.toByte()
                            sceneItemState.eveD0 = sceneData.lightLevel
                            sceneItemState.eveD1 = sceneData.r_cwlow
                            sceneItemState.eveD2 = sceneData.g_cwhigh
                            sceneItemState.eveD3 = sceneData.b
                            sceneItemState.powerpointLeftPowerOnOff = saveDeviceBean.powerpointLeftPowerOnOff
                            sceneItemState.powerpointRightPowerOnOff = saveDeviceBean.powerpointRightPowerOnOff
                            sceneItemState.isLeftPowerSelect = saveDeviceBean.isLeftPowerSelect
                            sceneItemState.isRightPowerSelect = saveDeviceBean.isRightPowerSelect
                            sceneItemState.curtainAction = saveDeviceBean.curtainAction
                            sceneItemState.mode = saveDeviceBean.mode
                            sceneItemState.speed = saveDeviceBean.speed
                            sceneItemState.targetTemperature =  saveDeviceBean.targetTemperature
                            sceneItemState.currentTemperature = saveDeviceBean.currentTemperature
                            sceneItemState.power = saveDeviceBean.power

                            sceneItemState.fanSwitch = saveDeviceBean.fanSwitch
                            sceneItemState.fanLightPower = saveDeviceBean.fanLightPower
                            sceneItemState.fanSpeedVlaue = saveDeviceBean.fanSpeedVlaue
                            sceneItemState.isFanCheckLocalSpeedValue = saveDeviceBean.isFanCheckLocalSpeedValue

                            sceneItemState.panelModeData = saveDeviceBean.panelModeData
                            // groupTYAdd receives the group's own bean, while its member devices
                            // go into the device lists below.
                            groupTYAdd.add(saveDeviceBean)
                        }

                        var dbDeviceEntities = DeviceRepository.getInstance().getByGidSynchronized(saveDeviceBean.groupEntity.gid)
                        // 同步数据库
                        if (!GlobalBean.offLineMode) {
                            dbDeviceEntities = LUtils.syncDeviceGroupIndex(dbDeviceEntities, databaseDeviceEntitys, saveDeviceBean.groupEntity)
                        }

                        // Each member device gets a new bean that carries the group's settings.
                        // Its own state and sid for this scene are removed, so the scene setting
                        // for these devices is kept on the group entity written above.
                        for (dbDeviceEntity in dbDeviceEntities) {

                            val saveTYGroupBean = SceneEditItemUiBean()
                            saveTYGroupBean.isSelected = saveDeviceBean.isSelected
                            saveTYGroupBean.deviceEntity = dbDeviceEntity

                            saveTYGroupBean.sceneMsg = saveDeviceBean.sceneMsg
                            saveTYGroupBean.name = saveDeviceBean.name
                            saveTYGroupBean.iconOnResId = saveDeviceBean.iconOnResId
                            saveTYGroupBean.iconOnSelectResId = saveDeviceBean.iconOnSelectResId

                            // 删除旧的state状态
                            val iterator = dbDeviceEntity.sceneItemStates.iterator()
                            while (iterator.hasNext()) {
                                val next = iterator.next()
                                if (next.sid == sceneEntity!!.sid) {
                                    iterator.remove()
                                }
                            }
                            // 删除旧的sid
                            if (dbDeviceEntity.sceneId.contains(sceneEntity!!.sid)) {
                                dbDeviceEntity.sceneId.remove(sceneEntity!!.sid)
                            }

                            saveTYGroupBean.mode = saveDeviceBean.mode
                            saveTYGroupBean.speed = saveDeviceBean.speed
                            saveTYGroupBean.targetTemperature = saveDeviceBean.targetTemperature
                            saveTYGroupBean.currentTemperature = saveDeviceBean.currentTemperature
                            saveTYGroupBean.power = saveDeviceBean.power
                            saveTYGroupBean.panelModeData = saveDeviceBean.panelModeData

                            // Powerpoint switch fields are copied only for PPT and VERTICAL_SOCKET
                            // hardware, and fan fields only for FAN. Other member devices keep the
                            // bean defaults for those fields.
                            if (ProductType.PPT == ProductType.getByName(dbDeviceEntity.hardwareName) ||
                                    ProductType.VERTICAL_SOCKET == ProductType.getByName(dbDeviceEntity.hardwareName)
                            ) {
                                saveTYGroupBean.powerpointLeftPowerOnOff = saveDeviceBean.powerpointLeftPowerOnOff
                                saveTYGroupBean.powerpointRightPowerOnOff = saveDeviceBean.powerpointRightPowerOnOff
                                saveTYGroupBean.isLeftPowerSelect = saveDeviceBean.isLeftPowerSelect
                                saveTYGroupBean.isRightPowerSelect = saveDeviceBean.isRightPowerSelect
                            }

                            if (ProductType.FAN == ProductType.getByName(dbDeviceEntity.hardwareName)) {
                                saveTYGroupBean.fanSwitch = saveDeviceBean.fanSwitch
                                saveTYGroupBean.fanLightPower = saveDeviceBean.fanLightPower
                                saveTYGroupBean.fanSpeedVlaue = saveDeviceBean.fanSpeedVlaue
                                saveTYGroupBean.isFanCheckLocalSpeedValue = saveDeviceBean.isFanCheckLocalSpeedValue
                            }
                            saveTYGroupBean.curtainAction = saveDeviceBean.curtainAction
                            deviceTYAdd.add(saveTYGroupBean)
                            deviceAdd.add(saveTYGroupBean)
                            deviceTYLocalAdd.add(saveTYGroupBean)
                        }

                    } else {
                        //编辑
                        if (deviceBean.sceneMsg == saveDeviceBean.sceneMsg){
                            isMatched = true
                            continue
                        }

                        val dbDeviceEntities = DeviceRepository.getInstance()
                                .getByGidSynchronized(saveDeviceBean.groupEntity.gid)
                        isGroup = true
                        groupAdd = saveDeviceBean.groupEntity

                        var sceneItemState: SceneItemState? = null
                        for (itemState in saveDeviceBean.groupEntity.sceneItemStates) {
                            if (itemState.sid == sceneEntity!!.sid) {
                                sceneItemState = itemState
                            }
                        }

                        if (sceneItemState == null) {
                            sceneItemState = SceneItemState()
                            sceneItemState.sid = sceneEntity!!.sid
                            saveDeviceBean.groupEntity.sceneItemStates.add(sceneItemState)
                        }

                        // Here SceneDataContent parses the sceneMsg already stored on the group
                        // entity; nothing in this branch assigns it from saveDeviceBean.
                        val sceneData = SceneDataContent(saveDeviceBean.groupEntity.sceneMsg)
                        sceneItemState.eveType = sceneData.eve_type.toByte()
                        sceneItemState.eveD0 = sceneData.lightLevel
                        sceneItemState.eveD1 = sceneData.r_cwlow
                        sceneItemState.eveD2 = sceneData.g_cwhigh
                        sceneItemState.eveD3 = sceneData.b
                        sceneItemState.powerpointLeftPowerOnOff = saveDeviceBean.powerpointLeftPowerOnOff
                        sceneItemState.powerpointRightPowerOnOff = saveDeviceBean.powerpointRightPowerOnOff
                        sceneItemState.isLeftPowerSelect = saveDeviceBean.isLeftPowerSelect
                        sceneItemState.isRightPowerSelect = saveDeviceBean.isRightPowerSelect
                        sceneItemState.curtainAction = saveDeviceBean.curtainAction
                        sceneItemState.mode = saveDeviceBean.mode
                        sceneItemState.speed = saveDeviceBean.speed
                        sceneItemState.targetTemperature =   saveDeviceBean.targetTemperature
                        sceneItemState.currentTemperature = saveDeviceBean.currentTemperature
                        sceneItemState.power = saveDeviceBean.power

                        sceneItemState.fanSwitch = saveDeviceBean.fanSwitch
                        sceneItemState.fanLightPower = saveDeviceBean.fanLightPower
                        sceneItemState.fanSpeedVlaue = saveDeviceBean.fanSpeedVlaue
                        sceneItemState.isFanCheckLocalSpeedValue = saveDeviceBean.isFanCheckLocalSpeedValue
                        sceneItemState.panelModeData = saveDeviceBean.panelModeData

                        // Unlike the add path, every field is copied to each member bean here,
                        // whatever its hardware type, and the member list is not passed through
                        // syncDeviceGroupIndex.
                        for (dbDeviceEntity in dbDeviceEntities) {

                            val saveTYGroupBean = SceneEditItemUiBean()
                            saveTYGroupBean.isSelected = saveDeviceBean.isSelected
                            saveTYGroupBean.deviceEntity = dbDeviceEntity

                            saveTYGroupBean.sceneMsg = saveDeviceBean.sceneMsg
                            saveTYGroupBean.name = saveDeviceBean.name
                            saveTYGroupBean.iconOnResId = saveDeviceBean.iconOnResId
                            saveTYGroupBean.iconOnSelectResId = saveDeviceBean.iconOnSelectResId
                            saveTYGroupBean.powerpointLeftPowerOnOff = saveDeviceBean.powerpointLeftPowerOnOff
                            saveTYGroupBean.powerpointRightPowerOnOff = saveDeviceBean.powerpointRightPowerOnOff
                            saveTYGroupBean.isLeftPowerSelect = saveDeviceBean.isLeftPowerSelect
                            saveTYGroupBean.isRightPowerSelect = saveDeviceBean.isRightPowerSelect
                            saveTYGroupBean.curtainAction = saveDeviceBean.curtainAction
                            saveTYGroupBean.mode = saveDeviceBean.mode
                            saveTYGroupBean.speed = saveDeviceBean.speed
                            saveTYGroupBean.targetTemperature = saveDeviceBean.targetTemperature

                            saveTYGroupBean.power = saveDeviceBean.power
                            saveTYGroupBean.currentTemperature = saveDeviceBean.currentTemperature
                            saveTYGroupBean.fanSwitch = saveDeviceBean.fanSwitch
                            saveTYGroupBean.fanLightPower = saveDeviceBean.fanLightPower
                            saveTYGroupBean.fanSpeedVlaue = saveDeviceBean.fanSpeedVlaue
                            saveTYGroupBean.isFanCheckLocalSpeedValue = saveDeviceBean.isFanCheckLocalSpeedValue
                            saveTYGroupBean.panelModeData = saveDeviceBean.panelModeData

                            // 删除旧的state状态
                            val iterator = dbDeviceEntity.sceneItemStates.iterator()
                            while (iterator.hasNext()) {
                                val next = iterator.next()
                                if (next.sid == sceneEntity!!.sid) {
                                    iterator.remove()
                                }
                            }
                            // 删除旧的sid
                            if (dbDeviceEntity.sceneId.contains(sceneEntity!!.sid)) {
                                dbDeviceEntity.sceneId.remove(sceneEntity!!.sid)
                            }

                            deviceTYAdd.add(saveTYGroupBean)
                            deviceAdd.add(saveTYGroupBean)
                            deviceTYLocalAdd.add(saveTYGroupBean)
                        }
                    }
                    // This is reached both for a group being added and for an edited group whose
                    // sceneMsg changed.
                    isMatched = true
                }
            }
            // 原已选中但当前列表中已不存在的项：从场景中移除
            if (deviceBean.isSelected && !isMatched) {

                if (deviceBean.deviceEntity != null) {
                    //删除本地数据缓存
                    val iterator = deviceBean.deviceEntity.sceneItemStates.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (next.sid == sceneEntity!!.sid) {
                            iterator.remove()
                        }
                    }
                    // sceneId and sceneItemStates are both cleared of this sid, so the entity
                    // keeps no reference to the scene in either list.
                    if (deviceBean.deviceEntity.sceneId.contains(sceneEntity!!.sid)) {
                        deviceBean.deviceEntity.sceneId.remove(sceneEntity!!.sid)
                    }

                    deviceDelete.add(deviceBean)
                    deviceTYDelete.add(deviceBean)

                } else if (deviceBean.groupEntity != null) {

                    // groupDelete is overwritten for each removed group, so it ends up holding the
                    // last group removed.
                    groupDelete = deviceBean.groupEntity
                    groupDelete?.let {
                        if (it.sceneId.contains(sceneEntity!!.sid)) {
                            it.sceneId.remove(sceneEntity!!.sid)
                        }
                        val iterator = it.sceneItemStates.iterator()
                        while (iterator.hasNext()) {
                            val next = iterator.next()
                            if (next.sid == sceneEntity!!.sid) {
                                iterator.remove()
                            }
                        }
                    }

                    //更新组内设备的
                    val dbDeviceEntities = DeviceRepository.getInstance()
                            .getByGidSynchronized(deviceBean.groupEntity.gid)
                    // Members are read again from the repository by gid, and each gets its state
                    // and sid for this scene removed, the same as in the add path.
                    for (dbDeviceEntity in dbDeviceEntities) {

                        val saveTYGroupBean = SceneEditItemUiBean()
                        // This branch runs only when deviceBean.isSelected is true, so every
                        // member bean queued for deletion has isSelected true and carries the
                        // values from before the edit.
                        saveTYGroupBean.isSelected = deviceBean.isSelected
                        saveTYGroupBean.deviceEntity = dbDeviceEntity

                        saveTYGroupBean.sceneMsg = deviceBean.sceneMsg
                        saveTYGroupBean.name = deviceBean.name
                        saveTYGroupBean.iconOnResId = deviceBean.iconOnResId
                        saveTYGroupBean.iconOnSelectResId = deviceBean.iconOnSelectResId
                        saveTYGroupBean.powerpointLeftPowerOnOff = deviceBean.powerpointLeftPowerOnOff
                        saveTYGroupBean.powerpointRightPowerOnOff = deviceBean.powerpointRightPowerOnOff
                        saveTYGroupBean.isLeftPowerSelect = deviceBean.isLeftPowerSelect
                        saveTYGroupBean.isRightPowerSelect = deviceBean.isRightPowerSelect
                        saveTYGroupBean.curtainAction =  deviceBean.curtainAction

                        saveTYGroupBean.fanSwitch = deviceBean.fanSwitch
                        saveTYGroupBean.fanLightPower = deviceBean.fanLightPower
                        saveTYGroupBean.fanSpeedVlaue = deviceBean.fanSpeedVlaue
                        saveTYGroupBean.isFanCheckLocalSpeedValue = deviceBean.isFanCheckLocalSpeedValue

                        saveTYGroupBean.mode = deviceBean.mode
                        saveTYGroupBean.speed = deviceBean.speed
                        saveTYGroupBean.targetTemperature = deviceBean.targetTemperature
                        saveTYGroupBean.currentTemperature = deviceBean.currentTemperature

                        saveTYGroupBean.power = deviceBean.power
                        saveTYGroupBean.panelModeData = deviceBean.panelModeData

                        // 删除旧的state状态
                        val iterator = dbDeviceEntity.sceneItemStates.iterator()
                        while (iterator.hasNext()) {
                            val next = iterator.next()
                            if (next.sid == sceneEntity!!.sid) {
                                iterator.remove()
                            }
                        }
                        // 删除旧的sid
                        if (dbDeviceEntity.sceneId.contains(sceneEntity!!.sid)) {
                            dbDeviceEntity.sceneId.remove(sceneEntity!!.sid)
                        }

                        deviceDelete.add(saveTYGroupBean)
                        deviceTYDelete.add(saveTYGroupBean)
                    }

                }


            }


        }

        // These flags are set before addOrDeleteDevice runs so that it, and the completion it
        // triggers, see the scene as saved.
        isPOP = true
        isAddScene = true

        // When addOrDeleteDevice returns false, completion is signalled here directly.
        if (!this.addOrDeleteDevice()){
            deviceOperateComplete()
        }
    }



    private  val deviceTYLocalAdd = ArrayList<SceneEditItemUiBean>()
    /**
     * deviceTYAdd receives every added or edited device bean and every group member bean,
     * including devices left out of deviceAdd.
     */
    private  var deviceTYAdd =  ArrayList<SceneEditItemUiBean>()



    private var deviceEntity: DeviceEntity? = null
    private var groupEntity: GroupEntity? = null


    var groupAdd: GroupEntity? = null

    private  var groupDelete: GroupEntity? = null

}
