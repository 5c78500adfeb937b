package com.galnorex.mesh.utils.project

import android.app.Activity
import android.os.SystemClock
import android.util.Log

import au.com.nortazo.www.NortazoManager

import com.alibaba.fastjson.JSON
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.MultiviewSettingBean
import com.galnorex.mesh.bean.RoomTypeProvider
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.sync.NortazoDataBean
import com.galnorex.mesh.bean.sync.NortazoIosIconBridge
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.utils.device.DeviceSyncUtils
import com.galnorex.mesh.roomdb.bean.MulBindType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.PlaceEntity
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity
import com.galnorex.mesh.roomdb.entitys.TimerEntity
import com.galnorex.mesh.roomdb.itemstate.RoomItemState
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.PlaceRepository
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository
import com.galnorex.mesh.roomdb.resposity.TimerRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import java.util.Collections

class SyncTYUtils(private val activity: Activity) {
    private val TAG: String = SyncTYUtils::class.java.simpleName
    private var flagTest: Boolean = false
    /**
     * This is set once a home matches the current place and is not cleared when a parse starts. On
     * a later call on this same instance, the fallback below is therefore skipped.
     */
    private var isHaveMesh: Boolean = false
    private var isReorderUseOldLogic: Boolean = false
    private fun processParseToMyDateAfterRemoveLocal(isDeleteAll: Boolean,bean: NortazoDataBean){
        // When set, all parsing is skipped, but the refresh event is still sent.
        if (flagTest){
            RxBus.get().send(RxEvents.SplasRefreshDb(100))
            return
        }
        try {
            // Local data is cleared before anything is rebuilt from the cloud bean.
            if (isDeleteAll){
                deleteAll()
            }
            // Initialized so that a blank entity exists even when homeBeans is empty.
            var placeEntity: PlaceEntity = PlaceEntity()
            for (i in NortazoManager.homeBeans) {
                placeEntity = PlaceEntity()
                var name: String
                // A "+" after the first char splits the home name: "Home+abc" gives name "Home"
                // and passphrase "abc". With no "+", or with one at index 0, geoName becomes the
                // name and the whole name becomes the passphrase.
                if (i.name != null && i.name.indexOf("+",0,false) > 0 ){
                    name = i.name.substring(0,i.name.indexOf("+",0,false))
                    var passPhrase = i.name!!.substring(i.name!!.indexOf("+",0,false)+1,i.name!!.length)
                    placeEntity.setName(name)
                    placeEntity.setPassphrase(passPhrase)
                }else{
                    name = i.geoName
                    var passPhrase = i.name

                    placeEntity.setName(name)
                    placeEntity.setPassphrase(passPhrase)
                }


                if (App.get().currentUser != null){
                    placeEntity.setUid(App.get().currentUser.getUid())
                }

                placeEntity.setIsCurrentNetwork(false)
                // The current network is matched by passphrase. The matching freshly built entity
                // replaces App's current place, so the passphrase set here is the one later copied
                // into devices, groups, rooms, scenes, timers and schedules.
                if (App.get().currentPlace != null && App.get().currentPlace.getPassphrase().equals( placeEntity.getPassphrase()))  {
                    placeEntity.setIsCurrentNetwork(true)
                    App.get().setCurrentPlace(placeEntity)
                    isHaveMesh = true
                    MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().currentPlace.getPassphrase())
                }
                // The save is only subscribed; the disposable is not kept, and nothing waits for
                // the save to finish.
                CompositeDisposable().add(PlaceRepository.getInstance().createOrUpdateSyncs(placeEntity)
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe {
                    })
                // This blocks the calling thread for 100 ms per home, so ten homes add at least
                // one second.
                SystemClock.sleep(100)

            }
            Log.e("parseToMyData","mesh完成")
            // When no home matched, the last home built becomes current. With no homes at all, it
            // is the blank entity created above.
            if (!isHaveMesh){
                App.get().setCurrentPlace(placeEntity)
                MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().currentPlace.getPassphrase())

                placeEntity?.setIsCurrentNetwork(true)

                CompositeDisposable().add(PlaceRepository.getInstance().createOrUpdateSyncs(placeEntity)
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe {
                        Log.e(TAG ,"SplasRefreshDb222222")
                    })
            }
            Log.e("parseToMyData","设置mesh："+ App.get().currentPlace.getName()+","+ App.get().currentPlace.getPassphrase()+"完成")
            if (App.get().currentUser != null) {
                if (App.get().currentUser.email != null && App.get().currentUser.password != null){
                    Log.e("user","name："+ App.get().currentUser.getName()+",email:"+App.get().currentUser.getEmail())
                }
            }
            var roomEntity: RoomEntity
            var deviceEntity: DeviceEntity
            var groupEntity: GroupEntity
            var timerEntity: TimerEntity
            var sceneEntity: SceneEntity
            var scheduleEntity: ScheduleEntity
            var roomList: ArrayList<RoomEntity> = ArrayList()
            var deviceList: ArrayList<DeviceEntity> = ArrayList()
            var groupList: ArrayList<GroupEntity> = ArrayList()
            var timerList: ArrayList<TimerEntity> = ArrayList()
            var sceneList: ArrayList<SceneEntity> = ArrayList()
            var scheduleList: ArrayList<ScheduleEntity> = ArrayList()

