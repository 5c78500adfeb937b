/*
 * Pulls a user's homes, mesh, devices, groups, rooms and scene-encoded timers, schedules and
 * scenes from the cloud home SDK through NortazoManager, and rebuilds the local repositories from
 * them. Control runs as one chain: createHome, createNewMesh, queryAllData, createAllOnOffGroup,
 * queryAllScene, then syncTYData, which takes one device, group or scene from deviceList,
 * groupList and sceneList per step, then starHome, paixuData and parseToMyData, which ends in
 * processParseToMyDateAfterRemoveLocal. That last step turns the collected nortazoDataBean into
 * entities, links them in parseAllEntityDate and inserts them. Every step reads and rewrites
 * shared state: NortazoManager's static maps and ids, App's current place and user, and this
 * instance's queues and flags. Failures can send the user to LoginActivity when isJump is set; a
 * successful parse ends with RxEvents.SplasRefreshDb(100).
 */
package com.galnorex.mesh.utils.project

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.sync.NortazoDataBean
import com.galnorex.mesh.managers.manager.JudgeLocalCloudMeshManager
import com.galnorex.mesh.managers.manager.listener.UploadListener
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.PlaceRepository
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository
import com.galnorex.mesh.roomdb.resposity.TimerRepository
import com.galnorex.mesh.ui.activitys.LoginActivity
import com.galnorex.mesh.utils.SpUtils
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.bean.GroupBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import android.os.SystemClock
import au.com.nortazo.www.NortazoManager
import com.alibaba.fastjson.JSON
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.MultiviewSettingBean
import com.galnorex.mesh.bean.RoomTypeProvider
import com.galnorex.mesh.bean.database2uidata.ProductType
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
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import java.util.ArrayList
import java.util.Collections
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.managers.manager.dps.ScheduleItemStateGroupType
import com.galnorex.mesh.roomdb.itemstate.SceneItemState
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState
import com.galnorex.mesh.roomdb.itemstate.TimerItemState
import com.tuya.smart.home.sdk.bean.scene.SceneTask
import com.galnorex.mesh.bean.sync.NortazoDataBean.NortazoDevice
import com.galnorex.mesh.bean.sync.NortazoDataBean.NortazoGroup
import com.galnorex.mesh.bean.sync.NortazoDataBean.NortazoRoom
import com.galnorex.mesh.bean.sync.NortazoDataBean.NortazoScene
import com.galnorex.mesh.bean.sync.NortazoDataBean.NortazoSchedule
import com.galnorex.mesh.bean.sync.NortazoDataBean.NortazoTimer
import com.galnorex.mesh.bean.sync.NortazoStateTYDevice
import com.galnorex.mesh.roomdb.bean.GroupIndexBean
import java.math.BigInteger
import com.galnorex.mesh.roomdb.entitys.UserEntity
import com.tencent.bugly.Bugly
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.sdk.bean.SigMeshBean
import au.com.nortazo.www.base.NortazoSigMeshPcc
import java.util.LinkedHashMap
import com.galnorex.mesh.bean.PanelModeData
import com.galnorex.mesh.bean.SceneTypeProvider
import java.text.SimpleDateFormat
import au.com.nortazo.www.base.NortazoCode
import au.com.nortazo.www.device.usercallback.DeviceCallBack

/**
 * 涂鸦同步管理类  记得调用 onDestroy()
 *
 */
class SyncTYUtils(activity: Activity) {
    /**
     * Host activity. It supplies string resources for room icons, and it is the activity that
     * starts LoginActivity and finishes itself when a step fails while isJump is true.
     */
    val activity: Activity

    init {
        this.activity = activity
    }

    private val TAG = javaClass.simpleName

    /**
     * Set by createHome for the whole chain. When true, the failure handlers of the home list,
     * home detail, home data, scene list, local-cloud check and parse steps start LoginActivity
     * and finish activity before toasting. When false, a failure is only logged and toasted.
     * NewMeshCallback ignores it.
     */
    var isJump: Boolean = false
    /**
     * When true, processParseToMyDateAfterRemoveLocal sends SplasRefreshDb(100) at once and parses
     * and writes nothing. No method of this class sets it.
     */
    var flagTest: Boolean = false

    /**
     * Becomes true in processParseToMyDateAfterRemoveLocal when a cloud home's passphrase equals
     * the current place's. While it is still false after the place loop, the last place built
     * becomes current. It is never reset, so on a reused instance one earlier match skips that
     * fallback for good.
     */
    private var isHaveMesh: Boolean = false

    /**
     * 排序时是否沿用本地数据库的 dbid（旧逻辑）
     */
    private var isReorderUseOldLogic: Boolean = false

    /**
     * Only this field is disposed in onDestroy. The subscriptions made by paixuData, the place
     * saves and the inserts each go into their own new CompositeDisposable and are not stored in
     * it.
     */
    var disposable: Disposable? = null

    /**
     * 涂鸦设备集合
     */
    var deviceList: ArrayList<DeviceBean> = arrayListOf()

    /**
     * 涂鸦群组集合
     */
    var groupList: ArrayList<GroupBean> = arrayListOf()

    /**
     * 涂鸦场景集合
     */
    var sceneList: ArrayList<SceneBean> = arrayListOf()

    /**
     * 同步完成后回来的bean对象
     */
    var nortazoDataBean: NortazoDataBean = NortazoDataBean()

    /**
     * 存储parse完之后的对象
     */
    private var deviceBeans: ArrayList<DeviceBean> = arrayListOf()


    /**
     * 在销毁方法里面
     */
    fun onDestroy() {
        // A null field, or one already disposed, makes this a no-op.
        if (null != disposable) {
            if (!disposable!!.isDisposed) {
                disposable!!.dispose()
            }
        }
    }


    /**
     * Clears every local repository in the order place, device, group, room, scene, timer,
     * schedule. processParseToMyDateAfterRemoveLocal calls it only when its isDeleteAll argument
     * is true.
     */
    fun deleteAll() {
        Log.e(TAG, "删除本地所有数据")
        PlaceRepository.getInstance().deleteAll()
        DeviceRepository.getInstance().deleteAll()
        GroupRepository.getInstance().deleteAll()
        RoomRepository.getInstance().deleteAll()
        SceneRepository.getInstance().deleteAll()
        TimerRepository.getInstance().deleteAll()
        ScheduleRepository.getInstance().deleteAll()
    }


    /**
     * 为了不破坏现有的 内存的顺序 ,去本地数据库拿到 dbid赋值,然后走这里的方法
     */
    fun paixuData(bean: NortazoDataBean) {
        // Copies dbId values from the local repositories onto the cloud bean so that, under the
        // old ordering logic, the saved lists keep their local order. Each flatMap starts the next
        // read after the previous doOnNext has run on the io scheduler: devices, then groups,
        // rooms and scenes, and the final subscribe hands the bean to parseToMyData. Devices match
        // local entities by did against deviceId; groups, rooms and scenes match by name. Timers
        // and schedules get no dbId from this chain.
        val compositeDisposable = CompositeDisposable()
        compositeDisposable.add(
            DeviceRepository.getInstance().allObservable
                .subscribeOn(Schedulers.io())
                .doOnNext { entities ->
                    for (device in bean.device) {
                        // Each cloud device scans the local entities for the same did. The first
                        // match copies its dbId and marks the whole sync as old logic. With no
                        // local devices, or no match, the flag is left as it was.
                        if (entities.size > 0) {
                            for (entity in entities) {
                                if (entity.did == device.deviceId) {
                                    // The flag is only ever set to true in this block and is not
                                    // reset at the start of the method, so a true value from an
                                    // earlier run on this instance also reaches the checks below.
                                    isReorderUseOldLogic = true
                                    device.dbId = entity.dbId
                                    Log.e("nortazoDevice", "nortazoDeviceName:${device.name}  dbid:${device.dbId}")
                                    Log.e("排序", "Device 赋值ID了")
                                    break
                                }
                            }
                        }
                    }
                    //判断是该走旧方式还是该走新方式
                    val hashCode =
                        if (null == App.get().getCurrentPlace()) "" else App.get().getCurrentPlace().getPassphrase()

                    //先判断，是否要有赋dbid情况
                    if (!isReorderUseOldLogic) {
                        // With no device match the new logic is used and the per-place flag is
                        // written, so later syncs of this place keep the new logic even once local
                        // rows exist. The key joins SP_KEY_IS_LOCAL_HAVE_ENTITY_REORDER with the
                        // current place's passphrase, or with nothing appended when there is no
                        // current place.
                        Log.e("排序", "init 走新逻辑， 因为本地没数据")
                        SpUtils.put("${GlobalBean.SP_KEY_IS_LOCAL_HAVE_ENTITY_REORDER}${hashCode}", true)
                    } else {
                        //否则表示 之前给过dbid了，
                        if (isReorderUseOldLogic && SpUtils.getBoolean("${GlobalBean.SP_KEY_IS_LOCAL_HAVE_ENTITY_REORDER}${hashCode}", false)) {
                            //情况1：已经标记过走新逻辑，直接变为新算法继续
                            isReorderUseOldLogic = false
                            Log.e("排序", "init 走新逻辑， 因为已经上云")
                        } else if (isReorderUseOldLogic && NortazoManager.homeBean != null && NortazoManager.homeBean.deviceList != null) {
                            // Any device in the home's device list whose time is later than
                            // SP_CHECK_ORDER_TIME_STAMP switches the whole sync to the new logic,
                            // even if other devices matched.
                            for (ti in NortazoManager.homeBean.deviceList) {
                                //从这个时间戳开始添加的设备走新逻辑
                                if (ti.time > GlobalBean.SP_CHECK_ORDER_TIME_STAMP) {
                                    //情况2： 添加的设备是新加设备，不走旧方法
                                    Log.e("排序", "init 走新逻辑， 因为有新添加设备")
                                    // The per-place flag is not written on this path, so the next
                                    // sync of the same place checks the device times again instead
                                    // of reading the flag.
                                    isReorderUseOldLogic = false
                                    break
                                }
                            }
                        }
                    }

                    // Under the new logic every device dbId goes back to 0, discarding the values
                    // copied above. processParseToMyDateAfterRemoveLocal then sets no dbId on any
                    // entity and skips the dbId sort.
                    if (!isReorderUseOldLogic) {
                        for (device in bean.device) {
                            device.dbId = 0
                        }
                    }

                }.flatMap { GroupRepository.getInstance().all }
                .doOnNext { entities ->
                    for (entity in entities) {
                        // For each local group the first cloud group with the same name gets its
                        // dbId. Two local groups that share a name both write to that first cloud
                        // group, so the later entity's dbId wins. Under the new logic the inner
                        // loop exits at once and nothing is copied.
                        for (group in bean.group) {
                            if (!isReorderUseOldLogic) {
                                break
                            }
                            if (entity.name == group.groupName) {
                                group.dbId = entity.dbId
                                Log.e("排序", "Group 赋值ID了")
                                break
                            }
                        }
                    }
                }.flatMap { RoomRepository.getInstance().all }
                .doOnNext { entities ->
                    for (entity in entities) {
                        // Rooms follow the group rule: name match, first cloud room per local
                        // entity, nothing copied under the new logic.
                        for (room in bean.room) {
                            if (!isReorderUseOldLogic) {
                                break
                            }
                            if (entity.name == room.roomName) {
                                room.dbId = entity.dbId
                                Log.e("排序", "Room 赋值ID了")
                                break
                            }
                        }
                    }
                }
                .flatMap { SceneRepository.getInstance().all }
                .doOnNext { entities ->
                    for (entity in entities) {
                        // Scenes follow the same name rule. Example: local scenes Evening with
                        // dbId 4 and Morning with dbId 9 give cloud scenes of those names dbId 4
                        // and 9.
                        for (scene in bean.scene) {
                            if (!isReorderUseOldLogic) {
                                break
                            }
                            if (entity.name == scene.sceneName) {
                                scene.dbId = entity.dbId
                                Log.e("排序", "场景 赋值ID了")
                                break
                            }
                        }
                    }
                }.subscribe {
                    // Runs on the io thread for each emission that passes the whole chain, and
                    // parseToMyData then starts the local-versus-cloud check.
                    parseToMyData(bean)
                }
        )
        // Logged as soon as the subscription is made. The reads and parseToMyData go on later on
        // the io scheduler, and the CompositeDisposable made here is not kept anywhere.
        Log.e("syncBean", "排序完成")
    }


    /**
     * 本地和远端对比，成功后进行 parse，失败则提示
     */
    private fun judgeRemoveLocalAndProcessUpload(bean: NortazoDataBean) {
        // The parse only runs after JudgeLocalCloudMeshManager.removeLocalExistInCloud reports
        // success. It is called with isDeleteAll false, so local rows are not cleared first.
        val judgeLocalCloudMeshManager = JudgeLocalCloudMeshManager(activity)
        judgeLocalCloudMeshManager.removeLocalExistInCloud(object : UploadListener {
            override fun onSuccess() {
                Log.e(TAG, "SyncUtils 判断本地以及远端关系成功成功")
                processParseToMyDateAfterRemoveLocal(false, bean)
            }

            override fun onFail(code: String, msg: String) {
                Log.e(TAG, "SyncUtils处理删除本地失败=" + msg)
                // On failure nothing is parsed or saved and no SplasRefreshDb event is sent. With
                // isJump set the user is sent back to login before the toast.
                if (isJump) {
                    activity.startActivity(Intent(activity.applicationContext, LoginActivity::class.java))
                    activity.finish()
                }
                ToastUtils.showToast(msg)
            }
        })
    }



