package com.galnorex.mesh.ui.activitys

import android.util.Log
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.bean.CmdTimeOutFlagBean
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.roomdb.entitys.ScheduleEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository
import com.galnorex.mesh.ui.activitys.schedule.adpter.TaskItemAdapter
import com.galnorex.mesh.ui.fragments.schedule.ScheduleListFragment
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.ProgressTipDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ScheduleNewActivity : BaseEasyFragment(), TaskItemAdapter.OnTaskItemListener {

    private var timeOutDisposable: Disposable? = null


    private var isPop = false

    private var cmdFlags: ArrayList<CmdTimeOutFlagBean> = arrayListOf()

    private var scheduleTotalBean: ScheduleTotalBean? = null

    var progressTip: ProgressTipDialog? = null

    private val devicesNeedToSave: ArrayList<DeviceEntity> = ArrayList()

    private val groupsNeedToSave: ArrayList<GroupEntity> = ArrayList()

    private val scenesNeedToSave: ArrayList<SceneEntity> = ArrayList()

    /**
     * Called after command results arrive or after the 10 s timeout. With no flags recorded,
     * nothing reached the database step, so only the dialog is closed and the failed devices are
     * cleaned up.
     */
    fun deviceOperateComplete() {
        if (cmdFlags.size > 0) {
            // Stays true only if no flag in cmdFlags reports a successful send.
            var isAllFailed = true
            for (bean in cmdFlags) {
                if (bean.isSendSuccess) {
                    isAllFailed = false
                } else {
                    //局部操作失败剔除devices里的value
                    if (!bean.isDelete) {
                        val iterator = devicesNeedToSave.iterator()
                        while (iterator.hasNext()) {
                            val next = iterator.next()
                            // PPT, TDS and TSS devices are never dropped here. PPT devices are
                            // filtered by the pass below, and TDS/TSS devices are kept even when
                            // their command failed.
                            if (ProductType.PPT != ProductType.getByName(next.hardwareName)
                                && ProductType.TDS_1 != ProductType.getByName(next.hardwareName)
                                && ProductType.TDS_2 != ProductType.getByName(next.hardwareName)
                                && ProductType.TDS_3 != ProductType.getByName(next.hardwareName)
                                && ProductType.TSS_1 != ProductType.getByName(next.hardwareName)
                                && ProductType.TSS_2 != ProductType.getByName(next.hardwareName)
                                && ProductType.TSS_3 != ProductType.getByName(next.hardwareName)
                            ) {
                                if (next.hardwareId == bean.deviceId) {
                                    iterator.remove()
                                }
                            }
                        }
                    }

                }
            }
            //移除没有发送成功的PPT
            val iterator = devicesNeedToSave.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (ProductType.PPT == ProductType.getByName(next.hardwareName)) {
                    var isRemove = true
                    for (bean in cmdFlags) {
                        if (next.hardwareId == bean.deviceId && bean.isSendSuccess) {
                            isRemove = false
                        }
                    }
                    if (isRemove) {
                        iterator.remove()
                    }
                }
            }
            // Groups and scenes are dropped when nothing succeeded. Devices kept by the rules
            // above still go on to be saved.
            if (isAllFailed) {
                ToastUtils.showToast(R.string.all_send_fail)
                groupsNeedToSave.clear()
                scenesNeedToSave.clear()
            }
            completeDbSave()
        } else {
            Log.e(
                "deviceOperateComplete",
                "会不会这里是有概率性导致没有保存云端失败"
            )
            hideProgressDialog()
            deleteORAddFailedDevice()
        }


    }

    private val deviceAdd: ArrayList<DeviceEntity> = ArrayList()


    /**
     * Drains deviceAdd one entry per pass. Each pass rewrites the schedule and all three lists,
     * then calls itself on the main thread, so the queue shrinks by one until it is empty.
     */
    fun comleteTYSave() {
        if (deviceAdd != null && deviceAdd.size > 0) {
            Log.e("comleteTYSave", "保存device成功")
            //逐个取出deviceAdd，保存完成后递归处理下一个
            val data = deviceAdd.removeAt(0)
            val deleteDisposable1 = Observable.just("jjj")
                .subscribeOn(Schedulers.io())
                .flatMap {
                    scheduleTotalBean?.let { it1 ->

                        var cs = ScheduleRepository.getInstance()
                            .getBySidSynchronized(it1.scheduleId)
                        // First save for this scheduleId: create the row keyed by it.
                        if (cs == null) {
                            cs = ScheduleEntity()
                            cs.sid = it1.scheduleId
                        }
                        cs.name = it1.name
                        cs.startHour = it1.startHm.h
                        cs.startMinute = it1.startHm.m
                        // Seconds are not edited here and are always stored as 0.
                        cs.startSecond = 0
                        cs.startAmPm = it1.startHm.amOrPm
                        cs.endHour = it1.stopHm.h
                        cs.endMinute = it1.stopHm.m
                        cs.endSecond = 0
                        cs.endAmPm = it1.stopHm.amOrPm
                        cs.startYear = it1.startYmd.year
                        cs.startMonth = it1.startYmd.month
                        cs.startDay = it1.startYmd.day
                        cs.endYear = it1.stopYmd.year
                        cs.endMonth = it1.stopYmd.month
                        cs.endDay = it1.stopYmd.day
                        cs.eveType = it1.eveContent.eve_type
                        cs.eveD0 = it1.eveContent.eveD0
                        cs.eveD1 = it1.eveContent.eveD1
                        cs.eveD2 = it1.eveContent.eveD2
                        cs.eveD3 = it1.eveContent.eveD3
                        cs.repeat = it1.repeat
                        // Every save stores the schedule as disabled.
                        cs.enable = false
                        Log.e("comleteTYSave", "保存ScheduleRepository成功")
                        ScheduleRepository.getInstance().updateSynchronized(cs)
                    }
                    // The flatMap chain runs the writes in this order on the io thread: schedule,
                    // scenes, groups, devices.
                    Observable.just("schedule complete")
                }.flatMap {
                    SceneRepository.getInstance().updateListSynchronized(scenesNeedToSave)//scene
                    Observable.just("scene complete")
                }.flatMap {
                    GroupRepository.getInstance().updateListSynchronized(groupsNeedToSave)//group
                    Observable.just("group complete")
                }.flatMap {
                    DeviceRepository.getInstance()
                        .updateScheduleSynchronized(devicesNeedToSave)//device
                    Observable.just("device complete")
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    comleteTYSave()
                }
            addDispose(deleteDisposable1)
        } else {
            // isPop makes the reload, event and pop run once, even if this branch is reached
            // again.
            if (isPop == false) {
                Log.e("comleteTYSave", "保存成功返回")
                isPop = true
                hideProgressDialog()
                HomeActivity.loadTYData()
                RxBus.get().send(RxEvents.DeviceReLoadData())
                popTo(ScheduleListFragment::class.java, false)
            }

        }

    }

    /**
     * 完成所有保存
     */
    fun completeDbSave() {
        // Nothing left to save is treated as a total failure: toast, reload and go back without
        // writing.
        if (devicesNeedToSave.size == 0 && groupsNeedToSave.size == 0 && scenesNeedToSave.size == 0) {
            Log.e(
                "completeDbSave",
                "devicesNeedToSave 是空的嘛${devicesNeedToSave.size}" + "," + groupsNeedToSave.size + "," + scenesNeedToSave.size
            )
            hideProgressDialog()
            ToastUtils.showToast(R.string.all_send_fail)
            RxBus.get().send(RxEvents.DeviceReLoadData())
            popTo(ScheduleListFragment::class.java, false)
        } else {

            // Without a gateway, saving goes through saveTuya instead of the local chain below.
            if (!NortazoManager.isHaveGateway) {//没有Gateway 走涂鸦
                Log.e("completeDbSave", "这里上云")
                saveTuya()
            } else {
                val deleteDisposable1 = Observable.just("jjj")
                    .subscribeOn(Schedulers.io())
                    .flatMap {
                        // If scheduleTotalBean is null, the schedule row is skipped but the lists
                        // are still written.
                        scheduleTotalBean?.let { it1 ->

                            var cs = ScheduleRepository.getInstance()
                                .getBySidSynchronized(it1.scheduleId)
                            if (cs == null) {
                                cs = ScheduleEntity()
                                cs.sid = it1.scheduleId
                            }
                            cs.name = it1.name
                            cs.startHour = it1.startHm.h
                            cs.startMinute = it1.startHm.m
                            cs.startSecond = 0
                            cs.startAmPm = it1.startHm.amOrPm
                            cs.endHour = it1.stopHm.h
                            cs.endMinute = it1.stopHm.m
                            cs.endSecond = 0
                            cs.endAmPm = it1.stopHm.amOrPm
                            cs.startYear = it1.startYmd.year
                            cs.startMonth = it1.startYmd.month
                            cs.startDay = it1.startYmd.day
                            cs.endYear = it1.stopYmd.year
                            cs.endMonth = it1.stopYmd.month
                            cs.endDay = it1.stopYmd.day
                            cs.eveType = it1.eveContent.eve_type
                            cs.eveD0 = it1.eveContent.eveD0
                            cs.eveD1 = it1.eveContent.eveD1
                            cs.eveD2 = it1.eveContent.eveD2
                            cs.eveD3 = it1.eveContent.eveD3
                            cs.repeat = it1.repeat
                            cs.enable = false
                            ScheduleRepository.getInstance().updateSynchronized(cs)
                        }
                        Observable.just("schedule complete")
                    }.flatMap {
                        SceneRepository.getInstance().updateListSynchronized(scenesNeedToSave)//scene
                        Observable.just("scene complete")
                    }.flatMap {
                        GroupRepository.getInstance().updateListSynchronized(groupsNeedToSave)//group
                        Observable.just("group complete")
                    }.flatMap {
                        DeviceRepository.getInstance()
                            .updateScheduleSynchronized(devicesNeedToSave)//device
                        Observable.just("device complete")
                    }.observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        hideProgressDialog()
                        // Failed-device cleanup runs only when a schedule bean is present.
                        scheduleTotalBean?.let { it1 ->
                            deleteORAddFailedDevice()

                        }
                    }
                addDispose(deleteDisposable1)

            }
        }
    }

    /**
     * Builds a new dialog on every call. context!! throws if the fragment has no context.
     */
    fun showProgressDialog() {
        progressTip = ProgressTipDialog(this.context!!)
        if (!progressTip!!.isShowing) {
            progressTip!!.show()
        }
    }

    fun hideProgressDialog() {
        if (progressTip != null && progressTip!!.isShowing) {
            progressTip!!.dismiss()
        }
        // Cancelling here stops the pending timeout from calling deviceOperateComplete a second
        // time after the work has finished.
        cancelTimeout()

    }

    fun createAddTimeOut() {
        // After 10 s, results are taken as they stand; commands that never reported keep whatever
        // isSendSuccess they hold.
        timeOutDisposable = Observable.just("time out").delay(10, TimeUnit.SECONDS)
            .compose(RxGenericHelper.subIoObMain())
            .subscribe {
                run {
                    deviceOperateComplete()
                }
            }
        timeOutDisposable?.let {
            // Registered through addDispose together with the save chains.
            addDispose(it)
        }
    }

}