            //根据room楼层填充新的floor列表
            var clearRoomList  = ArrayList<NortazoDataBean.NortazoRoom>()
            var isNeedChange = false
            // A room entry with ID 0, an empty name and a positive floor is treated as a floor. It
            // is moved into bean.floor and left out of the rooms.
            bean.room.forEach {
                if(it.roomID == 0 && it.roomName.length == 0 && it.floor > 0 ) {
                    var floor = NortazoDataBean.NortazoFloor()
                    floor.entityData = it.entityData
                    floor.floorID = it.floor
                    floor.floor = it.floor
                    floor.userID = it.userID
                    floor.passPhrase = it.passPhrase
                    bean.floor.add(floor)
                    isNeedChange = true
                } else {
                    clearRoomList.add(it)
                }
            }
            // bean.room is replaced only when at least one entry was moved.
            if(isNeedChange) {
                bean.room = clearRoomList
            }
            Log.e("parseToMyData","填充Device")
            for (i in bean.device) {
                deviceEntity = DeviceEntity()
                // The entity is added before its fields are filled. A device whose binding parse
                // fails is still saved with whatever was set up to that point.
                deviceList.add(deviceEntity)
                if (isReorderUseOldLogic) {
                    deviceEntity.dbId = if (i.dbId != 0) i.dbId else i.deviceId
                }
                deviceEntity.setPower(i.powerState)
                deviceEntity.setRed(i.r)
                deviceEntity.setGreen(i.g)
                deviceEntity.setBlue(i.b)
                deviceEntity.setLevel(i.level)
                deviceEntity.setColorTemperature(i.warm)
                deviceEntity.setActiveButtonIdx(i.activeButtonIdx)
                deviceEntity.setBackLightColorId(i.blColor_id)
                deviceEntity.setBackLightBrightness(i.blBrightness)
                deviceEntity.setBackLightEnabled(i.backLightEnabled)
                deviceEntity.setBackLightTimeout(i.sleepTimer)
                //云端类型从11开始时先换算回本地序号
                var dryType = i.dryType
                if (dryType >= 10) {
                    dryType -= 11
                    if (dryType < 0) {
                        dryType = 0
                    }
                }
                // After the shift, 2 is stored as 6 and 3 as 9. A cloud value of 13 therefore ends
                // up as 6, and so does a local 2.
                deviceEntity.setDryType(when(dryType) {
                    2 ->   6
                    3 ->   9
                    else ->   dryType
                })
                deviceEntity.setHardwareName(i.appearanceShortname)

                deviceEntity.setNormalDelayTime(i.delay)
                deviceEntity.setUuidHash(i.uuidHash)
                deviceEntity.setUuidMsg(i.uuid)
                deviceEntity.setHardwareId(i.deviceId)
                deviceEntity.setDid(i.deviceId)
                deviceEntity.setConfig(i.isConfig)
                deviceEntity.setSpeed(i.rate)
                if(i.icon != null && !StringUtils.isEmpty(i.icon)) {
                    deviceEntity.setIcon(NortazoIosIconBridge.deviceIcon2Android(i.icon))
                } else {
                    deviceEntity.setIcon(DeviceUiMap.getDeviceUiMapWithEmptyCheck(i.appearanceShortname).key)
                }
                deviceEntity.setPowerpointLeftDelayTime(i.leftSocketDelay)
                deviceEntity.setPowerpointLeftLockOnOff(i.lockleft != 0)
                deviceEntity.setPowerpointLeftName(i.lockleftname)
                deviceEntity.setPowerpointRightName(i.lockrightname)
                deviceEntity.setLeftBackLight(i.leftBackLight)
                deviceEntity.setRightBackLight(i.rightBackLight)
                deviceEntity.setName(i.name)
                deviceEntity.setPowerpointRightDelayTime(i.rightSocketDelay)

                try {
                    if (i.mac != null && i.mac.isNotEmpty()) {
                        deviceEntity.setMac(i.mac)
                    } else {
                        // The fallback takes the last non-empty '-'-separated segment of the uuid
                        // and uppercases it, so "x-y-aabbcc" gives "AABBCC". Any failure here
                        // leaves the MAC unset without stopping the rest of the device.
                        var macString = i.uuid.split("-").dropLastWhile { it.isEmpty() }.last().uppercase()
                        deviceEntity.setMac(macString)
                    }
                } catch (e: Exception) {
                }


                deviceEntity.setPowerpointRightLockOnOff(i.lockright != 0)
                // The right lock flag sets both the lock and the power state.
                deviceEntity.setPowerpointRightPowerOnOff(i.lockright != 0)

                // The current place's passphrase takes precedence over the device's own.
                if (App.get().currentPlace!= null && App.get().currentPlace.getPassphrase() != null){
                    deviceEntity.setMeshPwd(App.get().currentPlace.getPassphrase())
                }   else if (i.passPhrase != null && i.passPhrase.isNotEmpty()){
                    deviceEntity.setMeshPwd(i.passPhrase)
                }

                if(i.dhmKey != null) {
                    // dhmKey arrives as a hex string and is stored as raw bytes.
                    deviceEntity.setDmKey(BinaryUtils.hexStringToBytes(i.dhmKey))
                }
                if (App.get().currentUser != null){
                    deviceEntity.setUid(App.get().currentUser.getUid())
                }
                //风扇
                if (i.fan_state == 1) {
                    // The stored speed is one above the cloud value, and it is recorded only while
                    // the fan is on.
                    deviceEntity.setFanLastSwitch(i.fanSpeed + 1)
                }
                deviceEntity.setFanSwitch(i.fan_state == 1)
                deviceEntity.setLampSwitch(i.fan_light_state)
                deviceEntity.setLampIsEnabled(i.isHaveFanLight == 1) //有无灯光

                if (i.isConfigFanLight == 1) {
                    deviceEntity.setFanIsFristSet(1)
                } else {
                    deviceEntity.setFanIsFristSet(0)
                }
                deviceEntity.setHorizontal(i.isHorizontal)
                var roomBindData = i.roomBindData
                //解析roomBindData
                if (roomBindData != null) {
                    // Each 8-hex-char record holds 4 chars of room ID, 2 of X and 2 of Y, so
                    // "000A1020" gives rid 10, x 16.0, y 32.0. A remainder shorter than 8 chars is
                    // dropped. This loop sits outside the binding try below, so a non-hex
                    // character is caught only by the outer handler, and every save after this
                    // point is skipped.
                    while (roomBindData!!.length >= 8){
                        var ridHex = roomBindData.substring(0, 4)
                        var xHex = roomBindData!!.substring(4, 6)
                        var yHex = roomBindData!!.substring(6, 8)
                        var rid = ridHex.toInt(16)
                        var x = xHex.toInt(16).toFloat()
                        var y = yHex.toInt(16).toFloat()

                        deviceEntity.getRoomItemStates().add(RoomItemState().apply {
                            this.rid = rid
                            this.roomAxisX = x
                            this.roomAxisY = y
                        });

                        deviceEntity.roomIds.add(rid)
                        roomBindData = roomBindData!!.substring(8, roomBindData!!.length)
                    }
                }
                //设置设备绑定信息
                try {
                    if (ProductType.MULTIVIEW == ProductType.getByName(i.appearanceShortname)) {
                        /**
                         * 设置多控绑定信息
                         */
                        var bindData = i.bindData
                        println("解析绑定内容 = $bindData")
                        // A null multiPanelModeData fails the cast and lands in the catch below,
                        // leaving no binding message.
                        var multiviewSettingBean = JSON.parseObject(
                            i.multiPanelModeData as String,
                            MultiviewSettingBean::class.java
                        )
                        //空的pageNameList
                        var emptyPageNameList = arrayListOf<String>()
                        if (multiviewSettingBean != null) {
                            emptyPageNameList.addAll(multiviewSettingBean.linkPageNames)
                            deviceEntity.setMulBindMsg(
                                DeviceSyncUtils.getMultiViewSettingBean(
                                    bindData,
                                    multiviewSettingBean.linkPageNames
                                )
                            );
                            deviceEntity.setMultiviewSettingBean(multiviewSettingBean);
                        } else {
                            //没有正常添加时，使用空页面名称，防止push崩溃
                            deviceEntity.setMulBindMsg(
                                DeviceSyncUtils.getMultiViewSettingBean(
                                    bindData,
                                    emptyPageNameList
                                )
                            );
                        }
                    } else if (ProductType.REMOTE == ProductType.getByName(i.appearanceShortname) ||
                        ProductType.AC_RB02 == ProductType.getByName(i.appearanceShortname)) {

                        deviceEntity.bleSoftWareVersion = i.bleVersion

                        var bindData = i.bindData
                        // The hours, minutes, states, enables and remote-timer fields are
                        // hex-encoded UTF-8 JSON arrays; for example "5B312C325D" is the text
                        // [1,2]. They are read whenever bindData is non-null, even if it is
                        // shorter than 8 chars.
                        if (bindData != null) {
                            // Only the first 8-char record is used here, and it is spread over
                            // color fields. The destination address goes into green, the
                            // translated bind type into blue, and the pop-up position into level.
                            if (bindData!!.length >= 8) {
                                var dst_addressHex = bindData.substring(0, 4)
                                var rc_indexHex = bindData!!.substring(4, 6)
                                var popSelectPositionHex = bindData!!.substring(6, 8)
                                var dst_address = dst_addressHex.toInt(16)
                                var rc_index = rc_indexHex.toInt(16)
                                // Cloud bind-type numbers differ from local ones, so they are
                                // translated before storing.
                                rc_index = LUtils.getLocalBindTypeFromCloud(rc_index)
                                deviceEntity.setBlue(rc_index)
                                var popSelectPosition = popSelectPositionHex.toInt(16)

                                deviceEntity.setGreen(dst_address)
                                deviceEntity.setLevel(popSelectPosition)
                            }
                            //开关设备hours的list
                            var hoursList = JSON.parseArray(
                                String(
                                    BinaryUtils.hexStringToBytes(i.hoursData),
                                    (Charsets.UTF_8)
                                ), Int::class.javaObjectType
                            )
                            // Each element overwrites the one before, so only the final hour
                            // remains in dryType. The same holds for the minute, state, enable and
                            // remote-timer lists below.
                            hoursList.forEach {
                                deviceEntity.setDryType(it)
                            }

                            //开关设备mins的list
                            var minsList = JSON.parseArray(
                                String(
                                    BinaryUtils.hexStringToBytes(i.minsData),
                                    (Charsets.UTF_8)
                                ), Int::class.javaObjectType
                            )
                            minsList.forEach {
                                deviceEntity.setFanIsFristSet(it)
                            }

                            //开关设备states的list
                            var statesList = JSON.parseArray(
                                String(
                                    BinaryUtils.hexStringToBytes(i.statesData),
                                    (Charsets.UTF_8)
                                ), Boolean::class.java
                            )
                            statesList.forEach {
                                if (it) {
                                    deviceEntity.setPowerpointLeftDelayEnable(1)
                                } else {
                                    deviceEntity.setPowerpointLeftDelayEnable(0)
                                }
                            }
                            //开关设备enabels的list
                            var enabelsList = JSON.parseArray(
                                String(
                                    BinaryUtils.hexStringToBytes(i.enabelsData),
                                    (Charsets.UTF_8)
                                ), Boolean::class.java
                            )
                            enabelsList.forEach {
                                if (it) {
                                    deviceEntity.setPowerpointRightDelayEnable(1)
                                } else {
                                    deviceEntity.setPowerpointRightDelayEnable(0)
                                }
                            }

                            //设备remoteHaveTimes的list
                            var inputTypesList = JSON.parseArray(
                                String(
                                    BinaryUtils.hexStringToBytes(i.remoteHaveTimesData),
                                    (Charsets.UTF_8)
                                ), Boolean::class.java
                            )
                            inputTypesList.forEach {
                                deviceEntity.setPowerpointLeftLockOnOff(it)
                            }
                        }
                    } else {
                        /**
                         * 一个device可以绑定多个设备，所以需要多次添加
                         */
                        if (ProductType.BWS6 == ProductType.getByName(i.appearanceShortname)) {
                            // For BWS6, the active button index and the backlight flag are reused
                            // as mode and fan switch.
                            deviceEntity.setMode(i.activeButtonIdx)
                            deviceEntity.setFanSwitch(i.backLightEnabled)
                        }

                        // The list starts empty, so a device with no bindData saves an empty list
                        // rather than null.
                        deviceEntity.setMulBindMsg(ArrayList())
                        // These are the same hex-encoded JSON arrays as above, but here all six
                        // are parsed once and then read per record below. A null bindData leaves
                        // the binding list empty.
                        i.bindData?.let { it ->
                            if (it.length >= 8) {
                                //开关设备hours的list
                                var hoursList = JSON.parseArray(
                                    String(
                                        BinaryUtils.hexStringToBytes(i.hoursData),
                                        (Charsets.UTF_8)
                                    ), Int::class.javaObjectType
                                )

                                //开关设备mins的list
                                var minsList = JSON.parseArray(
                                    String(
                                        BinaryUtils.hexStringToBytes(i.minsData),
                                        (Charsets.UTF_8)
                                    ), Int::class.javaObjectType
                                )

                                //开关设备states的list
                                var statesList = JSON.parseArray(
                                    String(
                                        BinaryUtils.hexStringToBytes(i.statesData),
                                        (Charsets.UTF_8)
                                    ), Boolean::class.java
                                )

                                //开关设备enabels的list
                                var enabelsList = JSON.parseArray(
                                    String(
                                        BinaryUtils.hexStringToBytes(i.enabelsData),
                                        (Charsets.UTF_8)
                                    ), Boolean::class.java
                                )

                                //设备remoteHaveTimes的list
                                var remoteHaveTimesList = JSON.parseArray(
                                    String(
                                        BinaryUtils.hexStringToBytes(i.remoteHaveTimesData),
                                        (Charsets.UTF_8)
                                    ), Boolean::class.java
                                )

                                //设备inputTypes的list
                                var inputTypesList = JSON.parseArray(
                                    String(
                                        BinaryUtils.hexStringToBytes(i.inputTypesData),
                                        (Charsets.UTF_8)
                                    ), Boolean::class.java
                                )

                                var bindData0 = i.bindData

                                var cursor = 0
                                // bindData0 is read 8 hex chars at a time: 4 for the destination
                                // address, 2 for the cloud bind type and 2 for the pop-up
                                // position. cursor is the record number and indexes the parallel
                                // hour, minute, state, enable, remote-timer and input-type lists.
                                // A record past the end of a list leaves that field at its
                                // default. A 16-char bindData yields two records, read with cursor
                                // 0 and then 1.
                                while (bindData0!!.length >= 8) {
                                    var bindDetailBean = MulBindType()
                                    if (ProductType.DAYLIGHT_SENSOR == ProductType.getByName(i.appearanceShortname)) {
                                        // Every binding record of a daylight sensor carries the
                                        // device's own level.
                                        bindDetailBean.daylightSensorLevel = i.level
                                    }

                                    var dst_addressHex = bindData0.substring(0, 4)
                                    var rc_indexHex = bindData0!!.substring(4, 6)
                                    var popSelectPositionHex = bindData0!!.substring(6, 8)
                                    var dst_address = dst_addressHex.toInt(16)
                                    var rc_index = rc_indexHex.toInt(16)
                                    rc_index = LUtils.getLocalBindTypeFromCloud(rc_index)
                                    var popSelectPosition = popSelectPositionHex.toInt(16)

                                    bindDetailBean.dst_address = dst_address
                                    bindDetailBean.rc_index = rc_index
                                    bindDetailBean.popSelectPosition = popSelectPosition

                                    bindData0 = bindData0!!.substring(8, bindData0!!.length)

                                    if (hoursList.size > 0 && hoursList.size > cursor) {
                                        bindDetailBean.hour = hoursList[cursor]
                                    }
                                    if (minsList.size > 0 && minsList.size > cursor) {
                                        bindDetailBean.minute = minsList[cursor]
                                    }
                                    if (statesList.size > 0 && statesList.size > cursor) {

                                        if (statesList[cursor]) {
                                            bindDetailBean.addTimerOnOff = (1)
                                        } else {
                                            bindDetailBean.addTimerOnOff = (0)
                                        }
                                    }
                                    if (enabelsList.size > 0 && enabelsList.size > cursor) {
                                        if (enabelsList[cursor]) {
                                            bindDetailBean.addTimerEnable = (1)
                                        } else {
                                            bindDetailBean.addTimerEnable = (0)
                                        }
                                    }
                                    if (remoteHaveTimesList.size > 0 && remoteHaveTimesList.size > cursor) {
                                        bindDetailBean.isAlreadyAddTimer = (remoteHaveTimesList[cursor])
                                    }
                                    if (inputTypesList.size > 0 && inputTypesList.size > cursor) {
                                        // The cloud flag is inverted here: true in inputTypes
                                        // means not toggle mode.
                                        bindDetailBean.isToggleMode = (!inputTypesList[cursor])
                                        Log.e(deviceEntity.hardwareName,"isToggleMode inputTypesData:"+i!!.inputTypesData)
                                        Log.e(deviceEntity.hardwareName,"isToggleMode:"+bindDetailBean.isToggleMode)
                                    }

                                    deviceEntity.getMulBindMsg().add(bindDetailBean)

                                    var temp = bindData0
                                    // The loop stops before incrementing once fewer than 8 chars
                                    // remain, so cursor always equals the index of the record just
                                    // added.
                                    if (temp!!.length < 8) {
                                        break
                                    }
                                    cursor++
                                }
                            }
                        }
                    }

                } catch (e: Exception) {
                    Log.e("出错", "解析设备属性出错 msg = " + e.message)
                }

            }

//group
            Log.e("parseToMyData","填充Group")
            for (i in bean.group) {
                // Group ID 1 is never imported.
                if(i.groupID == 1) {
                    continue
                }
                groupEntity = GroupEntity()
                groupList.add(groupEntity)
                if (isReorderUseOldLogic) {
                    groupEntity.dbId = if (i.dbId != 0) i.dbId else i.groupID
                }
                // Without a signed-in user, the group uid stays 1.
                groupEntity.setUid(1)
                if(App.get().currentUser != null) {
                    groupEntity.setUid(App.get().currentUser.getUid())
                }
                groupEntity.setMeshPwd(i.passPhrase)
                if (App.get().currentPlace!= null &&App.get().currentPlace.getPassphrase() != null){
                    groupEntity.setMeshPwd(App.get().currentPlace.getPassphrase())
                }
                groupEntity.setGid(i.groupID)
                groupEntity.setName(i.groupName)
                if (i.powerState == 1){
                    groupEntity.groupState.isOn = true
                }   else {
                    groupEntity.groupState.isOn = false
                }
                if (i.groupIcon != null && !StringUtils.isEmpty(i.groupIcon)) {
                    groupEntity.setIcon(NortazoIosIconBridge.groupIcon2Android(i.groupIcon))
                }
            }



