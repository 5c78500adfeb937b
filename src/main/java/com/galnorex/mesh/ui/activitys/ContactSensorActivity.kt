/*
 * Lets the user build a sensor rule with three linked wheel pickers: category, condition and
 * value. The intent's "sensorType" extra chooses the starting category list. manageData fills all
 * three wheels, then installs a listener that refills the condition and value wheels whenever a
 * category is selected. Each value list comes from a small builder that returns a new list. Back,
 * Save and a RegisterSuccess event on RxBus all close the screen, and the subscription is disposed
 * in onDestroy.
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
import java.util.Locale

class ContactSensorActivity : BaseActivity() {

    /**
     * Assigned in onCreate and disposed in onDestroy; because it is lateinit, onDestroy can only
     * dispose it if onCreate got as far as the subscribe call.
     */
    lateinit var subscribeAddTo : Disposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contactsensor)
        initImmersionBar()
        init()

        // Closes this screen as soon as any RegisterSuccess event is posted on RxBus; only the
        // event type is checked, not its content.
        subscribeAddTo = RxBus.get().toObservable(RxEvents.RegisterSuccess::class.java).subscribe({
            finish()
        })

    }

    /**
     * Sets up the shared title bar (back arrow shown, right icon hidden, right text turned into a
     * Save label), then fills the pickers from the intent extra.
     */
    fun init(){

        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).visibility = View.GONE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            this.finish()
        }
        // The Save text only finishes the activity, like the back arrow; no picker selection is
        // read here.
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).visibility =  View.VISIBLE
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setText(R.string.save)
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setOnClickListener {
            this.finish()
        }

        // The caller must supply a "sensorType" string extra; without it, the !! throws a
        // NullPointerException during onCreate.
        val mSelectionType = intent.getStringExtra("sensorType")!!
        manageData(mSelectionType)

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        subscribeAddTo.dispose()
    }

    fun manageData(mSelectionType: String) {

        // The match is exact and case-sensitive, so any other value, including an unknown one,
        // takes the other-sensor branch.
        if (mSelectionType.equals("contactSensor")){
            findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.contact_sensor)
            findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.categoryPicker).data = getCategory()
            findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.conditionPicker).data = getNullData()
            findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.valuePicker).data = getOpenValues()
        } else {
            // This branch starts with the same blank condition and Open/Close values as the
            // contact branch; they stay until the user selects a category.
            findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.other_sensor)
            findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.categoryPicker).data = getOtherCategory()
            findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.conditionPicker).data = getNullData()
            findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.valuePicker).data = getOpenValues()
        }

        // Each selection replaces the condition and value lists by exact string match on the
        // category text. Battery, Temperature, Mositure and UV get Above/Bellow; the other four
        // get the single-blank list. Text that matches none of these leaves both wheels unchanged.
        // Virbration reuses the Yes/No list from Movment.
        findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.categoryPicker).setOnItemSelectedListener { picker, data, position ->
            if (data.equals("State")){
                findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.conditionPicker).data = getNullData()
                findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.valuePicker).data = getOpenValues()
            } else if (data.equals("Battery")){
                findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.conditionPicker).data = getConditions()
                findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.valuePicker).data = getBatteryValues()
            } else if (data.equals("Movment")){
                findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.conditionPicker).data = getNullData()
                findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.valuePicker).data = getMovmentValues()
            } else if (data.equals("Light Level")){
                findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.conditionPicker).data = getNullData()
                findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.valuePicker).data = getLightLevelValues()
            } else if (data.equals("Temperature")){
                findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.conditionPicker).data = getConditions()
                findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.valuePicker).data = getTemperatureValues()
            } else if (data.equals("Mositure")){
                findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.conditionPicker).data = getConditions()
                findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.valuePicker).data = getMositureValues()
            } else if (data.equals("Virbration")){
                findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.conditionPicker).data = getNullData()
                findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.valuePicker).data = getMovmentValues()
            } else if (data.equals("UV")){
                findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.conditionPicker).data = getConditions()
                findViewById<WheelPicker>(com.calterex.csrmeshdemo2.R.id.valuePicker).data = getUVValues()
            }
        }

    }

    /**
     * Returns one entry holding a single space, so the condition wheel shows a blank row rather
     * than having no data.
     */
    fun getNullData(): List<String> {
        val categories = ArrayList<String>()
        categories.add(" ")
        return categories
    }


    fun getCategory(): List<String> {
        val categories = ArrayList<String>()
        categories.add("State")
        categories.add("Battery")
        return categories
    }

    fun getConditions(): List<String> {
        val categories = ArrayList<String>()
        categories.add("Above")
        categories.add("Bellow")
        return categories
    }

    /**
     * Builds 101 entries, from 0% to 100%. Each number goes through "%02d" and then back through
     * toInt, which drops the padding: i = 5 formats as "05", parses to 5 and gives "5%".
     */
    fun getBatteryValues(): List<String> {
        val categories = ArrayList<String>()
        for (i in 0..100) {
            categories.add(String.format(Locale.getDefault(), "%02d", i).toInt().toString() + "%")
        }
        return categories
    }


    fun getOtherCategory(): List<String> {
        val categories = ArrayList<String>()
        categories.add("Movment")
        categories.add("Light Level")
        categories.add("Temperature")
        categories.add("Mositure")
        categories.add("Virbration")
        categories.add("UV")
        return categories
    }

    fun getOpenValues(): List<String> {
        val categories = ArrayList<String>()
        categories.add("Open")
        categories.add("Close")
        return categories
    }

    fun getMovmentValues(): List<String> {
        val categories = ArrayList<String>()
        categories.add("Yes")
        categories.add("No")
        return categories
    }

    fun getLightLevelValues(): List<String> {
        val categories = ArrayList<String>()
        categories.add("Bright")
        categories.add("Dark")
        return categories
    }

    /**
     * Builds 56 entries, from -10℃ to 45℃, with the same format-and-parse round trip; -10 formats
     * as "-10" and stays "-10℃".
     */
    fun getTemperatureValues(): List<String> {
        val categories = ArrayList<String>()
        for (i in -10..45) {
            categories.add(String.format(Locale.getDefault(), "%02d", i).toInt().toString() + "℃")
        }
        return categories
    }

    /**
     * Same 0 to 100 percent range as the battery list.
     */
    fun getMositureValues(): List<String> {
        val categories = ArrayList<String>()
        for (i in 0..100) {
            categories.add(String.format(Locale.getDefault(), "%02d", i).toInt().toString() + "%")
        }
        return categories
    }

    fun getUVValues(): List<String> {
        val categories = ArrayList<String>()
        categories.add("100")
        categories.add("150")
        categories.add("200")
        return categories
    }



    /**
     * The View parameter matches Android's signature for a layout onClick handler; this method and
     * otherSensorPage both open NotificationDeviceActivity with no extras.
     */
    fun contactSensorPage(view: View){
        startActivity(Intent(applicationContext, NotificationDeviceActivity::class.java))
    }

    fun otherSensorPage(view: View){
        startActivity(Intent(applicationContext, NotificationDeviceActivity::class.java))
    }

}
