package com.galnorex.mesh.ui.activitys

import android.util.Log
import android.widget.TextView
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.add.schedule.ScheduleAddAllEntryManager
import com.galnorex.mesh.managers.add.schedule.ScheduleAddGatewayTypeManager
import com.galnorex.mesh.managers.interfaces.OperationAddScheduleListener
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository
import com.galnorex.mesh.ui.activitys.schedule.adpter.TaskItemAdapter
import com.galnorex.mesh.ui.activitys.schedule.base.TaskBean
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment
import com.galnorex.mesh.ui.fragments.schedule.ScheduleListFragment
import com.galnorex.mesh.ui.fragments.schedule.ScheduleStartStopTimeFragment
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.Utils
import com.galnorex.mesh.utils.project.BroadTime
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ConfirmDialog
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import com.tuya.smart.home.sdk.bean.scene.SceneTask
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.bean.GroupBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap

/**
 * This fragment builds or edits one schedule. It receives task item clicks and removals from
 * TaskItemAdapter.
 */
class ScheduleNewActivity : BaseEasyFragment(),TaskItemAdapter.OnTaskItemListener{
    private var scheduleTotalBean : ScheduleTotalBean? = null

    // 所有定时的选项， 用于显示
    private val taskBeans = ArrayList<TaskBean>()

    private val scheduleTaskList : ArrayList<SceneTask> = ArrayList()

    private var lastTime = 0L

    private lateinit var adapter : TaskItemAdapter

    internal var entryScheduleName : String ?= null

