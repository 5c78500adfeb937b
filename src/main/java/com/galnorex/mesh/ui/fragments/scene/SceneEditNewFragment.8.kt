package com.galnorex.mesh.ui.fragments.scene

import android.util.Log
import androidx.appcompat.widget.Toolbar
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.mesh.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.SceneTypeProvider
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.roomdb.itemstate.SceneItemState
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.utils.LUtils
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import com.tuya.smart.home.sdk.bean.scene.SceneTask
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.bean.GroupBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SceneEditNewFragment : BaseImmersionFragment() {

    private val sceneID: Long by lazy {
        // Falls back to 0 when there are no arguments or the key is absent.
        arguments?.getLong(ARGS_SCENE_ID) ?: 0L
    }
    private var deviceEntity: DeviceEntity? = null
    private var sceneEntity: SceneEntity? = SceneEntity()
    private var sceneBean: SceneBean? = null
    private var Device2TuyaID: String? = null;
    private var Device2Model: String? = null;
    private var groupAdd: GroupEntity? = null
    private var groupDelete: GroupEntity? = null
    private var oldSceneName: String? = null;
    private var mAdapter: DeviceSelectAdapter? = null
    private var dataItems = ArrayList<SceneEditItemUiBean>()
    private var dataItemsUi = ArrayList<SceneEditItemUiBean>()
    private var destinationDelete: HashMap<Long, Boolean> = HashMap<Long, Boolean>()
    private val deviceAdd = ArrayList<SceneEditItemUiBean>()
    private var deviceTYAdd = ArrayList<SceneEditItemUiBean>()
    private var groupTYAdd = ArrayList<SceneEditItemUiBean>()
    private val deviceDelete = ArrayList<SceneEditItemUiBean>()
    var sceneTaskList = ArrayList<SceneTask>()
    private var isGroup = false;
    private var device2apply: SceneEditItemUiBean? = SceneEditItemUiBean()
    var iconIndex = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_scene_edit_new2
    }

    override fun getToolbarRes(): Toolbar {
        //公用标题栏
        return findViewById(R.layout.common_toolbar_title)
    }

    override fun getToolbarTitle(): CharSequence {

        return getString(R.string.edit_scene)
    }



    fun getAllTask2() {
        // While groupTYAdd has entries, the device list is left alone in this call.
        if (groupTYAdd != null && groupTYAdd!!.size > 0) {
            getGroupAllTask()

        } else if (deviceTYAdd != null && deviceTYAdd!!.size > 0) {

            device2apply = deviceTYAdd!!.removeAt(0)
            device2apply?.let {
                var taskMap = it.taskMap
                // An existing scene action's properties are reused only when no group is being
                // added or removed and the item has no taskMap of its own. The first action whose
                // entityName equals the item name wins.
                if (groupDelete == null && getGroupAdd() == null && taskMap == null
                    && sceneBean != null && sceneBean!!.actions != null && sceneBean!!.actions.size > 0
                ) {
                    for (action in sceneBean!!.actions) {
                        if (action.entityName != null && action.entityName!!.equals(it.name)) {
                            // This is a cast, not a copy, so the put of "100" below also writes
                            // into this action's own executorProperty map.
                            taskMap = action.executorProperty as HashMap<String, Any>
                            break
                        }

                    }
                }

                // The scene id goes into the payload low byte first. For example, sid 0x0203 gives
                // IDlow 0x03 and IDHigh 0x02, and any bits above 16 are dropped.
                val IDlow = (sceneEntity!!.sid and 0xFF).toByte()
                val IDHigh = (sceneEntity!!.sid shr 8 and 0xFF).toByte()
                iconIndex = SceneTypeProvider().providerIconIndexByIconStr(sceneEntity!!.icon)

                // Seven-byte payload: 1, 0, sid low, sid high, 0, 0, icon index + 1. With sid
                // 0x0203 and icon index 2 the bytes are 01 00 03 02 00 00 03.
                var value = byteArrayOf(
                    1, 0, IDlow,
                    IDHigh, 0, 0x00, (iconIndex + 1).toByte()
                )
                val dp = BinaryUtils.bytesToHexString(value)
                if (taskMap != null) {
                    Log.e(
                        "sceneEditTask",
                        "name:" + it.deviceEntity.name + "dp:" + taskMap
                    )
                } else {
                    taskMap = HashMap()
                }
                // Key "100" always receives the scene payload and replaces any earlier value under
                // that key.
                taskMap.put("100", dp)

                val task = getTaskByDeviceID(it.deviceEntity, taskMap)
                task?.let {
                    sceneTaskList.add(task)
                }
            }

            // Each call takes one device off the head of deviceTYAdd and then recurses until the
            // list is empty. When isGroup is set, only one device is handled per call.
            if (!isGroup) {
                getAllTask2()
            }

        }

    }

    /**
     * Saves run one at a time. Each save starts the next call only from its subscribe callback.
     * Added devices go first, then removed ones, then the scene itself.
     */
    fun saveDeviceTYDb(tySceneId:String) {
        if (deviceAdd != null && deviceAdd!!.size > 0) {
            device2apply = deviceAdd!!.removeAt(0)

            device2apply?.let {
                var sceneItemStateTmp: SceneItemState? = null
                // If several states match the sid, the last one wins. If none matches, a new state
                // with this sid is appended, so the saved device records the scene.
                for (sceneItemState in it.deviceEntity.getSceneItemStates()) {
                    if (sceneItemState.sid == sceneEntity!!.sid) {
                        sceneItemStateTmp = sceneItemState
                    }
                }
                if (sceneItemStateTmp == null) {
                    Log.e("saveDeviceTYDb", "sceneItemStateTmp 空的")
                    sceneItemStateTmp = SceneItemState()
                    sceneItemStateTmp.sid = sceneEntity!!.sid
                    it.deviceEntity.getSceneItemStates().add(sceneItemStateTmp)
                }
                val disposable = DeviceRepository.getInstance()
                    .createOrUpdate(it.deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .doOnNext {

                        // This runs on the io thread and is repeated for every added device.
                        if (groupAdd != null) {
                            GroupRepository.getInstance().updateSynchronized(groupAdd)
                        }

                        if (groupDelete != null) {
                            GroupRepository.getInstance().updateSynchronized(groupDelete)
                        }
                    }

                    .subscribe {

                        saveDeviceTYDb(tySceneId)
                    }
                addDispose(disposable)
            }

        } else if (deviceDelete != null && deviceDelete.size > 0) {
            device2apply = deviceDelete.removeAt(0)

            device2apply?.let {
                val disposable = DeviceRepository.getInstance()
                    .createOrUpdate(it.deviceEntity)
                    .subscribeOn(Schedulers.io())
                    .doOnNext {

                    }

                    .subscribe {

                        saveDeviceTYDb(tySceneId)
                    }
                addDispose(disposable)
            }
        } else if (sceneEntity != null && sceneEntity!!.sid > 0) {
            val disposable = SceneRepository.getInstance()
                .createOrUpdate(sceneEntity)
                .subscribeOn(Schedulers.io())
                .doOnNext {

                    if (groupAdd != null) {
                        GroupRepository.getInstance().updateSynchronized(groupAdd)
                    }

                    if (groupDelete != null) {
                        GroupRepository.getInstance().updateSynchronized(groupDelete)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    deleteORAddFailedDevice()
                }
            addDispose(disposable)
        } else {
            deleteTuyaByID(tySceneId)
            ToastUtils.showToast("save failed")
        }
    }

    /**
     * Both callbacks are empty, so deleteLocation runs at once without waiting for the remote
     * result.
     */
    fun deleteTuyaByID(sceneID: String) {
        NortazoManager.getInstance(context)
            .deleteScene(sceneID, object : IResultCallback {
                override fun onSuccess() {


                }

                override fun onError(code: String?, error: String?) {

                }
            })

        deleteLocation()
    }


    fun getTaskByDeviceID(deviceEntity: DeviceEntity?, maps: HashMap<String, Any>): SceneTask? {

        // The device is looked up by the node id derived from its did. Null is returned when it is
        // not in the map.
        if (NortazoManager.allDeviceByNodeID != null
            && deviceEntity != null
            && NortazoManager
                .allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.did)) != null
        ) {
            val deviceBean =
                NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.did))
            val executorProperty = maps

            Log.e(
                "场景动作",
                "DeviceName:" + deviceEntity.hardwareName + ",map:" + executorProperty
            )
            return NortazoManager.getInstance(context).createDeviceTask(
                deviceBean!!.devId, executorProperty
            )
        }
        return null
    }


    fun getTaskByGroupID(groupEntity: GroupEntity?, maps: HashMap<String, Any>): SceneTask? {

        if (groupEntity == null || groupEntity.name == null) {
            return null
        }
        if (NortazoManager.homeBean.getGroupList() == null
            || NortazoManager.homeBean.getGroupList().size <= 0
        ) {
            return null
        }

        var homeBean: GroupBean? = null
        for (homeBean5 in NortazoManager.homeBean.getGroupList()) {

            if (homeBean5 == null || homeBean5.getName() == null) {
                continue
            }
            // Names are compared after trimming characters up to and including space. If several
            // groups match, the last one is used.
            if (homeBean5.name
                    .trim { it <= ' ' } == groupEntity.name.trim { it <= ' ' }
            ) {
                homeBean = homeBean5
            }
        }

        return if (homeBean == null) {
            null
        } else NortazoManager.getInstance(context).createGroupTask(
            homeBean.id, maps
        )
    }


}
