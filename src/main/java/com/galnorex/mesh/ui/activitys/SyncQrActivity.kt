/*
 * Shows a QR code carrying this device's current Wi-Fi IP address and a port number so that
 * another device can scan it, and runs a SimpleService while the screen is open. onCreate sets the
 * layout, title bar and tip text, then calls initSimpleServer, which draws the QR code with the
 * fixed number 58888 and starts the service. In initServer, the port instead comes from
 * SocketService's success callback and is shown as text next to the code. onDestroy stops the
 * simple service and, if one was created, the socket service. A button opens SyncQrServerActivity.
 */
package com.galnorex.mesh.ui.activitys

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.server.SimpleService
import com.galnorex.mesh.server.SocketService
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.utils.WifiUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.uuzuche.lib_zxing.activity.CodeUtils

class SyncQrActivity : BaseActivity() {
    /**
     * Stays null until initServer creates it, which is why onDestroy uses a safe call.
     */
    var socketService: SocketService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sync_qr)
        initImmersionBar()
        initTitle()
        initView()
        initSimpleServer()
        findViewById<Button>(com.calterex.csrmeshdemo2.R.id.serverQrCodeBtn).setOnClickListener {
            startActivity(Intent(this, SyncQrServerActivity::class.java))
        }
    }

    fun initTitle() {
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.sync)
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).isAllCaps = true
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setImageResource(R.drawable.galnorex_navigation_back)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).setImageResource(R.drawable.navigation_home)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).setOnClickListener {
            // Finishes this screen and also posts ReturnHomePage on the RxBus, so any subscriber
            // can react to the return home.
            finish()
            RxBus.get().send(RxEvents.ReturnHomePage())
        }
    }

    fun initView() {
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.tipTv).setText(R.string.sync_tip)
    }

    fun initServer() {
        var ip = WifiUtils.getCurrentIpAddressConnected(this)
        socketService = SocketService(object : SocketService.Listner {
            override fun onMessage(string: String) {}
            override fun onFailed() {}
            override fun onScuess(prot: Int) {
                // The view updates are posted with runOnUiThread so they run on the main thread
                // whichever thread calls onScuess.
                runOnUiThread {
                    findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.titleTv).text = getString(R.string.qr_tip_scan_to_share) + " " + ip + ":" + prot
                    findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.qrIv).setImageBitmap(CodeUtils.createImage("\"" + ip + "\"\"" + prot, ScreenUtils.dip2px(this@SyncQrActivity, 130f), ScreenUtils.dip2px(this@SyncQrActivity, 130f), null))
                }
            }
        })
    }

    fun initSimpleServer() {
        var ip = WifiUtils.getCurrentIpAddressConnected(this)
        // Uses the same payload format as initServer, with the fixed number 58888 as the port, and
        // the code is drawn before the service is started.
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.qrIv).setImageBitmap(CodeUtils.createImage("\"" + ip + "\"\"" + 58888, ScreenUtils.dip2px(this@SyncQrActivity, 130f), ScreenUtils.dip2px(this@SyncQrActivity, 130f), null))
        simpleService.start()

    }

    /**
     * This is initialized at construction, before onCreate, so initSimpleServer can start it.
     */
    val simpleService = SimpleService()
    override fun onDestroy() {
        super.onDestroy()
        socketService?.onDestroy()
        // Stops the service that initSimpleServer started, so it does not keep running after the
        // screen is gone.
        simpleService.stop()
    }

}
