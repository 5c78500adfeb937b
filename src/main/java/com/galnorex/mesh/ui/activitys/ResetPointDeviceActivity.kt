/*
 * Shows the reset-configuration screen and passes the chosen device type on to the wifi
 * configuration page. onCreate reads the device_type extra, subscribes to the wifi registration
 * success event and wires the back arrow. blink, a click handler bound from the layout, opens
 * WifiConfigActivity with the same extra. onDestroy disposes the subscription.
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

/**
 * 重置wifi配置
 */
class ResetPointDeviceActivity : BaseActivity() {

    /**
     * Time in ms of the last click blink accepted. The initial 0 lets the first click through.
     */
    var lastTime = 0L

    /**
     * Assigned in onCreate, and onDestroy disposes it. It must be set before the activity can be
     * destroyed.
     */
    lateinit var subscribeAddTo: Disposable

    /**
     * Key used both to read the incoming extra and to forward it, so both pages share one key.
     * mSelectionType stays null when the extra is absent, and null is then forwarded.
     */
    val EXTRA_SELECTION_TYPE = "device_type"
    var mSelectionType:String? = "";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_resetpointdevice)
        initImmersionBar()
        mSelectionType = intent.getStringExtra(EXTRA_SELECTION_TYPE)
        // close this page once the wifi device has been registered
        subscribeAddTo = RxBus.get().toObservable(RxEvents.RegisterWifiSuccess::class.java)
            .subscribe {
                this.finish()
            }
        init()
    }

    fun init() {
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.reset_config)

        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE

        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            finish()
        }
    }

    // open the wifi configuration page, ignoring clicks within 500 ms of the last one
    fun blink(view: View) {
        if (System.currentTimeMillis() - lastTime < 500) {
            return
        }

        lastTime = System.currentTimeMillis()
        val intent = Intent(applicationContext, WifiConfigActivity::class.java)
        intent.putExtra(EXTRA_SELECTION_TYPE, mSelectionType);
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        subscribeAddTo.dispose()
    }
}