    /**
     * Converts the synced bean into local entities and writes them, in a fixed order: places and
     * the current mesh, floor rows split out of rooms, devices, groups, rooms with device
     * placements, group and room indexes, scenes, timers, schedules, cross-links from
     * parseAllEntityDate, an optional dbId sort, then the inserts. Rooms, scenes, timers and
     * schedules attach to entities in deviceList and groupList, so those two are built first. An
     * exception that reaches the outer catch skips every later step, the inserts and the refresh
     * event included.
     */
    private fun processParseToMyDateAfterRemoveLocal(isDeleteAll: Boolean,bean: NortazoDataBean){
        if (flagTest){
            RxBus.get().send(RxEvents.SplasRefreshDb(100))
            return
        }
        try {
            if (isDeleteAll){
                deleteAll()
            }
            // Kept outside the loop so that afterwards it holds the place of the last home. With
            // an empty homeBeans it stays a blank PlaceEntity, and that blank one is what the
            // fallback below makes current.
            var placeEntity: PlaceEntity = PlaceEntity()
            for (i in NortazoManager.homeBeans) {
                placeEntity = PlaceEntity()
                var name: String
                // A home name of the form name+passphrase is split at its first '+': "Office+p1"
                // gives name "Office" and passphrase "p1". A '+' at position 0, or none, falls to
                // the else branch, which uses geoName as the name and the whole home name as the
                // passphrase.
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
                // A place whose passphrase equals the current place's is marked current, replaces
                // App's current place and points the mesh library at that passphrase. If several
                // homes share the passphrase, each match replaces the current place again and the
                // last one stays.
                if (App.get().currentPlace != null && App.get().currentPlace.getPassphrase().equals( placeEntity.getPassphrase()))  {
                    placeEntity.setIsCurrentNetwork(true)
                    App.get().setCurrentPlace(placeEntity)
                    isHaveMesh = true
                    MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().currentPlace.getPassphrase())
                }
                // Each place is saved asynchronously and not awaited. The 100 ms sleep only delays
                // the next iteration on this thread; it does not wait for the save to finish.
                CompositeDisposable().add(PlaceRepository.getInstance().createOrUpdateSyncs(placeEntity)
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe {
                    })
                SystemClock.sleep(100)

            }
            Log.e("parseToMyData","mesh完成")
            // When no home matched, the last place built becomes current and is saved a second
            // time with its current flag set. Example: homes A and B, neither matching the current
            // passphrase, leave B as the current place and mesh passphrase.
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
            // From here on the passphrase of App's current place is the mesh password that
            // devices, groups, rooms, scenes, timers and schedules take whenever it is non-null.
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
            // Rooms with roomID 0, an empty name and a floor above 0 are floor records rather than
            // rooms: each becomes a NortazoFloor in bean.floor and is left out of bean.room.
            // bean.room is replaced only when at least one such row was found; otherwise the
            // original list stays.
            var isNeedChange = false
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
            if(isNeedChange) {
                bean.room = clearRoomList
            }
            Log.e("parseToMyData","填充Device")
            // One DeviceEntity per cloud device. It is added to deviceList before it is filled, so
            // a device whose bind parsing fails in the inner try is still saved with the fields
            // set before the failure.
            for (i in bean.device) {
                deviceEntity = DeviceEntity()
                deviceList.add(deviceEntity)
                // Under the old logic the dbId copied by paixuData is used, with deviceId as the
                // fallback when none was copied. Under the new logic dbId is left untouched.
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
                // Cloud values of 10 and up are shifted down by 11, and 10 itself is clamped to 0;
                // the result then goes through the mapping below. Examples: 13 becomes 2 and is
                // stored as 6; 12 becomes 1 and stays 1; 3 is under 10, is not shifted and is
                // stored as 9; 10 becomes 0.
                if (dryType >= 10) {
                    dryType -= 11
                    if (dryType < 0) {
                        dryType = 0
                    }
                }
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
                // A non-empty icon name from the cloud is translated through NortazoIosIconBridge.
                // Otherwise the icon is the default key DeviceUiMap gives for the hardware short
                // name.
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
                    // The MAC comes from the mac field when it is non-empty. Otherwise it is the
                    // last dash-separated part of the uuid, upper-cased, after trailing empty
                    // parts are dropped: "ab-cd-ef12" gives "EF12". Any exception here, such as
                    // from a null uuid, is swallowed and leaves the MAC unset.
                    if (i.mac != null && i.mac.isNotEmpty()) {
                        deviceEntity.setMac(i.mac)
                    } else {
                        var macString = i.uuid.split("-").dropLastWhile { it.isEmpty() }.last().uppercase()
                        deviceEntity.setMac(macString)
                    }
                } catch (e: Exception) {
                }


                // Both the right lock flag and the right power flag come from lockright, so any
                // non-zero value sets both true.
                deviceEntity.setPowerpointRightLockOnOff(i.lockright != 0)
                deviceEntity.setPowerpointRightPowerOnOff(i.lockright != 0)

                // The current place's passphrase wins over the device's own one. The device value
                // is used only when there is no current place passphrase and the device value is
                // non-empty.
                if (App.get().currentPlace!= null && App.get().currentPlace.getPassphrase() != null){
                    deviceEntity.setMeshPwd(App.get().currentPlace.getPassphrase())
                }   else if (i.passPhrase != null && i.passPhrase.isNotEmpty()){
                    deviceEntity.setMeshPwd(i.passPhrase)
                }

                if(i.dhmKey != null) {
                    deviceEntity.setDmKey(BinaryUtils.hexStringToBytes(i.dhmKey))
                }
                if (App.get().currentUser != null){
                    deviceEntity.setUid(App.get().currentUser.getUid())
                }
                //风扇
                if (i.fan_state == 1) {
                    // The last fan speed is stored one above the cloud value, and only while the
                    // fan is on: fanSpeed 0 gives 1, fanSpeed 2 gives 3. parseAllEntityDate maps
                    // 1, 2 and 3 back to 0, 1 and 2 when it builds fan scene states.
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
                    // roomBindData is read in 8-hex-digit records: 4 digits of room id, then 2
                    // digits each for X and Y. Example "000A3214" gives rid 10 at X 50 and Y 20.
                    // Each record adds a RoomItemState and the room id, and a tail shorter than 8
                    // digits is ignored. This sits outside the inner try, so a non-hex digit
                    // throws into the outer catch and ends the whole parse.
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
                    // Bind data is read one of three ways, chosen by the product type of
                    // appearanceShortname: MULTIVIEW through DeviceSyncUtils and the panel JSON;
                    // REMOTE and AC_RB02 into single colour, level and flag fields; every other
                    // type into a list of MulBindType records. An exception in any branch is
                    // logged by the catch at the end and leaves the rest of this device's bind
                    // fields unset, without stopping the sync.
                    if (ProductType.MULTIVIEW == ProductType.getByName(i.appearanceShortname)) {
                        /**
                         * 设置多控绑定信息
                         */
                        var bindData = i.bindData
                        println("解析绑定内容 = $bindData")
                        // multiPanelModeData holds the panel settings as JSON text. A null value
                        // makes the cast throw, so the device keeps no bind message at all. When
                        // the JSON parses to null, an empty page-name list is passed instead of
                        // the panel's names.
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
                        if (bindData != null) {
                            // Only the first 8-digit record of bindData is read, and it is spread
                            // over colour and level fields: the 4-digit destination address goes
                            // to green, the cloud bind type mapped by
                            // LUtils.getLocalBindTypeFromCloud goes to blue, and the 2-digit pop
                            // position goes to level. Example "00120301" gives green 18, blue the
                            // local value for cloud type 3, and level 1.
                            if (bindData!!.length >= 8) {
                                var dst_addressHex = bindData.substring(0, 4)
                                var rc_indexHex = bindData!!.substring(4, 6)
                                var popSelectPositionHex = bindData!!.substring(6, 8)
                                var dst_address = dst_addressHex.toInt(16)
                                var rc_index = rc_indexHex.toInt(16)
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
                            // hoursData and the lists after it are hex strings of UTF-8 JSON
                            // arrays. Each forEach writes the same field on every element, so only
                            // the last element survives: hours [7, 9] leave dryType at 9,
                            // overwriting the value set from the cloud device above. These lists
                            // are read whenever bindData is non-null, even when it is shorter than
                            // 8 digits.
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
                            // Same last-element rule for the other lists: the last state sets the
                            // left delay enable to 1 or 0, the last enable entry does the same for
                            // the right delay enable, and the last remoteHaveTimes entry replaces
                            // the left lock flag that was set from lockleft.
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
                            // BWS6 reuses generic fields: the active button index becomes the mode
                            // and the backlight flag becomes the fan switch, overwriting the
                            // values set above.
                            deviceEntity.setMode(i.activeButtonIdx)
                            deviceEntity.setFanSwitch(i.backLightEnabled)
                        }

                        // The bind list is reset before parsing, so a device with null or short
                        // bindData is saved with an empty list rather than none.
                        deviceEntity.setMulBindMsg(ArrayList())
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

                                // Each 8-digit record of bindData becomes one MulBindType, and
                                // cursor is its position, which picks the matching entry from each
                                // timing list. Example "00120301" then "00130402": the first
                                // record gets dst_address 18, pop position 1 and list entries at
                                // index 0; the second gets dst_address 19, pop position 2 and
                                // entries at index 1. Lists shorter than the record count leave
                                // the later records' timing fields at their defaults.
                                var cursor = 0
                                while (bindData0!!.length >= 8) {
                                    var bindDetailBean = MulBindType()
                                    // Daylight sensors copy the device's level onto every bind
                                    // record.
                                    if (ProductType.DAYLIGHT_SENSOR == ProductType.getByName(i.appearanceShortname)) {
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
                                        // The input type is stored inverted: an entry of true
                                        // gives isToggleMode false, and false gives true.
                                        bindDetailBean.isToggleMode = (!inputTypesList[cursor])
                                        Log.e(deviceEntity.hardwareName,"isToggleMode inputTypesData:"+i!!.inputTypesData)
                                        Log.e(deviceEntity.hardwareName,"isToggleMode:"+bindDetailBean.isToggleMode)
                                    }

                                    deviceEntity.getMulBindMsg().add(bindDetailBean)

                                    var temp = bindData0
                                    // This break fires on the same test as the while condition, so
                                    // cursor is advanced only when another full record follows.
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
                // Group id 1 is skipped and never becomes a local GroupEntity, although
                // parseEntityDataNortazoGroupAndRoom still records id 1 in device group indexes.
                if(i.groupID == 1) {
                    continue
                }
                groupEntity = GroupEntity()
                groupList.add(groupEntity)
                // Groups use the same dbId rule as devices: the copied dbId, or groupID when none
                // was copied.
                if (isReorderUseOldLogic) {
                    groupEntity.dbId = if (i.dbId != 0) i.dbId else i.groupID
                }
                // The uid is 1 unless a current user exists, whose uid then replaces it.
                groupEntity.setUid(1)
                if(App.get().currentUser != null) {
                    groupEntity.setUid(App.get().currentUser.getUid())
                }
                // The group's own passphrase is set first and replaced by the current place's when
                // that is non-null.
                groupEntity.setMeshPwd(i.passPhrase)
                if (App.get().currentPlace!= null &&App.get().currentPlace.getPassphrase() != null){
                    groupEntity.setMeshPwd(App.get().currentPlace.getPassphrase())
                }
                groupEntity.setGid(i.groupID)
                groupEntity.setName(i.groupName)
                // Only powerState 1 counts as on; any other value stores off.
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
                // Rooms keep a dbId only when one was copied. Unlike devices, groups and scenes
                // there is no fallback to roomID.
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
                    // Floor 0 is stored as ground and 1 as first; every other value, 2 and above
                    // included, is stored as second.
                    roomEntity.setFloor("ground")
                } else if (i!!.floor == 1 ){    //first
                    roomEntity.setFloor("first")
                }   else {              //second
                    roomEntity.setFloor("second")
                }

                roomEntity.setRid(i.roomID)
                roomEntity.setName(i.roomName)
                // Without an icon key the icon is the entry at index type in the string array
                // RoomTypeProvider names. This is outside the inner try, so a type outside that
                // array throws into the outer catch.
                if (i.iconKey != null && !StringUtils.isEmpty(i.iconKey)) {
                    roomEntity.setIcon(NortazoIosIconBridge.roomIcon2Android(i.iconKey))
                }   else {
                    roomEntity.setIcon(activity.getResources().getStringArray(RoomTypeProvider().providerNamesId())[i.type])
                }

                //解析房间内设备
                try {
                    // entityData of 20 or more hex digits carries device ids with X and Y
                    // positions and goes to the String overload. Shorter entityData falls back to
                    // tyDeviceids, whose devices get a fixed position. A null entityData skips
                    // both. Exceptions are logged and the next room continues.
                    i.entityData?.let {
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
            // Needs every DeviceEntity built first. Slots in a device's groups field that match
            // neither a cloud group nor a room of bean.room, as left after the floor rows were
            // removed, are dropped.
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
                    // Scenes fall back to sceneID when no dbId was copied, as devices and groups
                    // do.
                    sceneEntity.dbId = if (i.dbId != 0) i.dbId else i.sceneID
                }
                sceneEntity.setSid(i.sceneID)

                // An empty icon name leaves the scene entity's icon at its default.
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
                // Timers keep a copied dbId only, as rooms do; there is no fallback to timerID.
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
                // The countdown is stored in seconds: 1 h 30 min 15 s gives (1 × 60 + 30) × 60 +
                // 15 = 5415. Timers built by syncSceneBean set hour and min but not second.
                timerEntity.setCountdownTime((i.hour * 60 + i.min) * 60 + i.second)
                timerEntity.setDeviceOn(i.state)
                timerEntity.setEnable(i.enabled)

                // Timers without target ids are saved with no links to devices or groups.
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
                // Schedules follow the timer rule for dbId: only a copied, non-zero value is kept.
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
                // Null date parts fall back to fixed values: start 2020-1-1 with minute 1, end
                // year, month and day 1. A non-numeric part throws, which skips every later field
                // in this try, start hour included, and sets endHour to 0.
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
                    if (i.startHour != null) {
                        var sHour = i.startHour.toInt()
                        // The 24-hour value becomes an index into the hours 1 to 12 plus AM or PM:
                        // 0 gives index 11 AM, 9 gives 8 AM, 12 gives 11 PM, 15 gives 2 PM. A
                        // value of 24 or more sets neither field.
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
                        // A missing start hour stores index 1 AM, which under this indexing is 2
                        // in the morning.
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
                    // A missing end hour counts as 1, which the mapping below stores as index 0
                    // AM.
                    endHour = if (i.endHour != null) i.endHour.toInt() else 1
                } catch (e: Exception) {
                    endHour = 0
                }
                // Same mapping as the start hour: 0 gives 11 AM, 18 gives 5 PM.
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
                    // The 7-character binary repeat string is read as a number and stored as a
                    // byte through its decimal text: "0011111" gives 31, and "1111111" gives 127,
                    // the largest possible value, which still fits in a byte. Only repeatType 0
                    // stores it; syncSceneBean sets repeatType 1 for "0000000".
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

            // Under the old logic each list is sorted by dbId before insertion, so rows go in by
            // local order: dbIds 7, 2 and 5 insert as 2, 5, 7. Rooms are not sorted.
            if (isReorderUseOldLogic) {
                Log.e(TAG, "排序走的是老逻辑")
                Collections.sort(deviceList) { item1, item2 -> item1.dbId - item2.dbId }
                Collections.sort(groupList) { item1, item2 -> item1.dbId - item2.dbId }
                Collections.sort(sceneList) { item1, item2 -> item1.dbId - item2.dbId }
                Collections.sort(timerList) { item1, item2 -> item1.dbId - item2.dbId }
                Collections.sort(scheduleList) { item1, item2 -> item1.dbId - item2.dbId }
            }
            // Each insert is subscribed on io with its own CompositeDisposable that is not kept.
            // This method does not wait for any of them before sending the event below.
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
            // Reached only by an exception that no inner catch handled. Nothing later in the
            // method runs, so no inserts and no SplasRefreshDb event; with isJump set the user is
            // sent to login, and the exception text is toasted.
            Log.e("Exception",e.toString())
            if (isJump) {
                activity.startActivity(Intent(activity.applicationContext, LoginActivity::class.java))
                activity.finish()
            }
            ToastUtils.showToast(e.toString())
            return
        }

        Log.e("parseToMyData","SplasRefreshDb start")

        // This is sent only when the parse above finished without an exception.
        RxBus.get().send(RxEvents.SplasRefreshDb(100))
        Log.e("parseToMyData","SplasRefreshDb end")


    }

    /**
     * The public entry that paixuData calls; it only starts the local-versus-cloud check, and the
     * parse follows that check's success.
     */
    fun parseToMyData(bean: NortazoDataBean) {
        judgeRemoveLocalAndProcessUpload(bean)
    }

     /**
      * The parameters groupList and sceneList shadow the private fields of the same names, so
      * every use of those names in this method reads the arguments and never the fields. Entities
      * are changed in place, and nothing is changed when NortazoManager.allScenes is null or empty.
      */
     fun parseAllEntityDate(
        ddList: ArrayList<DeviceEntity>,  groupList: ArrayList<GroupEntity>
        , sceneList: ArrayList<SceneEntity> ,timerList: ArrayList<TimerEntity>
    ){
        // Each cloud SceneBean in NortazoManager.allScenes encodes a scene, timer or schedule in
        // the hex string under executor key "100": byte 0 is the kind, 1 scene, 2 timer or 3
        // schedule, and byte 1 is the target kind held in targetType, 0 for a device and 1 for a
        // group. Each action is decoded on its own, and the states it yields are written onto the
        // matching device, group or timer entities of the lists passed in.
        if (NortazoManager.allScenes != null && NortazoManager.allScenes.size > 0) {
            Log.e("parseAllEntityDate", "关联本地数据")
            val allScenes: Map<String, SceneBean> = NortazoManager.allScenes
            for (entry in allScenes.entries) {
                val entity = entry.value
                if (entity.getActions() != null && entity.getActions().size > 0) {
                    // state shared by all group actions of this scene bean
                    var scheduleState = ScheduleItemState()
                    // Each group scene action starts a fresh instance and fills its fields, and the
                    // group update further down appends it, so groups reached from the same bean
                    // never hold the very same instance.
                    var sceneState = SceneItemState()

                    for (action in entity.getActions() as List<SceneTask>) {
                        if (action.getExecutorProperty() != null) {
                            val aa = action.getExecutorProperty()["100"]
                            if (aa != null) {
                                // The payload text is parsed as hex into bytes. A null result, or
                                // one of 6 bytes or fewer, skips the action; the schedule group
                                // branch needs more than 8 bytes and checks that itself.
                                val hex = aa.toString()
                                val data = BinaryUtils.hexStringToBytes(hex)
                                if (data != null && data.size > 6) {
                                    val type = data[0]
                                    var targetType = data[1]
                                    if (type == 1.toByte()) {
                                        // 类型是scene
                                        Log.e("parseAllEntityDate", "类型：Scene")
                                        // Ids are stored little-endian: bytes 2 and 3 are reversed
                                        // and read as hex. Example: data[2] 0x05 and data[3] 0x00
                                        // give "0005", scene id 5.
                                        val s1 = byteArrayOf(data[3], data[2])
                                        val scenesId = BinaryUtils.bytesToHexString(s1).toInt(16)
                                        var sceneEntity = SceneEntity()
                                        var sceneName: String = ""
                                        // Only a local scene with this sid supplies the name used
                                        // to find the cloud scene in allScenesByName, and only a
                                        // sid above 0 goes on to link anything.
                                        if (null != sceneList && sceneList.size > 0) {
                                            for (item in sceneList) {
                                                if (scenesId == item.sid) {
                                                    sceneName = item.name
                                                    sceneEntity = item
                                                    break
                                                }
                                            }
                                        }

                                        // From here the linked cloud scene's own actions, not the
                                        // action being decoded, decide the device and group
                                        // states.
                                        val bean = NortazoManager.allScenesByName[sceneName]
                                        if (bean != null && sceneEntity.sid > 0) {
                                            Log.e("parseAllEntityDate", "schedule关联的是Scene：" + bean!!.getName())
                                            var groupId: String? = ""
                                            for (actionTemp in bean.getActions()) {

                                                if (actionTemp.getExecutorProperty() != null) {
                                                    var entityId = actionTemp.getEntityId()
                                                    var deviceBean = NortazoManager.allDeviceByID[entityId]
                                                    // Device path: the cloud device named by the
                                                    // action's entity id is found in ddList by did equal
                                                    // to its hex nodeId. A device that does not hold
                                                    // this scene id yet gets a freshly parsed state
                                                    // appended; one that already does has its states
                                                    // with this sid replaced by newly parsed ones, the
                                                    // others kept in order. Either way only the first
                                                    // matching entity is changed.
                                                    if (deviceBean != null && targetType == 0.toByte()) {
                                                        Log.e(
                                                            "parseAllEntityDate",
                                                            "schedule关联的是device：" + deviceBean.name
                                                        )
                                                        for (dd in ddList) {
                                                            if (dd != null && deviceBean.getNodeId() != null && dd.did == deviceBean.getNodeId()
                                                                    .toInt(16)
                                                            ) {
                                                                Log.e(
                                                                    "parseAllEntityDate",
                                                                    "schedule关联的是device：" + deviceBean.name + ",有相同mac"
                                                                )
                                                                if (!dd.sceneId.contains(sceneEntity.sid)) {
                                                                    Log.e(
                                                                        "parseAllEntityDate",
                                                                        "schedule关联的是device：" + deviceBean.name + ",有scheduleid"
                                                                    )
                                                                    val sceneStateParser =
                                                                        com.galnorex.mesh.managers.manager.dps.SceneItemState()

                                                                    val properties: Map<String, Any> =
                                                                        actionTemp.getExecutorProperty()

                                                                    val sceneItemState =
                                                                        sceneStateParser.getSceneItemState(
                                                                            properties,
                                                                            dd
                                                                        )
                                                                    dd.sceneId.add(sceneEntity.sid)
                                                                    sceneItemState.sid =
                                                                        sceneEntity.sid
                                                                    // The device's PopType, taken from its hardware
                                                                    // name, picks which extra fields are filled after
                                                                    // the generic parse.
                                                                    var eveType = PopType.getByName(
                                                                        dd.hardwareName)

                                                                    //fan
                                                                    if (PopType.FAN == eveType) {
                                                                        var eveD0: Byte = 0
                                                                        var eveD1: Byte = 0
                                                                        var eveD2: Byte = 0
                                                                        var eveD3: Byte = 0

                                                                        // Fan states are filled only when key "1" is true.
                                                                        // With power 1 the stored last speed 1, 2 or 3
                                                                        // becomes eveD1 0, 1 or 2, with eveD0 and eveD2 set
                                                                        // to 1: fanLastSwitch 3 gives eveD0 1, eveD1 2,
                                                                        // eveD2 1, eveD3 0. A last speed outside 1 to 3
                                                                        // gives eveD1 0. Any other power writes all four as
                                                                        // 0.
                                                                        if (properties.get("1") != null && properties.get(
                                                                                "1"
                                                                            ).toString().toBoolean()
                                                                        ) {
                                                                            sceneItemState.fanSpeedVlaue =
                                                                                dd.fanLastSwitch
                                                                            if (sceneItemState.power == 1) {

                                                                                var speed = 0
                                                                                if (dd.fanLastSwitch == 1) {
                                                                                    speed = 0
                                                                                } else if (dd.fanLastSwitch == 2) {
                                                                                    speed = 1
                                                                                } else if (dd.fanLastSwitch == 3) {
                                                                                    speed = 2
                                                                                }
                                                                                eveD1 = speed.toByte()
                                                                                eveD0 = 1
                                                                                eveD2 = 1
                                                                                sceneItemState.fanSwitch =
                                                                                    true
                                                                                sceneItemState.fanLightPower =
                                                                                    true
                                                                            } else {
                                                                                eveD1 = 0
                                                                                eveD0 = 0
                                                                                eveD2 = 0
                                                                            }
                                                                            sceneItemState.eveD0 = eveD0
                                                                            sceneItemState.eveD1 = eveD1
                                                                            sceneItemState.eveD2 = eveD2
                                                                            sceneItemState.eveD3 = eveD3
                                                                        }

                                                                        ///  curtaion
                                                                    } else if (PopType.CURTAIN == eveType) {

                                                                        // Curtains map power 1 to action 1 and every other
                                                                        // power to action 2.
                                                                        if (sceneItemState.power == 1) {
                                                                            sceneItemState.curtainAction = 1
                                                                        } else {
                                                                            sceneItemState.curtainAction = 2
                                                                        }
                                                                    } else {
                                                                        // For other types the first present key among "104",
                                                                        // "105", "106" and "107" decides. "104" gives eve
                                                                        // type 18 and its number in eveD0, 10 if it does not
                                                                        // parse. "105" must be 4 hex digits and gives eveD1
                                                                        // and eveD2 with eve type 24; "1A2B" gives 0x1A and
                                                                        // 0x2B. "106" must be 6 hex digits and gives eveD1
                                                                        // to eveD3. "107" gives eveD0, 1 if it does not
                                                                        // parse. Numbers above 127 wrap in the byte cast,
                                                                        // 200 becoming -56.
                                                                        if (properties.get("104") != null) {
                                                                            var eveD0: Byte = 0

                                                                            var tempEveD0 = 10
                                                                            try {
                                                                                tempEveD0 = properties.get(
                                                                                    "104"
                                                                                ).toString().toInt()
                                                                            } catch (e: Exception) {
                                                                            }

                                                                            eveD0 =
                                                                                tempEveD0.toByte()
                                                                            sceneItemState.eveType = 18
                                                                            sceneItemState.eveD0 =
                                                                                eveD0
                                                                        } else if (properties.get("105") != null && properties.get(
                                                                                "105"
                                                                            ).toString().length == 4
                                                                        ) {

                                                                            var strEve =
                                                                                properties.get(
                                                                                    "105"
                                                                                ).toString()
                                                                            val temp =
                                                                                BinaryUtils.hexStringToBytes(
                                                                                    strEve
                                                                                )
                                                                            if (temp != null && temp.size == 2) {
                                                                                sceneItemState.eveD1 =
                                                                                    temp[0].toByte()
                                                                                sceneItemState.eveD2 =
                                                                                    temp[1].toByte()

                                                                            }
                                                                            sceneItemState.eveType = 24
                                                                        } else if (properties.get("106") != null && properties.get(
                                                                                "106"
                                                                            ).toString().length == 6
                                                                        ) {

                                                                            val strEve =
                                                                                properties.get(
                                                                                    "106"
                                                                                ).toString()
                                                                            val temp =
                                                                                BinaryUtils.hexStringToBytes(
                                                                                    strEve
                                                                                )
                                                                            if (temp != null && temp.size == 3) {
                                                                                sceneItemState.eveD1 =
                                                                                    temp[0].toByte()
                                                                                sceneItemState.eveD2 =
                                                                                    temp[1].toByte()
                                                                                sceneItemState.eveD3 =
                                                                                    temp[2].toByte()
                                                                            }

                                                                        } else if (properties.get("107") != null) {
                                                                            var eveD0: Byte = 0
                                                                            var tempEveD0 = 1
                                                                            try {
                                                                                tempEveD0 = properties.get(
                                                                                    "107"
                                                                                ).toString().toInt()
                                                                            } catch (e: Exception) {
                                                                            }
                                                                            eveD0 =
                                                                                tempEveD0.toByte()

                                                                            sceneItemState.eveD0 =
                                                                                eveD0
                                                                        }
                                                                    }

                                                                    dd.sceneItemStates.add(sceneItemState)
                                                                    break
                                                                } else {
                                                                    // Replacement path: the list is rebuilt and then
                                                                    // swapped in, so the device's other scene states
                                                                    // keep their order. If several entries carry this
                                                                    // sid, each is replaced by its own newly parsed
                                                                    // instance.
                                                                    val sceneItemState =
                                                                        SceneItemState()
                                                                    val list =
                                                                        ArrayList<SceneItemState>()
                                                                    for (sceneItemStateTemp in dd.sceneItemStates) {
                                                                        if (sceneItemStateTemp.sid == sceneEntity.sid) {
                                                                            val sceneStateParser =
                                                                                com.galnorex.mesh.managers.manager.dps.SceneItemState()

                                                                            val properties: Map<String, Any> =
                                                                                actionTemp.getExecutorProperty()

                                                                            val sceneItemState =
                                                                                sceneStateParser.getSceneItemState(
                                                                                    properties,
                                                                                    dd
                                                                                )
                                                                            sceneItemState.sid =
                                                                                sceneEntity.sid

                                                                            var eveType =
                                                                                PopType.getByName(
                                                                                    dd.hardwareName
                                                                                )
                                                                            //fan
                                                                            if (PopType.FAN == eveType) {

                                                                                var eveD0: Byte = 0
                                                                                var eveD1: Byte = 0
                                                                                var eveD2: Byte = 0
                                                                                var eveD3: Byte = 0

                                                                                if (properties.get("1") != null && properties.get(
                                                                                        "1"
                                                                                    ).toString().toBoolean()
                                                                                ) {
                                                                                    sceneItemState.fanSpeedVlaue =
                                                                                        dd.fanLastSwitch
                                                                                    if (sceneItemState.power == 1) {

                                                                                        var speed = 0
                                                                                        if (dd.fanLastSwitch == 1) {
                                                                                            speed = 0
                                                                                        } else if (dd.fanLastSwitch == 2) {
                                                                                            speed = 1
                                                                                        } else if (dd.fanLastSwitch == 3) {
                                                                                            speed = 2
                                                                                        }
                                                                                        eveD1 =
                                                                                            speed.toByte()
                                                                                        eveD0 = 1
                                                                                        eveD2 = 1
                                                                                        sceneItemState.fanSwitch =
                                                                                            true
                                                                                        sceneItemState.fanLightPower =
                                                                                            true
                                                                                    } else {
                                                                                        eveD1 = 0
                                                                                        eveD0 = 0
                                                                                        eveD2 = 0
                                                                                    }
                                                                                    sceneItemState.eveD0 =
                                                                                        eveD0
                                                                                    sceneItemState.eveD1 =
                                                                                        eveD1
                                                                                    sceneItemState.eveD2 =
                                                                                        eveD2
                                                                                    sceneItemState.eveD3 =
                                                                                        eveD3
                                                                                }

                                                                                ///  curtaion
                                                                            } else if (PopType.CURTAIN == eveType) {

                                                                                if (sceneItemState.power == 1) {
                                                                                    sceneItemState.curtainAction = 1
                                                                                } else {
                                                                                    sceneItemState.curtainAction = 2
                                                                                }
                                                                            } else {
                                                                                if (properties.get("104") != null) {
                                                                                    var eveD0: Byte =
                                                                                        0
                                                                                    var tempEveD0 =
                                                                                        10
                                                                                    try {
                                                                                        tempEveD0 =
                                                                                            properties.get(
                                                                                                "104"
                                                                                            )
                                                                                                .toString()
                                                                                                .toInt()
                                                                                    } catch (e: Exception) {
                                                                                    }
                                                                                    eveD0 =
                                                                                        tempEveD0.toByte()
                                                                                    sceneItemState.eveType = 18
                                                                                    sceneItemState.eveD0 =
                                                                                        eveD0
                                                                                } else if (properties.get(
                                                                                        "105"
                                                                                    ) != null && properties.get(
                                                                                        "105"
                                                                                    ).toString().length == 4
                                                                                ) {

                                                                                    var strEve =
                                                                                        properties.get(
                                                                                            "105"
                                                                                        )
                                                                                            .toString()
                                                                                    val temp =
                                                                                        BinaryUtils.hexStringToBytes(
                                                                                            strEve
                                                                                        )
                                                                                    if (temp != null && temp.size == 2) {
                                                                                        sceneItemState.eveD1 =
                                                                                            temp[0].toByte()
                                                                                        sceneItemState.eveD2 =
                                                                                            temp[1].toByte()

                                                                                    }
                                                                                    sceneItemState.eveType = 24
                                                                                } else if (properties.get(
                                                                                        "106"
                                                                                    ) != null && properties.get(
                                                                                        "106"
                                                                                    ).toString().length == 6
                                                                                ) {

                                                                                    val strEve =
                                                                                        properties.get(
                                                                                            "106"
                                                                                        )
                                                                                            .toString()
                                                                                    val temp =
                                                                                        BinaryUtils.hexStringToBytes(
                                                                                            strEve
                                                                                        )
                                                                                    if (temp != null && temp.size == 3) {
                                                                                        sceneItemState.eveD1 =
                                                                                            temp[0].toByte()
                                                                                        sceneItemState.eveD2 =
                                                                                            temp[1].toByte()
                                                                                        sceneItemState.eveD3 =
                                                                                            temp[2].toByte()
                                                                                    }

                                                                                } else if (properties.get(
                                                                                        "107"
                                                                                    ) != null
                                                                                ) {
                                                                                    var eveD0: Byte =
                                                                                        0
                                                                                    var tempEveD0 =
                                                                                        1
                                                                                    try {
                                                                                        tempEveD0 =
                                                                                            properties.get(
                                                                                                "107"
                                                                                            )
                                                                                                .toString()
                                                                                                .toInt()
                                                                                    } catch (e: Exception) {
                                                                                    }
                                                                                    eveD0 =
                                                                                        tempEveD0.toByte()

                                                                                    sceneItemState.eveD0 =
                                                                                        eveD0
                                                                                }
                                                                            }

                                                                            list.add(
                                                                                sceneItemState
                                                                            )
                                                                            Log.e(
                                                                                "deviceSceneItemState",
                                                                                dd.name + sceneItemState.eveType.toInt()  + ",有scheduleid"
                                                                            )
                                                                        } else {
                                                                            list.add(
                                                                                sceneItemStateTemp
                                                                            )
                                                                        }

                                                                    }
                                                                    dd.sceneItemStates.clear()
                                                                    dd.sceneItemStates = list
                                                                    break
                                                                }
                                                            }
                                                        }

                                                    } else {
                                                        // Group path, taken when the action's device is
                                                        // unknown or the target kind is not 0. The group
                                                        // address is bytes 4 and 5 of the outer payload,
                                                        // reversed and zero-padded to 4 hex digits, looked
                                                        // up in NortazoManager.allGroups, which queryAllData
                                                        // keys by lowercase 4-digit localId. The address
                                                        // comes from data, not from the linked scene's
                                                        // action, so every action of that scene resolves to
                                                        // the same group.
                                                        var entityId =
                                                            actionTemp.getEntityId()
                                                        var groupData = data[5]
                                                        var gGroupData = data[4]

                                                        var s: String =
                                                            BinaryUtils.bytesToHexString(
                                                                byteArrayOf(
                                                                    groupData,
                                                                    gGroupData
                                                                )
                                                            )

                                                        while (s.length < 4) {
                                                            s = "0$s"
                                                        }

                                                        var groupBean: GroupBean? = null

                                                        groupBean = NortazoManager.allGroups[s]

                                                        var properties: Map<String, Any> =
                                                            actionTemp.getExecutorProperty()

                                                        if (groupBean != null) {
                                                            // Each resolved group starts a new sceneState and
                                                            // records the group's name in groupId; the group
                                                            // update after this block finds local groups by that
                                                            // name.
                                                            sceneState = SceneItemState()
                                                            groupId = groupBean.getName()
                                                            var deviceEntity =
                                                                getDeviceEntityByEntityId(
                                                                    entityId,
                                                                    ddList
                                                                )
                                                            // getDeviceEntityByEntityId returns an entity, never
                                                            // null, so did > 0 is the test applied here. With
                                                            // it, power and eve type come from the generic parse
                                                            // and extra fields depend on PopType. Without it the
                                                            // state is a plain switch: power 0 with eve type 17,
                                                            // or, when key "1" is true, power 1 with eve type 16
                                                            // and both powerpoint sides selected and on.
                                                            if (deviceEntity != null && deviceEntity.did > 0) {
                                                                val sceneItemState =
                                                                    com.galnorex.mesh.managers.manager.dps.SceneItemState().getSceneItemState(
                                                                        properties,
                                                                        deviceEntity
                                                                    )

                                                                sceneState.power =
                                                                    sceneItemState.power

                                                                sceneState.eveType =
                                                                    sceneItemState.eveType
                                                                sceneState.sid = sceneEntity.sid
                                                                var eveType =
                                                                    PopType.getByName(
                                                                        deviceEntity.hardwareName
                                                                    )
                                                                // Powerpoints copy the left and right selection and
                                                                // on/off flags from the parsed state.
                                                                if (PopType.PPT == eveType) {

                                                                    sceneState.isRightPowerSelect =
                                                                        sceneItemState.isRightPowerSelect
                                                                    sceneState.isLeftPowerSelect =
                                                                        sceneItemState.isLeftPowerSelect

                                                                    sceneState.powerpointLeftPowerOnOff =
                                                                        sceneItemState.powerpointLeftPowerOnOff

                                                                    sceneState.powerpointRightPowerOnOff =
                                                                        sceneItemState.powerpointRightPowerOnOff

                                                                } else if (PopType.FAN == eveType) {

                                                                    // Group fans use the same speed mapping as the
                                                                    // device path and also write eveD3 as 0.
                                                                    if (properties.get("1") != null && properties.get(
                                                                            "1"
                                                                        ).toString().toBoolean()
                                                                    ) {
                                                                        var eveD0: Byte = 0
                                                                        var eveD1: Byte = 0
                                                                        var eveD2: Byte = 0
                                                                        var speed = 0
                                                                        sceneState.fanSpeedVlaue =
                                                                            deviceEntity.fanLastSwitch
                                                                        if (sceneItemState.power == 1) {
                                                                            if (deviceEntity.fanLastSwitch == 1) {
                                                                                speed = 0
                                                                            } else if (deviceEntity.fanLastSwitch == 2) {
                                                                                speed = 1
                                                                            } else if (deviceEntity.fanLastSwitch == 3) {
                                                                                speed = 2
                                                                            }
                                                                            eveD1 = speed.toByte()
                                                                            eveD0 = 1
                                                                            eveD2 = 1
                                                                            sceneState.fanSwitch =
                                                                                true
                                                                            sceneState.fanLightPower =
                                                                                true
                                                                        } else {
                                                                            eveD1 = 0
                                                                            eveD0 = 0
                                                                            eveD2 = 0
                                                                        }
                                                                        sceneState.eveD0 = eveD0
                                                                        sceneState.eveD1 = eveD1
                                                                        sceneState.eveD2 = eveD2
                                                                        sceneState.eveD3 = 0
                                                                    }
                                                                } else if (PopType.CURTAIN == eveType) {

                                                                    if (sceneItemState.power == 1) {
                                                                        sceneState.curtainAction = 1
                                                                    } else {
                                                                        sceneState.curtainAction = 2
                                                                    }

                                                                } else if (PopType.TEMPERATURE == eveType) {
                                                                    // Thermostats take only the mode from the parsed
                                                                    // state.
                                                                    sceneState.mode  = sceneItemState.mode
                                                                } else if (properties.get("104") != null) {
                                                                    // After the type checks, keys "104" to "107" are
                                                                    // tried with the same rules as the device path. Only
                                                                    // when none of them is present does a true key "1"
                                                                    // turn the state into the all-on switch form with
                                                                    // eve type 16.
                                                                    var eveD0: Byte = 0
                                                                    var tempEveD0 = 10
                                                                    try {
                                                                        tempEveD0 = properties.get(
                                                                            "104"
                                                                        ).toString().toInt()
                                                                    } catch (e: Exception) {
                                                                    }
                                                                    eveD0 = tempEveD0.toByte()
                                                                    sceneState.eveType = 18
                                                                    sceneState.eveD0 = eveD0
                                                                } else if (properties.get("105") != null && properties.get(
                                                                        "105"
                                                                    ).toString().length == 4
                                                                ) {

                                                                    var strEve = properties.get(
                                                                        "105"
                                                                    ).toString()
                                                                    val temp =
                                                                        BinaryUtils.hexStringToBytes(
                                                                            strEve
                                                                        )
                                                                    if (temp != null && temp.size == 2) {
                                                                        sceneState.eveD1 = temp[0].toByte()
                                                                        sceneState.eveD2 = temp[1].toByte()

                                                                    }
                                                                    sceneState.eveType = 24
                                                                } else if (properties.get("106") != null && properties.get(
                                                                        "106"
                                                                    ).toString().length == 6
                                                                ) {

                                                                    val strEve = properties.get(
                                                                        "106"
                                                                    ).toString()
                                                                    val temp =
                                                                        BinaryUtils.hexStringToBytes(
                                                                            strEve
                                                                        )
                                                                    if (temp != null && temp.size == 3) {
                                                                        sceneState.eveD1 = temp[0].toByte()
                                                                        sceneState.eveD2 = temp[1].toByte()
                                                                        sceneState.eveD3 = temp[2].toByte()
                                                                    }

                                                                } else if (properties.get("107") != null) {
                                                                    var eveD0: Byte = 0
                                                                    var tempEveD0 = 1
                                                                    try {
                                                                        tempEveD0 = properties.get(
                                                                            "107"
                                                                        ).toString().toInt()
                                                                    } catch (e: Exception) {
                                                                    }
                                                                    eveD0 = tempEveD0.toByte()

                                                                    sceneState.eveD0 = eveD0
                                                                } else if (properties.get("1") != null && properties.get(
                                                                        "1"
                                                                    ).toString().toBoolean()
                                                                ) {
                                                                    sceneState.eveType = 16
                                                                    sceneState.power = 1
                                                                    sceneState.isRightPowerSelect =
                                                                        true
                                                                    sceneState.isLeftPowerSelect =
                                                                        true
                                                                    sceneState.powerpointLeftPowerOnOff =
                                                                        true
                                                                    sceneState.powerpointRightPowerOnOff =
                                                                        true
                                                                }
                                                            } else {

                                                                sceneState.power = 0
                                                                sceneState.eveType = 17

                                                                sceneState.sid = sceneEntity.sid
                                                                if (properties.get("1") != null && properties.get(
                                                                        "1"
                                                                    ).toString().toBoolean()
                                                                ) {
                                                                    sceneState.eveType = 16
                                                                    sceneState.power = 1
                                                                    sceneState.isRightPowerSelect =
                                                                        true
                                                                    sceneState.isLeftPowerSelect =
                                                                        true
                                                                    sceneState.powerpointLeftPowerOnOff =
                                                                        true
                                                                    sceneState.powerpointRightPowerOnOff =
                                                                        true
                                                                }
                                                            }

                                                            Log.e(
                                                                "parseAllEntityDate",
                                                                "scene关联的是Group：" + groupId
                                                            )

                                                        }
                                                    }
                                                    // This runs after every action of the linked bean,
                                                    // including actions that found no group. The group
                                                    // named by groupId is rewritten once per action,
                                                    // each time with the current fields of the latest
                                                    // sceneState.
                                                    if (targetType == 1.toByte()) {
                                                        // The group named groupId has every state for this
                                                        // scene removed and the current sceneState appended,
                                                        // and its sceneId list is rebuilt to match. Example:
                                                        // states for scenes 3, 5 and 3 with scene id 3
                                                        // become the state for 5 followed by the new one,
                                                        // and sceneId becomes [5, 3]. Only the first group
                                                        // with that name changes.
                                                        for (group in groupList) {
                                                            if (group != null && group.name != null && group.name.equals(
                                                                    groupId
                                                                )
                                                            ) {

                                                                val list =
                                                                    ArrayList<SceneItemState>()
                                                                group.sceneId.clear()

                                                                for (sceneItemState in group.sceneItemStates) {
                                                                    if (sceneItemState.sid != sceneEntity.sid) {
                                                                        group.sceneId.add(sceneItemState.sid)
                                                                        list.add(sceneItemState)
                                                                    }

                                                                }
                                                                group.sceneItemStates.clear()
                                                                list.add(sceneState)
                                                                group.sceneItemStates = list
                                                                group.sceneId.add(sceneState.sid)
                                                                break
                                                            }
                                                        }
                                                    }
                                                }

                                            }

                                        }
                                    } else if (type == 2.toByte()) {
                                        // 类型是timer
                                        Log.e("parseAllEntityDate", "类型：timer")
                                        // Timer ids sit in bytes 5 and 6, little-endian: data[5]
                                        // 0x0C and data[6] 0x00 give timer 12.
                                        val idByte = byteArrayOf(data[6], data[5])
                                        val timerId = BinaryUtils.bytesToHexString(idByte).toInt(16)
                                        val entityId = action.getEntityId()
                                        // The action's executor name overrides the target kind
                                        // read from byte 1: deviceGroupDpIssue means group, any
                                        // other name means device. Without an executor name, byte
                                        // 1 stands.
                                        if (action.getActionExecutor() != null) {
                                            if (action.getActionExecutor().equals("deviceGroupDpIssue")) {
                                                Log.e(
                                                    "syncSceneBean",
                                                    "以Group形式添加到scene，id：" + action.getEntityId()
                                                )
                                                targetType = 1
                                            } else {
                                                if (action.getActionExecutor().equals("dpIssue")) {
                                                    Log.e(
                                                        "syncSceneBean",
                                                        "以Device形式添加到scene，id：" + action.getEntityId()
                                                    )
                                                } else {
                                                    Log.e(
                                                        "syncSceneBean",
                                                        "以Scene形式添加到scene，id：" + action.getEntityId()
                                                    )
                                                }
                                                targetType = 0
                                            }
                                        }
                                        if (targetType == 0.toByte()) {
                                            val deviceBean = NortazoManager.allDeviceByID[entityId]
                                            if (deviceBean != null) {
                                                Log.e(
                                                    "parseAllEntityDate",
                                                    "timer关联的是device：" + deviceBean.name
                                                )
                                                for (dd in ddList) {
                                                    if (dd != null && deviceBean.getNodeId() != null && dd.did == deviceBean.getNodeId()
                                                            .toInt(16)
                                                    ) {
                                                        // A device gets a new timer state only when it does
                                                        // not list this timer id yet. The loop below then
                                                        // uses the first state already tagged with this id;
                                                        // when none has it, the state made here is used and
                                                        // tagged with the id just after.
                                                        var timerItemState = TimerItemState()
                                                        if (!dd.timerId.contains(timerId)) {
                                                            dd.timerId.add(timerId)
                                                            dd.timerItems.add(timerItemState)
                                                        }
                                                        for (timerItem in dd.timerItems) {
                                                            if (timerItem.tid == timerId) {
                                                                timerItemState = timerItem
                                                                break
                                                            }
                                                        }
                                                        timerItemState.tid = timerId
                                                        // The left and right selection depends on the cloud
                                                        // product id. For xdddhvid key "107" is compared as
                                                        // text: "0101" and "0000" select both sides, a value
                                                        // starting with "01" selects only the right,
                                                        // anything else only the left. Example: "0100" gives
                                                        // right only, "0001" left only. A missing key leaves
                                                        // the flags unchanged.
                                                        if (deviceBean.productId == "xdddhvid") {
                                                            val powerState =
                                                                action.getExecutorProperty()["107"]
                                                            if (powerState != null) {
                                                                val strPower = powerState.toString()
                                                                if (strPower.equals("0101")) {
                                                                    timerItemState.isLeftPowerSelect = true
                                                                    timerItemState.isRightPowerSelect = true
                                                                } else if (strPower.equals("0000")) {
                                                                    timerItemState.isLeftPowerSelect = true
                                                                    timerItemState.isRightPowerSelect = true
                                                                } else if (strPower.startsWith("01")) {
                                                                    timerItemState.isLeftPowerSelect = false
                                                                    timerItemState.isRightPowerSelect = true
                                                                } else {
                                                                    timerItemState.isLeftPowerSelect = true
                                                                    timerItemState.isRightPowerSelect = false
                                                                }
                                                            }
                                                        } else if (deviceBean.productId == "tb7prezu") {
                                                            // For tb7prezu key "104" selects both sides. With
                                                            // neither "105" nor "106", a present "107" selects
                                                            // only the right and an absent one leaves the flags
                                                            // unchanged. A present "105" or "106" selects only
                                                            // the left.
                                                            val property104 =
                                                                action.getExecutorProperty()["104"]
                                                            val property105 =
                                                                action.getExecutorProperty()["105"]
                                                            val property106 =
                                                                action.getExecutorProperty()["106"]
                                                            val property107 =
                                                                action.getExecutorProperty()["107"]
                                                            if (property104 != null) {
                                                                timerItemState.isLeftPowerSelect = true
                                                                timerItemState.isRightPowerSelect = true
                                                            } else if (property106 == null && property105 == null) {
                                                                if (property107 != null) {
                                                                    timerItemState.isLeftPowerSelect = false
                                                                    timerItemState.isRightPowerSelect = true
                                                                }
                                                            } else {
                                                                timerItemState.isLeftPowerSelect = true
                                                                timerItemState.isRightPowerSelect = false
                                                            }
                                                        } else if (deviceBean.productId == "fybufemo"
                                                            || deviceBean.productId == "acqhrjul"
                                                        ) {
                                                            // For these panel products the timer takes its panel
                                                            // mode data from the dps TimerItemState parser; the
                                                            // selection flags are not changed.
                                                            val timerStateParser =
                                                                com.galnorex.mesh.managers.manager.dps.TimerItemState()
                                                            val properties: Map<String, Any> =
                                                                action.getExecutorProperty()
                                                            timerItemState.panelModeData =
                                                                timerStateParser.getTimerItemState(
                                                                    properties,
                                                                    dd
                                                                ).panelModeData
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (targetType == 1.toByte()) {
                                            // Group timers are found by the action's entity name
                                            // in allGroupByName. One TimerItemState is made per
                                            // action and appended to every local group with that
                                            // name that lacks the timer id, so those groups share
                                            // the same instance and see the flags set on it
                                            // further down.
                                            val groupBean =
                                                NortazoManager.allGroupByName[action.getEntityName()]
                                            if (groupBean != null) {
                                                Log.e(
                                                    "parseAllEntityDate",
                                                    "timer关联的是group：" + groupBean.getName()
                                                )
                                                val groupName = groupBean.getName()
                                                val timerItemState = TimerItemState()
                                                for (group in groupList) {
                                                    if (group != null && group.name != null && group.name.equals(
                                                            groupName
                                                        ) && !group.timerId.contains(timerId)
                                                    ) {
                                                        group.timerId.add(timerId)
                                                        timerItemState.tid = timerId
                                                        group.timerItems.add(timerItemState)
                                                    }
                                                }
                                                // Devices are collected from the first local group
                                                // with that name, by groupIds holding its gid, and
                                                // GroupUtil.judgePopTypeByDevice picks the kind from
                                                // them.
                                                val deviceEntitys = ArrayList<DeviceEntity>()
                                                for (group in groupList) {
                                                    if (group != null && group.name != null && group.name.equals(
                                                            groupName
                                                        )
                                                    ) {
                                                        for (dd in ddList) {
                                                            if (dd.groupIds.contains(group.gid)) {
                                                                deviceEntitys.add(dd)
                                                            }
                                                        }
                                                        break
                                                    }
                                                }
                                                val popType = GroupUtil.judgePopTypeByDevice(deviceEntitys)
                                                // The timer entity with this id is looked up so
                                                // panel groups can mark it on. With no match the
                                                // flag lands on a new entity that is in no list and
                                                // is not saved.
                                                var timerEntity = TimerEntity()
                                                if (timerList != null && timerList.size > 0) {
                                                    for (timerEntitys in timerList) {
                                                        if (timerId == timerEntitys.tid) {
                                                            timerEntity = timerEntitys
                                                            break
                                                        }
                                                    }
                                                }
                                                // Powerpoint groups follow the xdddhvid rule above,
                                                // and fan groups the tb7prezu rule.
                                                if (PopType.PPT == popType) {
                                                    val powerState =
                                                        action.getExecutorProperty()["107"]
                                                    if (powerState != null) {
                                                        val strPower = powerState.toString()
                                                        if (strPower.equals("0101")) {
                                                            timerItemState.isLeftPowerSelect = true
                                                            timerItemState.isRightPowerSelect = true
                                                        } else if (strPower.equals("0000")) {
                                                            timerItemState.isLeftPowerSelect = true
                                                            timerItemState.isRightPowerSelect = true
                                                        } else if (strPower.startsWith("01")) {
                                                            timerItemState.isLeftPowerSelect = false
                                                            timerItemState.isRightPowerSelect = true
                                                        } else {
                                                            timerItemState.isLeftPowerSelect = true
                                                            timerItemState.isRightPowerSelect = false
                                                        }
                                                    }
                                                } else if (PopType.FAN == popType) {
                                                    val property104 =
                                                        action.getExecutorProperty()["104"]
                                                    val property105 =
                                                        action.getExecutorProperty()["105"]
                                                    val property106 =
                                                        action.getExecutorProperty()["106"]
                                                    val property107 =
                                                        action.getExecutorProperty()["107"]
                                                    if (property104 != null) {
                                                        timerItemState.isLeftPowerSelect = true
                                                        timerItemState.isRightPowerSelect = true
                                                    } else if (property106 == null && property105 == null) {
                                                        if (property107 != null) {
                                                            timerItemState.isLeftPowerSelect = false
                                                            timerItemState.isRightPowerSelect = true
                                                        }
                                                    } else {
                                                        timerItemState.isLeftPowerSelect = true
                                                        timerItemState.isRightPowerSelect = false
                                                    }
                                                } else if (PopType.TDS_1 == popType
                                                    || PopType.TDS_2 == popType
                                                    || PopType.TDS_3 == popType
                                                    || PopType.TSS_1 == popType
                                                    || PopType.TSS_2 == popType
                                                    || PopType.TSS_3 == popType
                                                ) {
                                                    // Panel groups parse mode data against the first
                                                    // collected device, and the timer counts as on when
                                                    // any of the first three power states is 1. An empty
                                                    // device list makes that index throw, which leaves
                                                    // parseAllEntityDate and reaches the outer catch of
                                                    // the parse.
                                                    val timerStateParser =
                                                        com.galnorex.mesh.managers.manager.dps.TimerItemState()
                                                    val properties: Map<String, Any> =
                                                        action.getExecutorProperty()
                                                    timerItemState.panelModeData =
                                                        timerStateParser.getTimerItemState(
                                                            properties,
                                                            deviceEntitys[0]
                                                        ).panelModeData
                                                    if (timerItemState.panelModeData.powerStateFirst == 1
                                                        || timerItemState.panelModeData.powerStateSecond == 1
                                                        || timerItemState.panelModeData.powerStateThird == 1
                                                    ) {
                                                        timerEntity.setDeviceOn(true)
                                                    }
                                                }
                                            }
                                        }
                                    } else if (type == 3.toByte()) {
                                        // 类型是schedule
                                        val idByte = byteArrayOf(data[6], data[5])
                                        // Schedule ids use bytes 5 and 6, little-endian, like
                                        // timers.
                                        val scheduleId = BinaryUtils.bytesToHexString(idByte).toInt(16)
                                        Log.e("parseAllEntityDate", "类型：schedule" + scheduleId)
                                        if (targetType == 0.toByte()) {
                                            val entityId = action.getEntityId()
                                            val deviceBean = NortazoManager.allDeviceByID[entityId]
                                            if (deviceBean != null) {
                                                Log.e(
                                                    "parseAllEntityDate",
                                                    "schedule关联的是device：" + deviceBean.name
                                                )
                                                for (dd in ddList) {
                                                    if (dd != null && deviceBean.getNodeId() != null && dd.did == deviceBean.getNodeId()
                                                            .toInt(16)
                                                    ) {
                                                        Log.e(
                                                            "parseAllEntityDate",
                                                            "schedule关联的是device：" + deviceBean.name + ",有相同mac"
                                                        )
                                                        // The device path mirrors the scene one: a new
                                                        // schedule id gets a parsed state appended, an
                                                        // existing one has its states with this id replaced
                                                        // and the rest kept in order.
                                                        if (!dd.scheduleId.contains(scheduleId)) {
                                                            Log.e(
                                                                "parseAllEntityDate",
                                                                "schedule关联的是device：" + deviceBean.name + ",有scheduleid"
                                                            )
                                                            val scheduleStateParser =
                                                                com.galnorex.mesh.managers.manager.dps.ScheduleItemState()
                                                            val properties: Map<String, Any> =
                                                                action.getExecutorProperty()
                                                            val scheduleItemState =
                                                                scheduleStateParser.getScheduleItemState(
                                                                    properties,
                                                                    dd
                                                                )
                                                            dd.scheduleId.add(scheduleId)
                                                            scheduleItemState.sid = scheduleId
                                                            dd.scheduleItems.add(scheduleItemState)
                                                        } else {
                                                            val scheduleItemState =
                                                                ScheduleItemState()
                                                            val list =
                                                                ArrayList<ScheduleItemState>()
                                                            for (scheduleItemStateTemp in dd.scheduleItems) {
                                                                if (scheduleItemStateTemp.sid == scheduleId) {
                                                                    val scheduleStateParser =
                                                                        com.galnorex.mesh.managers.manager.dps.ScheduleItemState()
                                                                    val properties: Map<String, Any> =
                                                                        action.getExecutorProperty()
                                                                    val scheduleItemState =
                                                                        scheduleStateParser.getScheduleItemState(
                                                                            properties,
                                                                            dd
                                                                        )
                                                                    scheduleItemState.sid = scheduleId
                                                                    list.add(scheduleItemState)
                                                                    Log.e(
                                                                        "deviceScheduleItemState",
                                                                        dd.name + scheduleItemState.eveType.toInt() + ",有scheduleid"
                                                                    )
                                                                } else {
                                                                    list.add(scheduleItemStateTemp)
                                                                }
                                                            }
                                                            dd.scheduleItems.clear()
                                                            dd.scheduleItems = list
                                                        }
                                                    }
                                                }
                                            }
                                        } else if (targetType == 1.toByte() && data.size > 8) {
                                            // Group schedules need a payload over 8 bytes. The
                                            // group address is bytes 7 and 8, reversed and padded
                                            // to 4 hex digits, and looked up in allGroups as in
                                            // the scene case.
                                            val entityId = action.getEntityId()
                                            var s: String =
                                                BinaryUtils.bytesToHexString(
                                                    byteArrayOf(
                                                        data[8],
                                                        data[7]
                                                    )
                                                )

                                            while (s.length < 4) {
                                                s = "0$s"
                                            }

                                            val groupBean = NortazoManager.allGroups[s]

                                            val properties: Map<String, Any> =
                                                action.getExecutorProperty()

                                            if (groupBean != null) {
                                                val groupName = groupBean.getName()
                                                var deviceEntity =
                                                    getDeviceEntityByEntityId(
                                                        entityId,
                                                        ddList
                                                    )
                                                // With a matched device the group state comes from
                                                // ScheduleItemStateGroupType.getMulItemState, which
                                                // receives the scheduleState shared by this bean's
                                                // actions and whose result replaces it.
                                                if (deviceEntity != null && deviceEntity.did > 0) {
                                                    scheduleState = ScheduleItemStateGroupType()
                                                        .getMulItemState(
                                                            properties,
                                                            deviceEntity,
                                                            scheduleState
                                                        )
                                                    scheduleState.sid = scheduleId
                                                } else {
                                                    // pick a device of the group that is known locally
                                                    for (deviceBean in groupBean.getDeviceBeans()) {
                                                        // The inner break stops at the first local match for
                                                        // one cloud device, but the outer loop goes on, so
                                                        // the last group member found locally is the one
                                                        // kept. Local dids go through
                                                        // LUtils.getNodeIdWithDeviceId and are compared with
                                                        // the upper-cased cloud nodeId.
                                                        for (dd in ddList) {
                                                            if (LUtils.getNodeIdWithDeviceId(dd.did) == deviceBean.getNodeId()
                                                                    .toUpperCase()
                                                            ) {
                                                                deviceEntity = dd
                                                                break
                                                            }
                                                        }
                                                    }
                                                    // The parse uses whichever entity deviceEntity holds
                                                    // after the search.
                                                    if (deviceEntity != null) {
                                                        scheduleState = ScheduleItemStateGroupType()
                                                            .getMulItemState(
                                                                properties,
                                                                deviceEntity,
                                                                scheduleState
                                                            )
                                                        scheduleState.sid = scheduleId
                                                    }
                                                }
                                                Log.e(
                                                    "parseAllEntityDate",
                                                    "schedule关联的是Group：" + groupName
                                                )
                                                // Same rebuild as the scene group update: states for
                                                // this schedule id are dropped, the current
                                                // scheduleState is appended, and scheduleId is
                                                // rebuilt; only the first group with the name
                                                // changes.
                                                for (group in groupList) {
                                                    if (group != null && group.name != null && group.name.equals(
                                                            groupName
                                                        )
                                                    ) {
                                                        val list =
                                                            ArrayList<ScheduleItemState>()
                                                        group.scheduleId.clear()
                                                        for (scheduleItemState in group.scheduleItems) {
                                                            if (scheduleItemState.sid != scheduleId) {
                                                                group.scheduleId.add(scheduleItemState.sid)
                                                                list.add(scheduleItemState)
                                                            }
                                                        }
                                                        group.scheduleItems.clear()
                                                        list.add(scheduleState)
                                                        group.scheduleItems = list
                                                        group.scheduleId.add(scheduleState.sid)
                                                        break
                                                    }
                                                }
                                            }
                                        } else if (targetType == 2.toByte() && data.size > 8) {
                                            val sceneId = BinaryUtils.bytesToHexString(
                                                byteArrayOf(data[8], data[7])
                                            ).toInt(16)
                                            var sceneEntity = SceneEntity()
                                            var sceneName: String = ""
                                            if (sceneList != null && sceneList.size > 0) {
                                                for (item in sceneList) {
                                                    if (sceneId == item.sid) {
                                                        sceneName = item.name
                                                        sceneEntity = item
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //解析Kasta中设备所属的Groups和Rooms
    fun parseEntityDataNortazoGroupAndRoom(
        nortazoDevices: List<NortazoDevice>,
        deviceEntitys: ArrayList<DeviceEntity>,
        nortazoGroups: List<NortazoGroup>,
        nortazoRooms: List<NortazoRoom>
    ) {
        // Fills each entity's groupIds and groupIndexBeans from the groups field of the first
        // cloud device with the same deviceId. The field must be exactly 32 hex digits, eight
        // 4-digit slots; any other length, or null, adds nothing. A slot's position becomes
        // groupIndex. Its id is kept when it is 1 or 0xC000, a groupID in nortazoGroups (belong 0)
        // or a roomID in nortazoRooms (belong 1). A zero id is an empty slot and is skipped.
        for (dev in deviceEntitys) {
            for (kd in nortazoDevices) {
                if (dev.did == kd.deviceId) {
                    var groupIds = kd.groups
                    Log.e("处理GroupIndex", "deviceName:" + kd.name + ",groups:" + kd.groups)
                    if (groupIds != null && groupIds.length == 32) {
                        var groupIndex = 0
                        while (true) {
                            // each 4-hex-digit slot holds a little-endian group id
                            val gHigh = groupIds.substring(0, 2)
                            val gLow = groupIds.substring(2, 4)
                            // Example: slot "0A00" gives gHigh "0A", gLow "00" and gid 0x000A,
                            // which is 10; slot "00C0" gives 0xC000.
                            val gid = (gLow + gHigh).toInt(16)
                            if (gid > 0) {
                                // Ids 1 and 0xC000 are recorded as groups without a lookup in
                                // nortazoGroups.
                                if (gid == 1 || gid == 0xC000) {
                                    val gib = GroupIndexBean()
                                    gib.groupId = gid
                                    gib.groupIndex = groupIndex
                                    gib.belong = 0//表示group
                                    Log.e("处理GroupIndex 完成", "deviceName:" + kd.name + ","
                                        + "gid:" + gib.groupId + ","
                                        + "groupIndex:" + gib.groupIndex + ","
                                        + "belong:" + gib.belong
                                    )
                                    // An id already present is not added again, so a repeated id
                                    // keeps the groupIndex of its first slot.
                                    if (!dev.groupIds.contains(gid)) {
                                        dev.groupIds.add(gid)
                                        dev.groupIndexBeans.add(gib)
                                    }
                                } else {
                                    var isGroup = false
                                    for (kg in nortazoGroups) {
                                        Log.e(
                                            "处理GroupIndex",
                                            "GroupName:" + kg.groupName + ","
                                                + "groupID:" + kg.groupID + ","
                                                + "gid:" + gid
                                        )
                                        if (kg.groupID == gid) {
                                            isGroup = true
                                            val gib = GroupIndexBean()
                                            gib.groupId = gid
                                            gib.groupIndex = groupIndex
                                            gib.belong = 0//表示group
                                            Log.e("处理GroupIndex 完成", "deviceName:" + kd.name + ","
                                                + "gid:" + gib.groupId + ","
                                                + "groupIndex:" + gib.groupIndex + ","
                                                + "belong:" + gib.belong
                                            )
                                            if (!dev.groupIds.contains(gid)) {
                                                dev.groupIds.add(gid)
                                                dev.groupIndexBeans.add(gib)
                                            }
                                            break
                                        }
                                    }
                                    // Rooms are searched only when no cloud group has the id, so a
                                    // value used as both a group id and a room id is recorded as a
                                    // group.
                                    if (!isGroup) {
                                        for (kr in nortazoRooms) {
                                            Log.e(
                                                "处理GroupIndex",
                                                "RoomName:" + kr.roomName + ","
                                                    + "roomID:" + kr.roomID + ","
                                                    + "gid:" + gid
                                            )
                                            if (kr.roomID == gid) {
                                                val gib = GroupIndexBean()
                                                gib.groupId = gid
                                                gib.groupIndex = groupIndex
                                                gib.belong = 1//表示room
                                                Log.e("处理GroupIndex 完成", "deviceName:" + kd.name + ","
                                                    + "gid:" + gib.groupId + ","
                                                    + "groupIndex:" + gib.groupIndex + ","
                                                    + "belong:" + gib.belong
                                                )
                                                if (!dev.groupIds.contains(gid)) {
                                                    dev.groupIds.add(gid)
                                                    dev.groupIndexBeans.add(gib)
                                                }
                                                break
                                            }
                                        }

                                    }
                                }
                            }

                            // A 32-digit field yields exactly eight passes, groupIndex 0 to 7; the
                            // break comes once fewer than 4 digits remain.
                            groupIds = groupIds.substring(4, groupIds.length)
                            if (groupIds.length >= 4) {
                                groupIndex = groupIndex + 1
                            } else {
                                break
                            }
                        }

                    }

                    // Only the first Nortazo device with this deviceId is used for each entity.
                    break
                }
            }
        }
    }

    //开始解析Kasta中Rooms的数据
    fun parseEntityDataNortazoRoom(
        tyDeviceids: List<String>,
        ddList: ArrayList<DeviceEntity>,
        nortazoRoom: NortazoRoom
    ) {
        // Each cloud device id is resolved through NortazoManager.allDeviceByID and matched to the
        // first entity by did. This form carries no coordinates, so a new link gets the fixed
        // position 100, 100, and a device already in the room keeps its earlier position.
        for (tid in tyDeviceids) {
            val device = NortazoManager.allDeviceByID.get(tid)

            if (device != null) {
                for (dev in ddList) {
                    // The Nortazo device's nodeId is hex, and the entity whose did equals its value
                    // gets the room. An unknown id, or a null nodeId, is skipped.
                    if (device.nodeId != null && dev.did == device.nodeId.toInt(16)) {
                        if (!dev.roomIds.contains(nortazoRoom.roomID)) {
                            dev.roomIds.add(nortazoRoom.roomID)
                            val rmis = RoomItemState()
                            dev.roomItemStates.add(rmis)
                            rmis.rid = nortazoRoom.roomID
                            rmis.roomAxisX = 100f;
                            rmis.roomAxisY = 100f;
                        }
                        break
                    }
                }
            }
        }
    }

    /**
     * Links a schedule to its targets by mgrType: 0 devices by did, 1 groups by gid, 2 scenes by
     * sid; other values add nothing. The ids are the 4-hex-digit strings syncSceneBean builds from
     * payload bytes 7 and 8, so "0012" matches id 18. Each target gets the schedule id and an
     * empty ScheduleItemState once, and only the first match in the list is changed.
     */
    fun parseEntityDataNortazoSchedule(
        mgrType: Int,
        tyDeviceids: List<String>,
        ddList: ArrayList<DeviceEntity>,
        nortazoSchedule: NortazoSchedule,
        grupList: ArrayList<GroupEntity>,
        sceneList: ArrayList<SceneEntity>
    ) {
        when (mgrType) {
            0 -> {
                for (tid in tyDeviceids) {
                    for (dev in ddList) {
                        // Schedule ids are parsed as hex and compared with did directly, without
                        // the NortazoManager lookup. A non-hex id throws NumberFormatException.
                        if (dev.did == tid.toInt(16)) {
                            if (!dev.scheduleId.contains(nortazoSchedule.scheduleID)) {
                                dev.scheduleId.add(nortazoSchedule.scheduleID)
                                val rmis = ScheduleItemState()
                                dev.scheduleItems.add(rmis)
                                rmis.sid = nortazoSchedule.scheduleID
                            }
                            break
                        }
                    }
                }
            }
            1 -> {
                for (tid in tyDeviceids) {
                    for (groupEntity in grupList) {
                        if (groupEntity.gid == tid.toInt(16)) {
                            if (!groupEntity.scheduleId.contains(nortazoSchedule.scheduleID)) {
                                groupEntity.scheduleId.add(nortazoSchedule.scheduleID)
                                val rmis = ScheduleItemState()
                                groupEntity.scheduleItems.add(rmis)
                                rmis.sid = nortazoSchedule.scheduleID
                            }
                            break
                        }
                    }
                }
            }
            2 -> {
                for (tid in tyDeviceids) {
                    for (scene in sceneList) {
                        if (scene.sid == tid.toInt(16)) {
                            if (!scene.scheduleId.contains(nortazoSchedule.scheduleID)) {
                                scene.scheduleId.add(nortazoSchedule.scheduleID)
                                val sis = ScheduleItemState()
                                scene.scheduleItems.add(sis)
                                sis.sid = nortazoSchedule.scheduleID
                            }
                            break
                        }
                    }
                }

            }
        }
    }

    /**
     * Links a timer to devices when mgrType is 0 or to groups when it is 1; other values, such as
     * 2 for scene-type actions, add nothing. Each target gets the timer id and an empty
     * TimerItemState only once.
     */
    fun parseEntityDatakastaTimer(
        mgrType: Int,
        tyDeviceids: List<String>,
        ddList: ArrayList<DeviceEntity>,
        nortazoTimer: NortazoTimer,
        grupList: ArrayList<GroupEntity>
    ) {
        when (mgrType) {
            0 -> {
                // Timers for devices resolve through NortazoManager.allDeviceByID, in the same way
                // as rooms.
                for (tid in tyDeviceids) {
                    val device = NortazoManager.allDeviceByID.get(tid)
                    if (device != null) {
                        for (dev in ddList) {
                            if (device.nodeId != null && dev.did == device.nodeId.toInt(16)) {
                                if (!dev.timerId.contains(nortazoTimer.timerID)) {
                                    dev.timerId.add(nortazoTimer.timerID)
                                    val tis = TimerItemState()
                                    dev.timerItems.add(tis)
                                    tis.tid = nortazoTimer.timerID
                                }
                                break
                            }
                        }
                    }
                }
            }
            1 -> {
                for (tid in tyDeviceids) {
                    // Group ids here are read as decimal and turned into 4-digit lowercase hex to
                    // match the allGroups keys, for example "49153" gives "c001". A non-decimal id
                    // throws NumberFormatException. The cloud group's name then picks the first
                    // local group with the same name.
                    var hexStr = Integer.toHexString(tid.toInt())
                    while (hexStr.length < 4) {
                        hexStr = "0$hexStr"
                    }
                    var group = NortazoManager.allGroups.get(hexStr)
                    if (group != null && group.name != null) {
                        for (grup in grupList) {
                            if (grup.name != null && group.name == grup.name) {
                                if (!grup.timerId.contains(nortazoTimer.timerID)) {
                                    grup.timerId.add(nortazoTimer.timerID)
                                    val tis = TimerItemState()
                                    grup.timerItems.add(tis)
                                    tis.tid = nortazoTimer.timerID
                                }
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Links a scene to devices when mgrType is 0, with cloud device ids resolved through
     * allDeviceByID, or to groups when it is 1, with 4-hex-digit group addresses compared against
     * gid. Other values add nothing, and each target gets the scene id and an empty SceneItemState
     * only once.
     */
    fun parseEntityDataNortazoScene(
        mgrType: Int,
        tyDeviceids: List<String>,
        ddList: ArrayList<DeviceEntity>,
        nortazoScene: NortazoScene,
        grupList: ArrayList<GroupEntity>
    ) {
        when (mgrType) {
            0 -> {
                for (tid in tyDeviceids) {
                    val device = NortazoManager.allDeviceByID.get(tid)
                    if (device != null) {
                        for (dev in ddList) {
                            if (device.nodeId != null && dev.did == device.nodeId.toInt(16)) {
                                if (!dev.sceneId.contains(nortazoScene.sceneID)) {
                                    dev.sceneId.add(nortazoScene.sceneID)
                                    val sis = SceneItemState()
                                    dev.sceneItemStates.add(sis)
                                    sis.sid = nortazoScene.sceneID
                                }
                                break
                            }
                        }
                    }
                }
            }
            1 -> {
                for (tid in tyDeviceids) {
                    // The outer loop repeats the whole inner pass once per id; the contains check
                    // keeps a scene id from being added twice, so the result is the same as one
                    // pass.
                    for (tid2 in tyDeviceids) {
                        //tid2 表示的就是groupID
                        for (grup in grupList) {
                            if (grup.gid == tid2.toInt(16)) {
                                if (!grup.sceneId.contains(nortazoScene.sceneID)) {
                                    grup.sceneId.add(nortazoScene.sceneID)
                                    val gis = SceneItemState()
                                    grup.sceneItemStates.add(gis)
                                    gis.sid = nortazoScene.sceneID
                                }
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    //开始解析Kasta中Rooms的数据
    fun parseEntityDataNortazoRoom(
        data: String,
        ddList: ArrayList<DeviceEntity>,
        nortazoRoom: NortazoRoom
    ) {
        // Links device entities to a room from placement records, matching each record's id
        // against hardwareId. Every entity with that hardwareId is linked, not only the first, and
        // an entity already in the room keeps its earlier position.
        var kdstList = ArrayList<NortazoStateTYDevice>()
        var roomStr = data
        // each 20-hex-digit record: 4 digits device id, 8 digits X float bits, 8 digits Y float bits
        if (roomStr.length >= 20) {
            do {
                var tyDeviceIDStr = roomStr.substring(0, 4)
                var tyDeviceAxisXStr = roomStr.substring(4, 12)
                var tyDeviceAxisYStr = roomStr.substring(12, 20)
                var tyDeviceID = tyDeviceIDStr.toInt(16)
                // Coordinates are the raw bits of 32-bit floats. BigInteger is used because its
                // toInt keeps the low 32 bits, so values from 80000000 up, which overflow a plain
                // hex-to-Int parse, still give their float. Example: "0012", "42C80000",
                // "43480000" gives device 18 at X 100.0 and Y 200.0.
                var tyDeviceAxisX = java.lang.Float.intBitsToFloat(
                    BigInteger(
                        tyDeviceAxisXStr,
                        16
                    ).toInt()
                )
                var tyDeviceAxisY = java.lang.Float.intBitsToFloat(
                    BigInteger(
                        tyDeviceAxisYStr,
                        16
                    ).toInt()
                )

                val kDeviceState = NortazoStateTYDevice()
                kDeviceState.deviceId = tyDeviceID
                kDeviceState.itemX = tyDeviceAxisX
                kDeviceState.itemY = tyDeviceAxisY
                kdstList.add(kDeviceState)

                // A tail shorter than 20 digits ends the loop and is not read.
                roomStr = roomStr.substring(20, roomStr.length)
            } while (roomStr.length >= 20)
        }

        for (stateDevice in kdstList) {
            for (dev in ddList) {
                if (stateDevice.deviceId == dev.hardwareId) {
                    if (!dev.roomIds.contains(nortazoRoom.roomID)) {
                        dev.roomIds.add(nortazoRoom.roomID)
                        val rmis = RoomItemState()
                        dev.roomItemStates.add(rmis)
                        rmis.rid = nortazoRoom.roomID
                        rmis.roomAxisX = stateDevice.itemX;
                        rmis.roomAxisY = stateDevice.itemY;
                    }
                }
            }
        }
    }

    /**
     * Receives the result of creating a cloud home for createHome: success stores the home, moves
     * the current place onto the passphrase in the home's name and goes on to createNewMesh;
     * failure stops the chain, optionally sending the user to login.
     */
    class HomeCreateCallback(val synTYUtils: SyncTYUtils, val isJump: Boolean) :
        ITuyaHomeResultCallback {
        override fun onSuccess(bean: HomeBean?) {
            synTYUtils.runCatching {
                Log.e("创建home", "成功")
                NortazoManager.homeBean = bean
                // A null bean throws here. The failure is reported through onError, so no place is
                // saved and no mesh step follows.
                NortazoManager.homeID = bean?.homeId!!
                // App's current place is used as is; a missing one throws inside runCatching and
                // is reported through onError, the same as a null bean.
                App.get().currentPlace.setIsCurrentNetwork(true)
                // The current place takes the passphrase carried after "+" in the new home's
                // name. The place is saved before the mesh step runs.
                App.get().currentPlace.passphrase = bean!!.name.substring(bean!!.name.indexOf("+") + 1)
                // The place is saved on io, and the saved copy replaces App's current place before
                // createNewMesh runs. A save failure only toasts, and the chain stops there.
                PlaceRepository.getInstance().createOrUpdate(App.get().currentPlace)
                    .subscribeOn(Schedulers.io()).subscribe({
                        App.get().currentPlace = it
                        createNewMesh()
                    }, {
                        it.message?.let { it1 -> ToastUtils.showToast(it1) }
                    })
            }.onFailure { onError(null, it.message ?: it.toString()) }
        }

        /**
         * Called by the SDK and by onSuccess's failure path, which always passes a message built
         * from the exception.
         */
        override fun onError(errorCode: String?, errorMsg: String?) {
            if (isJump) {
                synTYUtils.activity.startActivity(
                    Intent(
                        synTYUtils.activity.applicationContext,
                        LoginActivity::class.java
                    )
                )
                synTYUtils.activity.finish()
            }
            Log.e("创建home", errorMsg!!)
            ToastUtils.showToast(errorMsg)
        }
    }

    /**
     * Continues the chain with queryAllData once the SDK has created a mesh for the home.
     */
    class NewMeshCallback(val synTYUtils: SyncTYUtils) : ITuyaResultCallback<SigMeshBean> {
        override fun onSuccess(result: SigMeshBean?) {
            // The returned SigMeshBean is not stored by this callback.
            synTYUtils.queryAllData()
        }

        override fun onError(errorCode: String?, errorMsg: String?) {
            // Failure only logs and toasts; unlike the other steps it never sends the user to
            // login, and nothing further in the chain runs.
            Log.e("创建mesh", "失败")
            ToastUtils.showToast(errorMsg)
        }
    }

    /**
     * Entry point of the sync. It lists the account's homes and picks one: first a home whose
     * passphrase matches the current place, then one matching any local place of the current user,
     * then, when the user has local places, the last home with a '+' in its name; only when none
     * of these applies is a new home created. Every path reaches createNewMesh, directly or
     * through HomeCreateCallback.
     */
    fun createHome(isJump: Boolean) {
        this.isJump = isJump
        val homeManager = NortazoManager.getInstance(activity.applicationContext)
        // Entry step. All later steps depend on NortazoManager.homeID being set along one of these
        // branches.
        homeManager.queryHomeList(object : ITuyaGetHomeListCallback {
            override fun onSuccess(homeBeanList: MutableList<HomeBean>?) {
                // The full list is kept in NortazoManager.homeBeans, which
                // processParseToMyDateAfterRemoveLocal later turns into local places.
                NortazoManager.homeBeans = homeBeanList
                if (homeBeanList != null && homeBeanList.size > 0) {
//                    we try to find the mesh network depend place
                    var isHaveCurrentPlaceMesh = false
                    // A home name carries the mesh passphrase after its first '+'. Names that are
                    // null, have no '+', or start with it are skipped.
                    for (home in homeBeanList) {
                        val name = home.name
                        println("SyncTYUtils-> CreateHome -> name = $name")
                        if (name == null) continue
                        if (name.indexOf("+") <= 0) continue
                        var passphrase = name.substring(name.indexOf("+") + 1, name.length)
                        println("CreateHome() -> passphrase = $passphrase")
                        if (App.get().currentPlace != null && App.get().currentPlace.passphrase != null && passphrase.equals(
                                App.get().currentPlace.passphrase
                            )
                        ) {
                            println("CreateHome() -> App.get().currentPlace.passphrase = ${App.get().currentPlace.passphrase}")
                            NortazoManager.homeID = home.homeId
                            println("CreateHome() -> home.homeId = ${home.homeId}")
                            isHaveCurrentPlaceMesh = true
                            break
                        }
                    }
                    // A match keeps the current place as it is and only points the mesh library at
                    // its passphrase before createNewMesh.
                    if (isHaveCurrentPlaceMesh) {
                        MeshLibraryManager.getInstance()
                            .setNetworkPassPhrase(App.get().currentPlace.passphrase)
                        createNewMesh()
                    } else {
                        //we check place is not have mesh if yes then use it is not create new mesh
                        CompositeDisposable()
                            .add(
                                PlaceRepository.getInstance().getPlaceByUid(App.get().currentUser.uid)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe { localHomeBeans ->
                                        var isUseHaveMesh = false
                                        // These defaults are used only when no cloud home is
                                        // adopted: a place named nortazo_home with a random
                                        // passphrase, for which a new cloud home is then created.
                                        var homeName = "nortazo_home"
                                        var passphrase = LUtils.getRandom()
                                        var adoptHome: HomeBean? = null
                                        if (localHomeBeans.size > 0) {
                                            // Each local place is compared with every cloud home
                                            // that has a '+'. homeName, passphrase and adoptHome
                                            // are overwritten on every such home, so after a full
                                            // pass without a match they describe the last one. A
                                            // match makes that local place current, saves it and
                                            // goes on to createNewMesh, and isUseHaveMesh then
                                            // stops both loops.
                                            for (localHome in localHomeBeans) {
                                                for (home in homeBeanList) {
                                                    val name = home.name
                                                    if (name == null) continue
                                                    if (name.indexOf("+") <= 0) continue
                                                    homeName = name.substring(0, name.indexOf("+"))
                                                    passphrase = name.substring(
                                                        name.indexOf("+") + 1,
                                                        name.length
                                                    )
                                                    adoptHome = home
                                                    if (localHome.passphrase.equals(passphrase)) {
                                                        NortazoManager.homeID = home.homeId
                                                        localHome.setIsCurrentNetwork(true)
                                                        CompositeDisposable()
                                                            .add(
                                                                PlaceRepository.getInstance()
                                                                    .createOrUpdate(localHome)
                                                                    .subscribeOn(Schedulers.io())
                                                                    .subscribe {
                                                                        App.get().currentPlace = it
                                                                        MeshLibraryManager.getInstance()
                                                                            .setNetworkPassPhrase(
                                                                                App.get().currentPlace.passphrase
                                                                            )
                                                                        createNewMesh()
                                                                    })
                                                        isUseHaveMesh = true
                                                        break
                                                    }
                                                }
                                                if (isUseHaveMesh) break
                                            }
                                        }

                                        // Without a match, the adopted home's name and passphrase
                                        // become a new local place that is saved as current. Only
                                        // when no home was adopted, which includes a user with no
                                        // local places, is a new cloud home created with the
                                        // name+passphrase form.
                                        if (!isUseHaveMesh) {
                                            val adoptedHome = adoptHome
                                            if (adoptedHome != null) {
                                                NortazoManager.homeID = adoptedHome.homeId
                                            }
                                            val placeEntity = PlaceEntity()
                                            placeEntity.name = homeName
                                            placeEntity.passphrase = passphrase
                                            placeEntity.uid = App.get().currentUser.uid
                                            placeEntity.setIsCurrentNetwork(true)
                                            CompositeDisposable()
                                                .add(
                                                    PlaceRepository.getInstance()
                                                        .createOrUpdate(placeEntity)
                                                        .subscribeOn(Schedulers.io())
                                                        .subscribe {
                                                            App.get().currentPlace = it
                                                            MeshLibraryManager.getInstance()
                                                                .setNetworkPassPhrase(
                                                                    App.get().currentPlace.passphrase
                                                                )
                                                            if (adoptedHome != null) {
                                                                createNewMesh()
                                                            } else {
                                                                NortazoManager.getInstance(Bugly.applicationContext)
                                                                    .createNewHome("${it.name}+${it.passphrase}", HomeCreateCallback(this@SyncTYUtils, isJump))
                                                            }
                                                        })

                                        }
                                    })
                    }
                } else {
                    // When the account has no homes, one is created under the current place's
                    // name, falling back to "nortazo_home", followed by "+" and a new passphrase.
                    val createHomeName: String
                    val createPassphrase = LUtils.getRandom()
                    if (App.get().currentPlace != null && App.get().currentPlace.name != null) {
                        createHomeName = App.get().currentPlace.name + "+" + createPassphrase
                    } else {
                        createHomeName = "nortazo_home+" + createPassphrase
                    }
                    val cb = HomeCreateCallback(this@SyncTYUtils, isJump)
                    NortazoManager.getInstance(Bugly.applicationContext)
                        .createNewHome(createHomeName, cb)
                }
            }

            // A failure to list homes stops the chain before any home id is chosen.
            override fun onError(errorCode: String, errorMsg: String) {
                if (isJump) {
                    activity.startActivity(
                        Intent(
                            activity.applicationContext,
                            LoginActivity::class.java
                        )
                    )
                    activity.finish()
                }
                Log.e("createHome", errorMsg)
                ToastUtils.showToast("$errorMsg")
            }
        })
    }

    /**
     * Reads the detail of the home in NortazoManager.homeID. If it has sig meshes the first one is
     * kept in NortazoManager.sigMeshBean, which createAllOnOffGroup reads; otherwise a mesh is
     * created and NewMeshCallback goes on to queryAllData.
     */
    fun createNewMesh() {
        val homeDataManager = TuyaHomeSdk.newHomeInstance(NortazoManager.homeID)
        homeDataManager.getHomeDetail(object : ITuyaHomeResultCallback {
            override fun onSuccess(bean: HomeBean) {
                Log.e("判断是否有mesh", "")
                if (bean.sigMeshList.size > 0) {
                    NortazoManager.sigMeshBean = bean.sigMeshList[0]
                    Log.e("判断是否有mesh", "有")
                    queryAllData()
                } else {
                    Log.e("判断是否有mesh", "没有，创建一个新的mesh")
                    NortazoManager.getInstance(Bugly.applicationContext)
                        .createNewMesh(NortazoManager.homeID, NewMeshCallback(this@SyncTYUtils))
                }
            }

            override fun onError(errorCode: String, errorMsg: String) {
                if (isJump) {
                    activity.startActivity(
                        Intent(
                            activity.applicationContext,
                            LoginActivity::class.java
                        )
                    )
                    activity.finish()
                }
                Log.e("获取mesh", "失败：$errorCode")
                ToastUtils.showToast(errorMsg)
            }
        })
    }

    fun queryAllData() {
        // Copies the SDK user's name, email and picture onto App's current user, creating a
        // UserEntity when there is none, and then loads the whole home. Without an SDK user the
        // current user is left unchanged.
        val userBean = TuyaHomeSdk.getUserInstance().user
        if (userBean != null) {
            if (App.get().currentUser != null) {
                App.get().currentUser.name = userBean.username
                App.get().currentUser.email = userBean.email
                App.get().currentUser.img = userBean.headPic
            } else {
                var tempUser = App.get().currentUser
                if (tempUser == null) tempUser = UserEntity()
                tempUser.name = userBean.username
                tempUser.email = userBean.email
                tempUser.img = userBean.headPic
                App.get().currentUser = tempUser
            }
        }
        // The online and gateway flags are cleared first, so they end true only when this home's
        // device list holds the gateway product.
        NortazoManager.isOnline = false
        NortazoManager.isHaveGateway = false
        val nortazoManager = NortazoManager.getInstance(Bugly.applicationContext)
        nortazoManager.queryHomeListByHomeID(
            NortazoManager.homeID,
            object : ITuyaHomeResultCallback {
                override fun onSuccess(bean: HomeBean) {
                    Log.e("获取所有数据", "成功")
                    NortazoManager.homeBean = bean
                    // These are copies, so sorting and later draining leave bean.deviceList and
                    // bean.groupList untouched.
                    // Names that are null sort as "", which puts them first.
                    deviceList = ArrayList(bean.deviceList)
                    groupList = ArrayList(bean.groupList)
                    Collections.sort(deviceList, object : Comparator<DeviceBean> {
                        override fun compare(o1: DeviceBean, o2: DeviceBean): Int {
                            return (o1.name ?: "").compareTo(o2.name ?: "")
                        }
                    })
                    Collections.sort(groupList, object : Comparator<GroupBean> {
                        override fun compare(o1: GroupBean, o2: GroupBean): Int {
                            return (o1.name ?: "").compareTo(o2.name ?: "")
                        }
                    })

                    // Each cloud group is indexed by its localId padded to 4 digits and
                    // lower-cased, by name and by id. Example: localId "C000" is stored under
                    // "c000", "1" under "0001". A later group with the same name replaces an
                    // earlier one in allGroupByName.
                    for (group in bean.groupList) {
                        var tempAddress = group.localId
                        while (tempAddress.length < 4) {
                            tempAddress = "0$tempAddress"
                        }
                        NortazoManager.allGroups[tempAddress.lowercase()] = group
                        NortazoManager.allGroupByName[group.name] = group
                        NortazoManager.allGroupById[group.id] = group
                        NortazoManager.allGroupByName[group.name] = group
                    }
                    // Devices of product 3sqq8siv are kept as the gateway, and the last such
                    // device sets NortazoManager.isOnline. Every other device is indexed by MAC,
                    // upper-cased with colons removed before LUtils.getMacFormCloud. All devices,
                    // the gateway included, are also indexed by devId and by upper-cased nodeId;
                    // the parse steps resolve cloud ids through these maps.
                    for (device in bean.deviceList) {
                        if (device.productId.equals("3sqq8siv")) {
                            device?.let { it ->
                                NortazoManager.gatewayBean = device
                                NortazoManager.isHaveGateway = true
                                NortazoManager.isOnline = device!!.isOnline
                            }
                        } else {
                            NortazoManager.allDevice[LUtils.getMacFormCloud(device.mac.uppercase().replace(":", ""))] =
                                device
                        }
                        device.devId?.let { it ->
                            NortazoManager.allDeviceByID[it] = device
                        }
                        device.nodeId?.let { it ->
                            NortazoManager.allDeviceByNodeID[device.nodeId.uppercase()] = device
                        }
                    }
                    // 创建all On/off group
                    createAllOnOffGroup()
                }

                override fun onError(errorCode: String, errorMsg: String) {
                    Log.e("获取所有数据", "失败：$errorMsg")
                    ToastUtils.showToast(errorMsg)
                    if (isJump) {
                        activity.startActivity(
                            Intent(
                                activity.applicationContext,
                                LoginActivity::class.java
                            )
                        )
                        activity.finish()
                    }
                }
            })
    }

    /**
     * Makes sure the home has the group with localId C000, which syncTYData and the group-index
     * parse treat apart from other groups. When it is missing, a group named allOnOff is requested
     * at address c000 on the mesh in NortazoManager.sigMeshBean. queryAllScene runs right after
     * the request is made, without waiting for AllOnOffGroupCallback.
     */
    fun createAllOnOffGroup() {
        var isAllOnOff = false
        val home = NortazoManager.homeBean
        if (home != null && home.groupList != null && home.groupList.size > 0) {
            for (bean in home.groupList) {
                val localId = bean.localId
                if (localId.uppercase().equals("C000")) {
                    isAllOnOff = true
                    break
                }
            }
        }
        Log.e("判断有没有All On/off的group", "")
        if (!isAllOnOff) {//没有All On/off
            Log.e("判断有没有All On/off的group", "没有")
            val meshPcc = NortazoSigMeshPcc.getSigMeshPcc("1", "1", "1")
            NortazoManager.getInstance(Bugly.applicationContext).addGroup(NortazoManager.sigMeshBean.meshId, "allOnOff", meshPcc, "c000", AllOnOffGroupCallback())
        }
        queryAllScene()
    }

    /**
     * Loads the home's scenes, which also carry the timers and schedules. The chosen syncTYData
     * path runs on a new thread whether the query succeeded or failed.
     */
    fun queryAllScene() {
        Log.e("获取所有scene", "")
        NortazoManager.getInstance(Bugly.applicationContext).querySceneList(NortazoManager.homeID, object : ITuyaResultCallback<List<SceneBean>> {
            override fun onSuccess(result: List<SceneBean>) {
                Log.e("获取所有scene", "成功，size：" + result.size)
                // sceneList and result are the same list, so the reverse also changes the order in
                // which the maps below are filled; for duplicate names the entry that now comes
                // later wins in allScenesByName.
                sceneList = result as ArrayList<SceneBean>
                sceneList.reverse()
                if (result.size > 0) {
                    for (sceneBean in result) {
                        if (sceneBean.id != null && sceneBean.id != null) NortazoManager.allScenes[sceneBean.id] = sceneBean
                        if (sceneBean.name != null && sceneBean.name != null)
                            NortazoManager.allScenesByName[sceneBean.name] = sceneBean
                    }
                }
                Thread { syncTYData() }.start()
            }

            override fun onError(errorCode: String, errorMsg: String) {
                Log.e("获取所有scene", "失败：" + errorMsg)
                if (isJump) {
                    activity.startActivity(Intent(activity.applicationContext, LoginActivity::class.java))
                    activity.finish()
                }
                ToastUtils.showToast(errorMsg)
                // After a failure the sync still runs, with sceneList left as it was before this
                // call.
                Thread { syncTYData() }.start()
            }
        })
    }

    /**
     * Takes one item per call, in the order devices, then groups, then scenes, and ends with
     * starHome once all three are empty. Groups of category "2220" go to getRoomProperty and all
     * other groups to getGroupProperty, which passes over the C000 group. An exception from the
     * scene chain still leads to starHome, so scenes parsed before it are kept.
     */
    fun syncTYData() {
        Log.e("syncTYData", "开始")
        if (deviceList != null && deviceList!!.size > 0) {
            val bean = deviceList!!.removeAt(0)
            getDeviceProperty(bean)
        } else if (groupList != null && groupList!!.size > 0) {
            val bean = groupList!!.removeAt(0)
            // The C000 group fails both category tests and goes to getGroupProperty, whose own
            // C000 check passes it over.
            if (bean.category.equals("2220") && !bean.localId.uppercase().equals("C000")) {
                getRoomProperty(bean)
            } else if (bean.category.equals("1110") && !bean.localId.uppercase().equals("C000")) {
                getGroupProperty(bean)
            } else {
                getGroupProperty(bean)
            }
        } else if (sceneList != null && sceneList!!.size > 0) {
            try {
                syncSceneBean(sceneList!!.removeAt(0))
            } catch (e: Exception) {
                starHome()
            }

        } else {
            starHome()
        }
    }

    /**
     * The gateway product is not queried; its turn moves straight on to the next item, in the same
     * order as syncTYData.
     */
    fun getDeviceProperty(currentDeviceBean: DeviceBean) {
        if (currentDeviceBean.productId.equals("3sqq8siv")) {
            if (deviceList != null && deviceList!!.size > 0) {
                val bean = deviceList!!.removeAt(0)
                getDeviceProperty(bean)
            } else if (groupList != null && groupList!!.size > 0) {
                val bean = groupList!!.removeAt(0)
                if (bean.category.equals("2220")
                    && !bean.localId.uppercase().equals("C000")
                ) {
                    getRoomProperty(bean)
                } else if (bean.category.equals("1110")
                    && !bean.localId.uppercase().equals("C000")
                ) {
                    getGroupProperty(bean)
                } else {
                    getGroupProperty(bean)
                }
            } else if (sceneList != null && sceneList!!.size > 0) {
                try {
                    syncSceneBean(sceneList!!.removeAt(0))
                } catch (e: Exception) {
                    starHome()
                }

            } else {
                starHome()
            }
        } else {
            // Any other device gets a property request with bizType 0 and its devId. This branch
            // takes nothing further from the queues; DevicePropertyCallback receives the result
            // together with this instance.
            Log.e("getDeviceProperty", "获取Device属性")
            val map: MutableMap<String, Any> = LinkedHashMap()
            map["bizType"] = 0
            map["devId"] = currentDeviceBean.devId
            NortazoManager.getInstance(Bugly.applicationContext).getProperty(map, DevicePropertyCallback(currentDeviceBean, this@SyncTYUtils))
        }
    }

    fun getGroupProperty(currentGroupBean: GroupBean) {
        // Groups other than C000 get a property request with bizType 1 and the group id. The C000
        // group, or one with no localId, is passed over and the next item is taken in the same
        // order as syncTYData.
        if (currentGroupBean.localId != null && !currentGroupBean.localId.uppercase().equals("C000")) {
            Log.e("getGroupProperty", "获取Group属性")
            val map: MutableMap<String, Any> = LinkedHashMap()
            map["bizType"] = 1
            map["devId"] = currentGroupBean.id
            NortazoManager.getInstance(Bugly.applicationContext).getProperty(map, GroupPropertyCallback(currentGroupBean, this@SyncTYUtils))
        } else {
            if (deviceList != null && deviceList!!.size > 0) {
                val bean = deviceList!!.removeAt(0)
                getDeviceProperty(bean)
            } else if (groupList != null && groupList!!.size > 0) {
                val bean = groupList!!.removeAt(0)
                if (bean.category.equals("2220") && !bean.localId.uppercase().equals("C000")) {
                    getRoomProperty(bean)
                } else if (bean.category.equals("1110") && !bean.localId.uppercase().equals("C000")) {
                    getGroupProperty(bean)
                } else {
                    getGroupProperty(bean)
                }
            } else if (sceneList != null && sceneList!!.size > 0) {
                try {
                    syncSceneBean(sceneList!!.removeAt(0))
                } catch (e: Exception) {
                    starHome()
                }

            } else {
                starHome()
            }
        }
    }

    fun getRoomProperty(currentGroupBean: GroupBean) {
        // Rooms are requested with bizType 1 like groups, keyed by the group id, but the result
        // goes to RoomPropertyCallBack. There is no C000 check here; syncTYData only sends
        // non-C000 groups of category 2220 to it.
        Log.e("getRoomProperty", "获取Room属性")
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["bizType"] = 1
        map["devId"] = currentGroupBean.id
        NortazoManager.getInstance(Bugly.applicationContext).getProperty(map, RoomPropertyCallBack(currentGroupBean, this@SyncTYUtils))
    }

    fun syncSceneBean(sceneBean: SceneBean) {

        // Turns one cloud scene into a schedule, timer or scene in nortazoDataBean, then calls
        // itself for the next queued scene, so all remaining scenes are handled on this thread
        // before starHome. The kind comes from the first action whose key "100" payload has at
        // least 6 bytes: 3 is a schedule, 2 a timer, anything else a scene, and with no such
        // action it is treated as a schedule. A bean with null actions adds nothing but still
        // moves on.
        if (sceneBean.actions != null) {
            Log.e("syncSceneBean", "解析scene开始")
            var type: Byte = -1
            var cell: Byte = 0

            for (action in sceneBean.actions) {
                if (action.executorProperty == null) {
                    continue
                }
                if (action.executorProperty.get("100") == null) {
                    continue
                }
                val bytes: ByteArray? = BinaryUtils.hexStringToBytes(
                    action.executorProperty.get("100").toString() + ""
                )
                if (bytes == null || bytes.size < 6) {
                    continue
                }
                type = bytes[0]
                // cell keeps byte 1, the target kind; the timer branch overwrites it per action.
                cell = bytes[1]
                break
            }

            // 根据类型进行具体的数据提取，Schedule，Timer，Scene的处理方式是不一致的
            Log.e("syncSceneBean", "判断scene类型, name = " + sceneBean.name)
            if (type == (-1).toByte() || type == 3.toByte()) {
                // Schedule
                Log.e("syncSceneBean", "这是Schedule")

                val schedule = NortazoDataBean.NortazoSchedule()
                var schedIndex = -1

                for (action in sceneBean.actions) {

                    if (action.executorProperty != null
                        && action.executorProperty.get("100") != null
                    ) {

                        val bytes: ByteArray? =
                            BinaryUtils.hexStringToBytes(action.executorProperty.get("100").toString())
                        // Each action with more than 8 payload bytes replaces the schedule id with
                        // bytes 5 and 6 reversed and mgrType with byte 1, and adds bytes 7 and 8
                        // reversed as a 4-hex-digit target id. Example: bytes 5 to 8 of 03 00 12
                        // 00 give schedule 3 and target "0012". With no such action the id stays
                        // -1.
                        if (bytes != null && bytes.size > 8) {
                            val indexBytes = ByteArray(2)
                            indexBytes[0] = bytes[6]
                            indexBytes[1] = bytes[5]
                            val schedIndexStr: String =
                                BinaryUtils.bytesToHexString(indexBytes)

                            schedIndex = schedIndexStr.toInt(16)
                            //设置设备id
                            var deviceIndexStr: String
                            val deviceIdBytes = ByteArray(2)
                            deviceIdBytes[0] = bytes[8]
                            deviceIdBytes[1] = bytes[7]
                            deviceIndexStr = BinaryUtils.bytesToHexString(deviceIdBytes)
                            schedule.tyDeviceids.add(deviceIndexStr)

                            schedule.mgrType = bytes[1].toInt()
                        }
                    }
                }

                Log.e("syncSceneBean", "获取ScheduleID完成")

                schedule.scheduleID = schedIndex
                schedule.scheduleName = sceneBean.name
                schedule.enabled = sceneBean.isEnabled()

                // 时间数据统一放在condition里
                if (sceneBean.conditions != null) {
                    for (condition in sceneBean.conditions) {

                        // Only the first condition with a non-empty expr is read; the break at the
                        // end of the loop body skips the rest.
                        if (condition.expr == null || condition.expr.size <= 0) {
                            continue
                        }

                        var entryDate: Any? = null
                        var entryLoop: Any? = null
                        var entryTime: Any? = null

                        if (sceneBean.conditions.size > 1) {
                            // 多个condition时，第一个为开始时间，最后一个为结束时间
                            var entry = condition.expr.get(0) as Map<String, Any>

                            entryDate = entry.get("date")
                            entryLoop = entry.get("loops")
                            entryTime = entry.get("time")

                            Log.e(
                                "Schedule",
                                "name1:" + sceneBean.name + ",date:" + entryDate + ",time:" + entryTime
                            )

                            // A date of "20200718" gives start year "2020", month "07" and day
                            // "18"; a date of any other length leaves the start date unset.
                            if (entryDate != null) {
                                val expiryDate = entryDate.toString() + ""
                                if (expiryDate.length == 8) {
                                    val date1 = expiryDate.substring(0, 4)
                                    schedule.startYear = date1

                                    val month = expiryDate.substring(4, 6)
                                    schedule.startMonth = month

                                    val day = expiryDate.substring(6, 8)
                                    schedule.startDay = day
                                }
                            }
                            if (entryTime != null) {
                                val timeStr = entryTime.toString() + ""
                                // The time is parsed as HH:mm, so "22:30" gives hour "22" and
                                // minute "30". A time that does not parse throws ParseException,
                                // which unwinds every pending syncSceneBean call to the try around
                                // the first one, where starHome runs without the scenes still
                                // queued.
                                val date = SimpleDateFormat("HH:mm").parse(timeStr)
                                schedule.startHour = date.hours.toString()
                                schedule.startMin = date.minutes.toString()
                                schedule.startSecond = "0"
                            }
                            if (entryLoop != null) {
                                val repeatDate = entryLoop.toString()
                            }

                            // 获取最后一个的时间
                            val conditionLast =
                                sceneBean.conditions[sceneBean.conditions.size - 1]
                            if (conditionLast.expr != null && conditionLast.expr.size > 0) {
                                // When the last condition's expr is empty, entry still holds the
                                // first condition's values, so the end date and time repeat the
                                // start.
                                entry = conditionLast.expr[0] as Map<String, Any>
                            }
                            entryDate = entry.get("date")
                            entryLoop = entry.get("loops")
                            entryTime = entry.get("time")

                            Log.e(
                                "Schedule",
                                "name2:" + sceneBean.name + ",date:" + entryDate + ",time:" + entryTime
                            )

                            if (entryDate != null) {
                                val expiryDate = entryDate.toString() + ""
                                if (expiryDate.length == 8) {
                                    val date1 = expiryDate.substring(0, 4)
                                    schedule.endYear = date1

                                    val month = expiryDate.substring(4, 6)
                                    schedule.endMonth = month

                                    val day = expiryDate.substring(6, 8)
                                    schedule.endDay = day
                                }
                            }
                            if (entryTime != null) {
                                val timeStr = entryTime.toString() + ""
                                val date = SimpleDateFormat("HH:mm").parse(timeStr)

                                schedule.endHour = date.hours.toString()
                                schedule.endMin = date.minutes.toString()
                                schedule.endSecond = "0"
                            }
                            if (entryLoop != null) {
                                val repeatData = entryLoop.toString()
                            }

                            // The loops string is stored reversed: "1111100" becomes "0011111".
                            // All zeros set repeatType 1, any other value 0. A missing loops value
                            // becomes the text "null" reversed, which is not 7 characters, so
                            // processParseToMyDateAfterRemoveLocal does not store it as a repeat.
                            schedule.repeatDateData =
                                StringBuilder(entryLoop.toString() + "").reverse().toString()
                            if (schedule.repeatDateData == "0000000") {
                                schedule.repeatType = 1
                            } else {
                                schedule.repeatType = 0
                            }
                        } else {
                            // date:20200718,loops:1111101,time:22:30
                            val entry = condition.expr[0] as Map<String, Any>
                            entryDate = entry.get("date")
                            entryLoop = entry.get("loops")
                            entryTime = entry.get("time")

                            Log.e(
                                "Schedule",
                                "name:" + sceneBean.name + ",date:" + entryDate + ",time:" + entryTime
                            )

                            // A single condition gives start and end the same date and time; a
                            // date that does not split cleanly is ignored by the empty catch.
                            if (entryDate != null) {
                                val expiryDate = entryDate.toString() + ""
                                try {
                                    if (expiryDate.length == 8) {
                                        var date1 = expiryDate.substring(0, 4)
                                        schedule.startYear = date1

                                        var month = expiryDate.substring(4, 6)
                                        schedule.startMonth = month
                                        var day = expiryDate.substring(6, 8)
                                        schedule.startDay = day

                                        date1 = expiryDate.substring(0, 4)
                                        schedule.endYear = date1

                                        month = expiryDate.substring(4, 6)
                                        schedule.endMonth = month
                                        day = expiryDate.substring(6, 8)
                                        schedule.endDay = day
                                    }
                                } catch (e: Exception) {
                                }
                            }
                            if (entryTime != null) {
                                val timeStr = entryTime.toString() + ""
                                val date = SimpleDateFormat("HH:mm").parse(timeStr)

                                schedule.startHour = date.hours.toString()
                                schedule.startMin = date.minutes.toString()
                                schedule.startSecond = "0"

                                schedule.endHour = date.hours.toString()
                                schedule.endMin = date.minutes.toString()
                                schedule.endSecond = "0"
                            }

                            schedule.repeatDateData =
                                StringBuilder(entryLoop.toString()).reverse().toString()
                            if (schedule.repeatDateData == "0000000") {
                                schedule.repeatType = 1
                            } else {
                                schedule.repeatType = 0
                            }
                        }

                        break
                    }

                    Log.e("syncSceneBean", "获取Schedule时间完成")
                    // A schedule is added only when conditions is non-null; otherwise the ids
                    // parsed above are not kept.
                    nortazoDataBean.schedule.add(schedule)
                }
                Log.e("syncSceneBean", "获取Schedule Task完成")

            } else if (type == 2.toByte()) {
                // Timer
                Log.e("syncSceneBean", "这是Timer")

                val timer = NortazoDataBean.NortazoTimer()

                var timerIndex = -1
                var tmpHours: Byte = 0
                var tmpMinutes: Byte = 0

                for (action in sceneBean.actions) {

                    if (action.executorProperty == null) {
                        continue
                    }
                    val executorObj = action.executorProperty.get("100")
                    if (executorObj == null) {
                        continue
                    }
                    val bytes: ByteArray? = BinaryUtils.hexStringToBytes(executorObj.toString() + "")
                    // The first action with at least 7 payload bytes gives the timer id from bytes
                    // 5 and 6 reversed and the duration from bytes 2 and 3 as hours and minutes;
                    // later actions do not change them. Example: bytes 2 and 3 of 01 1E give 1
                    // hour 30 minutes.
                    if (bytes == null || bytes.size < 7) {
                        continue
                    }
                    val indexBytes = ByteArray(2)
                    indexBytes[0] = bytes[6]
                    indexBytes[1] = bytes[5]
                    val timerIndexStr: String =
                        BinaryUtils.bytesToHexString(indexBytes)
                    timerIndex = timerIndexStr.toInt(16)

                    tmpHours = bytes[2]
                    tmpMinutes = bytes[3]
                    break
                }

                Log.e("syncSceneBean", "获取TimerID成功")

                timer.timerID = timerIndex
                timer.timerName = sceneBean.name
                timer.enabled = sceneBean.isEnabled()

                if (sceneBean.actions != null) {
                    // Every action's entity id is added, whatever its kind, and mgrType follows
                    // the executor of the last action that has one. cell decides per action
                    // whether the device rules or the group rules set the on state, and state ends
                    // as set by the last action that sets it.
                    for (action in sceneBean.actions) {

                        if (action.entityId != null) {
                            timer.tyDeviceids.add(action.entityId)
                        }

                        if (action.actionExecutor != null) {
                            if (action.actionExecutor == "deviceGroupDpIssue") {
                                Log.e(
                                    "syncSceneBean",
                                    "以Group形式添加到scene，id：" + action.entityId
                                )
                                timer.mgrType = 1
                                cell = 1
                            } else if (action.actionExecutor == "dpIssue") {
                                Log.e(
                                    "syncSceneBean",
                                    "以Device形式添加到scene，id：" + action.entityId
                                )
                                timer.mgrType = 0
                                cell = 0
                            } else {
                                Log.e(
                                    "syncSceneBean",
                                    "以Scene形式添加到scene，id：" + action.entityId
                                )
                                // Any other executor counts as scene-type, mgrType 2, which
                                // parseEntityDatakastaTimer ignores, and cell 0 sends it through
                                // the device rules.
                                timer.mgrType = 2
                                cell = 0
                            }
                        }

                        val ids = action.entityId

                        // 获取设备ON/OFF状态
                        if (cell == 0.toByte()) {
                            // Device on state by product. For xdddhvid, key "107" equal to "0000"
                            // means off and any other value on; a missing key leaves state
                            // unchanged.
                            val deviceBean: DeviceBean? =
                                NortazoManager.allDeviceByID.get(ids)
                            if (deviceBean != null) {
                                if (deviceBean.productId == "xdddhvid") {
                                    if (action.executorProperty.get("107") != null) {
                                        val bytes = action.executorProperty.get("107")
                                        if (bytes.toString() == "0000") {
                                            timer.state = false
                                        } else {
                                            timer.state = true
                                        }
                                    }
                                } else if (deviceBean.productId == "tb7prezu") {
                                    // For tb7prezu the first present key decides: "104" is on when
                                    // it starts or ends with "01", "106" always means on, and
                                    // "105" or "107" is on when it contains "01". Example: "104"
                                    // of "0001" is on, "0000" is off.
                                    val state = action.executorProperty["104"]
                                    val mode = action.executorProperty["105"]
                                    val brightness = action.executorProperty["106"]
                                    val colorTemperature =
                                        action.executorProperty["107"]
                                    if (state != null) {
                                        if (state.toString().startsWith("01") || state.toString()
                                                .endsWith("01")
                                        ) {
                                            timer.state = true
                                        } else {
                                            timer.state = false
                                        }
                                    } else if (brightness != null) {
                                        timer.state = true
                                    } else if (mode != null) {
                                        if (mode.toString().contains("01")) {
                                            timer.state = true
                                        } else {
                                            timer.state = false
                                        }
                                    } else if (colorTemperature != null) {
                                        if (colorTemperature.toString().contains("01")) {
                                            timer.state = true
                                        } else {
                                            timer.state = false
                                        }
                                    }
                                } else if (deviceBean.productId == "fybufemo" || deviceBean.productId == "acqhrjul") {
                                    // Panel products use key "1" as a boolean when present.
                                    // Otherwise "105" or "107" is read through
                                    // LUtils.getPanelModeDataByMaps, and a first power state of 1,
                                    // 2 or 3 means on; with none of these keys the timer is off.
                                    val map = action.executorProperty as Map<String, Any>
                                    if (map["1"] != null) {
                                        val dp1_on_off = map["1"].toString().toBoolean()
                                        if (dp1_on_off) {
                                            timer.state = true
                                        } else {
                                            timer.state = false
                                        }
                                    } else if (map["105"] != null || map["107"] != null) {
                                        val panelModeData: PanelModeData =
                                            LUtils.getPanelModeDataByMaps(map)
                                        if (panelModeData.powerStateFirst == 0x01
                                            || panelModeData.powerStateFirst == 0x02 || panelModeData.powerStateFirst == 0x03
                                        ) {
                                            //first dp  on
                                            timer.state = true
                                        } else {
                                            timer.state = false
                                        }
                                    } else {
                                        timer.state = false
                                    }
                                } else {
                                    // Other devices read boolean key "1", else "105" equal to "02"
                                    // means on; with neither, state is left unchanged.
                                    if (action.executorProperty != null
                                        && action.executorProperty.get("1") != null
                                    ) {
                                        val dp1_on_off = action.executorProperty.get("1").toString()
                                            .toBoolean()
                                        if (dp1_on_off) {
                                            timer.state = true
                                        } else {
                                            timer.state = false
                                        }
                                    } else if (action.executorProperty != null
                                        && action.executorProperty.get("105") != null
                                    ) {
                                        if (action.executorProperty.get("105")
                                                .toString() == "02"
                                        ) {
                                            timer.state = true
                                        } else {
                                            timer.state = false
                                        }
                                    }
                                }
                            }
                        } else {
                            // group
                            if (action.executorProperty != null
                                && action.executorProperty.get("1") != null
                            ) {
                                // Group actions check boolean key "1" first, then "105" equal to
                                // "02", then "107", where only "0000" means off.
                                val dp1_on_off = action.executorProperty.get("1").toString()
                                    .toBoolean()
                                if (dp1_on_off) {
                                    timer.state = true
                                } else {
                                    timer.state = false
                                }
                            } else if (action.executorProperty != null
                                && action.executorProperty.get("105") != null
                            ) {
                                if (action.executorProperty.get("105")
                                        .toString() == "02"
                                ) {
                                    timer.state = true
                                } else {
                                    timer.state = false
                                }
                            } else if (action.executorProperty.get("107") != null) {
                                val bytes = action.executorProperty.get("107")
                                if (bytes.toString() == "0000") {
                                    timer.state = false
                                } else {
                                    timer.state = true
                                }
                            }
                        }
                    }
                }
                // second is not set here, so processParseToMyDateAfterRemoveLocal adds the
                // NortazoTimer's own second value to the countdown.
                timer.hour = tmpHours.toInt()
                timer.min = tmpMinutes.toInt()
                nortazoDataBean.timer.add(timer)

                Log.e("syncSceneBean", "获取TimerTask成功")
            } else {

                val scene = NortazoDataBean.NortazoScene()

                Log.e("syncSceneBean", "这是Scene")

                var sceneId = -1
                var iconId = 0

                for (action in sceneBean.actions) {
                    if (action.executorProperty != null) {
                        if (action.executorProperty.get("100") != null) {
                            val pros = action.executorProperty.get("100").toString()
                            Log.e("vls", pros)

                            val proStr: ByteArray? = BinaryUtils.hexStringToBytes(pros + "")
                            // Every action with at least 7 payload bytes updates the scene id from
                            // bytes 2 and 3 reversed, the icon index and mgrType from byte 1, so
                            // the last such action wins for all three.
                            if (proStr == null || proStr.size < 7) {
                                continue
                            }
                            val sceneIndex = ByteArray(2)
                            sceneIndex[0] = proStr[3]
                            sceneIndex[1] = proStr[2]
                            val sceneIndexStr: String =
                                BinaryUtils.bytesToHexString(sceneIndex)
                            sceneId = sceneIndexStr.toInt(16)

                            // Byte 6 is the icon counted from 1 and is reduced by one: 3 gives
                            // index 2, while 0 stays 0.
                            iconId = proStr[6].toInt()
                            if (iconId > 0) {
                                iconId--
                            }

                            scene.mgrType = proStr[1].toInt()
                            // Device scenes collect each action's entity id; group scenes collect
                            // the group address from bytes 4 and 5 reversed, compared later
                            // against gid. Other mgrType values add no targets.
                            if (scene.mgrType == 0) {
                                if (action.entityId != null) {
                                    scene.tyDeviceids.add(action.entityId)
                                }
                            } else if (scene.mgrType == 1) {
                                val groupIndex = ByteArray(2)
                                groupIndex[0] = proStr[5]
                                groupIndex[1] = proStr[4]
                                val groupIndexStr: String =
                                    BinaryUtils.bytesToHexString(groupIndex)
                                scene.tyDeviceids.add(groupIndexStr)
                            }
                        }
                    }
                }

                Log.e("syncSceneBean", "获取SceneID成功")

                scene.sceneID = sceneId
                scene.sceneName = sceneBean.name
                // The icon is the SceneTypeProvider name at that index.
                scene.sceneIcon = SceneTypeProvider().providerIconStrByIndex(iconId)

                nortazoDataBean.scene.add(scene)

                Log.e("syncSceneBean", "获取SceneTask完成")
            }
        }

        if (sceneList != null && sceneList!!.size > 0) {
            val bean = sceneList!!.removeAt(0)
            syncSceneBean(bean)
        } else {
            starHome()
        }
    }

    fun starHome() {
        // Runs paixuData on a new thread with everything collected in nortazoDataBean; every path
        // out of the scene stage ends here.
        Thread {
           paixuData(nortazoDataBean!!)
        }.start()
    }

    fun getDeviceEntityByEntityId(entityId: String, ddList: ArrayList<DeviceEntity>): DeviceEntity {
        // Resolves a cloud device id to the first local entity whose did equals its hex nodeId.
        // When the id is unknown, the nodeId is null or nothing matches, a new unattached
        // DeviceEntity is returned instead of null.
        var isDeviceEntity = DeviceEntity()
        val deviceBean: DeviceBean? = NortazoManager.allDeviceByID[entityId]
        if (deviceBean != null) {
            for (tempDeviceEntity in ddList) {
                if (tempDeviceEntity != null && deviceBean.nodeId != null)
                    if (tempDeviceEntity.did == deviceBean.nodeId.toInt(16)) {
                        isDeviceEntity = tempDeviceEntity
                        break
                    }
            }
        }
        return isDeviceEntity
    }

    fun saveDeviceProperty(deviceEntity: DeviceEntity) {
        // Writes a device entity back to the cloud: the cloud device is found by the node id
        // LUtils derives from did, the entity is serialized by
        // NortazoBeanTuyaBuilder.builderDevice, and the text is saved as the remark property with
        // bizType 0. Nothing happens when no cloud device matches; the save runs on a new thread
        // and its result is only logged.
        val deviceBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
        if (deviceBean != null) {
            Thread {
                val dataJson = NortazoBeanTuyaBuilder.builderDevice(deviceEntity)
                val map = LinkedHashMap<String, Any>()
                map["bizType"] = 0
                map["devId"] = deviceBean.devId
                map["code"] = "remark"
                map["value"] = dataJson
                Log.e(deviceBean.name, dataJson)
                NortazoManager.getInstance(App.get().applicationContext)
                    .saveProperty(map, object : DeviceCallBack() {
                        override fun onSuccess() {
                            Log.e("onSuccess", "onSuccess")
                        }

                        override fun onError(s: String) {
                            Log.e("error", s)
                        }
                    })
            }.start()
        }
    }

    fun onCreate() {}

    fun saveGroupProperty(groupEntity: GroupEntity) {
        // Writes a group back as its remark property with bizType 1. The cloud group is the first
        // in the loaded home whose trimmed name equals the entity's trimmed name. With no home, no
        // match or a null result from builderGroup nothing is sent, and the save's result is
        // ignored.
        var currentGroupBean: GroupBean? = null

        if (NortazoManager.homeBean != null) {
            if (NortazoManager.homeBean.groupList != null) {
                for (item in NortazoManager.homeBean.groupList) {
                    if (item.getName().trim() == groupEntity.getName().trim()) {
                        currentGroupBean = item
                        break
                    }
                }
            }
        }

        if (currentGroupBean != null) {
            val finalCurrentGroupBean = currentGroupBean
            Thread(Runnable {
                val dataJson = NortazoBeanTuyaBuilder.builderGroup(groupEntity)
                if (null != dataJson) {
                    val map2 = LinkedHashMap<String,Any>()
                    map2["bizType"] = 1
                    map2["devId"] = finalCurrentGroupBean.id.toString()
                    map2["code"] = "remark"
                    map2["value"] = dataJson
                    Log.e(finalCurrentGroupBean.name, dataJson)

                    NortazoManager.getInstance(App.get().applicationContext).saveProperty(map2, object : DeviceCallBack() {
                        override fun onSuccess() {

                        }

                        override fun onError(s: String) {
                        }
                    })
                }
            }).start()
        }
    }

    interface SyncListener {
        fun onFailed()
        fun onSuccessful()
    }

    fun changeBindGatewayFromHome() {
        // The queue is cleared first, so each call starts again from the current home list.
        deviceBeans.clear()
        // Queues every device of the loaded home whose parentId is set and differs from the
        // gateway's devId, leaving out gateways themselves and devices without a parentId, then
        // starts binding the first. Nothing is queued unless queryAllData has recorded a gateway
        // and the home is loaded.
        if (NortazoManager.gatewayBean != null && NortazoManager.homeBean != null) {
            if (NortazoManager.homeBean.deviceList != null && NortazoManager.homeBean.deviceList.size > 0) {
                val gatewayId = NortazoManager.gatewayBean.devId
                for (item in NortazoManager.homeBean.deviceList) {
                    val productId = item.productId
                    if (gatewayId != null && productId != null && productId != "3sqq8siv") {
                        if (item.parentId != null && item.parentId != gatewayId) {
                            deviceBeans.add(item)
                        }
                    }
                }
            }
        }

        if (deviceBeans.size > 0) {
            val item = deviceBeans.removeAt(0)
            bindDeviceToGateway(item)
        }
    }

    fun bindDeviceToGateway(device: DeviceBean) {

        // Moves one device under the gateway: the request names the gateway as device, gateway and
        // target mesh, and the device's own meshId as the source. Each didBindDevice callback
        // takes the next queued device whatever its errorCode, so the queue advances one device
        // per callback and a failed bind does not stop it.
        val nodeIds = arrayOf(device.nodeId)
        val map = java.util.LinkedHashMap<String,Any>()
        map["devId"] = NortazoManager.gatewayBean.devId
        map["gwId"] = NortazoManager.gatewayBean.devId
        map["nodeIds"] = nodeIds
        map["sourceMeshId"] = device.meshId
        map["targetMeshId"] = NortazoManager.gatewayBean.devId
        Log.e(
            "",
            "gatewayBean:${NortazoManager.gatewayBean.devId}    sigMeshBean:${NortazoManager.sigMeshBean.meshId}"
        )

        NortazoManager.getInstance(Bugly.applicationContext).subordinationOfDevice(map, object : DeviceCallBack() {
            // Once a device is handled, move on to the next queued one
            override fun didBindDevice(errorCode: NortazoCode, any: Any) {
                if(deviceBeans.size > 0){
                    val tempItem = deviceBeans.removeAt(0)
                    bindDeviceToGateway(tempItem)
                }
            }
        })
    }
}
