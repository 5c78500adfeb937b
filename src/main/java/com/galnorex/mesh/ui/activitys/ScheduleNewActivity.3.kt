package com.galnorex.mesh.ui.activitys

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.utils.schedule.ScheduleUtils
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.ui.activitys.schedule.adpter.TaskItemAdapter
import com.galnorex.mesh.ui.activitys.schedule.base.TaskBean
import com.galnorex.mesh.utils.LUtils
import io.reactivex.schedulers.Schedulers

class ScheduleNewActivity : BaseEasyFragment(), TaskItemAdapter.OnTaskItemListener {

    private lateinit var adapter: TaskItemAdapter

    private var lastTime = 0L

    var scheduleTotalBean: ScheduleTotalBean? = null
    var taskBeans: ArrayList<TaskBean> = ArrayList()
    private var entryScheduleName: String? = null
    lateinit var scheduleUtils: ScheduleUtils

    override val setContentViewResId: Int
        get() = R.layout.activity_new_schedule

    override fun initData() {

        adapter = TaskItemAdapter(context)
        adapter.setOnTaskItemListener(this)
    }

    override fun initView() {

        // Throws if the fragment is not attached to an activity.
        scheduleUtils = activity?.let { ScheduleUtils(it) }!!
        val layoutManager = LinearLayoutManager(context)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.task_item_show_recycler)

        val findViewById = requireView().findViewById<ImageView>(R.id.img_save)
        val findViewById1 = requireView().findViewById<ImageView>(R.id.img_back)

        recyclerView.visibility = View.VISIBLE
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        recyclerView.adapter = adapter
    }


    private fun onBackClicked(v: View) {
        pop()
    }

    private fun onSaveClicked(v: View) {
        // Users who are not admins leave without saving.
        if (!LUtils.isAdminCanDo(context)){
            return
        }
        save()
    }

    fun onScheduleModified(frag: RxEvents.ScheduleModifyDeviceFrag) {
        Log.e(TAG,"新增或者修改")
        scheduleTotalBean = frag.scheduleTotalBean
        val list = ArrayList<DeviceEntity>()
        // Group schedules need the devices of the first group before the list can be built
        if (frag.scheduleTotalBean.DeviceType == 2) {
            val groupEntities = frag.scheduleTotalBean.deviceGroupScene.groupEntities
            // With no groups, no rows are built and the list keeps its previous contents.
            if (groupEntities.size > 0) {
                val entity = groupEntities[0]
                // The callback runs on an io thread, so initRecyclerViewData switches to the UI
                // thread before it touches views or the adapter.
                val disposable = DeviceRepository.getInstance().getByGid(entity.gid)
                    .subscribeOn(Schedulers.io())
                    .subscribe { deviceEntities: ArrayList<DeviceEntity> ->
                        initRecyclerViewData(
                            deviceEntities
                        )
                    }
                // The subscription is registered so it can be disposed with the fragment instead
                // of delivering results to a dead view.
                addDispose(disposable)
            }
        } else {
            // Non-group schedules build their rows from an empty device list.
            initRecyclerViewData(list)
        }
        lastTime = System.currentTimeMillis()
    }

    private fun initRecyclerViewData(deviceEntities: ArrayList<DeviceEntity>) {
        val holders = scheduleTotalBean
        if (holders != null) {
            if (holders.name != null && holders.name.isNotEmpty()) {
                // Skipped when the fragment has no activity, so the name is neither shown nor
                // remembered.
                activity?.runOnUiThread {
                    (requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.scheduleNameTv)).text = holders.name
                    val name = holders.name
                    entryScheduleName = name
                }
            }
            // The list is rebuilt on every call, replacing earlier rows.
            taskBeans = ArrayList()
            val bean = TaskBean()
            taskBeans.add(bean)
            bean.taskNameTv = getString(R.string.condition)
            bean.viewType = 0
            // The timer row only appears when calendar days are selected or any start date field
            // is positive.
            if ((holders.calendarSelected != null && holders.calendarSelected.size > 0) ||
                holders.startYmd.year > 0 || holders.startYmd.month > 0 || holders.startYmd.day > 0
            ) {
                val bean1 = TaskBean()
                taskBeans.add(bean1)
                val hList = LUtils.hour11ToHour24(
                    holders.startHm.h,
                    holders.startHm.amOrPm
                )
                // Produces for example "07 : 05 " for 24-hour 7 and minute 5, trailing space
                // included.
                val tbCstatus = "${formatWithWidth(hList, 2)} : ${
                    formatWithWidth(
                        holders.startHm.m,
                        2
                    )
                } "
                val tbFstatus: String? = scheduleUtils.getScheduleDateItemString(holders)
                bean1.taskNameTv = getString(R.string.timer)
                bean1.taskValuesTv = tbCstatus
                bean1.taskValuesTv2 = tbFstatus

            }
            val bean1 = TaskBean()
            taskBeans.add(bean1)
            bean1.taskNameTv = getString(R.string.task)
            bean1.viewType = 0

            val scheduleBindContentList: List<TaskBean> =
                scheduleUtils.getScheduleBindContentList(scheduleTotalBean, deviceEntities)
            taskBeans.addAll(scheduleBindContentList)
            activity?.runOnUiThread {
                adapter.refreshData(taskBeans)
            }
        }
    }

    private fun formatWithWidth(value: Int, width: Int): String {
        // Pads with leading zeros to at least width digits, so 7 with width 2 gives "07", while
        // 123 stays "123".
        return String.format("%0${width}d", value)
    }


}
