/*
 * Lets the user pick an hour and a minute for a timer countdown and passes the total on as
 * seconds. onCreate reads the arguments that newInstance stores. onViewCreated fills and wires the
 * two pickers, and each pick recomputes totalSecond through sum. Tapping next calls save, which
 * works in one of two ways. In edit mode it posts the total on RxBus and returns; otherwise it
 * loads the stored timers, draws an unused timer id, and opens TimerEditNewFragment with a new
 * TimerEntity.
 */
package com.galnorex.mesh.ui.fragments.timer

import android.os.Bundle
import android.view.View
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.bean.scene.TimerEditItemUiBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.entitys.TimerEntity
import com.galnorex.mesh.roomdb.resposity.TimerRepository
import com.galnorex.mesh.utils.project.TimerIdUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import kotlinx.android.synthetic.main.fragment_timer_setup_time.*
import java.util.Locale

class TimerSetupTimeFragment : BaseEasyFragment() {

    private lateinit var name: String
    private var isOn = false
    private var isEditMode = false
    /**
     * Countdown length in seconds. Only sum and the setup in initPicker change it, and save
     * refuses any value below one.
     */
    private var totalSecond: Int = 0
    /**
     * Picker positions double as values because item n of each list reads n, so currentHour runs
     * from 0 to 23 and currentMinute from 0 to 59.
     */
    private var currentHour: Int = 0
    private var currentMinute: Int = 0
    private lateinit var sendData: ArrayList<TimerEditItemUiBean>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys param1 to param4 must match those written in newInstance; without arguments the
        // lateinit fields stay unset.
        arguments?.let {
            name = it.getString("param1") as String
            isOn = it.getBoolean("param2")
            isEditMode = it.getBoolean("param3")
            // Handed unchanged to TimerEditNewFragment when a new timer is created.
            sendData = it.getSerializable("param4") as ArrayList<TimerEditItemUiBean>
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initPicker()
        initEvent()
    }

    fun initView() {
        rightTv.setText(R.string.next)

        // The tip text depends on whether the timer will switch the device on or off.
        if (isOn) {
            titleTip.setText(R.string.timer_set_up_time_tip_2_on)

        } else {
            titleTip.setText(R.string.timer_set_up_time_tip_2_off)
        }
    }

    fun initEvent() {
        leftIv.setOnClickListener {
            pop()
        }

        rightTv.setOnClickListener {
            save()
        }
    }

    fun initPicker() {
        // initData
        val hourData = arrayListOf<String>()
        (0..23).forEach {
            // Pads to two digits, so 7 shows as 07.
            val time = String.format(Locale.getDefault(), "%02d", it)
            hourData.add(time)
        }

        val minuteData = arrayListOf<String>()
        (0..59).forEach {
            val time = String.format(Locale.getDefault(), "%02d", it)
            minuteData.add(time)
        }

        startHourPicker.data = hourData
        startMinutePicker.data = minuteData

        startHourPicker.setOnItemSelectedListener { picker, data, position ->
            println("picker:$picker data:$data position:$position")
            currentHour = position
            sum()
        }

        startMinutePicker.setOnItemSelectedListener { picker, data, position ->
            println("picker:$picker data:$data position:$position")
            currentMinute = position
            sum()

        }
        // The picker starts at one minute, and totalSecond is set directly to match: 0 * 3600 + 1
        // * 60 = 60.
        startMinutePicker.setSelectedItemPosition(1)
        currentMinute = 1
        totalSecond = 60

    }

    fun sum() {
        // Example: hour 1 and minute 30 give 3600 + 1800 = 5400 seconds.
        totalSecond = currentHour * 60 * 60 + currentMinute * 60
    }

    fun save() {
        // Because picks are whole minutes, only 00:00 reaches this branch.
        if (totalSecond < 1) {
            ToastUtils.showToast(R.string.time_can_not_be_zero)
            return
        }

        //编辑时
        if (isEditMode) {
            // In edit mode the total goes back by event, and no timer entity is built here.
            RxBus.get().send(RxEvents.TimerEditTotalTime(totalSecond))
            pop()
            return
        }

        TimerRepository.getInstance()
                .all
                .compose(RxGenericHelper.subIoObMain<List<TimerEntity>>())
                .subscribe { list ->

                    val timerList = TimerIdUtils.createTotal()
                    list.forEach {
                        // Removes ids already held by stored timers, so only free ids remain.
                        timerList.remove(it.tid)
                    }

                    val timerEntity = TimerEntity()
                    // Math.random() lies in [0, 1), so the product floors to an index from 0 to
                    // size - 1. With 5 free ids, 0.93 * 5 = 4.65 gives index 4.
                    timerEntity.tid = timerList[(Math.random() * timerList.size).toInt()]
                    timerEntity.isAddTimerMode = true

                    timerEntity.name = name
                    timerEntity.isDeviceOn = isOn
                    timerEntity.countdownTime = totalSecond

                    (extraTransaction()
                            .setCustomAnimations(
                                    R.anim.left_in,
                                    R.anim.translate_x_0_negative_100,
                                    R.anim.right_in,
                                    R.anim.left_out
                            )
                            .start(TimerEditNewFragment.newInstance(timerEntity, sendData)))
                }.let {
                    // Registers the subscription with the base fragment's addDispose.
                    addDispose(it)
                }
    }

    override fun getTitleTvResource(): Int {
        return R.string.set_up_time
    }

    override fun getViewWithIdToolbar(): Int {
        return R.layout.fragment_timer_setup_time
    }

    companion object {
        /**
         * isEditMode defaults to false, so callers that create a new timer may omit it.
         */
        @JvmStatic
        fun newInstance(name: String, isOn: Boolean, isEditMode: Boolean = false, sendData: ArrayList<TimerEditItemUiBean>) =
                TimerSetupTimeFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", name)
                        putBoolean("param2", isOn)
                        putBoolean("param3", isEditMode)
                        putSerializable("param4", sendData)
                    }
                }
    }
}
