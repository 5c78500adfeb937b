/*
 * Shows the point-mode screen with a back button. It closes itself when a RegisterWifiSuccess
 * event arrives on RxBus. The subscription is made in onCreate and disposed in onDestroy.
 */
package com.galnorex.mesh.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.utils.rxfamily.RxBus
import io.reactivex.disposables.Disposable

class PointModeActivity:BaseActivity() {
    /**
     * Assigned at the start of onCreate, so onDestroy can always dispose it.
     */
    lateinit var subscribeAddTo: Disposable
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pointmode)
        initImmersionBar()
        subscribeAddTo= RxBus.get().toObservable(RxEvents.RegisterWifiSuccess::class.java).subscribe {
            finish()
        }

        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.dp_mode_tx)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility= View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing keeps the finish() callback from firing after the activity is gone.
        subscribeAddTo.dispose()
    }


}
