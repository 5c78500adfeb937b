package com.galnorex.mesh.ui.fragments.scene

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.CmdTimeOutFlagBean
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.roomdb.itemstate.SceneItemState
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.ProgressTipDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SceneEditNewFragment : BaseImmersionFragment() {



    private var sceneEntity: SceneEntity = SceneEntity()
    private var mSid = -1
    private var isDeleteScene: Boolean = false  //是否删除scene
    private var progressTip: ProgressTipDialog? = null

    private var isGroup: Boolean = false
    private var groupAdd: GroupEntity? = null
    private var groupDelete: GroupEntity? = null
    private var deviceEntity: DeviceEntity? = null

    private lateinit var globalRequest: ByteArray
    private var device2apply: SceneEditItemUiBean = SceneEditItemUiBean()
    private var cmdFlags = ArrayList<CmdTimeOutFlagBean>()
    private var timeOutDisposable: Disposable? = null
    private var retryCount: Int = 0

    /**
     * Runs after every command in the batch has either been acknowledged or run out of retries.
     * Nothing is written to the database unless at least one send succeeded. With no tracked
     * commands, the scene is saved only if it already has a positive sid and dbId.
     */
    fun deviceOperateComplete() {
        if (cmdFlags.size > 0) {
            var wholeFailed = true
            for (j in cmdFlags) {
                if (j.isSendSuccess) {
                    wholeFailed = false
                    break
                }
            }
            if (wholeFailed) {
                ToastUtils.showToast(R.string.all_send_fail)
                deleteORAddFailedDevice()
            } else {
                addTYScene(false)
                // The emitted value is ignored. It only starts the group and scene writes on the
                // io thread, and the failed-device handling then runs back on the main thread.
                addDispose(Observable.just("jjj")
                        .subscribeOn(Schedulers.io())
                        .doOnNext {
                            if (groupAdd != null) {
                                GroupRepository.getInstance().updateSynchronized(groupAdd)
                            }
                            if (groupDelete != null) {
                                GroupRepository.getInstance().updateSynchronized(groupDelete)
                            }
                            SceneRepository.getInstance().createOrUpdateSynchronized(sceneEntity)
                        }
                        .flatMap {
                            Observable.just("group complete")
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            deleteORAddFailedDevice()
                        })
            }
        } else {
            if (sceneEntity != null) {
                if (sceneEntity!!.sid > 0 && sceneEntity!!.dbId > 0) {
                    addTYScene(false)
                    addDispose(SceneRepository.getInstance().createOrUpdate(sceneEntity!!)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                hideProgressDialog()
                                deleteORAddFailedDevice()
                            })
                }
            }

        }
    }

    fun showProgressDialog() {
        progressTip?.run {
            show()
        }
    }

    fun hideProgressDialog() {
        progressTip?.run {
            if (isShowing) {
                dismiss()
            }
        }
        // Hiding the dialog also stops any pending resend, so this call ends the retry loop for
        // the current command.
        cancelTimeout()
    }

    fun createTimeOut() {
        // Resend the request every 3 seconds, up to 8 times, then mark the command as failed
        timeOutDisposable = Observable.just("time out")
                .delay(3, TimeUnit.SECONDS)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe {
                    // The next timeout is scheduled before each resend, so a command is sent once
                    // plus up to 8 resends. It is marked failed about 27 seconds (9 × 3) after the
                    // first timeout started, unless it is cancelled first. retryCount is never
                    // reset in this method.
                    if (retryCount < 8) {
                        retryCount++
                        createTimeOut()
                        Log.e("createTimeOut", "" + device2apply.name)
                        DataModel.sendData(device2apply.deviceEntity.hardwareId, globalRequest, false)
                    } else {
                        setCmdFlag(false)
                        device2apply?.let {
                            // The name is recorded only once, even if the same device times out
                            // again.
                            if (nameLists != null && !nameLists.contains(it.deviceEntity.name))
                                nameLists.add(it.deviceEntity.name)
                            if (isDeleteScene) {
                                saveDevice2Db(it.deviceEntity, false)
                            } else {
                                if (!addOrDeleteDevice()) {
                                    deviceOperateComplete()
                                }
                            }
                        }
                    }
                }

        timeOutDisposable?.let {
            addDispose(it)
        }


    }

    fun cancelTimeout() {
        timeOutDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    /**
     * Holds the names of devices whose command timed out, with no duplicates.
     */
    private val nameLists = ArrayList<String>()

    fun deleteSceneCmdComplete() {
        if (cmdFlags.size > 0) {
            var wholeFailed = true
            for (j in cmdFlags) {
                if (j.isSendSuccess) {
                    wholeFailed = false
                    break
                }
            }
            // Deleting a scene still removes the local record when every send failed; the failure
            // only shows a toast.
            if (wholeFailed) ToastUtils.showToast(R.string.all_send_fail)
            deleteSceneDb()
        } else {
            deleteSceneDb()
        }
    }

    fun deleteSceneDb() {
        Log.e("deleteSceneDb", "删除Scene本地数据库，id：$mSid")
        addDispose(SceneRepository.getInstance().deleteBySid(mSid)
                .subscribeOn(Schedulers.io())
                .doOnNext {

                }
                .flatMap {
                    if (groupDelete != null) {
                        GroupRepository.getInstance().updateSynchronized(groupDelete)
                    }
                    Observable.just("complete")
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    deleteORAddFailedDevice()
                })
    }

    fun addCmdFlagBean() {
        cmdFlags.add(CmdTimeOutFlagBean())
    }

    /**
     * Only the most recently added flag is updated. addCmdFlagBean must therefore be called for
     * each command before its result arrives. With no flags, the call does nothing.
     */
    fun setCmdFlag(isSuccess: Boolean) {
        if (cmdFlags != null && cmdFlags.size > 0) {
            cmdFlags[cmdFlags.size - 1].isSendSuccess = isSuccess;
        }
    }

    fun saveDevice2Db(deviceEntity: DeviceEntity, isAddDevice: Boolean) {
        var sceneItemStateTmp: SceneItemState? = null
        // A device gets scene state only when it is added on its own, not as part of a group. If
        // several entries share the sid, the last one wins, and a new entry is created only when
        // none matches.
        if (isAddDevice && !isGroup) {
            deviceEntity.run {
                for (sceneItemState in sceneItemStates) {
                    if (sceneItemState.sid == sceneEntity.sid) {
                        Log.e("saveDevice2Db", "sceneItemStateTmp 不是空的")
                        sceneItemStateTmp = sceneItemState
                    }
                }
                if (sceneItemStateTmp == null) {
                    Log.e("saveDevice2Db", "sceneItemStateTmp 空的")
                    val sceneItemState = SceneItemState()
                    sceneItemState.sid = sceneEntity.sid
                    sceneItemStates.add(sceneItemState)
                }
                // This keeps the sid listed only once in the device's scene ids.
                if (!sceneId.contains(sceneEntity.sid)) {
                    sceneId.add(sceneEntity.sid)
                }
            }

        }
        Log.e("saveDevice2Db", "更新数据库，id：" + deviceEntity.did)
        addDispose(DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // When addOrDeleteDevice() returns false, the chain ends here: a scene
                    // deletion moves on to deleteTuya, and an edit moves on to
                    // deviceOperateComplete.
                    if (!addOrDeleteDevice()) {
                        if (isDeleteScene) {
                            deleteTuya()
                        } else {
                            deviceOperateComplete()
                        }

                    }
                })
    }

    companion object {
        @JvmStatic
        fun newInstance(groupId: Int = -1) =
                SceneEditNewFragment().apply {
                    arguments = Bundle().apply {
                        // The group id is stored under "param1". It defaults to -1 when no group
                        // is given.
                        putInt("param1", groupId)
                    }
                }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var content: TextView

        init {
            content = itemView.findViewById(R.id.itemTv)
        }
    }
}
