/*
 * Uploads the local mesh data to the cloud home held by NortazoManager, one record at a time,
 * through chained asynchronous callbacks. getLocalEntities fills the queues and starts the chain.
 * Each upload method pops the head of its queue, and the callback, on success or failure, calls
 * that method again until the queue is empty. Passes run devices, groups, rooms, scenes, timers,
 * then schedules, with home reloads and cloud scene list reloads between them. Scenes, timers and
 * schedules become cloud scenes built from hex command strings, plus timer conditions for timers
 * and schedules. The queues, the pending group member list and the local id counters are instance
 * state shared across callbacks.
 */
package com.galnorex.mesh.utils.project

import android.app.Activity

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.base.NortazoCode
import au.com.nortazo.www.base.NortazoSigMeshPcc
import au.com.nortazo.www.device.usercallback.DeviceCallBack

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity
import com.galnorex.mesh.roomdb.entitys.TimerEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository
import com.galnorex.mesh.roomdb.resposity.TimerRepository
import com.galnorex.mesh.utils.LUtils
import com.tuya.smart.android.blemesh.api.ITuyaBlueMeshDevice
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import com.tuya.smart.home.sdk.bean.scene.SceneCondition
import com.tuya.smart.home.sdk.bean.scene.SceneTask
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.bean.GroupBean

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * The activity is used to obtain the NortazoManager instance for most cloud calls. The queues are
 * consumed as the chain runs, so one instance carries one upload run.
 */
class TuyaUploadUtils(val activity: Activity) {
    /**
     * These are the work queues for each pass. The upload methods remove entries from index 0 and
     * treat a null or empty queue as finished, so a second run needs getLocalEntities to refill
     * them.
     */
    var deviceEntities: MutableList<DeviceEntity>? = mutableListOf()
    var groupEntities: MutableList<GroupEntity>? = mutableListOf()
    var roomEntities: MutableList<RoomEntity>? = mutableListOf()
    var sceneEntities: MutableList<SceneEntity>? = mutableListOf()
    var timerEntities: MutableList<TimerEntity>? = mutableListOf()
    var scheduleEntities: MutableList<ScheduleEntity>? = mutableListOf()

    /**
     * The task builders and the group member lookups read these to find which local devices,
     * groups and scenes belong to a record. They are set in getLocalEntities.
     */
    var deviceAllEntities: List<DeviceEntity>? = mutableListOf()
    var groupAllEntities: List<GroupEntity>? = mutableListOf()
    var roomAllEntities: List<RoomEntity>? = mutableListOf()
    var sceneAllEntities: List<SceneEntity>? = mutableListOf()

    /**
     * These are the cloud devices still to be added to the group or room being created.
     * registerGroupEntities and registerRoomEntities reset the list, and addDeviceToGroup drains
     * it from the front, so only one group may be filling at a time.
     */
    var deviceBeansAddToGroup: MutableList<DeviceBean>? = mutableListOf()
    /**
     * This is the cloud scene list used for the duplicate-name checks of scenes, timers and
     * schedules. Only the querySceneList callbacks replace it; it is not updated after each
     * createScene.
     */
    var sceneBeans: List<SceneBean> = mutableListOf()
    /**
     * This is the next group local id to hand out, starting at 0xC001. getGroupLocalID may raise
     * it past the highest id found in the home, and it increments it after each use.
     */
    var localID: Int? = "C001".toInt(16)
    /**
     * This is the next room local id, starting at 0xDF80. getRoomLocalID manages it the way
     * getGroupLocalID manages localID, but with its own floor.
     */
    var localRoomID: Int? = "DF80".toInt(16)

    /**
     * This must run first. It loads the synchronized rows from each repository (rooms through
     * allByCurrentUidMesh) and then starts the device pass, which leads on through every later
     * pass.
     */
    fun getLocalEntities(){
        deviceEntities = DeviceRepository.getInstance().allSynchronized
        groupEntities = GroupRepository.getInstance().allSynchronized
        roomEntities = RoomRepository.getInstance().allByCurrentUidMesh
        sceneEntities = SceneRepository.getInstance().allsynchronized
        timerEntities = TimerRepository.getInstance().allBySynchronized
        scheduleEntities = ScheduleRepository.getInstance().allSynchronized
        deviceAllEntities = deviceEntities
        groupAllEntities = groupEntities
        roomAllEntities = roomEntities
        sceneAllEntities = sceneEntities
        uploadDeviceEntities()
    }



    /**
     * This is the device pass. registerDeviceEntities and its callbacks call back here, so the
     * queue drains one device per round trip, and a null entry is skipped by a direct recursive
     * call. When the queue is empty, the home is reloaded so that the group pass matches members
     * against the devices just bound.
     */
    fun uploadDeviceEntities(){
        if (deviceEntities!=null && deviceEntities!!.size>0){
            // The device is removed before it is registered, so each device is tried once even
            // when its registration fails.
            val deviceEntity = deviceEntities!!.removeAt(0)
            if (deviceEntity!=null){
                registerDeviceEntities(deviceEntity)
            }else{
                uploadDeviceEntities()
            }
        }else {
            // On success, homeBean is replaced and the indexes are updated by assignment. They are
            // not cleared, so entries for devices no longer in the home remain. On error, the old
            // home and indexes stay, and the group pass starts anyway.
            NortazoManager.getInstance(activity).queryHomeListByHomeID(NortazoManager.homeID,object :ITuyaHomeResultCallback{
                override fun onSuccess(bean: HomeBean) {
                    NortazoManager.homeBean = bean
                    // Rebuilds the NortazoManager indexes from the fresh home. The gateway product
                    // id is kept apart from the MAC index. Every device, the gateway included, is
                    // indexed by devId and by uppercase nodeId.
                    for (deviceBean in bean.deviceList){
                        // gateway product id
                        if (deviceBean.productId == "3sqq8siv"){
                            NortazoManager.gatewayBean = deviceBean
                            NortazoManager.isHaveGateway = true
                            NortazoManager.isOnline = deviceBean.isOnline!!
                        }else{
                            // A non-gateway device is keyed by its MAC, uppercased and with the
                            // colons removed, so aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF before it
                            // is passed to LUtils.getMacFormCloud, whose result is the key.
                            NortazoManager.allDevice[LUtils.getMacFormCloud(deviceBean.mac.toUpperCase().replace(":",""))] = deviceBean
                        }
                        NortazoManager.allDeviceByID[deviceBean.devId] = deviceBean
                        NortazoManager.allDeviceByNodeID[deviceBean.nodeId.toUpperCase()] = deviceBean
                    }
                    for (groupBean in bean.groupList){
                        // A group with a null localId is left out of both group indexes.
                        if (groupBean != null && groupBean.getLocalId() != null) {
                            var localId = groupBean.getLocalId()
                            // The localId is left-padded with zeros to four characters, so "1f"
                            // becomes "001f". Longer ids are kept as they are.
                            while (localId.length < 4) {
                                localId = "0$localId"
                            }
                            NortazoManager.allGroups[localId] = groupBean
                            NortazoManager.allGroupById[groupBean.id] = groupBean
                        }
                    }
                    uploadGroupEntities()
                }

                override fun onError(errorCode: String, errorMsg: String) {
                    uploadGroupEntities()
                }
            })
        }

    }

