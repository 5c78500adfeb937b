package com.galnorex.mesh.ui.fragments.scene

import android.util.Log
import android.widget.Toast
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.CmdTimeOutFlagBean
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean
import com.galnorex.mesh.managers.add.scene.SceneAddAllEntryManager
import com.galnorex.mesh.managers.interfaces.HaveProgressAndResultListener
import com.galnorex.mesh.managers.manager.SceneUploadManager
import com.galnorex.mesh.managers.manager.listener.UploadListener
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.Utils
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ConfirmDialog
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import com.tuya.smart.sdk.api.IResultCallback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/*
 * This file holds one part of the SceneEditNewFragment class. This part covers
 * saving an edited scene, showing the outcome of a save, and deleting a scene
 * both locally and through the cloud. The members below are declared in other parts:
 *
 * protected val TAG: String
 * private fun registerAppBus()
 * private fun unRegisterAppBus()
 * private fun localPop()
 * private fun isModifyContents(oldList: ArrayList<SceneEditItemUiBean>, newList: ArrayList<SceneEditItemUiBean>): Boolean
 * private fun isModifyNameOrIcon(): Boolean
 * fun addOrDeleteDevice(): Boolean
 * fun showProgressDialog()
 * fun hideProgressDialog()
 * fun deleteSceneCmdComplete()
 */
class SceneEditNewFragment : BaseImmersionFragment() {
    private var sceneBean: SceneBean? = null
    private var isAdding = false
    private var sceneEntity: SceneEntity = SceneEntity()
    private var oldName: String = ""//原始的名称，可能被修改，用于修改云端数据
    private val initBeans = ArrayList<SceneEditItemUiBean>()//初始的bean列表
    private val canChangeBeans = ArrayList<SceneEditItemUiBean>()//初始的bean列表 && 能被控制的列表 ，
    private val deviceDelete = ArrayList<SceneEditItemUiBean>()//存储被删除的设备列表
    /**
     * Filled with the same items as deviceDelete.
     */
    private val deviceTYDelete = ArrayList<SceneEditItemUiBean>()
    private var isSingle = false
    private var isLimits = false
    private var isDeleteScene = false
    private var groupDelete: GroupEntity? = null//用来存储删除的组
    private var existsString = ""//存在的scene,用来提示用户
    private var isPOP = false

