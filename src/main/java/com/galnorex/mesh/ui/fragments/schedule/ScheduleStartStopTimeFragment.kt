/*
 * Lets the user pick a start and stop time of day on 12-hour wheels (hour, minute, AM/PM) and
 * choose between a one-off and a repeating schedule. Each choice is written straight into a shared
 * ScheduleTotalBean. The bean comes in through the arguments bundle built by newInstance and is
 * read in onCreate. initData shows it on the wheels, and the wheel listeners and mode buttons then
 * edit it in place. Next either posts the bean on RxBus as ScheduleModifyDeviceFrag and pops this
 * screen (modify mode or one-off), or opens SchedulePeriodTimeFragment for a repeating schedule.
 */
package com.galnorex.mesh.ui.fragments.schedule

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.aigestudio.wheelpicker.WheelPicker
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.bean.schedule.ScheduleTotalBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.utils.rxfamily.RxBus
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_schedule_start_stop_time.*

private const val ARG_PARAM1 = "param1"

class ScheduleStartStopTimeFragment : BaseEasyFragment(), View.OnClickListener {

    /**
     * The hour fields of startHm and stopHm hold wheel positions 0..11, not clock hours. Minutes
     * hold 0..59 and amOrPm holds 0 or 1, matching the wheel order. The field stays null when no
     * arguments were given, and then initData and Next do nothing.
     */
    var scheduleTotalBean: ScheduleTotalBean? = null

