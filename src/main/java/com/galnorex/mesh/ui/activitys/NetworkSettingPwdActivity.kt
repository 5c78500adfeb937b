/*
 * Shows the password step of the network setting flow. Saving posts an argument-less
 * RegisterSuccess on RxBus, starts SplashActivity and finishes this screen.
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

class NetworkSettingPwdActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_setting_pwd)
        initImmersionBar()
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.network_setting_title)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            finish()
        }
    }

    fun save(view: View) {
        // Screens subscribed to RegisterSuccess, such as NetworkSettingJoinActivity and
        // NotificationActivity, finish on this event.
        RxBus.get().send(RxEvents.RegisterSuccess())
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }
}
