/*
 * A screen that shows reset instructions before Wi-Fi setup. When the user taps, it forwards its
 * incoming selection type to WifiConfigActivity. It closes itself when a RegisterWifiSuccess event
 * arrives on RxBus; that subscription lives from onCreate until onDestroy.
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

class ResetDeviceActivity : BaseActivity() {
    /**
     * The same key is used to read this screen's extra and to write the forwarded one, so the
     * value passes through unchanged.
     */
    val EXTRA_SELECTION_TYPE = "device_type"
    lateinit var subscribeAddTo: Disposable

    /**
     * Null when the extra is absent; a null is forwarded as is.
     */
    var mSelectionType: String?="";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_resetdevice)
        initImmersionBar()

         mSelectionType = intent.getStringExtra(EXTRA_SELECTION_TYPE)

          subscribeAddTo = RxBus.get().toObservable(RxEvents.RegisterWifiSuccess::class.java)
              .subscribe {
                  finish()
              }
        init()
    }
    fun init(){
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.reset_config)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility= View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        subscribeAddTo.dispose()
    }

    var lastTime:Long =0

    fun blink(view: View) {
        // Taps within 500 ms of the last accepted tap are ignored, so two taps 300 ms apart open
        // one screen. Because lastTime starts at 0, the first tap always passes.
        if( (System.currentTimeMillis() - lastTime) < 500 ) {
            return
        }
        lastTime = System.currentTimeMillis()
        val intent = Intent(
            getApplicationContext(),
            WifiConfigActivity::class.java
        )
        intent.putExtra(EXTRA_SELECTION_TYPE, mSelectionType)
        startActivity(intent)
    }
}
