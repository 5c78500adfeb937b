/*
 * Screen where the user starts adding a Wi-Fi device whose type comes in the "device_type" intent
 * extra. init sets the title and back arrow and picks the device picture from that type. ledPulse
 * opens a reset screen chosen by the same type, and configWifi fetches an activator token for the
 * current home before opening WifiConfigActivity with the type and token. onCreate subscribes to
 * RegisterWifiSuccess on RxBus so this screen closes once registration finishes, and onDestroy
 * disposes that subscription.
 */
package com.galnorex.mesh.ui.activitys

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import au.com.nortazo.www.NortazoManager

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.utils.Utils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken

import io.reactivex.disposables.Disposable

class AddWifiDeviceActivity : BaseActivity() {
    /**
     * True while a token request is in flight, so further configWifi taps return early; both token
     * callbacks clear it.
     */
    var isConfigButton=false
    /**
     * Time in milliseconds of the last accepted ledPulse tap, kept for the 500 ms debounce.
     */
    var lastTime: Long = 0L
    /**
     * onDestroy disposes this without an isInitialized check, so onCreate must assign it before
     * anything can end the activity.
     */
    lateinit var subscribeAddTo: Disposable
    /**
     * The same key is used to read the type and to forward it unchanged to every next screen.
     */
    val EXTRA_SELECTION_TYPE = "device_type"
    /**
     * Null when the extra is missing; null matches no listed type, so it gets the default picture
     * and ResetPointDeviceActivity.
     */
    var mSelectionType: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_addwifidevice)
        initImmersionBar()
        init()
        // Any RegisterWifiSuccess posted while this screen exists finishes it, so the add flow
        // does not return to this step.
        subscribeAddTo = RxBus.get().toObservable(RxEvents.RegisterWifiSuccess::class.java)
            .subscribe {
                finish()
            }

    }

    override fun onDestroy() {
        super.onDestroy()
        subscribeAddTo.dispose()
    }

    fun init() {
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.add_wifi_device)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            finish()
        }
        // setFlags replaces the paint flags with UNDERLINE_TEXT_FLAG alone rather than adding it.
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.ledTv).paint.setFlags(Paint.UNDERLINE_TEXT_FLAG)
        mSelectionType = intent.getStringExtra(EXTRA_SELECTION_TYPE)
        // These three type strings are tested again in ledPulse, so a new type in this group must
        // be added in both places.
        if(mSelectionType=="Gateway"||
            mSelectionType=="Contact sensor"||
            mSelectionType=="RSIBH"
        ){
            findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.typeIm).setBackgroundResource(R.drawable.wifi_led_on)
        }else{
            // Matches are exact strings; for example "Wifi2" gets led_on, while "wifi2" or any
            // unlisted type gets wifi_led_on.
            if(mSelectionType=="Wifi"){
                findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.typeIm).setBackgroundResource(R.drawable.sringlight_on)
            }else if(mSelectionType=="Wifi2"){
                findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.typeIm).setBackgroundResource(R.drawable.led_on)
            }else if(mSelectionType=="Wifi3"){
                findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.typeIm).setBackgroundResource(R.drawable.spotlight_on)
            }else{
                findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.typeIm).setBackgroundResource(R.drawable.wifi_led_on)
            }
        }
    }

    fun ledPulse(view: View) {
        // Ignore taps that follow the previous one within 500 ms
        if (System.currentTimeMillis() - lastTime < 500L) {
            return
        }
        // Only accepted taps move lastTime; with a tap at 1000 ms, one at 1300 ms is ignored and
        // one at 1600 ms is accepted.
        lastTime = System.currentTimeMillis()
        // Gateway, Contact sensor and RSIBH go to ResetDeviceActivity; every other type, including
        // null, goes to ResetPointDeviceActivity.
        if(mSelectionType=="Gateway"||
            mSelectionType=="Contact sensor"||
            mSelectionType=="RSIBH"
        ){
            val intent = Intent(applicationContext, ResetDeviceActivity::class.java)
            intent.putExtra(EXTRA_SELECTION_TYPE, mSelectionType)
            startActivity(intent)
        }else{
            val intent = Intent(applicationContext, ResetPointDeviceActivity::class.java)
            intent.putExtra(EXTRA_SELECTION_TYPE, mSelectionType)
            startActivity(intent)
        }

    }

    fun configWifi(view: View) {
        if(isConfigButton){
            return
        }
        // The network check runs before the in-flight flag is set, so a failed check leaves the
        // button usable.
        if(!Utils.netWorkCheck(App.get().applicationContext)){
            Toast.makeText(App.get().applicationContext, R.string.network_error, Toast.LENGTH_LONG).show()
            return
        }
        // With a homeID of zero or below, nothing is requested and no message is shown.
        if (NortazoManager.homeID > 0L) {
            // Set before the request so that a second tap during the call is ignored.
            isConfigButton=true
            NortazoManager.getInstance(applicationContext)
                .getActivatorToken(NortazoManager.homeID,
                    object : ITuyaActivatorGetToken {
                        override fun onSuccess(token: String) {
                            isConfigButton=false
                            val intent = Intent(applicationContext, WifiConfigActivity::class.java)
                            intent.putExtra(EXTRA_SELECTION_TYPE, mSelectionType)
                            // WifiConfigActivity receives the token under the plain key "token"
                            // next to the device type.
                            intent.putExtra("token", token)
                            startActivity(intent)
                        }

                        override fun onFailure(code: String, errorMsg: String) {
                            // The flag is cleared after the server's message is shown, so the user
                            // can tap again to retry.
                            ToastUtils.showToast(errorMsg)
                            isConfigButton=false
                        }
                    })
        }


    }


}
