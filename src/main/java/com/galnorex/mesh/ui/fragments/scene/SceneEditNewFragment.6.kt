package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import com.tuya.smart.home.sdk.bean.scene.SceneTask
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback

class SceneEditNewFragment : BaseImmersionFragment() {

    private var sceneEntity = SceneEntity()

    private var sceneTaskList = ArrayList<SceneTask>()

    private var groupAdd: GroupEntity? = null
    private var groupDelete: GroupEntity? = null

    private var oldName = ""
    private var sceneBean: SceneBean? = null

    // Reuses the existing task for an entity when present, carrying over the new "100" value;
    // falls back to the old tasks when nothing was produced.
    fun modifyTask(oldSceneTasks :List<SceneTask>, newSceneTasks: ArrayList<SceneTask>):ArrayList<SceneTask>{
        val modifiedTask = ArrayList<SceneTask>()
        for (newItem in newSceneTasks){
            var isChanged : Boolean = false
            var taskToBeSet : SceneTask? = null
            for (oldItem in oldSceneTasks){
                // The first task with the same entityId wins. Old tasks with no matching new task
                // are left out of the result.
                if(oldItem.entityId == newItem.entityId){
                    var isChangeValue = newItem.executorProperty["100"]
                    if(isChangeValue != null) {
                        // This changes the task inside the old list itself, so the scene's current
                        // actions change even before the result is assigned.
                        oldItem.executorProperty.put("100", isChangeValue)
                    }
                    taskToBeSet = oldItem
                    isChanged = true
                    break
                }

            }
            if(isChanged){
                modifiedTask.add(taskToBeSet!!)
            }else{
                modifiedTask.add(newItem)
            }

        }
        // An empty new list would otherwise wipe every action, so in that case the old tasks are
        // kept as they are.
        if(modifiedTask.size == 0 && oldSceneTasks.size > 0){
            for (item in oldSceneTasks){
                modifiedTask.add(item)
            }
        }
            return modifiedTask
    }


    private fun addTYScene(isSaveData: Boolean) {
        val name = sceneEntity.name
        // The lookup uses the name from before editing, so a renamed scene is still found and
        // modified rather than created again.
        sceneBean = NortazoManager.allScenesByName[oldName]
        if (sceneBean != null){
            getAllTask2()
            sceneBean!!.name = name
            // When a group was added or removed, the fresh list replaces the actions outright
            // instead of being merged.
            if(groupDelete == null && groupAdd == null) {
                var modifiedList = modifyTask(sceneBean!!.actions, sceneTaskList)
                sceneBean!!.actions = modifiedList
            }else{
                sceneBean!!.actions = sceneTaskList
            }
            sceneBean!!.coverIcon = sceneEntity.icon
            NortazoManager.getInstance(context).modifyScene(sceneBean, object : ITuyaResultCallback<SceneBean> {
                override fun onError(errorCode: String, error: String) {
                    hideProgressDialog()
                    ToastUtils.showToast(error)
                }

                override fun onSuccess(sceneBean: SceneBean) {
                    // The caches are updated only after a success that carries an id. A null id is
                    // reported as a failed update.
                    if(sceneBean.id != null) {
                        setTySceneId(sceneBean.id)
                        saveDeviceTYDb(sceneBean.id)

                        NortazoManager.allScenes[sceneBean.id] = sceneBean
                        NortazoManager.allScenesByName[sceneBean.name] = sceneBean
                    }else{
                        hideProgressDialog()
                        ToastUtils.showToast(getString(R.string.update_failed))
                    }
                }
            })
        }else {
            if (NortazoManager.allScenesByName != null) {
                // Creation is refused when a cached scene already has the new name.
                if (NortazoManager.allScenesByName!!.get(sceneEntity.name) != null) {
                    hideProgressDialog()
                    ToastUtils.showToast(R.string.toast_add_device_already_add)
                    return
                }
            }
            getAllTask2()
            NortazoManager.getInstance(context).createScene(
                NortazoManager.homeID,
                name,
                "",
                ArrayList<Any>(),
                sceneTaskList,
                1,
                AddTYSceneCallback(isSaveData, this)
            )
        }
    }

}
