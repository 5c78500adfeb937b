/*
 * Sets up a screen for choosing a start and end time on four wheel pickers, along with repeat-day
 * and device labels. Each picker selection is copied into its own text view. sun() then re-reads
 * all four text views, parses them as HH:mm and labels the end time as today or the next day. The
 * repeat-day and device labels come from companion fields that onResume reads whenever the screen
 * comes back. A RegisterSuccess event on the RxBus closes the screen.
 */
package com.galnorex.mesh.ui.activitys

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.aigestudio.wheelpicker.WheelPicker
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.utils.rxfamily.RxBus

import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Locale

class NotificationScheduleActivity : BaseActivity() {

    val formatStr ="HH:mm"
    /**
     * Parses the HH:mm strings built in sun(); only the order of the two parsed times is compared,
     * so the date they fall on has no effect.
     */
    val sdf = SimpleDateFormat(formatStr)
    /**
     * Assigned in onCreate and disposed in onDestroy, so onDestroy relies on onCreate having run
     * first.
     */
    lateinit var subscribeAddTo: Disposable
    /**
     * These are shared by every instance of this activity; onResume copies their current values
     * into the labels.
     */
    companion object {
        var selectDay = "EveryDay"
        var selectDevice = "Device Name"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifyschedule)
        initImmersionBar()
        init()
        subscribeAddTo = RxBus.get().toObservable(RxEvents.RegisterSuccess::class.java)
            .subscribe({
                this.finish()
            })
    }

    fun init() {
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility =View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).visibility =View.GONE
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.addschedule)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener { finish() }
        initPicker()
    }



    fun initPicker() {

        // Builds the 24 zero-padded entries "00" to "23"; the same list backs both hour pickers,
        // and the minute list below backs both minute pickers.
        var hourList = ArrayList<String>()
        for (i in 0..23) {
            hourList.add(String.format(Locale.getDefault(), "%02d", i))
        }

        var minuteList = ArrayList<String>()
        for (i in 0..59) {
            minuteList.add(String.format(Locale.getDefault(), "%02d", i))
        }

        findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.startHourPicker).data = hourList
        findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.startMinutePicker).data = minuteList
        findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.endHourPicker).data = hourList
        findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.endMinutePicker).data = minuteList

        // Each handler writes its choice into the text view that sun() reads, so the day label
        // always follows the latest choice on any picker.
        findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.startHourPicker).setOnItemSelectedListener { picker, data, position ->
            findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.startHourTv).setText(data.toString())
            sun()
        }
        findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.startMinutePicker).setOnItemSelectedListener { picker, data, position ->
            findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.startMinuteTv).setText(data.toString())
            sun()
        }
        findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.endHourPicker).setOnItemSelectedListener { picker, data, position ->
            findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.endHourTv).setText(data.toString())
            sun()
        }
        findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.endMinutePicker).setOnItemSelectedListener { picker, data, position ->
            findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.endMinuteTv).setText(data.toString())
            sun()
        }
    }

    // Shows whether the end time falls on the next day relative to the start time
    fun sun(){
        var startH = findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.startHourTv).text.toString()
        var startM = findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.startMinuteTv).text.toString()
        var endH = findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.endHourTv).text.toString()
        var endM = findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.endMinuteTv).text.toString()
        // The comparison is strict: 22:30 to 06:00 gives "Next Day" because the start is later,
        // while equal times such as 08:00 to 08:00 give "Today".
        if(getLong(startH+":"+startM)>getLong(endH+":"+endM)){
            findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.dayTv).text="Next Day"
        }else{
            findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.dayTv).text="Today"
        }
    }

    fun getLong(timeStr: String): Long {
        return sdf.parse(timeStr).time
    }


    override fun onResume() {
        super.onResume()
        // Runs every time the screen returns from the repeat-day or device screen, so the labels
        // show the companion values as they are at that moment.
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.scheduleDeviceTv).setText(selectDevice)
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.scheduleDayTv).setText(selectDay)
    }

    override fun onDestroy() {
        super.onDestroy()

        subscribeAddTo.dispose()
    }

    /**
     * The View parameter lets this be bound as a layout click handler; it opens the repeat-day
     * screen without passing any data.
     */
    fun repeatDayPage(view: View) {
        val intent = Intent(applicationContext, NotificationRepeatActivity::class.java)
        startActivity(intent)
    }

    fun repeatDevicePage(view: View) {
        val intent = Intent(applicationContext, NotificationDeviceActivity::class.java)
        startActivity(intent)
    }

    /**
     * This only closes the screen; none of the chosen times or labels are stored here.
     */
    fun save(view: View) {
        finish()
    }
}