            Log.e("parseToMyData","填充Room")
            for (i in bean.room) {
                roomEntity = RoomEntity()
                if (isReorderUseOldLogic && i.dbId != 0) {
                    roomEntity.dbId = i.dbId
                }
                roomList.add(roomEntity)
                if(App.get().currentUser != null) {
                    roomEntity.setUid(App.get().currentUser.getUid())
                }
                roomEntity.setMeshPwd(i.passPhrase)
                if (App.get().currentPlace!= null && App.get().currentPlace.getPassphrase() != null){
                    roomEntity.setMeshPwd(App.get().currentPlace.getPassphrase())
                }
                roomEntity.setBg(i!!.bg)

                //添加floor字段
                if (i!!.floor == 0 ) {      //ground
                    roomEntity.setFloor("ground")
                } else if (i!!.floor == 1 ){    //first
                    roomEntity.setFloor("first")
                }   else {              //second
                    roomEntity.setFloor("second")
                }

                roomEntity.setRid(i.roomID)
                roomEntity.setName(i.roomName)
                if (i.iconKey != null && !StringUtils.isEmpty(i.iconKey)) {
                    roomEntity.setIcon(NortazoIosIconBridge.roomIcon2Android(i.iconKey))
                }   else {
                    // type must be a valid index into the room-type name array. An out-of-range
                    // index is caught only by the outer handler, which skips every save after it.
                    roomEntity.setIcon(activity.getResources().getStringArray(RoomTypeProvider().providerNamesId())[i.type])
                }

                //解析房间内设备
                try {
                    i.entityData?.let {
                        // entityData of 20 or more chars is parsed; shorter values fall back to
                        // tyDeviceids. A null entityData skips both.
                        if (it.length >= 20) {
                            parseEntityDataNortazoRoom(it, deviceList, i)
                        } else {
                            parseEntityDataNortazoRoom(i.tyDeviceids, deviceList, i)
                        }
                    }
                } catch (e: Exception) {
                    e.message?.let { Log.e("room", it) }
                }
            }


//get index from group and room
            Log.e("处理GroupIndex","处理GroupIndexBean")
            // This runs after devices, groups and rooms are built, because it fills the device
            // entities from the group and room lists.
            parseEntityDataNortazoGroupAndRoom(
                bean.device,
                deviceList,
                bean.group,
                bean.room
            )



//scenes
            Log.e("parseToMyData","填充Scene")
            for (i in bean.scene) {
                sceneEntity = SceneEntity()
                sceneList.add(sceneEntity)
                if (isReorderUseOldLogic) {
                    sceneEntity.dbId = if (i.dbId != 0) i.dbId else i.sceneID
                }
                sceneEntity.setSid(i.sceneID)

                if (!StringUtils.isEmpty(i.sceneIcon)) {
                    Log.e("sceneIcon", "${i.sceneIcon}    ${NortazoIosIconBridge.sceneIcon2Android(i.sceneIcon)}")
                    sceneEntity.setIcon(NortazoIosIconBridge.sceneIcon2Android(i.sceneIcon))
                }
                sceneEntity.setName(i.sceneName)
                sceneEntity.setMeshPwd(i.passPhrase)
                if (App.get().currentPlace!= null && App.get().currentPlace.getPassphrase() != null){
                    sceneEntity.setMeshPwd(App.get().currentPlace.getPassphrase())
                }

//parse mgrType & tyDeviceids
                parseEntityDataNortazoScene(i.mgrType,i.tyDeviceids,deviceList,i,groupList)
            }

//parse Timer
            Log.e("parseToMyData","填充Timer")
            for(i in bean.timer) {
                timerEntity = TimerEntity()
                timerList.add(timerEntity)
                if (isReorderUseOldLogic && i.dbId != 0) {
                    timerEntity.dbId = i.dbId
                }
                timerEntity.setTid(i.timerID)
                if(App.get().currentUser != null) {
                    timerEntity.setUid(App.get().currentUser.getUid())
                }
                timerEntity.setMeshPwd(i.passPhrase)
                if (App.get().currentPlace!= null&&App.get().currentPlace.getPassphrase() != null){
                    timerEntity.setMeshPwd(App.get().currentPlace.getPassphrase())

                }
                timerEntity.setName(i.timerName)
                // The countdown is stored in seconds: 1 h 2 min 3 s gives 3723.
                timerEntity.setCountdownTime((i.hour * 60 + i.min) * 60 + i.second)
                timerEntity.setDeviceOn(i.state)
                timerEntity.setEnable(i.enabled)

                if(i.tyDeviceids != null && i.tyDeviceids.size > 0) {
//parse mgrType & tyDeviceids
                    parseEntityDatakastaTimer(i.mgrType,i.tyDeviceids,deviceList,i,groupList)
                }
            }

//parse Schedule
            Log.e("parseToMyData","填充Schedule")
            for (i in bean.schedule) {
                scheduleEntity = ScheduleEntity()
                scheduleList.add(scheduleEntity)
                if (isReorderUseOldLogic && i.dbId != 0) {
                    scheduleEntity.dbId = i.dbId
                }
                scheduleEntity.setSid(i.scheduleID)
                if(App.get().currentUser != null) {
                    scheduleEntity.setUid(App.get().currentUser.getUid())
                }
                scheduleEntity.setMeshPwd(i.passPhrase)
                if (App.get().currentPlace!= null&&App.get().currentPlace.getPassphrase() != null){
                    scheduleEntity.setMeshPwd(App.get().currentPlace.getPassphrase())
                }
                scheduleEntity.setName(i.scheduleName)
                scheduleEntity.setEnable(i.enabled)

                //小时按 1~12 的下标和上下午保存，解析失败时结束时间按0点处理
                var endHour: Int
                // A non-numeric field stops this block. Fields set before it keep their values,
                // later fields stay at the entity defaults, and the end hour is taken as 0.
                try {
                    Log.e("Schedule","ScheduleName:"+scheduleEntity.name+",date:"+i.startYear+i.startMonth+i.startDay)
                    if (i.startYear != null) {
                        scheduleEntity.setStartYear(i.startYear.toInt())
                    } else {
                        scheduleEntity.setStartYear(2020)
                    }
                    if (i.startMonth != null) {
                        scheduleEntity.setStartMonth(i.startMonth.toInt())
                    } else {
                        scheduleEntity.setStartMonth(1)
                    }
                    if (i.startDay != null) {
                        scheduleEntity.setStartDay(i.startDay.toInt())
                    } else {
                        scheduleEntity.setStartDay(1)
                    }
                    // Hours 0–23 become a 0–11 index plus AM/PM, with 0 for AM and 1 for PM. So 0
                    // gives index 11 AM, 5 gives 4 AM, 12 gives 11 PM, and 15 gives 2 PM. Hours of
                    // 24 or more leave the start hour and AM/PM unset.
                    if (i.startHour != null) {
                        var sHour = i.startHour.toInt()
                        if (sHour == 0) {
                            scheduleEntity.setStartHour(11)
                            scheduleEntity.setStartAmPm(0)
                        } else if (sHour < 12) {
                            scheduleEntity.setStartHour(sHour - 1)
                            scheduleEntity.setStartAmPm(0)
                        } else if (sHour == 12) {
                            scheduleEntity.setStartHour(11)
                            scheduleEntity.setStartAmPm(1)
                        } else if (sHour < 24) {
                            scheduleEntity.setStartHour(sHour - 12 - 1)
                            scheduleEntity.setStartAmPm(1)
                        }
                    } else {
                        scheduleEntity.setStartHour(1)
                        scheduleEntity.setStartAmPm(0)
                    }
                    if (i.startMin != null) {
                        scheduleEntity.setStartMinute(i.startMin.toInt())
                    } else {
                        scheduleEntity.setStartMinute(1)
                    }
                    if (i.endYear != null) {
                        scheduleEntity.setEndYear(i.endYear.toInt())
                    } else {
                        scheduleEntity.setEndYear(1)
                    }
                    if (i.endMonth != null) {
                        scheduleEntity.setEndMonth(i.endMonth.toInt())
                    } else {
                        scheduleEntity.setEndMonth(1)
                    }
                    if (i.endDay != null) {
                        scheduleEntity.setEndDay(i.endDay.toInt())
                    } else {
                        scheduleEntity.setEndDay(1)
                    }
                    endHour = if (i.endHour != null) i.endHour.toInt() else 1
                } catch (e: Exception) {
                    endHour = 0
                }
                // This uses the same mapping as the start hour; the 0 set by a parse failure gives
                // index 11 AM.
                if (endHour == 0) {
                    scheduleEntity.setEndHour(11)
                    scheduleEntity.setEndAmPm(0)
                } else if (endHour < 12) {
                    scheduleEntity.setEndHour(endHour - 1)
                    scheduleEntity.setEndAmPm(0)
                } else if (endHour == 12) {
                    scheduleEntity.setEndHour(11)
                    scheduleEntity.setEndAmPm(1)
                } else if (endHour < 24) {
                    scheduleEntity.setEndHour(endHour - 12 - 1)
                    scheduleEntity.setEndAmPm(1)
                }
                if (i.endHour != null) {
                    i.endHour.toInt()
                }
                if (i.endMin != null) {
                    scheduleEntity.setEndMinute(i.endMin.toInt())
                } else {
                    scheduleEntity.setEndMinute(1)
                }

                if(i.tyDeviceids != null && i.tyDeviceids.size > 0) {
//parse mgrType & tyDeviceids
                    parseEntityDataNortazoSchedule(i.mgrType,i.tyDeviceids,deviceList,i,groupList,sceneList)
                }
                //重复日期为7位二进制字符串
                if (i.repeatType == 0 && i.repeatDateData != null && i.repeatDateData.length == 7) {
                    // The 7-char binary string is converted through its decimal text into a byte:
                    // "1111111" gives 127, the largest value that fits. Non-binary characters are
                    // caught only by the outer handler.
                    scheduleEntity.setRepeat(i.repeatDateData.toInt(2).toString().toByte())
                }
            }

//填充数据
            parseAllEntityDate(deviceList,groupList,sceneList,timerList)


