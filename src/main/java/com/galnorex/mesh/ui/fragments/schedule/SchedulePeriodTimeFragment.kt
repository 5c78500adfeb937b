/*
 * Lets the user choose when a schedule runs, either as repeating weekdays or as a calendar date
 * range, and writes that choice into the ScheduleTotalBean passed in through the arguments. The
 * weekday rows live in datas, which the adapter shares. Their selection round-trips through the
 * bits of the bean's repeat byte: initData reads the bits into rows, and save writes the rows back
 * into bits. A date range is kept in startYmd, stopYmd and calendarSelected, and a start year of 0
 * means no range is stored. Saving either sends the edited bean back over RxBus in modify mode or
 * opens the next schedule screen.
 */
package com.galnorex.mesh.ui.fragments.schedule

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.LinearLayoutManager
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.bean.DaySelectBean
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.ui.activitys.ScheduleNewActivity
import com.galnorex.mesh.ui.adapter.DaySelectAdapter
import com.galnorex.mesh.ui.adapter.itemdecoration.DividerItemTopLeftDecoration
import com.galnorex.mesh.utils.rxfamily.RxBus
import kotlinx.android.synthetic.main.fragment_schedule_period.*

private const val ARG_PARAM1 = "param1"

class SchedulePeriodTimeFragment : BaseEasyFragment(), View.OnClickListener {

    /**
     * Set once in onCreate from the arguments and then edited in place by every handler. save
     * passes this same object on, so every edit made here reaches whoever receives it.
     */
    var scheduleTotalBean: ScheduleTotalBean? = null
    /**
     * Holds one row for each entry of the day_select string array. Row index i matches bit i of
     * the bean's repeat byte.
     */
    val datas = arrayListOf<DaySelectBean>()
    /**
     * Holds the same list as datas, so changes made to datas show once notifyDataSetChanged is
     * called.
     */
    val adapter = DaySelectAdapter(datas)

    override fun getTitleTvResource(): Int {
        return R.string.timer_condition
    }