    /**
     * This is the group pass. Once the group queue is empty, it starts the room pass directly from
     * here, without a home reload. A null room entry hands over to uploadRoomEntities, which keeps
     * draining rooms.
     */
    fun uploadGroupEntities(){
        if (groupEntities!=null && groupEntities!!.size>0){
            val groupEntity = groupEntities!!.removeAt(0)
            if (groupEntity!=null){
                registerGroupEntities(groupEntity)
            }else{
                uploadGroupEntities()
            }
        }else if (roomEntities!=null && roomEntities!!.size>0){
            val roomEntity = roomEntities!!.removeAt(0)
            if (roomEntity!=null){
                registerRoomEntities(roomEntity)
            }else{
                uploadRoomEntities()
            }
        }else {
            // This is reached only when both the group and room queues are empty. It runs the same
            // reload as after the device pass and then calls uploadRoomEntities, which finds no
            // rooms and reloads the home once more before the scene pass.
            NortazoManager.getInstance(activity).queryHomeListByHomeID(NortazoManager.homeID,object :ITuyaHomeResultCallback{
                override fun onSuccess(bean: HomeBean) {
                    NortazoManager.homeBean = bean
                    for (deviceBean in bean.deviceList){
                        // gateway product id
                        if (deviceBean.productId == "3sqq8siv"){
                            NortazoManager.gatewayBean = deviceBean
                            NortazoManager.isHaveGateway = true
                            NortazoManager.isOnline = deviceBean.isOnline!!
                        }else{
                            NortazoManager.allDevice[LUtils.getMacFormCloud(deviceBean.mac.toUpperCase().replace(":",""))] = deviceBean
                        }
                        NortazoManager.allDeviceByID[deviceBean.devId] = deviceBean
                        NortazoManager.allDeviceByNodeID[deviceBean.nodeId.toUpperCase()] = deviceBean
                    }
                    for (groupBean in bean.groupList){
                        if (groupBean != null && groupBean.getLocalId() != null) {
                            var localId = groupBean.getLocalId()
                            while (localId.length < 4) {
                                localId = "0$localId"
                            }
                            NortazoManager.allGroups[localId] = groupBean
                            NortazoManager.allGroupById[groupBean.id] = groupBean
                        }
                    }
                    uploadRoomEntities()
                }

                override fun onError(errorCode: String, errorMsg: String) {
                    uploadRoomEntities()
                }
            })
        }

    }

    /**
     * This is the room pass; registerRoomEntities and addDeviceToGroup feed back into it. When the
     * queue is empty, it reloads the home and then loads the cloud scene list before the scene
     * pass, whether or not the reload succeeded.
     */
    fun uploadRoomEntities(){
        if (roomEntities!=null && roomEntities!!.size>0){
            val roomEntity = roomEntities!!.removeAt(0)
            if (roomEntity!=null){
                registerRoomEntities(roomEntity)
            }else{
                uploadRoomEntities()
            }
        }else {
            NortazoManager.getInstance(activity).queryHomeListByHomeID(NortazoManager.homeID,object :ITuyaHomeResultCallback{
                override fun onSuccess(bean: HomeBean) {
                    NortazoManager.homeBean = bean
                    for (deviceBean in bean.deviceList){
                        // gateway product id
                        if (deviceBean.productId == "3sqq8siv"){
                            NortazoManager.gatewayBean = deviceBean
                            NortazoManager.isHaveGateway = true
                            NortazoManager.isOnline = deviceBean.isOnline!!
                        }else{
                            NortazoManager.allDevice[LUtils.getMacFormCloud(deviceBean.mac.toUpperCase().replace(":",""))] = deviceBean
                        }
                        NortazoManager.allDeviceByID[deviceBean.devId] = deviceBean
                        NortazoManager.allDeviceByNodeID[deviceBean.nodeId.toUpperCase()] = deviceBean
                    }
                    for (groupBean in bean.groupList){
                        if (groupBean != null && groupBean.getLocalId() != null) {
                            var localId = groupBean.getLocalId()
                            while (localId.length < 4) {
                                localId = "0$localId"
                            }
                            NortazoManager.allGroups[localId] = groupBean
                            NortazoManager.allGroupById[groupBean.id] = groupBean
                        }
                    }
                    loadScenesThenUpload()
                }

                override fun onError(errorCode: String, errorMsg: String) {
                    loadScenesThenUpload()
                }
            })
        }
    }

    /**
     * sceneBeans is loaded before the scene pass and reloaded once the scene queue is empty, so
     * the duplicate-name check sees the scenes already in the cloud.
     */
    fun uploadSceneEntities(){
        if (sceneEntities!=null && sceneEntities!!.size>0){
            val sceneEntity = sceneEntities!!.removeAt(0)
            if (sceneEntity!=null){
                registerSceneEntities(sceneEntity)
            }else{
                uploadSceneEntities()
            }
        }else {
            // Timers are also created as cloud scenes, so reloading here lets the timer name check
            // see the scenes just created. On error, the old list stays and the timer pass still
            // runs.
            NortazoManager.getInstance(activity).querySceneList(NortazoManager.homeID,object :ITuyaResultCallback<List<SceneBean>>{
                override fun onSuccess(result: List<SceneBean>) {
                    sceneBeans = result
                    uploadTimerEntities()
                }

                override fun onError(errorCode: String, errorMessage: String) {
                    uploadTimerEntities()
                }
            })
        }
    }

    /**
     * Loads the cloud scene list into sceneBeans and then starts the scene pass. A failed query
     * leaves sceneBeans as it was and still starts the pass.
     */
    private fun loadScenesThenUpload() {
        NortazoManager.getInstance(activity).querySceneList(NortazoManager.homeID,object :ITuyaResultCallback<List<SceneBean>>{
            override fun onSuccess(result: List<SceneBean>) {
                sceneBeans = result
                uploadSceneEntities()
            }

            override fun onError(errorCode: String, errorMessage: String) {
                uploadSceneEntities()
            }
        })
    }

    /**
     * This is the timer pass. Each timer is checked by name against sceneBeans and then created as
     * a cloud scene with a timer condition. When the queue is empty, the scene list is reloaded
     * once more, so schedules are checked against the timers just created.
     */
    fun uploadTimerEntities(){
        if (timerEntities!=null && timerEntities!!.size>0){
            val timerEntity = timerEntities!!.removeAt(0)
            if (timerEntity!=null){
                registerTimerEntities(timerEntity)
            }else{
                uploadTimerEntities()
            }
        }else {
            NortazoManager.getInstance(activity).querySceneList(NortazoManager.homeID,object :ITuyaResultCallback<List<SceneBean>>{
                override fun onSuccess(result: List<SceneBean>) {
                    sceneBeans = result
                    uploadScheduleEntities()
                }

                override fun onError(errorCode: String, errorMessage: String) {
                    uploadScheduleEntities()
                }
            })

        }
    }

    /**
     * This is the schedule pass and the end of the chain: once its queue is empty, nothing further
     * is called.
     */
    fun uploadScheduleEntities(){
        if (scheduleEntities!=null && scheduleEntities!!.size>0){
            val scheduleEntity = scheduleEntities!!.removeAt(0)
            if (scheduleEntity!=null){
                registerScheduleEntities(scheduleEntity)
            }else{
                uploadScheduleEntities()
            }
        }
    }

    /**
     * Binds one local device to the cloud home when no cloud device in homeBean has the same MAC.
     * The comparison ignores case and trims the local value. homeBean is not reloaded during the
     * device pass. The bind needs a mesh id in NortazoManager.sigMeshBean; without one, or for a
     * device already present, the pass moves straight to the next device.
     */
    fun registerDeviceEntities(deviceEntity:DeviceEntity){
        var isRegister = false
        for (device in NortazoManager.homeBean.deviceList){
            if (device.mac.toUpperCase() == deviceEntity.mac.toUpperCase().trim()){
                isRegister = true
                break
            }
        }
        if (NortazoManager.sigMeshBean.meshId !=null && !isRegister){
            // The MAC is uppercased and its colons removed, so aa:bb:cc:dd:ee:ff is sent as
            // AABBCCDDEEFF.
            var mac = deviceEntity.mac.toUpperCase()
            if (mac.contains(":")){
                mac = mac.replace(":","")
            }
            var uuid = deviceEntity.uuidMsg
            // The uuid is used only when it contains a dash. The dashes are removed and only the
            // last 12 characters are kept, so a 36-character dashed uuid yields its final 12
            // characters. A null or dash-free uuid is replaced by the MAC.
            if (uuid!=null && uuid.contains("-")){
                uuid = uuid.replace("-","")

                if (uuid.length > 12){
                    uuid = uuid.substring(uuid.length - 12,uuid.length)
                }
            }else{
                uuid = mac
            }
            val options=mutableMapOf<String,Any>()
            options["isFK"] = false
            val bindBeanMap=mutableMapOf<String,Any>()
            bindBeanMap["meshId"]=NortazoManager.sigMeshBean.meshId
            bindBeanMap["devKey"]= App.get().currentPlace.passphrase
            bindBeanMap["uuid"]=uuid
            // The node id is the hardwareId as lowercase hex padded to four digits, so 10 becomes
            // "000a" and 0x1A2B becomes "1a2b".
            bindBeanMap["nodeId"]= String.format("%04x",deviceEntity.hardwareId)
            bindBeanMap["productKey"]="awpf6wip"
            bindBeanMap["ver"]="0.1"
            bindBeanMap["mac"]=mac
            bindBeanMap["options"]=options
            // The bind result arrives through didBindGateway. Only a map that carries devId goes
            // on to renaming; anything else moves to the next device.
            NortazoManager.getInstance(activity).bindDeviceToHome(bindBeanMap,object : DeviceCallBack() {
                override fun didBindGateway(
                    errorCode: NortazoCode,
                    map: MutableMap<String, String>?
                ) {
                    if (map == null || map["devId"] == null) {
                        uploadDeviceEntities()
                    } else {
                        reDeviceName(map["devId"]!!,deviceEntity)
                    }
                }
            })
        }else{
            uploadDeviceEntities()
        }
    }

