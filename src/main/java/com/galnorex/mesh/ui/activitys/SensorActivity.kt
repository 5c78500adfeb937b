/*
 * Sensor type picker. Its two click handlers, bound from the layout, both open
 * ContactSensorActivity with a sensorType extra of contactSensor or otherSensor. onCreate sets up
 * the title bar and then subscribes to the registration success event so the page finishes once a
 * sensor registers. onDestroy disposes that subscription.
 */
package com.galnorex.mesh.ui.activitys

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.utils.rxfamily.RxBus

import io.reactivex.disposables.Disposable

class SensorActivity : BaseActivity() {

    /**
     * Assigned in onCreate after init, and disposed in onDestroy.
     */
    lateinit var subscribeAddTo: Disposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sensor)
        initImmersionBar()
        init()
        subscribeAddTo =
            RxBus.get().toObservable(RxEvents.RegisterSuccess::class.java).subscribe {
                this.finish()
            }
    }

    fun init() {
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        // The right toolbar icon is hidden, leaving only the back arrow and the title.
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).visibility = View.GONE
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.sensor)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            finish() }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        subscribeAddTo.dispose()
    }

    // contactSensor page
    fun contactSensorPage(view: View) {
        // The intent is built with the application context, but startActivity is called on the
        // activity, so the new page joins this task.
        val intent = Intent(applicationContext, ContactSensorActivity::class.java)
        intent.putExtra("sensorType", "contactSensor");
        startActivity(intent)
    }

    // otherSensor page
    fun otherSensorPage(view: View) {
        val intent = Intent(applicationContext, ContactSensorActivity::class.java)
        intent.putExtra("sensorType", "otherSensor");
        startActivity(intent)
    }
}
