/*
 * Shows a screen titled with the dp_mode_tx string that closes either from its back arrow or when
 * a RegisterSuccess event arrives on the RxBus. The subscription made in onCreate is disposed in
 * onDestroy.
 */
package com.galnorex.mesh.ui.activitys

import android.os.Bundle
import android.view.View
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.utils.rxfamily.RxBus
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_apmode.*

class APModeActivity : BaseActivity() {
    lateinit var subscribeAddTo:Disposable
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apmode)
        initImmersionBar()

        // Any RegisterSuccess posted while this screen exists closes it, and the event payload is
        // ignored.
        subscribeAddTo= RxBus.get().toObservable(RxEvents.RegisterSuccess::class.java).subscribe {
            finish()
        }
        mainTitleTv.setText(R.string.dp_mode_tx)
        leftIv.visibility = View.VISIBLE
        leftIv.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        super.onDestroy()
        subscribeAddTo.dispose()
    }
}