    /**
     * Kept as a lambda so onDestroy can dispose the RxBus subscription made in onCreate.
     */
    private var disposePopSubscription: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null){
            // Uses the same key that newInstance writes, so the bean passed there is the one
            // edited here.
            scheduleTotalBean = arguments!!.getSerializable(ARG_PARAM1) as ScheduleTotalBean

        }
        // Closes the hosting activity when the schedule flow is popped
        val popSubscription = RxBus.get().toObservable(RxEvents.SchedulePopFrag::class.java).subscribe {
            activity?.finish()
            println("选择时间这里结束了")
        }
        // Until this is invoked, any SchedulePopFrag event finishes the activity, even while
        // another fragment is on top.
        disposePopSubscription = { popSubscription.dispose() }
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy stops the event handler from running for a destroyed
        // fragment. Nulling the lambda makes a repeated call a no-op.
        disposePopSubscription?.invoke()
        disposePopSubscription = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initPicker fills the wheels' data before initData selects positions on
        // them.
        initView()
        initPicker()
        initEvent()
        initData()
    }

    fun initView(){
        rightTv.visibility = View.GONE
    }

    fun initEvent(){
        leftIv.setOnClickListener(this)
        nextTv.setOnClickListener(this)
        cancelTv.setOnClickListener(this)
        one_off_tx.setOnClickListener(this)
        one_repeat_tx.setOnClickListener(this)
    }

    fun initData() {
        scheduleTotalBean?.let {
            val noNullBean = it
            if (noNullBean.isModifyMode) {
                startHourPicker.setSelectedItemPosition(noNullBean.startHm.h)
                stopHourPicker.setSelectedItemPosition(noNullBean.stopHm.h)
                startMinutePicker.setSelectedItemPosition(noNullBean.startHm.m)
                stopMinutePicker.setSelectedItemPosition(noNullBean.stopHm.m)
                startAmPmPicker.setSelectedItemPosition(noNullBean.startHm.amOrPm)
                stopAmPmPicker.setSelectedItemPosition(noNullBean.stopHm.amOrPm)
            } else {
                //first time enter
                if (noNullBean.startHm.amOrPm == 0 && noNullBean.startHm.h == 0
                    && noNullBean.startHm.m == 0) {
                    // An all-zero start time is taken as unset on a first visit, so both start and
                    // stop are seeded with the current time.
                    val calendar = Calendar.getInstance()
                    val h = calendar.get(Calendar.HOUR)
                    val m = calendar.get(Calendar.MINUTE)
                    val am = calendar.get(Calendar.AM_PM)
                    // Calendar.HOUR runs 0..11 with 12 o'clock as 0, while the hour wheel shows
                    // 01..12 at positions 0..11. Subtracting 1 gives the position: 3 o'clock
                    // becomes 2 ("03"), and 0 becomes -1, which wraps to 11 ("12").
                    var realH = h - 1
                    if (realH < 0) realH = 11
                    noNullBean.startHm.h = realH
                    noNullBean.stopHm.h = realH
                    noNullBean.startHm.m = m
                    noNullBean.stopHm.m = m
                    noNullBean.startHm.amOrPm = am
                    noNullBean.stopHm.amOrPm = am
                }
                startHourPicker.setSelectedItemPosition(noNullBean.startHm.h)
                stopHourPicker.setSelectedItemPosition(noNullBean.stopHm.h)
                startMinutePicker.setSelectedItemPosition(noNullBean.startHm.m)
                stopMinutePicker.setSelectedItemPosition(noNullBean.stopHm.m)
                startAmPmPicker.setSelectedItemPosition(noNullBean.startHm.amOrPm)
                stopAmPmPicker.setSelectedItemPosition(noNullBean.stopHm.amOrPm)
            }
            scheduleNameTv.text = noNullBean.name
            val repeat = noNullBean.repeat
            // Bits 0 to 6 of the repeat mask are read in order into one local per weekday,
            // starting with Sunday.
            val sun = BinaryUtils.takeByteBit(repeat, 0)
            val mon = BinaryUtils.takeByteBit(repeat, 1)
            val tue = BinaryUtils.takeByteBit(repeat, 2)
            val wen = BinaryUtils.takeByteBit(repeat, 3)
            val thu = BinaryUtils.takeByteBit(repeat, 4)
            val fri = BinaryUtils.takeByteBit(repeat, 5)
            val sat = BinaryUtils.takeByteBit(repeat, 6)

            // Repaints the two mode buttons and syncs isRepeat with the stored flag.
            if (this.scheduleTotalBean!!.isRepeat) repeat()
            else oneOff()
        }
    }

    override fun onClick(v: View?) {
        when {
            v?.id == R.id.leftIv -> pop()
            v?.id == R.id.cancelTv -> pop()
            v?.id == R.id.nextTv -> scheduleTotalBean?.let { doNext(it) }
            v?.id == R.id.one_off_tx -> {
                // Both mode buttons clear the weekday mask, so switching modes discards any
                // earlier day choices.
                scheduleTotalBean?.let { it.repeat = 0 }
                oneOff()
            }
            v?.id == R.id.one_repeat_tx -> {
                scheduleTotalBean?.let { it.repeat = 0 }
                repeat()
            }
        }
    }

    fun oneOff() {
        scheduleTotalBean?.let { it.isRepeat = false }
        // A one-off schedule carries no weekday bits.
        scheduleTotalBean!!.repeat = 0
        one_off_tx.setBackgroundResource(R.drawable.shape_btn_all_on_sel)
        one_off_tx.setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_sel))
        one_repeat_tx.setBackgroundResource(R.drawable.shape_btn_all_off_unsel)
        one_repeat_tx.setTextColor(ContextCompat.getColor(requireContext(), R.color.btn_text_unsel))
    }

    fun repeat() {
        scheduleTotalBean?.let { it.isRepeat = true }
        one_off_tx.setBackgroundResource(R.drawable.shape_btn_all_on_unsel)
        one_off_tx.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.btn_text_unsel
            )
        )
        one_repeat_tx.setBackgroundResource(R.drawable.shape_btn_all_off_sel)
        one_repeat_tx.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
    }

    fun initPicker() {
        val hours = ArrayList<String>()
        // Position i on the hour wheel shows i+1, which is why hour fields store positions rather
        // than clock values.
        for (i in 1..12) {
            hours.add(String.format(Locale.getDefault(), "%02d", i))
        }
        val minuteArray = ArrayList<String>()
        for (i in 0..59) {
            minuteArray.add(String.format(Locale.getDefault(), "%02d", i))
        }
        val am_pm = ArrayList<String>()
        am_pm.add(getString(R.string.am))
        am_pm.add(getString(R.string.pm))
        startHourPicker.data = hours
        stopHourPicker.data = hours
        startMinutePicker.data = minuteArray
        stopMinutePicker.data = minuteArray
        startAmPmPicker.data = am_pm
        stopAmPmPicker.data = am_pm
        // The listener's index argument is the selected position, so it is stored as is. Position
        // 0 means "01", not hour 0.
        startHourPicker.setOnItemSelectedListener { picker: WheelPicker?, data: Any?, h: Int ->
            scheduleTotalBean?.startHm?.h = h
        }
        stopHourPicker.setOnItemSelectedListener { picker: WheelPicker?, data: Any?, h: Int ->
            scheduleTotalBean?.stopHm?.h = h
        }
        startMinutePicker.setOnItemSelectedListener { picker: WheelPicker?, data: Any?, m: Int ->
            scheduleTotalBean?.startHm?.m = m
        }
        stopMinutePicker.setOnItemSelectedListener { picker: WheelPicker?, data: Any?, m: Int ->
            scheduleTotalBean?.stopHm?.m = m
        }
        startAmPmPicker.setOnItemSelectedListener { picker: WheelPicker?, data: Any?, m: Int ->
            scheduleTotalBean?.startHm?.amOrPm = m
        }
        stopAmPmPicker.setOnItemSelectedListener { picker: WheelPicker?, data: Any?, m: Int ->
            scheduleTotalBean?.stopHm?.amOrPm = m
        }
    }

    /**
     * Converts an hour-wheel position plus AM/PM into a 24-hour clock hour. AM: position 3 ("04")
     * gives 4, and position 11 ("12") gives 0. PM: position 11 gives 12, and position 0 ("01")
     * gives 13. Any ampm value other than 0 takes the PM branch.
     */
    fun realHour(
        hour: Int,
        ampm: Int
    ): Int {
        var hour = hour
        when (ampm) {
            0 -> {
                if (hour != 11) {
                    hour += 1
                } else {
                    hour = 0
                }
            }
            else -> {
                if (ampm == 1 && hour == 11) {
                    hour = 12
                } else {
                    hour += 12 + 1
                }
            }
        }
        return hour
    }

    fun doNext(noNullBean: ScheduleTotalBean) {
        // Editing an existing schedule skips the date handling and returns the bean to the modify
        // screen as it stands.
        if (noNullBean.isModifyMode) { //modify frag
            val frag = RxEvents.ScheduleModifyDeviceFrag()
            frag.scheduleTotalBean = scheduleTotalBean
            RxBus.get().send(frag)
            pop()
            return
        }

        // A one-off schedule is dated today for both start and stop. Calendar.MONTH is zero-based,
        // so adding 1 gives 1..12.
        if (!scheduleTotalBean!!.isRepeat) {
            val repeat = scheduleTotalBean!!.repeat
            val calendar = Calendar.getInstance()
            val year = calendar[Calendar.YEAR]
            val month = calendar[Calendar.MONTH] + 1
            val day = calendar[Calendar.DAY_OF_MONTH]
            noNullBean.startYmd.year = year
            noNullBean.startYmd.month = month
            noNullBean.startYmd.day = day
            noNullBean.stopYmd.year = year
            noNullBean.stopYmd.month = month
            noNullBean.stopYmd.day = day
            // Clears any dates picked for an earlier repeating setup, since a one-off uses only
            // the dates set just above.
            noNullBean.calendarSelected.clear()
            val frag = RxEvents.ScheduleModifyDeviceFrag()
            frag.scheduleTotalBean = noNullBean
            RxBus.get().send(frag)
            pop()
        } else {
            val frag = RxEvents.SchedulePeriodTimeFrag()
            frag.scheduleTotalBean = scheduleTotalBean
            // The four animations cover enter, exit, pop-enter and pop-exit for the push to the
            // period screen.
            val extraTransaction = extraTransaction().setCustomAnimations(
                R.anim.left_in,
                R.anim.translate_x_0_negative_100,
                R.anim.right_in,
                R.anim.left_out
            )
            // Unlike the other branches, this one does not pop, so Back returns to this screen
            // with the bean still attached.
            extraTransaction.start(SchedulePeriodTimeFragment.newInstance(frag.scheduleTotalBean))
        }
    }

    override fun getViewWithIdToolbar(): Int {
        return R.layout.fragment_schedule_start_stop_time

    }

    override fun getTitleTvResource(): Int {
        return R.string.timer_condition
    }

    companion object {


        @JvmStatic
        fun newInstance(value: ScheduleTotalBean):ScheduleStartStopTimeFragment = ScheduleStartStopTimeFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_PARAM1, value)
            }
        }

    }
}
