/*
 * Runs a notification settings screen with two switches, enable and allow, whose states are kept
 * in two boolean fields. The click handlers flip these fields and then update the switch images
 * and row visibility to match. The allow row is shown only when enable is switched on, and the
 * settings row follows the allow switch. A RegisterSuccess event on the RxBus closes the screen,
 * and the subscription is disposed in onDestroy.
 */
package com.galnorex.mesh.ui.activitys

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.utils.rxfamily.RxBus

import io.reactivex.disposables.Disposable

class NotificationSettingActivity : BaseActivity() {
    lateinit var subscribeAddTo: Disposable
    /**
     * Starts false, so the first click on the enable switch turns it on.
     */
    var isEnable = false
    /**
     * Keeps its value while enable is off, so turning enable back on restores the allow switch and
     * settings row to how they were before.
     */
    var isAllow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifysetting)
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
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.notify_set_title)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener { finish() }

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        subscribeAddTo.dispose()
    }

    fun enableNotify(view: View) {
        // Switching off hides both the allow row and the settings row, but isAllow is left
        // unchanged.
        if (isEnable) {
            isEnable = false
            findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.enableImg).setBackgroundResource(R.drawable.switch_off)

            findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.allowLayout).visibility = View.GONE
            findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.setLayout).visibility = View.GONE
        } else {
            isEnable = true
            findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.enableImg).setBackgroundResource(R.drawable.switch_on)
            findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.allowLayout).visibility = View.VISIBLE
            // Re-applies the remembered allow state. For example, if allow was on, turning enable
            // off and then on again shows the settings row with the allow switch on.
            if (isAllow) {
                findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.allowImg).setBackgroundResource(R.drawable.switch_on)
                findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.setLayout).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.allowImg).setBackgroundResource(R.drawable.switch_off)
                findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.setLayout).visibility = View.GONE
            }

        }
    }

    /**
     * Flips isAllow and shows the settings row exactly when isAllow becomes true.
     */
    fun allowNotify(view: View) {
        if (isAllow) {
            isAllow = false
            findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.allowImg).setBackgroundResource(R.drawable.switch_off)
            findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.setLayout).visibility = View.GONE
        } else {
            isAllow = true
            findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.allowImg).setBackgroundResource(R.drawable.switch_on)
            findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.setLayout).visibility = View.VISIBLE
        }
    }

    /**
     * Opens the notification item screen without passing any state from the switches.
     */
    fun setNotify(view: View) {
        val intent = Intent(applicationContext, NotificationItemActivity::class.java)
        startActivity(intent)

    }

}
