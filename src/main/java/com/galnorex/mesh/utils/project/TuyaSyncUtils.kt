/*
 * Converts cloud-side device and scene records into local Room entities and starts their saves.
 * parseDeviceToMyData copies a server device record field by field and decodes its hex-encoded
 * JSON arrays into binding and timer data. parseTYDeviceToMyData builds a minimal entity from a
 * Tuya SDK device. parseScene walks each scene's actions and reads the scene id and an optional
 * group id from executor property "8". It links the scene either to that group through updateGroup
 * or to the local device of the last action, then queues a save for each valid scene. Every write
 * is a fire-and-forget Rx subscription, so these functions return before anything is stored.
 */
package com.galnorex.mesh.utils.project

import au.com.nortazo.www.NortazoManager

import com.alibaba.fastjson.JSON
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.sync.NortazoBindData
import com.galnorex.mesh.bean.sync.NortazoDataBean
import com.galnorex.mesh.bean.sync.NortazoIosIconBridge
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.roomdb.bean.MulBindType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.roomdb.itemstate.SceneItemState
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import com.tuya.smart.sdk.bean.DeviceBean

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlin.text.Charsets

/**
 * 此工具用户解析涂鸦数据
 */
class TuyaSyncUtils {
    /**
     * Holds no state; every function reads shared state only through App.get(),
     * App.allLocalDeviceByID, NortazoManager.allDeviceByID and the repository singletons.
     */
    companion object{
        /**
         * 从服务器同步设备到本地
         * @param nortazoDevice 服务器设备数据
         */
        fun parseDeviceToMyData(nortazoDevice: NortazoDataBean.NortazoDevice): DeviceEntity {
            //开始解析每一条数据
            val deviceEntity = DeviceEntity()
            // One try covers the whole mapping, so the first exception (a bad hex string,
            // malformed JSON, a missing current user) stops it. Fields assigned before that point
            // keep their values and every later field keeps the DeviceEntity default.
            try {
                deviceEntity.hardwareName = nortazoDevice.appearanceShortname
                deviceEntity.normalDelayTime = nortazoDevice.delay
                deviceEntity.dryType = nortazoDevice.dryType
                deviceEntity.uuidHash = nortazoDevice.uuidHash
                deviceEntity.hardwareId = nortazoDevice.deviceId
                deviceEntity.did = nortazoDevice.deviceId
                deviceEntity.isConfig = nortazoDevice.isConfig
                deviceEntity.speed = nortazoDevice.rate   //风速
                // A non-empty server icon goes through NortazoIosIconBridge; otherwise the entity
                // gets the default initNameStr that DeviceUiMap keeps for this appearance
                // shortname.
                if (!StringUtils.isEmpty(nortazoDevice.icon)) deviceEntity.icon =
                    NortazoIosIconBridge.deviceIcon2Android(nortazoDevice.icon) else deviceEntity.icon =
                    DeviceUiMap.getDeviceUiMapWithEmptyCheck(nortazoDevice.appearanceShortname).initNameStr
                //PowerPoint
                deviceEntity.powerpointLeftDelayTime = nortazoDevice.leftSocketDelay
                // Any non-zero lockleft counts as locked, e.g. 0 gives false and 1 or 2 give true;
                // lockright is handled the same way further down.
                deviceEntity.isPowerpointLeftLockOnOff = nortazoDevice.lockleft != 0
                deviceEntity.powerpointLeftName = nortazoDevice.lockleftname
                deviceEntity.powerpointRightName = nortazoDevice.lockrightname
                deviceEntity.name = nortazoDevice.name
                deviceEntity.powerpointRightDelayTime = nortazoDevice.rightSocketDelay
                deviceEntity.uuidMsg = nortazoDevice.uuid
                // This inner try keeps a malformed uuid from aborting the rest of the mapping; on
                // failure mac is simply left unset.
                try {
                    val uuid = nortazoDevice.uuid
                    // The MAC is the last dash-separated segment, upper-cased: "ab-cd-a1b2c3"
                    // gives "A1B2C3". dropLastWhile discards trailing empty pieces, so "ab-a1b2-"
                    // gives "A1B2". A uuid with no dash is used whole.
                    val split = uuid.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val mac = split[split.size - 1].toUpperCase()
                    deviceEntity.mac = mac
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                deviceEntity.isPowerpointRightLockOnOff = nortazoDevice.lockright != 0
                deviceEntity.meshPwd = nortazoDevice.passPhrase
                deviceEntity.dmKey = BinaryUtils.hexStringToBytes(nortazoDevice.dhmKey)
                // This needs a logged-in user; if reading the uid throws, the outer catch returns
                // the entity without a uid or any field set after it.
                deviceEntity.uid = App.get().currentUser.uid
                deviceEntity.isLampSwitch = nortazoDevice.fan_light_state
                deviceEntity.isLampIsEnabled = nortazoDevice.isHaveFanLight == 1
                // The flag is inverted: isConfigFanLight 0 stores fanIsFristSet 1, and any other
                // value stores 0. The remote branch below may overwrite it again from minsData.
                if (nortazoDevice.isConfigFanLight == 0) {
                    deviceEntity.fanIsFristSet = 1
                } else {
                    deviceEntity.fanIsFristSet = 0
                }


                //除遥控器和AC_RB02以外的设备，绑定数据存入多连路列表
                if ((((ProductType.REMOTE != ProductType.getByName(nortazoDevice.appearanceShortname))
                            && (ProductType.AC_RB02 != ProductType.getByName(nortazoDevice.appearanceShortname))))
                ) {
                    // The list is replaced with an empty one even when bindData is null, so these
                    // device types never keep the entity's default list.
                    deviceEntity.mulBindMsg = ArrayList()
                    // Only bindData is null-checked. The five other hex fields are decoded
                    // unconditionally, and a failure in any of them jumps to the outer catch,
                    // which leaves mulBindMsg empty.
                    if (nortazoDevice.bindData != null) {
                        // Each array goes through the same pipeline: hex string to bytes, bytes to
                        // a UTF-8 string, then a fastjson parseArray into the given element class.
                        val bindList = JSON.parseArray(
                            String(
                                BinaryUtils.hexStringToBytes(nortazoDevice.bindData),
                                Charsets.UTF_8
                            ), NortazoBindData::class.java
                        )
                        // Int::class.javaObjectType supplies java.lang.Integer, the boxed class
                        // that parseArray needs for a list of integers.
                        val hoursList = JSON.parseArray(
                            String(
                                BinaryUtils.hexStringToBytes(nortazoDevice.hoursData),
                                Charsets.UTF_8
                            ), Int::class.javaObjectType
                        )
                        val hsListData = JSON.parseArray(
                            String(
                                BinaryUtils.hexStringToBytes(nortazoDevice.minsData),
                                Charsets.UTF_8
                            ), Int::class.javaObjectType
                        )
                        val statesListData = JSON.parseArray(
                            String(
                                BinaryUtils.hexStringToBytes(nortazoDevice.statesData),
                                Charsets.UTF_8
                            ), Boolean::class.java
                        )
                        val enabledListData = JSON.parseArray(
                            String(
                                BinaryUtils.hexStringToBytes(nortazoDevice.enabelsData),
                                Charsets.UTF_8
                            ), Boolean::class.java
                        )
                        val remoteHaveTimesData = JSON.parseArray(
                            String(
                                BinaryUtils.hexStringToBytes(
                                    nortazoDevice.remoteHaveTimesData
                                ), Charsets.UTF_8
                            ), Boolean::class.java
                        )

                        //绑定关系链
                        for (j in bindList.indices) {
                            // bindList sets the number of entries; the timer arrays are parallel
                            // lists read at the same index j. Example: 3 bindings with hours [8,
                            // 9] give hours 8 and 9 to the first two entries, and the third keeps
                            // the MulBindType default.
                            val mulBindType1 =
                                MulBindType()
                            // The field names cross over: bindType goes to rc_index, bindID goes
                            // to dst_address, and the JSON rc_index goes to popSelectPosition.
                            mulBindType1.rc_index = bindList[j].bindType
                            mulBindType1.dst_address = bindList[j].bindID
                            mulBindType1.popSelectPosition =
                                bindList[j].rc_index

                            //Timer
                            if (hoursList.size > 0 && hoursList.size > j) {
                                mulBindType1.hour = hoursList[j]
                            }
                            //Timer
                            if (hsListData.size > 0 && hsListData.size > j) {
                                mulBindType1.minute = hsListData[j]
                            }
                            //Timer
                            if (statesListData.size > 0 && statesListData.size > j) {
                                // The boolean flags are stored as ints, with true as 1 and false
                                // as 0; entries past the end of the list keep their defaults.
                                if (statesListData[j]) {
                                    mulBindType1.addTimerOnOff = 1
                                } else {
                                    mulBindType1.addTimerOnOff = 0
                                }
                            }
                            //Timer
                            if (enabledListData.size > 0 && enabledListData.size > j) {
                                if (enabledListData[j]) {
                                    mulBindType1.addTimerEnable = 1
                                } else {
                                    mulBindType1.addTimerEnable = 0
                                }
                            }
                            if (remoteHaveTimesData.size > 0 && remoteHaveTimesData.size > j) {
                                // Unlike the on/off and enable flags, this one is stored as the
                                // Boolean itself.
                                mulBindType1.isAlreadyAddTimer = remoteHaveTimesData[j]
                            }
                            // Entries are appended in bindList order, so list position matches the
                            // index used in all five timer arrays.
                            deviceEntity.mulBindMsg.add(mulBindType1)
                        }
                    }
                } else {
                    //遥控器类设备，只保存单个绑定
                    if (nortazoDevice.bindData != null) {
                        val bindList = JSON.parseArray(
                            String(
                                BinaryUtils.hexStringToBytes(nortazoDevice.bindData),
                                Charsets.UTF_8
                            ), NortazoBindData::class.java
                        )
                        // Each pass overwrites blue, green and level, so only the last binding
                        // survives. Example: two bindings with bindIDs 4 and 7 leave green = 7.
                        for (i in bindList.indices) {
                            //单 blue
                            deviceEntity.blue = bindList[i].bindType
                            //单 green
                            deviceEntity.green = bindList[i].bindID
                            //单 level
                            deviceEntity.level = bindList[i].rc_index
                        }
                        val hoursList = JSON.parseArray(
                            String(
                                BinaryUtils.hexStringToBytes(
                                    nortazoDevice.hoursData
                                ), Charsets.UTF_8
                            ), Int::class.javaObjectType
                        )
                        // In this branch hoursData is stored into dryType, replacing the value set
                        // from nortazoDevice.dryType. An empty list leaves that value in place.
                        for (i in hoursList.indices) {
                            deviceEntity.dryType = hoursList[i]
                        }
                        val hsListData = JSON.parseArray(
                            String(
                                BinaryUtils.hexStringToBytes(
                                    nortazoDevice.minsData
                                ), Charsets.UTF_8
                            ), Int::class.javaObjectType
                        )
                        // As with dryType, the last minsData value replaces the fanIsFristSet
                        // chosen from isConfigFanLight above; an empty list keeps that earlier
                        // value.
                        for (i in hsListData.indices) {
                            deviceEntity.fanIsFristSet = hsListData[i]
                        }
                        //PowerPoint
                        val statesListData = JSON.parseArray(
                            String(
                                BinaryUtils.hexStringToBytes(
                                    nortazoDevice.statesData
                                ), Charsets.UTF_8
                            ), Boolean::class.java
                        )
                        // Only the last element decides the left delay flag: [true, false] gives
                        // 0.
                        for (i in statesListData.indices) {
                            //是否启用左侧延迟
                            if (statesListData[i]) {
                                deviceEntity.powerpointLeftDelayEnable = 1
                            } else {
                                deviceEntity.powerpointLeftDelayEnable = 0
                            }
                        }
                        //PowerPoint
                        val enabledListData = JSON.parseArray(
                            String(
                                BinaryUtils.hexStringToBytes(
                                    nortazoDevice.enabelsData
                                ), Charsets.UTF_8
                            ), Boolean::class.java
                        )
                        // Same last-element rule for the right delay flag, read from enabelsData.
                        for (i in enabledListData.indices) {
                            //是否启用右侧延迟
                            if (enabledListData[i]) {
                                deviceEntity.powerpointRightDelayEnable = 1
                            } else {
                                deviceEntity.powerpointRightDelayEnable = 0
                            }
                        }

                        //PowerPoint
                        val remoteHaveTimesData = JSON.parseArray(
                            String(
                                BinaryUtils.hexStringToBytes(
                                    nortazoDevice.remoteHaveTimesData
                                ), Charsets.UTF_8
                            ), Boolean::class.java
                        )
                        // The last element here replaces the isPowerpointLeftLockOnOff value
                        // derived from lockleft earlier; an empty list keeps the lockleft result.
                        for (i in remoteHaveTimesData.indices) {
                            //锁的开关
                            deviceEntity.isPowerpointLeftLockOnOff = remoteHaveTimesData[i]
                        }
                    }
                }
            } catch (e: Exception) {
                //解析失败时返回已解析的部分
            }
            // Reached on success and after a caught exception alike, so callers cannot tell a
            // complete entity from a partial one.
            return deviceEntity
        }

        /**
         * 将涂鸦设备转换为本地设备数据
         * @param nortazoDevice 涂鸦设备
         */
        fun parseTYDeviceToMyData(nortazoDevice: DeviceBean): DeviceEntity {
            //开始解析每一条数据
            val deviceEntity = DeviceEntity()
            // Same partial-result rule as parseDeviceToMyData: an exception keeps whatever was
            // assigned before it.
            try {
                deviceEntity.hardwareName = nortazoDevice.name
                deviceEntity.name = nortazoDevice.name
                deviceEntity.mac = nortazoDevice.getMac()
                // meshPwd is set only when both a current place and its passphrase exist;
                // otherwise the entity default stays.
                if (App.get().currentPlace != null) {
                    if (App.get().currentPlace.passphrase != null) {
                        deviceEntity.meshPwd = App.get().currentPlace.passphrase
                    }
                }
                deviceEntity.uid = App.get().currentUser.uid
            } catch (e: Exception) {
                //解析失败时返回已解析的部分
            }
            return deviceEntity
        }

        /**
         * 从服务器同步涂鸦的场景到本地DB
         * @param result 场景列表
         */
        fun parseScene(result: List<SceneBean>){
            // Valid scenes are collected here and saved only after every scene has been read, so
            // an uncaught exception in the loop means no scene from this call is stored.
            val sceneEntities = java.util.ArrayList<SceneEntity>()

                // Each scene starts with a fresh entity, one shared SceneItemState, an empty em,
                // group id 0 and valid false.
                for (scene in result){
                    //设置Scene
                    val app = SceneEntity()
                    //状态
                    val sceneItemState = SceneItemState()
                    //最后一个动作的设备ID
                    var em = ""
                    //分组ID
                    var fefo = 0
                    //是否有有效的场景数据
                    var valid = false

                    // A null scene or null action list leaves valid false, so nothing for that
                    // scene is linked or saved.
                    if (scene != null && scene.actions != null){
                        for (action in scene.actions){
                            if (action.executorProperty != null){
                                // Each action carrying a non-blank "8" sets sid and fefo again, so
                                // the last such action wins.
                                if (((action.executorProperty["8"]) != null && action.executorProperty["8"].toString().trim().isNotEmpty())){
                                     val vv = action.executorProperty["8"].toString()
                                     if (vv.contains("&&")){
                                         // The first character is skipped, the text up to "&&" is
                                         // the sid and the rest is the group id. Example: "x12&&5"
                                         // gives sid 12 and fefo 5, and "x12" gives sid 12 and
                                         // fefo 0. A non-numeric part throws
                                         // NumberFormatException, which is not caught anywhere in
                                         // parseScene.
                                         val dddd = vv.substring(1,vv.indexOf("&&"))
                                         app.sid = dddd.toInt()
                                         fefo = vv.substring(vv.indexOf("&&")+2,vv.length).toInt()
                                     }else{
                                         val dddd = vv.substring(1,vv.length)
                                         app.sid = dddd.toInt()
                                         fefo = 0
                                     }
                                    // Runs once per action with a positive group id, using the sid
                                    // known at that moment.
                                    if (fefo > 0){
                                        updateGroup(fefo,app.sid)
                                    }
                                     valid = true
                                }
                                //设备规则解析
                                if (action.entityId != null && NortazoManager.allDeviceByID[action.entityId] != null){

                                    // Only one property applies per action, in the order "106",
                                    // then "1", then "104". For "106" the hex value must decode to
                                    // at least 3 bytes, e.g. "0a0b0c" gives eveD1 10, eveD2 11 and
                                    // eveD3 12; a shorter value throws an index exception.
                                    if (action.executorProperty["106"] != null) {
                                        sceneItemState.sid = app.sid
                                        sceneItemState.eveD1 =
                                            BinaryUtils.hexStringToBytes(action.executorProperty["106"].toString())[0]
                                        sceneItemState.eveD2 =
                                            BinaryUtils.hexStringToBytes(action.executorProperty["106"].toString())[1]
                                        sceneItemState.eveD3 =
                                            BinaryUtils.hexStringToBytes(action.executorProperty["106"].toString())[2]
                                    } else if (action.executorProperty["1"] != null) {
                                        // Kotlin's toBoolean is true only for "true" in any case,
                                        // giving eveType 20; any other text gives 23.
                                        if (action.executorProperty["1"].toString().toBoolean()) {
                                            sceneItemState.eveType = 20
                                        } else {
                                            sceneItemState.eveType = 23
                                        }
                                    } else if (action.executorProperty["104"] != null) {
                                        sceneItemState.eveD0 =
                                            BinaryUtils.hexStringToBytes(action.executorProperty["104"].toString())[0]
                                    }
                                    // The one state object is shared by all actions of the scene,
                                    // so later actions overwrite the fields of earlier ones.
                                    sceneItemState.sid = app.sid
                                }
                                // em takes the entity id of every action whose executorProperty is
                                // non-null, whether or not the device is known, so the device link
                                // below uses the last such action.
                                em = action.entityId
                            }
                    }
                }
                //如果没有更新分组数据，那么就开始更新设备数据
                if (fefo == 0 && valid) {
                    // The lookup goes from entity id to NortazoManager device, then by that
                    // device's mac to the local entity.
                    val deviceBean = NortazoManager.allDeviceByID[em]
                    if (deviceBean != null){
                        val entity = App.allLocalDeviceByID[deviceBean.mac]
                        if (entity != null){
                            // A sid the device already has is not added again, and its state is
                            // not appended either, but the entity is still saved.
                            if (!entity.sceneId.contains(app.sid))
                            {
                                //这个设备绑定上这个场景
                                entity.sceneId.add(app.sid)
                                //这个设备绑定上这个场景的数据
                                entity.sceneItemStates.add(sceneItemState)
                            }
                            //保存设备
                            val disposable =
                                CompositeDisposable()
                            disposable.add(
                                DeviceRepository.getInstance().createOrUpdate(entity)
                                    .compose(RxGenericHelper.subIoObMain())
                                    .subscribe()
                            )

                        }
                    }
                }
                // Only scenes with a parsed "8" value are stored; they get the fixed icon "Game",
                // the scene name, and the current place passphrase when a place exists.
                if (valid) {
                    app.icon = "Game"
                    app.name = scene.name
                    //当前场景的密码是当前房间的密码
                    if (App.get().currentPlace != null) {
                        app.meshPwd = App.get().currentPlace.passphrase
                    }
                    app.uid = App.get().currentUser.uid
                    //添加到场景列表里面
                    sceneEntities.add(app)
                }
            }
            // Each scene is saved by its own independent createOrUpdate subscription, with no
            // ordering between them.
            for (app in sceneEntities) {
                val disposable =
                    CompositeDisposable()
                disposable.add(
                    SceneRepository.getInstance().createOrUpdate(app)
                        .compose(RxGenericHelper.subIoObMain())
                        .subscribe()
                )
            }
        }

        /**
         * Adds sid to the group's scene list only if it is missing. The write runs on a new thread
         * started from the emission; it reads the group again under the repository's lock, so two
         * scenes of the same group each keep their sid.
         */
        fun updateGroup(groupId : Int,sid:Int){
            val disposable =
                CompositeDisposable()
            // The emitted group is ignored; it only triggers the write. If getById emits nothing,
            // no update happens.
            disposable.add(
                GroupRepository.getInstance().getById(groupId)
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribeOn(Schedulers.io())
                    .doOnNext { _ ->
                        Thread {
                            // The lock is the repository singleton itself, so it orders only code
                            // that synchronizes on that same instance.
                            synchronized(GroupRepository.getInstance()) {
                                // Reloading inside the lock sees any sid added by an earlier
                                // write. A missing group (null) is skipped without error.
                                val g = GroupRepository.getInstance().getByIdSync(groupId)
                                //如果没有这个场景，那么就添加这个场景
                                if (g != null && !g.sceneId.contains(sid))
                                {
                                    //这个分组绑定上这个场景
                                    g.sceneId.add(sid)
                                    //保存
                                    GroupRepository.getInstance().updateSynchronized(g)
                                }
                            }
                        }.start()
                    }.subscribe {  }
            )
        }
    }
}