    override fun getViewWithIdToolbar(): Int {
        return R.layout.fragment_schedule_period
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the arguments hold no ScheduleTotalBean under ARG_PARAM1, so the
        // fragment must be built through newInstance.
        arguments?.let {
            scheduleTotalBean = requireArguments().getSerializable(ARG_PARAM1) as ScheduleTotalBean
        }
        // Any SchedulePopFrag sent on the bus pops this fragment, including the one save sends
        // itself in modify mode. The subscription lasts from onCreate until the ON_DESTROY
        // observer below disposes it.
        val popDisposable = RxBus.get().toObservable(RxEvents.SchedulePopFrag::class.java).subscribe(){pop()}
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) popDisposable.dispose()
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters here. initRec fills datas and initCalenderView sets the selectable range
        // before initData marks rows and selects the saved range.
        initView()
        initRec()
        initCalenderView()
        initEvent()
        initData()
    }

    fun initView() {
        // The toolbar's right action is hidden, and nextTv triggers save instead.
        rightTv.setText(R.string.next)
        rightTv.visibility = View.GONE
    }

    fun initEvent() {
        leftIv.setOnClickListener(this)
        nextTv.setOnClickListener(this)
        cancelTv.setOnClickListener(this)
        dayBtn.setOnClickListener(this)
        dateBtn.setOnClickListener(this)
        clearTv.setOnClickListener(this)
    }

    fun initData() {
        // datas must already hold at least seven rows, or the direct indexing throws. This only
        // turns rows on and never off. For example, a repeat byte whose bits 0 and 3 are set marks
        // the first and fourth rows.
        scheduleTotalBean?.let { itBean ->
            scheduleNameTv.text = itBean.name
            val repeat = itBean.repeat
            if (BinaryUtils.takeByteBit(repeat, 0).toInt() == 1) {
                datas[0].isSelect = true
            }
            if (BinaryUtils.takeByteBit(repeat, 1).toInt() == 1) {
                datas[1].isSelect = true
            }
            if (BinaryUtils.takeByteBit(repeat, 2).toInt() == 1) {
                datas[2].isSelect = true
            }
            if (BinaryUtils.takeByteBit(repeat, 3).toInt() == 1) {
                datas[3].isSelect = true
            }
            if (BinaryUtils.takeByteBit(repeat, 4).toInt() == 1) {
                datas[4].isSelect = true
            }
            if (BinaryUtils.takeByteBit(repeat, 5).toInt() == 1) {
                datas[5].isSelect = true
            }
            if (BinaryUtils.takeByteBit(repeat, 6).toInt() == 1) {
                datas[6].isSelect = true
            }
            adapter.notifyDataSetChanged()

            // A start year of 0 means no date range is stored, so the calendar selection is left
            // as it is.
            if (itBean.startYmd.year != 0) {
                calendarView.setSelectCalendarRange(
                    itBean.startYmd.year,
                    itBean.startYmd.month,
                    itBean.startYmd.day,
                    itBean.stopYmd.year,
                    itBean.stopYmd.month,
                    itBean.stopYmd.day
                )
                calendarView.scrollToCurrent(false)
                monthYearTv.text = "${calendarView.curMonth} ${calendarView.curYear}"
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancelTv, R.id.leftIv -> pop()
            R.id.nextTv -> save()
            R.id.dayBtn -> daySeleted()
            R.id.dateBtn -> calendarSelected()
            R.id.clearTv -> clearClick()
        }
    }

    fun initRec() {
        // Each string in day_select becomes one unselected row in array order, so the array's
        // order fixes which repeat bit each row stands for.
        val stringArray = resources.getStringArray(R.array.day_select)
        for (s in stringArray) {
            datas.add(DaySelectBean(false, s))
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.addItemDecoration(DividerItemTopLeftDecoration(requireContext(), 1))
    }

    fun initCalenderView() {
        calendarView.setOnCalendarRangeSelectListener(object :
            CalendarView.OnCalendarRangeSelectListener {
            override fun onCalendarSelectOutOfRange(calendar: Calendar?) {
                println("onCalendarSelectOutOfRange")
            }

            override fun onSelectOutOfRange(calendar: Calendar?, isOutOfMinRange: Boolean) {
                println(
                    "$calendar" + if (isOutOfMinRange) "小于最小选择范围" else "超过最大选择范围"
                )
            }

            // Keeps the bean in step with the calendar. The first tap (isEnd false) stores a
            // one-day range with start equal to stop. The closing tap (isEnd true) stores the
            // range's first day as start and the tapped day as stop.
            override fun onCalendarRangeSelect(calendar: Calendar?, isEnd: Boolean) {
                calendar?.let { itCalendar ->
                    scheduleTotalBean?.let { itBean ->
                        if (isEnd) {
                            val startCalendar = calendarView.selectCalendarRange[0]
                            val selectCalendarRange = calendarView.selectCalendarRange
                            // Every day in the selected range is stored as its toString text, so a
                            // five-day range gives five strings.
                            itBean.calendarSelected = arrayListOf<String>().also { itSelected ->
                                selectCalendarRange.forEach { itCal ->
                                    itSelected.add(itCal.toString())
                                }
                            }
                            itBean.startYmd.year = startCalendar.year
                            itBean.startYmd.month = startCalendar.month
                            itBean.startYmd.day = startCalendar.day
                            itBean.stopYmd.year = itCalendar.year
                            itBean.stopYmd.month = itCalendar.month
                            itBean.stopYmd.day = itCalendar.day
                        } else {
                            itBean.calendarSelected = arrayListOf<String>().also { itSelected ->
                                itSelected.add(itCalendar.toString())
                            }
                            itBean.startYmd.year = itCalendar.year
                            itBean.startYmd.month = itCalendar.month
                            itBean.startYmd.day = itCalendar.day
                            itBean.stopYmd.year = itCalendar.year
                            itBean.stopYmd.month = itCalendar.month
                            itBean.stopYmd.day = itCalendar.day
                        }
                    }
                }
                println("onCalendarRangeSelect:" + calendar + " isEnd:" + isEnd)
            }
        })

        calendarView.setOnCalendarInterceptListener(object : CalendarView.OnCalendarInterceptListener {
            override fun onCalendarIntercept(calendar: Calendar?): Boolean {
                calendar?.day
                // Returning false lets every day in range be selected, so no day is intercepted.
                return false
            }

            override fun onCalendarInterceptClick(calendar: Calendar?, isClick: Boolean) {
                println("onCalendarRangeSelect:" + calendar + if (isClick) "拦截不可点击" else "拦截滚动到无效日期")
            }
        })

        // The label shows the month number followed by the year, both as plain integers.
        calendarView.setOnMonthChangeListener { year, month ->
            monthYearTv.text = "$month $year"
        }
        monthYearTv.text = "${calendarView.curMonth} ${calendarView.curYear}"
        // Selectable days run from today to 31 December two years ahead. If the current year is Y,
        // the last allowed day is 31 December of Y+2.
        calendarView.setRange(
            calendarView.curYear,
            calendarView.curMonth,
            calendarView.curDay,
            calendarView.curYear+2,
            12,
            31
        )
    }

    fun save() {

        // Starting from 0, each selected row sets the bit at its own index, mirroring how initData
        // reads the byte. Selecting rows 0 and 2 leaves bits 0 and 2 set.
        var repeatbyte: Byte = 0x00
        for (index in datas.indices) {
            if (datas[index].isSelect) {
                repeatbyte = BinaryUtils.combine(repeatbyte, index)
            }
        }
        scheduleTotalBean?.repeat = repeatbyte
        RxEvents.ScheduleEditFrag().scheduleTotalBean = scheduleTotalBean

        // Nothing counts as chosen when no weekday bit is set and the start year is 0, as after
        // clearClick. In that case the user gets a prompt and stays on this screen.
        scheduleTotalBean?.let { itTotal ->
            if (itTotal.repeat == 0.toByte() && itTotal.startYmd.year == 0) {
                ToastUtils.showToast(R.string.select_period_please)
            } else {

                // Weekdays take precedence over dates. Any set bit overwrites the range with today
                // as a one-day range and empties calendarSelected.
                if (itTotal.repeat != 0.toByte()) {
                    val calendar = java.util.Calendar.getInstance()
                    val year = calendar.get(java.util.Calendar.YEAR)
                    // java.util.Calendar counts months from 0, so March comes back as 2 and is
                    // stored as 3, matching the one-based months the calendar view reports.
                    val month = calendar.get(java.util.Calendar.MONTH) + 1
                    val day = calendar.get(java.util.Calendar.DAY_OF_MONTH)
                    itTotal.startYmd.year = year
                    itTotal.startYmd.month = month
                    itTotal.startYmd.day = day
                    itTotal.stopYmd.year = year
                    itTotal.stopYmd.month = month
                    itTotal.stopYmd.day = day
                    itTotal.calendarSelected.clear()
                }

                // In modify mode the edited bean is sent back on the bus, and then SchedulePopFrag
                // is sent, which this fragment's own subscription from onCreate turns into pop().
                if (itTotal.isModifyMode){
                    val modifyDeiceFrag = RxEvents.ScheduleModifyDeviceFrag()
                        .also { it.scheduleTotalBean = scheduleTotalBean }
                    RxBus.get().send(modifyDeiceFrag)
                    RxBus.get().send(RxEvents.SchedulePopFrag())
                }else{
                    // Otherwise the bean is passed forward to the next screen. The non-null
                    // assertion holds because this runs inside the let on the same property.
                    extraTransaction().setCustomAnimations(
                        R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out
                    ).start(ScheduleNewActivity.newInstance(scheduleTotalBean!!))
                }

            }
        }
    }

    fun daySeleted() {
        // Switching to weekday mode while repeat is 0 sets repeat to 0x01 so that one weekday bit
        // is set. It also drops the stored range and reruns initData so the list reflects the new
        // byte. If weekday bits were already set, they are kept as they are.
        scheduleTotalBean?.takeIf { it.repeat == 0.toByte() }?.let { itBean ->
            itBean.repeat = 0x01
            itBean.startYmd.year = 0
            itBean.startYmd.month = 0
            itBean.startYmd.day = 0
            itBean.stopYmd.year = 0
            itBean.stopYmd.month = 0
            itBean.stopYmd.day = 0
            itBean.calendarSelected.clear()
            initData()
        }
        // Shows the weekday list, hides the calendar, and styles dayBtn as the active half of the
        // toggle.
        recyclerView.visibility = View.VISIBLE
        dateRoot.visibility = View.GONE
        dayBtn.setBackgroundResource(R.drawable.shape_solid_28292a_100_30_left_r5)
        dayBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.normal_white))
        dateBtn.setBackgroundResource(R.drawable.shape_stroke_28292a_100_30_right_r5)
        dateBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_28292a))
    }

    fun calendarSelected() {
        // Leaving weekday mode clears every row. When bits were set, the repeat byte goes to 0 and
        // today becomes a one-day range, which initData then selects on the calendar.
        scheduleTotalBean?.let { itBean ->
            datas.forEach { itSelect ->
                itSelect.isSelect = false
            }

            if (itBean.repeat != 0.toByte()) {
                itBean.repeat = 0x00.toByte()
                val calendar = java.util.Calendar.getInstance()
                val year = calendar.get(java.util.Calendar.YEAR)
                val month = calendar.get(java.util.Calendar.MONTH) + 1
                val day = calendar.get(java.util.Calendar.DAY_OF_MONTH)
                itBean.startYmd.year = year
                itBean.startYmd.month = month
                itBean.startYmd.day = day
                itBean.stopYmd.year = year
                itBean.stopYmd.month = month
                itBean.stopYmd.day = day
                itBean.calendarSelected.clear()
                initData()
            }
        }
        // Shows the calendar in place of the list and styles dateBtn as the active half.
        recyclerView.visibility = View.GONE
        dateRoot.visibility = View.VISIBLE
        dayBtn.setBackgroundResource(R.drawable.shape_stroke_28292a_100_30_left_r5)
        dayBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_28292a))
        dateBtn.setBackgroundResource(R.drawable.shape_solid_094c85_100_30_right_r5)
        dateBtn.setTextColor(ContextCompat.getColor(requireContext(), R.color.normal_white))
    }

    fun clearClick() {
        // Clears both the calendar's highlighted range and the stored one. If repeat is also 0,
        // save then refuses with a prompt.
        calendarView.clearSelectRange()
        scheduleTotalBean?.let { itBean ->
            itBean.startYmd.year = 0
            itBean.startYmd.month = 0
            itBean.startYmd.day = 0
            itBean.stopYmd.year = 0
            itBean.stopYmd.month = 0
            itBean.stopYmd.day = 0
            itBean.calendarSelected.clear()
        }
    }

    companion object {
        /**
         * Puts the bean into the arguments under ARG_PARAM1, the key that onCreate reads back.
         */
        @JvmStatic
        fun newInstance(value: ScheduleTotalBean) =
            SchedulePeriodTimeFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_PARAM1, value)
                }
            }
    }

}