        private fun testSave() {

        val canChangeDeviceList = ArrayList<SceneEditItemUiBean>()
        for (i in initBeans) {
            if (i.isSelected) {
                canChangeDeviceList.add(i)
            }
        }

        val initDeviceControlList = ArrayList<SceneEditItemUiBean>()
        for (i in canChangeBeans) {
            if (i.isSelected) {
                initDeviceControlList.add(i)
            }
        }
        //如果内容没有变化
        if (!isModifyContents(canChangeDeviceList, initDeviceControlList)) {
//            如果名称或者图标有变化
            if (isModifyNameOrIcon()) {
                // Offline, the scene is saved only to the local database and nothing is uploaded.
                if (GlobalBean.offLineMode) {
                    SceneRepository.getInstance().createOrUpdate(sceneEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                        hideProgressDialog()
                        localPop()
                    }.apply {
                        addDispose(this)
                    }
                } else {
                    showProgressDialog()
                    // oldName is passed so the cloud record can be matched under its name from
                    // before the edit.
                    SceneUploadManager(activity).startUpload(oldName, sceneEntity, object : UploadListener {
                        override fun onSuccess() {
                            // The local row is written only after the upload succeeds. On failure
                            // the screen stays open and shows the message.
                            SceneRepository.getInstance().createOrUpdate(sceneEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                                hideProgressDialog()
                                localPop()
                            }.apply {
                                addDispose(this)
                            }
                        }

                        override fun onFail(code: String, msg: String) {
                            hideProgressDialog()
                            AlertTipDialog.getInstance().show(context, msg)
                        }

                    })
                }
            } else {
                localPop()
            }
            return
        }


        showProgressDialog()
        // The app bus stays unregistered for the whole batch and is registered again only in
        // onResult, so a batch that never reports a result leaves it off.
        unRegisterAppBus()
        SceneAddAllEntryManager().startAdd(
            oldName,
            sceneEntity,
            canChangeDeviceList, canChangeBeans, object : HaveProgressAndResultListener {
                override fun onResult(
                    code: String?,
                    msg: String?,
                    list: List<DeviceEntity>?,
                    fail: List<DeviceEntity>?
                ) {
                    Log.e(
                        TAG,
                        "最终处理成功数 = " + list?.size + "， 失败数 = " + fail?.size
                    )
                    registerAppBus()
                    showResultDialog(list, fail)
                }

                override fun onFailProgress(device: DeviceEntity?) {
                    Log.e(TAG, "处理${device?.name}的Schedule失败")
                    activity?.apply {
                        // Progress callbacks are posted to the UI thread for the Toast.
                        // activity?.apply skips them once the fragment has no activity.
                        this.runOnUiThread {
                            Toast.makeText(
                                activity,
                                this@SceneEditNewFragment.getString(R.string.progress_failed,
                                    device?.name
                                ),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                override fun onSuccessProgress(device: DeviceEntity?) {
                    Log.e(TAG, "处理${device?.name}的Schedule成功")
                    activity?.apply {
                        this.runOnUiThread {
                            Toast.makeText(
                                activity,
                                this@SceneEditNewFragment.getString(R.string.progress_succeed,
                                    device?.name
                                ),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            })
    }

        /**
     * 结果提示框
     */
    private fun showResultDialog(list: List<DeviceEntity>?, fail: List<DeviceEntity>?) {
        hideProgressDialog()
        // fail must not be null here. Any failed device keeps the dialog up until the user
        // answers.
        if (fail!!.size > 0) {
            //失败的，提示
            var title = StringBuilder()
            // Names are joined with a trailing comma before the message, e.g. devices "A" and "B"
            // give "A,B," followed by the process_fail text.
            for (i in fail) {
                title.append(i.name).append(",")
            }
            title.append(getString(R.string.process_fail))

            ConfirmDialog(activity).let {
                it.show()
                // The dialog cannot be dismissed and its cancel button is disabled, so it closes
                // only through OK, which pops the screen.
                it.setCancelable(false)
                it.setConfirmTitle(title.toString())
                it.setCancelEnabled(false)
                it.setCancel(getString(R.string.dialog_action_cancel))
                it.setOk(getString(R.string.dialog_proceed))
                it.setOkListener {

                    localPop()
                }
                it.setCancelListener {
                    localPop()
                }
            }
        } else {
            localPop()
        }
    }
        private var deviceEntity: DeviceEntity? = null
    private var groupEntity: GroupEntity? = null
    var flagDelete = false

        /**
     * 删除场景的时候清空信息
     */
    fun delete() {
        // The delete is blocked only when there is no network and a gateway is set. Without a
        // gateway it can go on offline.
        if (!Utils.netWorkCheck(App.get().applicationContext) && NortazoManager.gatewayBean != null) {
            ToastUtils.showToast(R.string.network_error)
            return
        }
        if (!LUtils.checkEnableBleDialogCanNext()) {
            return
        }

        // flagDelete is set even when the dialog below stops the delete.
        flagDelete=true
        // A scene named in existsString is not deleted. The dialog only informs, and its OK does
        // nothing.
        if (existsString.isNotEmpty()) {
            ConfirmDialog(activity).let {
                it.show()
                it.setCancelable(false)
                // isLimits is checked before isSingle, so it wins when both are set.
                val tips = when {
                    isLimits -> getString(R.string.delete_scene_more_exists, existsString)
                    isSingle -> getString(R.string.delete_scene_more_exist, existsString)
                    else -> getString(R.string.delete_scene_exist, existsString)
                }
                it.setConfirmTitle(tips)
                it.setCancelEnabled(false)
                it.setOk(getString(R.string.done))
                it.setOkListener {
                }
            }
        } else {
            showProgressDialog()
            // isPOP is set only when the delete actually proceeds.
            isPOP = true
            deleteLocation()
        }

    }

    /**
     * 这里的删除只是为了本地
     */
    fun deleteLocation() {
        Observable.just("delete scene begin")
            .subscribeOn(Schedulers.io())
            .flatMap {

                // This runs on the io thread. Each selected item loses this scene's sid from both
                // sceneId and sceneItemStates. The iterator removes entries in place, which a
                // forEach over the same list cannot do.
                initBeans.forEach {bean->

                    if (bean.isSelected) {
                        bean.deviceEntity?.let {
                            if (it.sceneId.contains(sceneEntity.sid)) {
                                it.sceneId.remove(sceneEntity.sid)
                            }
                            val iterator = it.sceneItemStates.iterator()
                            while (iterator.hasNext()){
                                if(iterator.next().sid==sceneEntity.sid){
                                    iterator.remove()
                                }
                            }
                            deviceDelete.add(bean)
                            deviceTYDelete.add(bean)
                        } ?: let {
//                            删除组的考虑
                            groupDelete = bean.groupEntity
                            groupDelete?.let {groupEntity->
                                if (groupEntity.sceneId.contains(sceneEntity.sid)) {
                                    groupEntity.sceneId.remove(sceneEntity.sid)
                                }

                                val iterator = groupEntity.sceneItemStates.iterator()
                                while (iterator.hasNext()){
                                    if(iterator.next().sid==sceneEntity.sid){
                                        iterator.remove()
                                    }
                                }
                                DeviceRepository.getInstance().getByGidSynchronized(groupEntity.gid).forEach {deviceEntity->
                                    SceneEditItemUiBean().let {itemUi->
                                        itemUi.isSelected=bean.isSelected
                                        itemUi.deviceEntity=deviceEntity
                                        itemUi.sceneMsg = bean.sceneMsg
                                        itemUi.name=bean.name
                                        itemUi.iconOnResId=bean.iconOnResId
                                        itemUi.iconOnSelectResId=bean.iconOnSelectResId

                                        val iterator = deviceEntity.sceneItemStates.iterator()
                                        while (iterator.hasNext()){
                                            if(iterator.next().sid==sceneEntity.sid){
                                                iterator.remove()
                                            }
                                        }
                                        if (deviceEntity.sceneId.contains(sceneEntity.sid)) {
                                            deviceEntity.sceneId.remove(sceneEntity.sid)
                                        }
                                        deviceDelete.add(itemUi)
                                        deviceTYDelete.add(itemUi)
                                    }

                                }
                            }
                        }
                    }
                }

                Observable.just("complete")
            }.subscribe {
                isDeleteScene=true
                isAdding = false
                // Leftover command flags are cleared before any new delete commands are sent.
                cmdFlags.clear()
                // When addOrDeleteDevice() returns false, the cloud scene is deleted right away.
                // Otherwise this block does not delete it.
                if (!addOrDeleteDevice()) {
                    deleteTuya()
                }
            }.apply {
                addDispose(this)

            }

    }

    /**
     * 删除云端
     */
    fun deleteTuya() {

        // The cloud scene is found by the local scene name, not by sid.
        sceneBean = NortazoManager.allScenesByName[sceneEntity.name]



        //没有本地对应的云端，直接删除，反之确实删除了云端则结束
        if (sceneBean==null){
            deleteSceneCmdComplete()
        }else{
            NortazoManager.getInstance(context).deleteScene(sceneBean, object : IResultCallback {
                // On error only the progress dialog is hidden. deleteSceneCmdComplete() is not
                // called, so the fragment stays open.
                override fun onError(code: String, error: String) {
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                    Log.e("deleteScene", "Exception：$error")
                    hideProgressDialog()
                }

                override fun onSuccess() {
                    isDeleteScene=true
                    // Dropped from the name cache so later lookups by this name miss.
                    NortazoManager.allScenesByName.remove(sceneEntity.name)
                    deleteSceneCmdComplete()
                }
            })
        }
    }
    /**
     * Cleared at the start of each delete.
     */
    private var cmdFlags = arrayListOf<CmdTimeOutFlagBean>()

}