            Log.e("insert","start")
            sceneList.forEach {
                Log.e(TAG,"scene Name = ${it.name}")
            }
            timerList.forEach {
                Log.e(TAG,"timer Name = ${it.name}")
            }
            scheduleList.forEach {
                Log.e(TAG,"schedule Name = ${it.name}")
            }

            // Only with the old logic is dbId copied (falling back to the cloud ID) and each list
            // sorted by it in ascending order. Otherwise the lists keep the cloud order.
            if (isReorderUseOldLogic) {
                Log.e(TAG, "排序走的是老逻辑")
                Collections.sort(deviceList) { item1, item2 -> item1.dbId - item2.dbId }
                Collections.sort(groupList) { item1, item2 -> item1.dbId - item2.dbId }
                Collections.sort(sceneList) { item1, item2 -> item1.dbId - item2.dbId }
                Collections.sort(timerList) { item1, item2 -> item1.dbId - item2.dbId }
                Collections.sort(scheduleList) { item1, item2 -> item1.dbId - item2.dbId }
            }
            // The six inserts are only subscribed. There is no ordering between them, and nothing
            // waits for them before the refresh event below.
            CompositeDisposable().add(DeviceRepository.getInstance().createList(deviceList)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe())
            CompositeDisposable().add(GroupRepository.getInstance().createList(groupList)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe())
            CompositeDisposable().add(RoomRepository.getInstance().createList(roomList)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe())
            CompositeDisposable().add(SceneRepository.getInstance().createList(sceneList)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe())
            CompositeDisposable().add(TimerRepository.getInstance().createList(timerList)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe())
            CompositeDisposable().add(ScheduleRepository.getInstance().createList(scheduleList)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe())
            Log.e("insert","end")

        }catch (e: Exception) {
            Log.e("Exception",e.toString())
        }

        Log.e("parseToMyData","SplasRefreshDb start")

        // This is sent even after an exception above, so listeners cannot tell a failed parse from
        // a finished one.
        RxBus.get().send(RxEvents.SplasRefreshDb(100))
        Log.e("parseToMyData","SplasRefreshDb end")


    }

    fun parseToMyData(bean: NortazoDataBean) {
        judgeRemoveLocalAndProcessUpload(bean)
    }
}
