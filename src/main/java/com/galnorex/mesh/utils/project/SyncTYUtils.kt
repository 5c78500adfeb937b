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

/**
 * 涂鸦同步管理类  记得调用 onDestroy()
 *
 */
class SyncTYUtils(activity: Activity) {
    val activity: Activity

    init {
        this.activity = activity
    }

    private val TAG = javaClass.simpleName

    var isJump: Boolean = false
    var flagTest: Boolean = false

    private var isHaveMesh: Boolean = false

    /**
     * 排序时是否沿用本地数据库的 dbid（旧逻辑）
     */
    private var isReorderUseOldLogic: Boolean = false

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
    private var nortazoDataBean: NortazoDataBean = NortazoDataBean()

    /**
     * 存储parse完之后的对象
     */
    private var deviceBeans: ArrayList<DeviceBean> = arrayListOf()


    /**
     * 在销毁方法里面
     */
    fun onDestroy() {
        if (null != disposable) {
            if (!disposable!!.isDisposed) {
                disposable!!.dispose()
            }
        }
    }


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
        // Devices are matched to local rows by did, and groups, rooms and scenes by name. After
        // the four stages, parseToMyData receives the bean.
        val compositeDisposable = CompositeDisposable()
        compositeDisposable.add(
            DeviceRepository.getInstance().allObservable
                .subscribeOn(Schedulers.io())
                .doOnNext { entities ->
                    for (device in bean.device) {
                        if (entities.size > 0) {
                            for (entity in entities) {
                                if (entity.did == device.deviceId) {
                                    // One matching device is enough to choose the old logic, which
                                    // reuses the local dbId values.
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
                        Log.e("排序", "init 走新逻辑， 因为本地没数据")
                        // The flag key ends with the current place's passphrase, so each place
                        // keeps its own choice. Once it is set, later calls take the branch below
                        // and never reuse old dbIds for that place.
                        SpUtils.put("${GlobalBean.SP_KEY_IS_LOCAL_HAVE_ENTITY_REORDER}${hashCode}", true)
                    } else {
                        //否则表示 之前给过dbid了，
                        if (isReorderUseOldLogic && SpUtils.getBoolean("${GlobalBean.SP_KEY_IS_LOCAL_HAVE_ENTITY_REORDER}${hashCode}", false)) {
                            //情况1：已经标记过走新逻辑，直接变为新算法继续
                            isReorderUseOldLogic = false
                            Log.e("排序", "init 走新逻辑， 因为已经上云")
                        } else if (isReorderUseOldLogic && deviceList.size > 0) {
                            // Any device in deviceList whose time is later than
                            // SP_CHECK_ORDER_TIME_STAMP switches the whole sync to the new logic,
                            // even if other devices matched.
                            for (ti in deviceList) {
                                //从这个时间戳开始添加的设备走新逻辑
                                if (ti.time > GlobalBean.SP_CHECK_ORDER_TIME_STAMP) {
                                    //情况2： 添加的设备是新加设备，不走旧方法
                                    Log.e("排序", "init 走新逻辑， 因为有新添加设备")
                                    isReorderUseOldLogic = false
                                    break
                                }
                            }
                        }
                    }

                    // With the new logic, every device dbId is reset to 0, including ones copied
                    // above. Group, room and scene dbIds are only copied while the flag is still
                    // true.
                    if (!isReorderUseOldLogic) {
                        for (device in bean.device) {
                            device.dbId = 0
                        }
                    }

                }.flatMap { GroupRepository.getInstance().all }
                .doOnNext { entities ->
                    for (entity in entities) {
                        for (group in bean.group) {
                            // With the new logic this breaks at once, so no group dbId is copied.
                            // With the old logic, the first group with the same name gets the
                            // entity's dbId.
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
                        for (room in bean.room) {
                            // Rooms follow the same rule as groups: copy the dbId on a name match,
                            // and only under the old logic.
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
                        // Scenes follow the same rule, matched by sceneName.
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
                    // Runs once for each emission that reaches the end of the chain.
                    parseToMyData(bean)
                }
        )
        // This is logged right after subscribing. The chain itself runs later on the io scheduler.
        Log.e("syncBean", "排序完成")
    }


    /**
     * 本地和远端对比，成功后进行 parse，失败则提示
     */
    private fun judgeRemoveLocalAndProcessUpload(bean: NortazoDataBean) {
        val judgeLocalCloudMeshManager = JudgeLocalCloudMeshManager(activity)
        judgeLocalCloudMeshManager.removeLocalExistInCloud(object : UploadListener {
            override fun onSuccess() {
                Log.e(TAG, "SyncUtils 判断本地以及远端关系成功成功")
                processParseToMyDateAfterRemoveLocal(false, bean)
            }

            override fun onFail(code: String, msg: String) {
                Log.e(TAG, "SyncUtils处理删除本地失败=" + msg)
                // When isJump is set, a failure returns to the login screen and closes this
                // activity. The toast is shown either way.
                if (isJump) {
                    activity.startActivity(Intent(activity.applicationContext, LoginActivity::class.java))
                    activity.finish()
                }
                ToastUtils.showToast(msg)
            }
        })
    }


}