    /**
     * Renames the newly bound device in the cloud to its local name, through a sig mesh device
     * created from the current mesh id. Only a successful rename goes on to uploadDeviceProperty.
     * A failed rename or a null instance moves to the next device without storing the property.
     */
    fun reDeviceName(mDevId:String,deviceEntity: DeviceEntity){
        val device: ITuyaBlueMeshDevice? = TuyaHomeSdk.newSigMeshDeviceInstance(NortazoManager.sigMeshBean.meshId)
        if (device != null) {
            device.renameMeshSubDev(mDevId, deviceEntity.name, object : IResultCallback {
                override fun onError(code: String, error: String) {
                    uploadDeviceEntities()
                }

                override fun onSuccess() {
                    uploadDeviceProperty(mDevId,deviceEntity)
                }
            })
        }else{
            uploadDeviceEntities()
        }
    }

    /**
     * Stores the builder's output as the device's "remark" property with bizType 0. Success and
     * failure both continue with the next device, so a failed upload never stops the chain. A null
     * builder result skips the upload.
     */
    fun uploadDeviceProperty(mDevId:String,deviceEntity:DeviceEntity){
        val deviceBuilderDevice = NortazoBeanTuyaBuilder.builderDevice(deviceEntity)
        if (deviceBuilderDevice!=null){
            val data = mutableMapOf<String, Any>()
            data["bizType"] = 0
            data["devId"] = mDevId
            data["code"] = "remark"
            data["value"] = deviceBuilderDevice
            NortazoManager.getInstance(App.get().applicationContext).saveProperty(data,object : DeviceCallBack() {
                override fun onSuccess() {
                    uploadDeviceEntities()
                }

                override fun onError(error: String) {
                    uploadDeviceEntities()
                }
            })
        }else{
            uploadDeviceEntities()
        }
    }

