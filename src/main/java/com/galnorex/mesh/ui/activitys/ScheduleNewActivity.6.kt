package com.galnorex.mesh.ui.activitys

import android.util.Log
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.App
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.bean.CmdTimeOutFlagBean
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.scene.ScheduleEditItemUiBean
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.ui.activitys.schedule.adpter.TaskItemAdapter
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.project.BroadTime
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import com.tuya.smart.home.sdk.bean.scene.SceneCondition
import com.tuya.smart.home.sdk.bean.scene.SceneTask
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import io.reactivex.schedulers.Schedulers

/**
 * Editor for one schedule. The schedule is stored in the cloud as a scene and then saved locally.
 */
class ScheduleNewActivity : BaseEasyFragment(), TaskItemAdapter.OnTaskItemListener {

    private var isDeleteSchedule = false

    private var scheduleTotalBean: ScheduleTotalBean? = null
    private var scheduleTaskList: ArrayList<SceneTask> = ArrayList()
    var conditions: ArrayList<SceneCondition> = ArrayList()
    private val canChangeBeans: ArrayList<ScheduleEditItemUiBean> = ArrayList()

    private val deviceAdd: ArrayList<DeviceEntity> = ArrayList()
    private val deviceTYAdd: ArrayList<DeviceEntity> = ArrayList()
    private val deviceDelete: ArrayList<DeviceEntity> = ArrayList()

    private val devicesNeedToSave = ArrayList<DeviceEntity>()
    private val groupsNeedToSave = ArrayList<GroupEntity>()
    private val scenesNeedToSave = ArrayList<SceneEntity>()

    private var cmdFlags: ArrayList<CmdTimeOutFlagBean> = ArrayList()


    /**
     * Saves to the cloud first. The local save runs only from the success callbacks, so a cloud
     * error leaves local data untouched.
     */
    fun saveTuya() {
        if (StringUtils.isEmpty(scheduleTotalBean?.name)) {
            com.calterex.csrmeshdemo2.utils.ToastUtils.showToast(R.string.schedule_name_can_not_be_empty)
            hideProgressDialog()
            return
        }
        // In offline mode the cloud step is skipped and only the local save runs.
        if (GlobalBean.offLineMode) {
            saveLocation(false, false)
            return
        }
        // An existing scene bean means an edit, so the bean is updated in place and sent with
        // modifyScene. Without one, a new scene is created.
        if (scheduleTotalBean?.sceneBean != null) {
            // Name, conditions and actions are copied onto the bean before sending, so the cloud
            // receives the current edits.
            scheduleTotalBean!!.sceneBean!!.name = scheduleTotalBean!!.name
            scheduleTotalBean!!.sceneBean!!.setConditions(conditions)
            scheduleTotalBean!!.sceneBean!!.setActions(scheduleTaskList)


            if (scheduleTotalBean!!.sceneBean!!.actions != null && scheduleTotalBean!!.sceneBean!!.actions.size > 0) {
                for (task in scheduleTotalBean!!.sceneBean!!.actions) {
                    if (task != null) {
                        Log.e(
                            "Schedule modify",
                            "name" + task.entityName + "id:" + task.entityId + "task:" + task.executorProperty
                        )
                    }
                }
            }
            if (scheduleTotalBean!!.sceneBean!!.conditions != null && scheduleTotalBean!!.sceneBean!!.conditions.size > 0) {
                for (condition in scheduleTotalBean!!.sceneBean!!.conditions) {
                    if (condition != null && condition.expr != null && condition.expr.size > 0) {
                        for (o in condition.expr) {
                            Log.e("Schedule modify", "condition:$o")
                        }
                    }
                }
            }


            NortazoManager.getInstance(context).modifyScene(scheduleTotalBean!!.sceneBean, object :
                ITuyaResultCallback<SceneBean> {
                override fun onSuccess(sceneBean: SceneBean) {
                    // The returned scene is marked disabled before it is cached by name. This
                    // keeps the cache consistent with the disable request that follows.
                    sceneBean.setEnabled(false)
                    NortazoManager.allScenesByName[sceneBean.name] = sceneBean
                    //默认禁用
                    disEnableScene(sceneBean)

                    saveLocation(false, false)

                    Log.e("saveTuya", "修改云端成功")
                }

                override fun onError(errorCode: String, error: String) {
                    hideProgressDialog()

                    com.calterex.csrmeshdemo2.utils.ToastUtils.showToast(error)
                    Log.e("saveTuya", "修改云端失败")
                }


            })


        } else {
            // Creation is refused when a cached scene already uses this name, because the cache is
            // keyed by name and a second entry would overwrite the first.
            if (NortazoManager.allScenesByName != null && NortazoManager.allScenesByName[scheduleTotalBean?.name] != null) {
                com.calterex.csrmeshdemo2.utils.ToastUtils.showToast(R.string.toast_add_device_already_add)
                hideProgressDialog()
                return
            }
            NortazoManager.getInstance(context)
                .createScene(NortazoManager.homeID, scheduleTotalBean?.name, "", conditions,
                    scheduleTaskList, 1, object : ITuyaResultCallback<SceneBean> {
                        override fun onSuccess(sceneBean: SceneBean) {
                            Log.e("saveTuya", "保存云端成功")
                            sceneBean.setEnabled(false)
                            NortazoManager.allScenesByName[sceneBean.name] = sceneBean
                            disEnableScene(sceneBean)
                            saveLocation(false, false)
                        }

                        override fun onError(errorCode: String, error: String) {
                            Log.e("saveTuya", "保存云端失败")
                            hideProgressDialog()
                            com.calterex.csrmeshdemo2.utils.ToastUtils.showToast(context, error)
                        }
                    })
        }
    }

