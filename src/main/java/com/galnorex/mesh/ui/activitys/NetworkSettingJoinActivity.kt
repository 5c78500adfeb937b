/*
 * Shows the join step of the network setting flow, whose only action, inputPwd, opens
 * NetworkSettingPwdActivity. This screen stays in the back stack underneath that screen and
 * finishes when a RegisterSuccess event arrives on RxBus, which the password screen posts on save.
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

class NetworkSettingJoinActivity : BaseActivity() {

    /**
     * Disposed in onDestroy, so onCreate must assign it first.
     */
    lateinit var subscribeAddTo: Disposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_setting_join)
        initImmersionBar()
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.network_setting_title)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            finish()
        }
        subscribeAddTo = RxBus.get().toObservable(RxEvents.RegisterSuccess::class.java).subscribe {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        subscribeAddTo.dispose()
    }

    fun inputPwd(view: View) {
        startActivity(Intent(this, NetworkSettingPwdActivity::class.java))
    }
}
