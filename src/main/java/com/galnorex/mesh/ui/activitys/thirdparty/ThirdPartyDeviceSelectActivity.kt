/*
 * Shows a screen for picking which third-party device type to add. Only the intercom option opens
 * a further screen. The screen also closes itself whenever a RegisterWifiSuccess event arrives on
 * the RxBus, through a subscription that lives from onCreate to onDestroy.
 */
package com.galnorex.mesh.ui.activitys.thirdparty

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

class ThirdPartyDeviceSelectActivity : BaseActivity() {

    var lastTime : Long = 0

    /**
     * Assigned in onCreate and disposed in onDestroy, so the finish callback cannot fire once the
     * activity is destroyed.
     */
    lateinit var subscribeAddTo : Disposable

    var isHave = false

    private val mainTitleTv: TextView
        get() = findViewById(com.calterex.csrmeshdemo2.R.id.mainTitleTv)

    private val leftIv: ImageView
        get() = findViewById(com.calterex.csrmeshdemo2.R.id.leftIv)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_third_party_select)
        initImmersionBar()
        subscribeAddTo =  RxBus.get().toObservable(RxEvents.RegisterWifiSuccess::class.java).subscribe {
            finish()
        }
        initView()
    }


    fun initView(){
        mainTitleTv.setText(R.string.third_party_device)
        mainTitleTv.isAllCaps = true
        leftIv.visibility = View.VISIBLE
        leftIv.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        subscribeAddTo.dispose()
    }



    fun clickAddIntercom(view: View) {
        // Drops repeat taps within 300 ms. With lastTime 1000, a tap at 1200 is dropped (200 <
        // 300) and lastTime stays 1000, so a tap at 1400 goes through.
        if(System.currentTimeMillis() - lastTime < 300){
            return
        }
        lastTime = System.currentTimeMillis()
        startActivity(Intent(this, IntercomConfigActivity::class.java))
    }


    fun clickAddAC(view: View) {
    }

    fun clickAddGate(view: View) {
    }


}