    /**
     * The loops only log the scene's actions and conditions.
     */
    private fun disEnableScene(sceneBean: SceneBean) {

        if (sceneBean.actions != null && sceneBean.actions.size > 0) {
            for (task in sceneBean.actions) {
                if (task != null) {
                    Log.e(
                        "Schedule add",
                        "name" + task.entityName + "id:" + task.entityId + "task:" + task.executorProperty
                    )
                }
            }
        }
        if (sceneBean.conditions != null && sceneBean.conditions.size > 0) {
            for (condition in sceneBean.conditions) {
                if (condition != null && condition.expr != null && condition.expr.size > 0) {
                    for (o in condition.expr) {
                        Log.e("Schedule add", "condition:$o")
                    }
                }
            }
        }
        NortazoManager.getInstance(App.get().applicationContext)
            .disableScene(sceneBean, ScheduleNewActivityDisEnableScene1())
        // The dialog is hidden as soon as the disable request is issued, without waiting for its
        // callback.
        hideProgressDialog()
    }


    /**
     * @param isSendData 是否需要发送网络请求
     */
    fun saveLocation(isSendData: Boolean, getTask: Boolean) {
        // This runs on every call, including calls rejected by the checks below.
        BroadTime.run()

        if (StringUtils.isEmpty(scheduleTotalBean?.name)) {
            com.calterex.csrmeshdemo2.utils.ToastUtils.showToast(R.string.schedule_name_can_not_be_empty)
            hideProgressDialog()
            return
        }
        // A schedule needs at least one device, group or scene to act on.
        if (canChangeBeans.isEmpty()) {
            com.calterex.csrmeshdemo2.utils.ToastUtils.showToast(R.string.device_can_not_be_empty)
            hideProgressDialog()
            return
        }
        // Per-save state is cleared so a repeated save does not carry lists or flags from an
        // earlier attempt.
        isDeleteSchedule = false
        cmdFlags.clear()
        deviceAdd.clear()
        deviceTYAdd.clear()
        deviceDelete.clear()

        scenesNeedToSave.clear()
        groupsNeedToSave.clear()
        devicesNeedToSave.clear()

        // Load all scenes, then collect what needs to be saved before saving the lights
        val disposable = SceneRepository.getInstance().all
            .subscribeOn(Schedulers.io())
            .flatMap { saveLocationLambda29(this, it) }
            .flatMap { saveLocationLambda31(this, it) }
            .doOnNext { saveLocationLambda33(this, it) }
            .subscribe { saveLocationLambda34(this, getTask, isSendData, it) }
        addDispose(disposable)
    }

}