    // Shows the schedule name and remembers it as the entry name
    private fun showScheduleName(totalBean: ScheduleTotalBean) {
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.scheduleNameTv).text = totalBean.name
        entryScheduleName = totalBean.name
    }

    // Zero-pads a number to the given width
    private fun format(i: Int, i1: Int): String {
        // For example, format(7, 2) gives "07".
        return String.format("%0" + i1 + "d", i)
    }

    private fun refreshTaskList() {
        adapter.refreshData(taskBeans)
    }

    private fun getDeviceTask(deviceEntity: DeviceBean?, maps: HashMap<String, Any>): SceneTask {
        val nortazoManager = NortazoManager.getInstance(context)
        // deviceEntity must be non-null, because !! throws NullPointerException otherwise.
        return nortazoManager.createDeviceTask(deviceEntity!!.devId, maps)
    }

    private fun getGroupTask(groupBean: GroupBean?, maps: HashMap<String, Any>): SceneTask {
        val nortazoManager = NortazoManager.getInstance(context)
        // groupBean must be non-null, because !! throws NullPointerException otherwise.
        return nortazoManager.createGroupTask(groupBean!!.id, maps)
    }

    private fun getSceneTask(sceneBean: SceneBean): SceneTask {
        val nortazoManager = NortazoManager.getInstance(context)
        return nortazoManager.createSceneTask(sceneBean)
    }

    override fun remove(taskyBean: TaskBean, postion: Int) {
        // Non-admin users get no delete dialog at all.
        if ( !LUtils.isAdminCanDo(App.get().mActivity) ) {
            return
        }

        val confirmDialog = ConfirmDialog(activity)
        confirmDialog.show()
        confirmDialog.setCancelable(false)
        confirmDialog.setConfirmTitle(getString(R.string.delete_data))
        confirmDialog.setCancelEnabled(true)
        confirmDialog.setCancel(getString(R.string.splash_exit))
        confirmDialog.setOk(getString(R.string.yes))
        confirmDialog.setOkListener {
            // taskBeans loses the item by identity, but groupEntities and scheduleTaskList lose it
            // by index, so postion must point at the same task in each list. The size check stops
            // scheduleTaskList.removeAt from throwing IndexOutOfBoundsException.
            if (taskBeans.size > 0 && scheduleTaskList.size > postion) {
                taskBeans.remove(taskyBean)
                scheduleTotalBean?.apply {
                    // The group entry is removed only when postion is inside groupEntities.
                    // Otherwise groupEntities stays unchanged.
                    if (postion < deviceGroupScene.groupEntities.size) {
                        deviceGroupScene.groupEntities.removeAt(postion)
                    }
                }

                scheduleTaskList.removeAt(postion)
                adapter.refreshData(taskBeans)
            }
        }

        confirmDialog.setCancelListener {
            confirmDialog.dismiss()
        }
    }

    override fun itemClick(taskyBean: TaskBean) {

        // Every item is blocked until the schedule has a name.
        if (StringUtils.isEmpty(scheduleTotalBean?.name)) {
            ToastUtils.showToast(R.string.schedule_name_can_not_be_empty)
            return
        }

        // Only items with viewType 0 react. Other view types ignore the click.
        if (taskyBean.viewType == 0) {

            if ( !LUtils.isAdminCanDo(App.get().mActivity) ) {
                return
            }

            // An item whose text equals the condition string opens the time condition screen. Any
            // other item opens the device, group and scene type picker.
            if (taskyBean.taskNameTv.equals(getString(R.string.condition))) {
                ScreenUtils.hideKeybroad(activity, requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.addTv))
                extraTransaction().setCustomAnimations(R.anim.left_in,  R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out)
                        .setTag("schedule select device")
                        .start(ScheduleStartStopTimeFragment.newInstance(scheduleTotalBean!!))
            }  else {
                val addToSelectTypeContent = RxEvents.AddToSelectTypeContent()
                addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_schedule"
                addToSelectTypeContent.scheduleTotalBean = scheduleTotalBean
                ScreenUtils.hideKeybroad(activity, requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.addTv))
                extraTransaction().setCustomAnimations(R.anim.left_in,  R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out)
                        .setTag("schedule select device")
                        .start(AllModuleTypeSummaryFragment.newInstance(addToSelectTypeContent))
            }

        }
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // The shared AlertTipDialog pauses while this fragment is hidden and resumes when it is
        // visible again.
        AlertTipDialog.getInstance().onPause()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        AlertTipDialog.getInstance().onResume()
    }

    fun save() {

        if (! Utils.netWorkCheck(App.get().applicationContext)) {
            ToastUtils.showToast(R.string.network_error)
            return
        } else {
            // Ignore repeated clicks within 500 ms
            if (System.currentTimeMillis() - lastTime < 500L) {
                return
            } else {
                // lastTime changes only on an accepted click, so the 500 ms window counts from the
                // last save that went through. The network check runs first, so offline clicks
                // never start a window.
                lastTime = System.currentTimeMillis()
            }

            scheduleTotalBean?.apply {
                if (name.isEmpty()) {
                    AlertTipDialog.getInstance().show(context, getString(R.string.schedule_name_can_not_be_empty))
                    return
                }

                // The condition counts as missing only when no calendar day is selected and the
                // start year, month and day are all -1.
                if (calendarSelected.size == 0 && startYmd.year == -1 && startYmd.month == -1 && startYmd.day == -1) {
                    AlertTipDialog.getInstance().show(context, getString(R.string.condition_can_not_be_empty))
                    return
                }

                // At least one device, group or scene must be chosen.
                if (deviceGroupScene.deviceEntities.size == 0 && deviceGroupScene.groupEntities.size == 0 && deviceGroupScene.sceneEntities.size == 0) {
                    AlertTipDialog.getInstance().show(context, getString(R.string.task_can_not_be_empty))
                    return
                }

                testAddManager()
            }
        }
    }

    private fun testAddManager() {
        showProgressDialog()

        scheduleTotalBean?.apply {
            val disposable = ScheduleRepository.getInstance().getById(scheduleId)
                    .subscribeOn( Schedulers.io() )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { t ->

                        if (t.sid == - 1) {
                            Log.e(TAG, "本来没有的")
                            t.sid = scheduleId
                        }
                        t.name = name
                        t.startHour = startHm.h
                        t.startMinute = startHm.m
                        // Seconds are always stored as 0, so start and end times keep minute
                        // resolution.
                        t.startSecond = 0
                        t.startAmPm = startHm.amOrPm


                        t.endHour = stopHm.h
                        t.endMinute = stopHm.m
                        t.endSecond = 0
                        t.endAmPm = stopHm.amOrPm

                        t.startYear = startYmd.year
                        t.startMonth = startYmd.month
                        t.startDay = startYmd.day

                        t.endYear = stopYmd.year
                        t.endMonth = stopYmd.month
                        t.endDay = stopYmd.day

                        t.eveType = eveContent.eve_type
                        t.eveD0 = eveContent.eveD0
                        t.eveD1 = eveContent.eveD1
                        t.eveD2 = eveContent.eveD2
                        t.eveD3 = eveContent.eveD3

                        t.repeat = repeat

                        // The gateway path is taken only when a gateway exists and sigMeshBean is
                        // non-null. Its listener hides the progress dialog itself. The other path
                        // relies on showResultDialog to hide it.
                        if (NortazoManager.isHaveGateway && NortazoManager.sigMeshBean != null) {
                            ScheduleAddGatewayTypeManager().startAddGatewayType(t, scheduleTotalBean, object : OperationListener {
                                override fun result(notyCount: Int) {
                                    showResultDialog(scheduleTotalBean!!.dataList, scheduleTotalBean!!.errList)
                                    hideProgressDialog()
                                }
                            })
                        }  else {
                            ScheduleAddAllEntryManager().startAdd(t, scheduleTotalBean, object : OperationAddScheduleListener {
                                override fun result() {
                                    showResultDialog(scheduleTotalBean!!.dataList, scheduleTotalBean!!.errList)
                                }

                            })
                        }


                    }

            // The subscription is passed to addDispose together with the fragment's other
            // disposables.
            addDispose(disposable)
        }

    }

    internal fun sortAfterCreate() {

        // In offline mode this returns at once. Otherwise no enter type does any extra work.
        if ( GlobalBean.offLineMode ) {
            return
        }

        scheduleTotalBean?.apply {
            // No extra handling per enter type
            when (fragmentEnterType) {
            }
        }

    }

    private var isPop : Boolean = false

    /**
     * isPop means the dialog and the navigation back run at most once per fragment instance, even
     * if a manager reports its result more than once. failList must be non-null, because !! throws
     * otherwise. An empty failList goes straight back to ScheduleListFragment.
     */
    internal fun showResultDialog(successList : List<DeviceEntity>?, failList : List<DeviceEntity>? ) {

        // This runs on every call, including repeated ones, because it comes before the isPop
        // guard.
        BroadTime.run()

        if (!isPop) {
            isPop = true

            hideProgressDialog()

            if (failList!!.size > 0) {

                val builder = StringBuilder()
                // For example, failed devices named "A" and "B" give "A,B," followed by the
                // process_fail text.
                failList.forEach { device ->
                    builder.append(device.name)
                    builder.append(",")
                }
                builder.append(getString(R.string.process_fail))
                val confirmDialog = ConfirmDialog(activity)
                confirmDialog.show()
                confirmDialog.setCancelable(false)
                confirmDialog.setConfirmTitle(builder.toString())
                confirmDialog.setCancelEnabled(false)
                confirmDialog.setCancel(getString(R.string.dialog_action_cancel))
                confirmDialog.setOk(getString(R.string.dialog_proceed))
                confirmDialog.setOkListener {

                    sortAfterCreate()
                    RxBus.get().send(RxEvents.DeviceReLoadData())
                    popTo(ScheduleListFragment::class.java, false)
                }

                // Cancel returns without calling sortAfterCreate. Only the OK path and the
                // no-failure path call it.
                confirmDialog.setCancelListener {
                    RxBus.get().send(RxEvents.DeviceReLoadData())
                    popTo(ScheduleListFragment::class.java, false)

                }
            } else {
                sortAfterCreate()
                RxBus.get().send(RxEvents.DeviceReLoadData())
                popTo(ScheduleListFragment::class.java, false)
            }

        }

    }

}