    /**
     * A group counts as already registered when a cloud group's localId, read as hex, equals its
     * gid, or when a cloud group has the same trimmed name. A localId that is not valid hex throws
     * here.
     */
    fun registerGroupEntities(groupEntity:GroupEntity){
        var isRegister = false
        for (group in NortazoManager.homeBean.groupList){
            val groupId = Integer.valueOf(group.localId, 16)
            // A name match needs a non-null cloud name, so a local group with a null name can
            // match only by id.
            if ((groupId != null && groupId == groupEntity.gid) || (group.name != null && group.name.trim() == groupEntity.name?.trim())){
                isRegister = true
                break
            }
        }

        // The member list is reset for every group, registered or not, so devices from a previous
        // group never carry over.
        deviceBeansAddToGroup = mutableListOf()
        if (NortazoManager.sigMeshBean.meshId !=null && !isRegister){
            deviceAllEntities?.let {
                if (it.size>0){
                    val deviceEntities = ArrayList<DeviceEntity>()
                    for (deviceEntity in it){
                        // Members are the local devices whose groupIds contain this gid. Each one
                        // is then matched to a cloud device by MAC, and a member with no MAC or no
                        // cloud match is left out.
                        if (deviceEntity.groupIds.contains(groupEntity.gid)){
                            deviceEntities.add(deviceEntity)
                        }
                    }
                    if (deviceEntities.size>0){
                        for (deviceEntity in deviceEntities){
                            deviceEntity?.let {
                                if (it.mac!=null){
                                    for (deviceBean in NortazoManager.homeBean.deviceList){
                                        if (deviceBean.mac.toUpperCase() == it.mac.toUpperCase().trim()){
                                            deviceBeansAddToGroup!!.add(deviceBean)
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The local id is drawn before addGroup is called, so a failed addGroup still uses up
            // that id in localID.
            val groupLocalID = getGroupLocalID()
            val sigMeshPcc = NortazoSigMeshPcc.getSigMeshPcc("1", "1", "1")
            NortazoManager.getInstance(activity).addGroup(NortazoManager.sigMeshBean.meshId, groupEntity.name, sigMeshPcc, groupLocalID, object : IAddGroupCallback {
                // On success, the first member is taken here, and addDeviceToGroup adds the rest
                // one by one before returning to the group pass. With no members, the pass
                // continues at once.
                override fun onSuccess(groupId: Long) {
                    deviceBeansAddToGroup?.let {
                        if (!it.isNullOrEmpty()){
                            addDeviceToGroup(groupId,it.removeAt(0),true)
                        }else{
                            uploadGroupEntities()
                        }
                    }?:run{
                        uploadGroupEntities()
                    }
                }

                // A failed group creation skips the member adds and continues with the next group.
                override fun onError(errorCode: String, error: String) {
                    uploadGroupEntities()
                }

            })
        }else{
            uploadGroupEntities()
        }
    }

    /**
     * Does for a room what registerGroupEntities does for a group. It runs the same duplicate
     * checks against the cloud groups using rid, and a non-hex cloud localId throws here too.
     * Members are found through the devices' groupIds, and the local id comes from the room
     * counter. The callbacks return to the room pass, and addDeviceToGroup is called with isGroup
     * false so it does the same.
     */
    fun registerRoomEntities(roomEntity:RoomEntity){
        var isRegister = false
        for (group in NortazoManager.homeBean.groupList){
            val groupId = Integer.valueOf(group.localId, 16)
            if ((groupId != null && groupId == roomEntity.rid) || (group.name != null && group.name.trim() == roomEntity.name?.trim())){
                isRegister = true
                break
            }
        }
        deviceBeansAddToGroup = mutableListOf()
        if (NortazoManager.sigMeshBean.meshId !=null && !isRegister){
            deviceAllEntities?.let {
                if (it.size>0){
                    val deviceEntities = ArrayList<DeviceEntity>()
                    for (deviceEntity in it){
                        if (deviceEntity.groupIds.contains(roomEntity.rid)){
                            deviceEntities.add(deviceEntity)
                        }
                    }
                    if (deviceEntities.size>0){
                        for (deviceEntity in deviceEntities){
                            deviceEntity?.let {
                                if (it.mac!=null){
                                    for (deviceBean in NortazoManager.homeBean.deviceList){
                                        if (deviceBean.mac.toUpperCase() == it.mac.toUpperCase().trim()){
                                            deviceBeansAddToGroup!!.add(deviceBean)
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            val roomLocalID = getRoomLocalID()
            val sigMeshPcc = NortazoSigMeshPcc.getSigMeshPcc("1", "1", "1")
            NortazoManager.getInstance(activity).addGroup(NortazoManager.sigMeshBean.meshId, roomEntity.name, sigMeshPcc, roomLocalID, object : IAddGroupCallback {
                override fun onSuccess(groupId: Long) {
                    deviceBeansAddToGroup?.let {
                        if (!it.isNullOrEmpty()){
                            addDeviceToGroup(groupId,it.removeAt(0),false)
                        }else{
                            uploadRoomEntities()
                        }
                    }?:run{
                        uploadRoomEntities()
                    }
                }

                override fun onError(errorCode: String, error: String) {
                    uploadRoomEntities()
                }

            })
        }else{
            uploadRoomEntities()
        }
    }



    /**
     * Adds one cloud device to the cloud group. On success or failure alike, it takes the next
     * device from deviceBeansAddToGroup. When the list is empty, isGroup decides which pass
     * resumes: the group pass when true, the room pass when false. Each next add starts inside the
     * previous callback, so devices are added strictly one after another.
     */
    fun addDeviceToGroup(groupId:Long, deviceBean: DeviceBean, isGroup:Boolean){
        NortazoManager.getInstance(activity).addDeviceToTYGroup(groupId, deviceBean.devId, object : IResultCallback {
            override fun onError(errorCode: String, error: String) {
                if (deviceBeansAddToGroup!=null && deviceBeansAddToGroup!!.size>0){
                    addDeviceToGroup(groupId,deviceBeansAddToGroup!!.removeAt(0),isGroup)
                }else{
                    if (isGroup){
                        uploadGroupEntities()
                    }else{
                        uploadRoomEntities()
                    }

                }
            }

            override fun onSuccess() {
                if (deviceBeansAddToGroup!=null && deviceBeansAddToGroup!!.size>0){
                    addDeviceToGroup(groupId,deviceBeansAddToGroup!!.removeAt(0),isGroup)
                }else{
                    if (isGroup){
                        uploadGroupEntities()
                    }else{
                        uploadRoomEntities()
                    }
                }
            }
        })
    }

    /**
     * Creates a cloud scene for a local scene unless sceneBeans already holds one with exactly the
     * same name. The check is sensitive to case and spaces. sceneBeans is not updated here, so two
     * local scenes with the same name in one pass are both created.
     */
    fun registerSceneEntities(sceneEntity:SceneEntity){
        var isRegister = false
        for (sceneBean in sceneBeans){
            if (sceneBean.name == sceneEntity.name){
                isRegister = true
                break
            }
        }
        if (!isRegister){
            val deviceEntities = ArrayList<DeviceEntity>()
            var groupEntity = GroupEntity()
            var isFlag = false
            // The direct members are the devices whose sceneId contains this sid. Only when there
            // are none is the scene treated as a group scene.
            for (deviceEntity in deviceAllEntities!!){
                if (deviceEntity.sceneId.contains(sceneEntity.sid)) {
                    deviceEntities.add(deviceEntity)
                }
            }
            // The first group whose sceneId contains the sid is used and isFlag is set, and its
            // member devices are then collected through groupIds. With no such group, groupEntity
            // stays a new GroupEntity and isFlag stays false.
            if (deviceEntities.size==0) {
                for (group in groupAllEntities!!) {
                    if (group.sceneId.contains(sceneEntity.sid)){
                        groupEntity = group
                        isFlag = true
                        break
                    }
                }
                for (deviceEntity in deviceAllEntities!!){
                    if (deviceEntity.groupIds.contains(groupEntity.gid)){
                        deviceEntities.add(deviceEntity)
                    }
                }
            }

            val taskList = getSceneTaskList(deviceEntities, sceneEntity,isFlag,groupEntity)
            // The condition list is left empty, so the scene is created with tasks only.
            val conditions = ArrayList<SceneCondition>()
            NortazoManager.getInstance(activity).createScene(NortazoManager.homeID, sceneEntity.name, "", conditions, taskList, 1, object :
                ITuyaResultCallback<SceneBean> {
                override fun onSuccess(sceneBean: SceneBean) {
                    uploadSceneEntities()
                }

                override fun onError(errorCode: String, error: String) {
                    uploadSceneEntities()
                }
            })
        }else{
            uploadSceneEntities()
        }
    }

    /**
     * Creates a timer as a cloud scene and skips it when sceneBeans already holds its name.
     * Devices are found through timerId. When none match, the first group whose timerId contains
     * the tid is used in group mode, and its members are not collected, because getTimerTaskList
     * builds a single group task from the group name.
     */
    fun registerTimerEntities(timerEntity:TimerEntity){
        var isRegister = false
        for (sceneBean in sceneBeans){
            if (sceneBean.name == timerEntity.name){
                isRegister = true
                break
            }
        }
        if (!isRegister){
            val deviceEntities = ArrayList<DeviceEntity>()
            var isFlag = false
            var groupEntity = GroupEntity()
            for (deviceEntity in deviceAllEntities!!){
                if (deviceEntity.timerId.contains(timerEntity.tid)) {
                    deviceEntities.add(deviceEntity)
                }
            }
            if (deviceEntities.size==0){
                for (group in groupAllEntities!!) {
                    if (group.timerId.contains(timerEntity.tid)){
                        groupEntity = group
                        isFlag = true
                        break
                    }
                }
            }
            // When neither a device nor a group matches, the task list comes back empty and
            // createScene is still called with it.
            val timerTaskList = getTimerTaskList(deviceEntities,timerEntity,isFlag,groupEntity)
            val timerConditions = getTimerConditions(timerEntity)
            val conditions = ArrayList<SceneCondition>()
            conditions.add(timerConditions)
            NortazoManager.getInstance(activity).createScene(NortazoManager.homeID, timerEntity.name, "", conditions, timerTaskList, 1, object :
                ITuyaResultCallback<SceneBean> {
                override fun onSuccess(sceneBean: SceneBean) {
                    uploadTimerEntities()
                }

                override fun onError(errorCode: String, error: String) {
                    uploadTimerEntities()
                }
            })
        }else{
            uploadTimerEntities()
        }
    }

    /**
     * Creates a schedule as a cloud scene. The target is chosen in this order: the local devices
     * whose scheduleId holds the sid, else the first such group together with its member devices,
     * else the first such local scene. isGroup records which one was chosen.
     */
    fun registerScheduleEntities(scheduleEntity:ScheduleEntity){
        var isRegister = false
        for (sceneBean in sceneBeans){
            if (sceneBean.name == scheduleEntity.name){
                isRegister = true
                break
            }
        }
        if (!isRegister){
            val deviceEntities = ArrayList<DeviceEntity>()
            // 1: devices, 2: group, 3: scene
            var isGroup = 1
            var groupEntity: GroupEntity? = null
            var sceneEntity: SceneEntity? = null
            for (deviceEntity in deviceAllEntities!!){
                if (deviceEntity.scheduleId.contains(scheduleEntity.sid)) {
                    deviceEntities.add(deviceEntity)
                }
            }
            if (deviceEntities.size==0){
                groupEntity = groupAllEntities!!.firstOrNull {
                    it.scheduleId.contains(scheduleEntity.sid)
                }
                groupEntity?.run {
                    isGroup = 2
                }
                if (groupEntity==null){
                    sceneEntity = sceneAllEntities!!.firstOrNull {
                        it.scheduleId.contains(scheduleEntity.sid)
                    }
                    sceneEntity?.run {
                        isGroup = 3
                    }
                }else{
                    for (deviceEntity in deviceAllEntities!!){
                        if (deviceEntity.groupIds.contains(groupEntity?.gid)){
                            deviceEntities.add(deviceEntity)
                        }
                    }
                }
            }
            // With no device, group or scene match, isGroup stays 1 and the device list is empty,
            // so no tasks are built.
            val scheduleTaskList = getScheduleTaskList(scheduleEntity,deviceEntities, groupEntity,sceneEntity,isGroup)
            val scheduleConditions = getScheduleConditions(scheduleEntity)
            val conditions = ArrayList<SceneCondition>()
            conditions.add(scheduleConditions)
            NortazoManager.getInstance(activity).createScene(NortazoManager.homeID, scheduleEntity.name, "", conditions, scheduleTaskList, 1, object :
                ITuyaResultCallback<SceneBean> {
                override fun onSuccess(sceneBean: SceneBean) {
                    uploadScheduleEntities()
                }

                override fun onError(errorCode: String, error: String) {
                    uploadScheduleEntities()
                }
            })
        }else{
            uploadScheduleEntities()
        }
    }

    /**
     * Builds the cloud tasks for one local scene. Every task carries "100", the scene command as a
     * hex string, and "101", the product key that ProductKey returns for the device's hardware
     * name; the other keys depend on the product type. In group mode only the first device is
     * used, and its tasks go to the group through train.
     */
    fun getSceneTaskList(deviceEntitys:ArrayList<DeviceEntity>, sceneEntity: SceneEntity, isGroup:Boolean, groupEntity: GroupEntity): ArrayList<SceneTask>{
        val taskList=ArrayList<SceneTask>()
        for (deviceEntity in deviceEntitys){
            val actionProperty=LinkedHashMap<String,Any>()
            // The scene id is split into bytes, so sid 0x1234 gives sid_h 0x12 and sid_l 0x34. In
            // group mode the group id is split the same way; otherwise both of its bytes are zero.
            val sid_l: Byte = (sceneEntity.sid and 0xFF).toByte()
            val sid_h: Byte = ((sceneEntity.sid shr 8) and 0xFF).toByte()

            var addDeviceType=0x00
            var gid_l: Byte = (if (isGroup) (groupEntity.gid and 0xFF) else 0).toByte()
            var gid_h: Byte = (if (isGroup) ((groupEntity.gid shr 8) and 0xFF) else 0).toByte()

            if (isGroup) {
                addDeviceType = 0x01
            }
            // The command layout is 0x01, then 0x00 for devices or 0x01 for a group, the sid high
            // and low bytes, the gid high and low bytes, and a trailing 0x01. For sid 0x0005 in
            // group 0x0102, that is 01 01 00 05 01 02 01 before BinaryUtils turns it into a hex
            // string.
            val commands = byteArrayOf(0x01, addDeviceType.toByte(), sid_h, sid_l, gid_h, gid_l, 0x01.toByte())
            val s = BinaryUtils.bytesToHexString(commands)

            val judgePopTypeByDevice = GroupUtil.judgePopTypeByDevice(deviceEntitys)
            // A branch is taken when either the device's own hardwareName or the pop type that
            // GroupUtil judges for the whole list matches it, tested in the order shown. A power
            // point yields two tasks: "107" with channel 0x01 and the right power state, then
            // channel 0x02 and the left power state, each 1 for on and 0 for off.
            if (ProductType.getByName(deviceEntity.hardwareName) == ProductType.PPT || judgePopTypeByDevice == PopType.PPT) {
                val commandBytes = ByteArray(2)
                commandBytes[0] = 0x01.toByte()
                commandBytes[1] = (if (deviceEntity.isPowerpointRightPowerOnOff()) 0x01 else 0x00).toByte()
                actionProperty["100"] = s
                actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                actionProperty["107"] = BinaryUtils.bytesToHexString(commandBytes)
                train(isGroup, groupEntity, taskList, deviceEntity, actionProperty)
                val commandBytes2 = ByteArray(2)
                commandBytes2[0] = 0x02.toByte()
                commandBytes2[1] = (if (deviceEntity.isPowerpointLeftPowerOnOff()) 0x01 else 0x00).toByte()
                val actionProperty2 = LinkedHashMap<String, Any>()
                actionProperty2["100"] = s
                actionProperty2["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                actionProperty2["107"] = BinaryUtils.bytesToHexString(commandBytes2)
                train(isGroup, groupEntity, taskList, deviceEntity, actionProperty2)
            } else if (ProductType.getByName(deviceEntity.hardwareName) == ProductType.CURTAIN || judgePopTypeByDevice == PopType.CURTAIN) {
                // A curtain sends "105" as "02" when power is 1, and as "01" for any other power
                // value.
                val power = deviceEntity.power == 1
                actionProperty["100"] = s
                actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                if (power) {
                    actionProperty["105"] = "02"
                } else {
                    actionProperty["105"] = "01"
                }
                train(isGroup, groupEntity, taskList, deviceEntity, actionProperty)
            } else if (ProductType.getByName(deviceEntity.hardwareName) == ProductType.FAN || judgePopTypeByDevice == PopType.FAN) {
                // The fan command "104" is three bytes: an active flag, the fan level and the
                // light flag. With the lamp disabled, only eve_type 16 sets active and light.
                // Otherwise, an enabled fan switch sets active and maps fanLastSwitch 1, 2 and 3
                // to levels 0, 1 and 2 (any other value to 0), and an enabled lamp switch sets
                // light. For example, fan switch on with fanLastSwitch 3 and lamp on gives 01 02
                // 01.
                val sceneDataContent = SceneDataContent(deviceEntity.sceneMsg)
                var istrue = false
                var fan = 0
                var light = 0
                if (!deviceEntity.isLampIsEnabled) {
                    if (sceneDataContent.eve_type == 16) {
                        istrue = true
                        light = 1
                    }
                } else {
                    if (deviceEntity.isFanSwitch) {
                        istrue = true
                        fan = if (deviceEntity.fanLastSwitch == 1) {
                            0
                        } else if (deviceEntity.fanLastSwitch == 2) {
                            1
                        } else if (deviceEntity.fanLastSwitch == 3) {
                            2
                        } else {
                            0
                        }
                    }
                    if (deviceEntity.isLampSwitch) {
                        light = 1
                    }
                }
                actionProperty["100"] = s
                actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                actionProperty["104"] = BinaryUtils.bytesToHexString(byteArrayOf((if (istrue) 1 else 0).toByte(), fan.toByte(), light.toByte()))
                train(isGroup, groupEntity, taskList, deviceEntity, actionProperty)
            } else if (ProductType.getByName(deviceEntity.hardwareName) == ProductType.TEMPERATURE || judgePopTypeByDevice == PopType.TEMPERATURE) {
                val mode = deviceEntity.mode
                // modes 1 and 2 are swapped on the cloud side
                var mode_power = when (mode) {
                    1 -> 2
                    2 -> 1
                    else -> mode
                }
                // After the swap, the mode is doubled and the power added, so mode 1 with power 1
                // becomes 2*2+1 = 5. The next two bytes are the target temperature high and low,
                // so 260 gives 0x01 and 0x04, and the last byte is the speed.
                mode_power = mode_power * 2
                mode_power += deviceEntity.power
                val commandBytes2 = byteArrayOf(
                        mode_power.toByte(),
                        (deviceEntity.getTargetTemperature() shr 8).toByte(),
                        (deviceEntity.getTargetTemperature() and 0xFF).toByte(),
                        deviceEntity.getSpeed().toByte()
                )
                actionProperty["100"] = s
                actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                actionProperty["104"] = BinaryUtils.bytesToHexString(commandBytes2)
                train(isGroup, groupEntity, taskList, deviceEntity, actionProperty)
            } else {
                val sceneDataContent = SceneDataContent(deviceEntity.sceneMsg)
                // Other products follow the eve_type read from sceneMsg by SceneDataContent. Type
                // 20 turns the light on, with a colour in "106" made of the r_cwlow, g_cwhigh and
                // b bytes and the level in "104". Types 18 and 25 send on when lightLevel is above
                // zero, plus the level. Types 23, 27 and 28, and any other type, send only the
                // power state, which is on when power is 1.
                if (sceneDataContent.eve_type == 20) {
                    actionProperty["1"] = true
                    actionProperty["100"] = s
                    actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                    actionProperty["106"] = BinaryUtils.bytesToHexString(byteArrayOf(sceneDataContent.r_cwlow, sceneDataContent.g_cwhigh, sceneDataContent.b))
                    actionProperty["104"] = BinaryUtils.bytesToHexString(byteArrayOf(sceneDataContent.lightLevel))
                    train(isGroup, groupEntity, taskList, deviceEntity, actionProperty)
                } else if (sceneDataContent.eve_type == 23 || sceneDataContent.eve_type == 28) {
                    actionProperty["1"] = deviceEntity.power == 1
                    actionProperty["100"] = s
                    actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                    train(isGroup, groupEntity, taskList, deviceEntity, actionProperty)
                } else if (sceneDataContent.eve_type == 25) {
                    actionProperty["1"] = if (sceneDataContent.lightLevel > 0) true else false
                    actionProperty["100"] = s
                    actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                    actionProperty["104"] = BinaryUtils.bytesToHexString(byteArrayOf(sceneDataContent.lightLevel))
                    train(isGroup, groupEntity, taskList, deviceEntity, actionProperty)
                } else if (sceneDataContent.eve_type == 27) {
                    actionProperty["1"] = deviceEntity.power == 1
                    actionProperty["100"] = s
                    actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                    train(isGroup, groupEntity, taskList, deviceEntity, actionProperty)
                } else if (sceneDataContent.eve_type == 18) {
                    actionProperty["1"] = if (sceneDataContent.lightLevel > 0) true else false
                    actionProperty["100"] = s
                    actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                    actionProperty["104"] = BinaryUtils.bytesToHexString(byteArrayOf(sceneDataContent.lightLevel))
                    train(isGroup, groupEntity, taskList, deviceEntity, actionProperty)
                } else {
                    actionProperty["1"] = deviceEntity.power == 1
                    actionProperty["100"] = s
                    actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                    train(isGroup, groupEntity, taskList, deviceEntity, actionProperty)
                }
                // In group mode, the loop stops after the first device, because one group task
                // covers all members.
                if (isGroup){
                    break
                }
            }
            // This break applies to every product branch, so in group mode a power point still
            // yields its two tasks and every other type yields one.
            if (isGroup){
                break
            }

        }

        return taskList
    }

    /**
     * Adds one task to taskList: a group task when isGroup is true and a group is given, otherwise
     * a device task. A null task, for a device or group that cannot be found in the cloud data, is
     * dropped without notice.
     */
    private fun train(isGroup: Boolean, groupEntity: GroupEntity?, taskList: ArrayList<SceneTask>, deviceEntity: DeviceEntity?, actionProperty: HashMap<String, Any>) {
        val taskByGroupID = if (isGroup && groupEntity!=null){
            getTaskByGroupID(groupEntity, actionProperty)
        }else{
            getTaskByDeviceID(deviceEntity, actionProperty)
        }
        if (taskByGroupID!=null){
            taskList.add(taskByGroupID)
        }
    }

    /**
     * Builds the timer tasks. Unlike the scene tasks, "101" here is the cloud productId rather
     * than a ProductKey lookup, and "1" is the timer's isDeviceOn value.
     */
    fun getTimerTaskList(deviceEntitys:ArrayList<DeviceEntity>, timerEntity: TimerEntity, isGroup:Boolean, groupEntity: GroupEntity): ArrayList<SceneTask>{
        val taskList=ArrayList<SceneTask>()
        val actionProperty=HashMap<String,Any>()
        // The countdown in seconds is split into whole hours and leftover minutes, and the seconds
        // are dropped: 5400 gives 1 hour 30 minutes, and 3725 gives 1 hour 2 minutes.
        val cd_h: Byte = (timerEntity.countdownTime/3600).toByte()
        val cd_m: Byte = ((timerEntity.countdownTime - cd_h*60*60) / 60).toByte()

        val tid_l: Byte = (timerEntity.tid and 0xFF).toByte()
        val tid_h: Byte = ((timerEntity.tid shr 8) and 0xFF).toByte()

        // The command layout is 0x02, 0x00, hours, minutes, 0x00, then the tid high and low bytes.
        // Tid 0x0203 with 5400 seconds gives 02 00 01 1E 00 02 03.
        val commands = byteArrayOf(0x02, 0x00, cd_h, cd_m, 0x00, tid_h, tid_l)
        val s = BinaryUtils.bytesToHexString(commands)
        actionProperty["1"] = timerEntity.isDeviceOn
        actionProperty["100"] = s

        if (isGroup){
            var pc = ""
            for (groupBean in NortazoManager.homeBean.groupList){
                if (groupBean!=null && groupBean.name!=null){
                    if (groupBean.name.trim() == groupEntity.name.trim()){
                        // The product id comes from the first device of the cloud group whose
                        // trimmed name matches. With no match, or no devices in that group, it is
                        // an empty string, and the task still goes to the group if
                        // getTaskByGroupID finds one.
                        pc = groupBean.deviceBeans?.firstOrNull()?.productId ?: ""
                        break
                    }
                }
            }
            actionProperty["101"] = pc

            val taskByGroupID = getTaskByGroupID(groupEntity, actionProperty)
            if (taskByGroupID != null){
                taskList.add(taskByGroupID)
            }
        }else{
            for (deviceEntity in deviceEntitys){
                // A device with no cloud entry under its node id is skipped.
                val deviceBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)] ?: continue
                val pc = deviceBean.productId
                actionProperty["101"] = pc

                val taskByDeviceID = getTaskByDeviceID(deviceEntity,actionProperty)
                if (taskByDeviceID != null){
                    taskList.add(taskByDeviceID)
                }
            }
        }

        return taskList
    }

    /**
     * Builds the schedule tasks for the target chosen by registerScheduleEntities. addDeviceType 1
     * and 2 build per-device commands as the scene builder does, and 3 copies the actions of the
     * cloud scene with the local scene's name.
     */
    fun getScheduleTaskList(scheduleEntity: ScheduleEntity,deviceEntitys:ArrayList<DeviceEntity>, groupEntity: GroupEntity?, sceneEntity: SceneEntity?,addDeviceType:Int): ArrayList<SceneTask>{
        val taskList = ArrayList<SceneTask>()
        val hh = scheduleEntity.startHour
        val ap = scheduleEntity.startAmPm
        // A startAmPm of 1 adds 12 to the hour, so 9 with PM gives 21. Any other value leaves the
        // hour as it is.
        val startHour = if (ap == 1) hh + 12 else hh
        val h: Byte = startHour.toByte()
        val m: Byte = scheduleEntity.startMinute.toByte()
        // assort is 0 for devices, 1 for a group and 2 for a scene. The last two command bytes
        // carry the group gid or the scene sid to match, and are zero for devices.
        val assort = if (addDeviceType == 2) 1 else if (addDeviceType == 3) 2 else 0

        val sid_l: Byte = (scheduleEntity.sid and 0xFF).toByte()
        val sid_h: Byte = ((scheduleEntity.sid shr 8) and 0xFF).toByte()

        var gid_l: Byte = 0x00
        var gid_h: Byte = 0x00
        if (addDeviceType == 2) {
            gid_l = (groupEntity!!.gid and 0xFF).toByte()
            gid_h = ((groupEntity.gid shr 8) and 0xFF).toByte()
        } else if (addDeviceType == 3) {
            gid_l = (sceneEntity!!.sid and 0xFF).toByte()
            gid_h = ((sceneEntity.sid shr 8) and 0xFF).toByte()
        }
        // The command layout is 0x03, assort, hour, minute, 0x00, the schedule sid high and low
        // bytes, then the target id high and low bytes. A group schedule at 21:05 with sid 0x0007
        // for gid 0x0102 gives 03 01 15 05 00 00 07 01 02.
        val commands = byteArrayOf(0x03, assort.toByte(), h, m, 0x00, sid_h, sid_l, gid_h, gid_l)
        val s = BinaryUtils.bytesToHexString(commands)

        if (addDeviceType == 1 || addDeviceType == 2){
            for (deviceEntity in deviceEntitys){
                val actionProperty=LinkedHashMap<String,Any>()

                val judgePopTypeByDevice = GroupUtil.judgePopTypeByDevice(deviceEntitys)

                // The branches mirror getSceneTaskList, except that train is put in group mode
                // only when addDeviceType is 2.
                if(ProductType.getByName(deviceEntity.hardwareName) == ProductType.PPT || judgePopTypeByDevice == PopType.PPT){
                    val commandBytes = ByteArray(2)
                    commandBytes[0] = 0x01
                    commandBytes[1] = (if (deviceEntity.isPowerpointRightPowerOnOff()) 0x01 else 0x00).toByte()
                    actionProperty["100"] = s
                    actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                    actionProperty["107"] = BinaryUtils.bytesToHexString(commandBytes)

                    train(2 == addDeviceType, groupEntity, taskList, deviceEntity, actionProperty)

                    val commandBytes2 = ByteArray(2)
                    commandBytes2[0] = 0x02
                    commandBytes2[1] = (if (deviceEntity.isPowerpointLeftPowerOnOff()) 0x01 else 0x00).toByte()
                    val actionProperty2=LinkedHashMap<String,Any>()
                    actionProperty2["100"] = s
                    actionProperty2["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                    actionProperty2["107"] = BinaryUtils.bytesToHexString(commandBytes2)
                    train(2 == addDeviceType, groupEntity, taskList, deviceEntity, actionProperty2)
                }else if(ProductType.getByName(deviceEntity.hardwareName) == ProductType.CURTAIN
                        || judgePopTypeByDevice == PopType.CURTAIN){
                    val power = deviceEntity.power == 1
                    actionProperty["100"] = s
                    actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                    if (power) {
                        actionProperty["105"] = "02"
                    }else{
                        actionProperty["105"] = "01"
                    }
                    train(2 == addDeviceType, groupEntity, taskList, deviceEntity, actionProperty)
                }else if(ProductType.getByName(deviceEntity.hardwareName) == ProductType.FAN
                        || judgePopTypeByDevice == PopType.FAN){
                    val sceneDataContent = SceneDataContent(deviceEntity.sceneMsg)
                    var istrue = false
                    var fan = 0
                    var light = 0
                    if (!deviceEntity.isLampIsEnabled ) {
                        if (sceneDataContent.eve_type == 16) {
                            istrue = true
                            light = 1
                        }
                    } else {
                        if (deviceEntity.isFanSwitch ) {
                            istrue = true
                            fan = if (deviceEntity.fanLastSwitch == 1) {
                                0
                            } else if (deviceEntity.fanLastSwitch == 2) {
                                1
                            } else if (deviceEntity.fanLastSwitch == 3) {
                                2
                            } else {
                                0
                            }
                        }
                        if (deviceEntity.isLampSwitch) {
                            light = 1
                        }
                    }
                    actionProperty["100"] = s
                    actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                    actionProperty["104"] = BinaryUtils.bytesToHexString(byteArrayOf((if (istrue) 1 else 0).toByte(), fan.toByte(), light.toByte()))
                    train(2 == addDeviceType, groupEntity, taskList, deviceEntity, actionProperty)
                }else if(ProductType.getByName(deviceEntity.hardwareName) == ProductType.TEMPERATURE
                        || judgePopTypeByDevice == PopType.TEMPERATURE){
                    val mode = deviceEntity.getMode()
                    // modes 1 and 2 are swapped on the cloud side
                    var mode_power = when (mode) {
                        1 -> 2
                        2 -> 1
                        else -> mode
                    }
                    mode_power *= 2;
                    mode_power += deviceEntity.power

                    val commandBytes2 = byteArrayOf(
                            mode_power.toByte(), (deviceEntity.getTargetTemperature() shr 8).toByte()
                            , (deviceEntity.getTargetTemperature() and 0xFF).toByte()
                            , deviceEntity.getSpeed().toByte()
                    )
                    actionProperty["100"] = s
                    actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                    actionProperty["104"] = BinaryUtils.bytesToHexString(commandBytes2)
                    train(2 == addDeviceType, groupEntity, taskList, deviceEntity, actionProperty)
                }else{
                    val sceneDataContent = SceneDataContent(deviceEntity.sceneMsg)
                    if (sceneDataContent.eve_type == 20){
                        actionProperty["1"] = true
                        actionProperty["100"] = s
                        actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                        actionProperty["106"] = BinaryUtils.bytesToHexString(byteArrayOf(sceneDataContent.r_cwlow, sceneDataContent.g_cwhigh, sceneDataContent.b))
                        actionProperty["104"] = BinaryUtils.bytesToHexString(byteArrayOf(sceneDataContent.lightLevel))
                        train(2 == addDeviceType, groupEntity, taskList, deviceEntity, actionProperty)
                    }else if (sceneDataContent.eve_type == 23 || sceneDataContent.eve_type == 28){
                        actionProperty["1"] = deviceEntity.power == 1
                        actionProperty["100"] = s
                        actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                        train(2 == addDeviceType, groupEntity, taskList, deviceEntity, actionProperty)
                    }else if (sceneDataContent.eve_type == 25){
                        actionProperty["1"] = if (sceneDataContent.lightLevel > 0) true else false
                        actionProperty["100"] = s
                        actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                        actionProperty["104"] = BinaryUtils.bytesToHexString(byteArrayOf(sceneDataContent.lightLevel))
                        train(2 == addDeviceType, groupEntity, taskList, deviceEntity, actionProperty)
                    }else if (sceneDataContent.eve_type == 27){
                        actionProperty["1"] = deviceEntity.power == 1
                        actionProperty["100"] = s
                        actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                        train(2 == addDeviceType, groupEntity, taskList, deviceEntity, actionProperty)
                    }else if (sceneDataContent.eve_type == 18){
                        actionProperty["1"] = if (sceneDataContent.lightLevel > 0) true else false
                        actionProperty["100"] = s
                        actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                        actionProperty["104"] = BinaryUtils.bytesToHexString(byteArrayOf(sceneDataContent.lightLevel))
                        train(2 == addDeviceType, groupEntity, taskList, deviceEntity, actionProperty)
                    }else{
                        actionProperty["1"] = deviceEntity.power == 1
                        actionProperty["100"] = s
                        actionProperty["101"] = ProductKey.getInstance().getProductKey(deviceEntity.getHardwareName())
                        train(2 == addDeviceType, groupEntity, taskList, deviceEntity, actionProperty)
                    }
                    // Only the lighting branch stops after the first member in group mode.
                    if (addDeviceType == 2){
                        break
                    }
                }
            }
        }else{
            // For a scene target, the cloud scene with the local scene's name is looked up, and
            // each of its actions is copied with "100" replaced by the schedule command. Group
            // actions are rebuilt through allGroupById and the others through allDeviceByID, so
            // every entityId must be in those indexes or the !! throws. When no cloud scene
            // matches, the list comes back empty.
            val sceneBeanByName = NortazoManager.getInstance(activity).getSceneBeanByName(sceneEntity!!.name)
            if (sceneBeanByName!= null && sceneBeanByName.actions!= null){
                val sid: Int = sceneEntity.sid
                for (action in sceneBeanByName.actions) {
                    val actionProperty = LinkedHashMap<String, Any>()
                    for (entry in action.executorProperty.entries.iterator()) {
                        actionProperty[entry.key] = entry.value
                    }
                    actionProperty["100"] = s
                    if (action.actionExecutor == "deviceGroupDpIssue") {
                        val groupBean = NortazoManager.allGroupById[action.entityId.toLong()]
                        val taskByGroupID = NortazoManager.getInstance(activity).createGroupTask(groupBean!!.id, actionProperty)
                        if (taskByGroupID != null) {
                            taskList.add(taskByGroupID)
                        }
                    } else {
                        val deviceBean = NortazoManager.allDeviceByID[action.entityId]
                        val taskByDeviceID = NortazoManager.getInstance(activity).createDeviceTask(deviceBean!!.devId, actionProperty)
                        if (taskByDeviceID != null) {
                            taskList.add(taskByDeviceID)
                        }
                    }
                }
            }
        }
        return taskList
    }

    /**
     * Builds a timer condition for the moment the countdown ends: the current clock plus
     * countdownTime seconds, formatted in the default time zone, with a loop of seven zeros. At
     * 10:15 with a countdown of 5400, the time is "11:45" and the date is today's in yyyyMMdd
     * form; a countdown that runs past midnight moves the date to the next day.
     */
    fun getTimerConditions(timerEntity: TimerEntity): SceneCondition{
        val sceneCondition = SceneCondition()
        val time = System.currentTimeMillis()
        val exciteTime = time + timerEntity.countdownTime * 1000
        val timeFormat = SimpleDateFormat("HH:mm")
        val dateFormat = SimpleDateFormat("yyyyMMdd")
        val timeStr = timeFormat.format(exciteTime)
        val dateTimeStr = dateFormat.format(exciteTime)
        val name = timerEntity.name
        val s1 = "0000000"
        val map: MutableMap<String, String> = LinkedHashMap()
        map["name"] = name
        map["time"] = timeStr
        map["date"] = dateTimeStr
        map["loop"] = s1
        return NortazoManager.getInstance(activity).getSceneTimerCondition(map)
    }

    /**
     * Builds the schedule's timer condition. A startAmPm of 1 adds 12 to the hour, so 7 PM with
     * minute 5 gives the time "19:5", because neither part is zero-padded. The date is yyyyMMdd
     * with a two-digit month and day, so 2021-3-9 gives "20210309", and any year below 2000 is
     * replaced by 2020. The loop string is always seven characters.
     */
    fun getScheduleConditions(scheduleEntity: ScheduleEntity): SceneCondition{
        val sceneCondition = SceneCondition()
        val n = scheduleEntity.name
        val buffer = StringBuffer()
        val timeHH = scheduleEntity.startHour
        val hh = if (scheduleEntity.getStartAmPm() == 1) timeHH + 12 else timeHH
        val t = "$hh:${scheduleEntity.startMinute}"
        var year = scheduleEntity.startYear
        if (year < 2000) {
            year = 2020
        }
        val month = scheduleEntity.startMonth
        var monthStr = "$month"
        if (month < 10) {
            monthStr = "0$month"
        }
        val day = scheduleEntity.startDay
        var dayStr = "$day"
        if (day < 10) {
            dayStr = "0$day"
        }
        val d = "$year$monthStr$dayStr"
        val e = "0000000"
        var l = ""
        if (scheduleEntity.getRepeat() > 0) {
            // Each of the named patterns gives the same string the bit-by-bit path would give, for
            // example 0x41 gives "1000001". A repeat of zero or less takes the seven-zero string.
            if (scheduleEntity.getRepeat() == 0x7F.toByte()) {
                buffer.append("1")
                buffer.append("1")
                buffer.append("1")
                buffer.append("1")
                buffer.append("1")
                buffer.append("1")
                buffer.append("1")
            } else if (scheduleEntity.getRepeat() == (0x01 or 0x40).toByte()) {
                buffer.append("1")
                buffer.append("0")
                buffer.append("0")
                buffer.append("0")
                buffer.append("0")
                buffer.append("0")
                buffer.append("1")
            } else if (scheduleEntity.getRepeat() == (0x02 or 0x04 or 0x08 or 0x10 or 0x20).toByte()) {
                buffer.append("0")
                buffer.append("1")
                buffer.append("1")
                buffer.append("1")
                buffer.append("1")
                buffer.append("1")
                buffer.append("0")
            } else if (scheduleEntity.getRepeat() == (0x00).toByte()) {
                buffer.append("0")
                buffer.append("0")
                buffer.append("0")
                buffer.append("0")
                buffer.append("0")
                buffer.append("0")
                buffer.append("0")
            } else {
                // one character per repeat bit, from bit 6 down to bit 0
                if (BinaryUtils.takeByteBit(scheduleEntity.getRepeat(), 6).toInt() == 1) {
                    buffer.append("1")
                } else {
                    buffer.append("0")
                }
                if (BinaryUtils.takeByteBit(scheduleEntity.getRepeat(), 5).toInt() == 1) {
                    buffer.append("1")
                } else {
                    buffer.append("0")
                }
                if (BinaryUtils.takeByteBit(scheduleEntity.getRepeat(), 4).toInt() == 1) {
                    buffer.append("1")
                } else {
                    buffer.append("0")
                }
                if (BinaryUtils.takeByteBit(scheduleEntity.getRepeat(), 3).toInt() == 1) {
                    buffer.append("1")
                } else {
                    buffer.append("0")
                }
                if (BinaryUtils.takeByteBit(scheduleEntity.getRepeat(), 2).toInt() == 1) {
                    buffer.append("1")
                } else {
                    buffer.append("0")
                }
                if (BinaryUtils.takeByteBit(scheduleEntity.getRepeat(), 1).toInt() == 1) {
                    buffer.append("1")
                } else {
                    buffer.append("0")
                }
                if (BinaryUtils.takeByteBit(scheduleEntity.getRepeat(), 0).toInt() == 1) {
                    buffer.append("1")
                } else {
                    buffer.append("0")
                }
            }
            // For example, repeat 0x05 sets bits 2 and 0 and gives "0000101".
            l = buffer.toString()
        } else {
            l = e
        }

        val map: MutableMap<String, String> = LinkedHashMap()
        map["name"] = n
        map["time"] = t
        map["date"] = d
        map["loop"] = l
        return NortazoManager.getInstance(activity).getSceneTimerCondition(map)
    }

    /**
     * Finds the cloud device for a local device by turning its did into a node id with
     * LUtils.getNodeIdWithDeviceId and looking that up in allDeviceByNodeID, which this class
     * fills with uppercase nodeIds. Returns null for a null device or for a node id that is not in
     * the index; otherwise createDeviceTask builds the task with maps as its properties.
     */
    fun getTaskByDeviceID(deviceEntity: DeviceEntity?, maps: HashMap<String, Any>): SceneTask? {
        return if (NortazoManager.allDeviceByNodeID != null && deviceEntity != null && NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)] != null) {
            val bean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
            if (bean == null) {
                null
            } else {
                NortazoManager.getInstance(activity).createDeviceTask(bean.devId, maps)
            }
        } else {
            null
        }
    }

    /**
     * Finds the cloud group as the first group in homeBean whose trimmed name equals the local
     * trimmed name; gid is not used. Returns null when the local group or its name is null, when
     * the home has no groups, or when no name matches.
     */
    fun getTaskByGroupID(groupEntity: GroupEntity?, maps: HashMap<String, Any>): SceneTask? {
        return if (NortazoManager.allDeviceByNodeID != null && groupEntity != null && groupEntity.name != null && NortazoManager.homeBean.groupList != null && NortazoManager.homeBean.groupList.size > 0) {
            var groupBeanNew:GroupBean? = null
            for (groupBean in NortazoManager.homeBean.groupList) {
                if (groupBean != null && groupBean.name != null) {
                    if (groupBean.name.trim() == groupEntity.name.trim()) {
                        groupBeanNew = groupBean
                        break
                    }
                }
            }

            return if (groupBeanNew == null){
                null
            }else{
                NortazoManager.getInstance(activity).createGroupTask(groupBeanNew.id, maps)
            }
        } else {
            null
        }

    }

    /**
     * Picks the next group local id. Every cloud group's localId is read as hex, and a non-hex id
     * throws. The largest value, with 0xC000 as the floor, plus one becomes the candidate, and
     * localID is raised to it if lower. For cloud ids c001 and c004 the candidate is c005, but if
     * localID is already c007 from earlier calls, c007 is returned. Room ids share the group list,
     * so a cloud id such as df80 lifts this counter to df81.
     */
    fun getGroupLocalID(): String {
        if (NortazoManager.homeBean != null && NortazoManager.homeBean.getGroupList() != null) {
            if (NortazoManager.homeBean.getGroupList().size > 0) {
                val size: Int = NortazoManager.homeBean.getGroupList().size
                var maxLocalInt = 0xC000
                for (i in 0 until size) {
                    val local: Int = NortazoManager.homeBean.getGroupList().get(i).localId.toInt(16)
                    if (local > maxLocalInt) {
                        maxLocalInt = NortazoManager.homeBean.getGroupList().get(i).localId.toInt(16)
                    }
                }
                if (maxLocalInt >= 0xC000) {
                    maxLocalInt++
                    localID = maxOf(maxLocalInt, localID!!)
                }
            }
        }
        // The value is lowercase hex with no padding, so 0xC001 becomes "c001". When the home has
        // no groups, this is localID, which starts at 0xC001. Ids handed out earlier by this
        // instance are not reused, even if the home data has not been reloaded.
        val id = localID!!
        localID = id + 1
        return Integer.toHexString(id)
    }

    /**
     * Works like getGroupLocalID with 0xDF80 as the floor, so group ids below df80 have no effect.
     * In a home whose groups are all below df80, the candidate is df81, so the first room id is
     * "df81". In a home with no groups, it is "df80", taken straight from localRoomID.
     */
    fun getRoomLocalID(): String {
        if (NortazoManager.homeBean != null && NortazoManager.homeBean.getGroupList() != null) {
            if (NortazoManager.homeBean.getGroupList().size > 0) {
                val size: Int = NortazoManager.homeBean.getGroupList().size
                var maxLocalInt = 0xDF80
                for (i in 0 until size) {
                    val local: Int = NortazoManager.homeBean.getGroupList().get(i).localId.toInt(16)
                    if (local > maxLocalInt) {
                        maxLocalInt = NortazoManager.homeBean.getGroupList().get(i).localId.toInt(16)
                    }
                }
                if (maxLocalInt >= 0xDF80) {
                    maxLocalInt++
                    localRoomID = maxOf(maxLocalInt, localRoomID!!)
                }
            }
        }
        val id = localRoomID!!
        localRoomID = id + 1
        return Integer.toHexString(id)
    }
}
