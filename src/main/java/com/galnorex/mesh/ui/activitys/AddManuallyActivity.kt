/*
 * Shows a grid of device types that the user can add by hand, with the gateway as the first tile.
 * onCreate inflates the layout, and init then subscribes to the bus, wires the grid click and
 * fills the adapter with setData before attaching it to the grid. Each click passes through
 * startPage, which drops repeats and opens gateway setup for position 0 or a release dialog for
 * any other tile. A RegisterWifiSuccess event on the bus closes the screen, and onDestroy disposes
 * that subscription.
 */
package com.galnorex.mesh.ui.activitys

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.ui.activitys.gateway.GatewayConfigActivity
import com.galnorex.mesh.ui.adapter.GridViewAdapter
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.ConfirmDialog

import io.reactivex.disposables.Disposable

class AddManuallyActivity : BaseActivity() {
    /**
     * Assigned in init and disposed in onDestroy, so init has to run before the activity is
     * destroyed.
     */
    lateinit var subscribeAddTo: Disposable
    var mAdapter: GridViewAdapter? = null
    /**
     * Time in ms of the last accepted grid click, used by startPage to debounce; starting at 0
     * lets the first click through.
     */
    var lastTime: Long = 0
    /**
     * Tiles in display order; the index in this list is the position passed to startPage, so index
     * 0 is the gateway.
     */
    var devices: ArrayList<LargeListItemUiBean> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manually)
        initImmersionBar()
        // init looks up the grid view, so it runs only after setContentView has inflated the
        // layout.
        init()
        initView();
    }
    /*
     * 初始化actionbar
     * Initialize actionbar*/
    fun initView() {
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.add_manually)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setVisibility(View.VISIBLE)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv)
            .setOnClickListener { v: View? -> finish() }
    }

    protected override fun onDestroy() {
        super.onDestroy()
        subscribeAddTo!!.dispose()
    }

    //判断联网成功
    //Judgment on network success
    fun init() {
        // Any RegisterWifiSuccess posted on the shared RxBus closes this screen.
        subscribeAddTo = RxBus.get().toObservable(
            RxEvents.RegisterWifiSuccess::class.java
        ).subscribe(object : io.reactivex.functions.Consumer<RxEvents.RegisterWifiSuccess> {
            override fun accept(t: RxEvents.RegisterWifiSuccess) {
                finish()
            }
        })

        mAdapter = GridViewAdapter(this)
        findViewById<GridView>(com.calterex.csrmeshdemo2.R.id.deviceViewPages).setOnItemClickListener(object :
            AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>, view: View,
                position: Int, l: Long
            ) {
                startPage(position)
            }
        })
        // mAdapter is created just above, so the null-checked calls in setData actually hand it
        // the list.
        setData()
        findViewById<GridView>(com.calterex.csrmeshdemo2.R.id.deviceViewPages).setAdapter(mAdapter)
    }

    fun startPage(position: Int) {
        // Ignore clicks that come within 800 ms of the previous one
        if (System.currentTimeMillis() - lastTime < 800) {
            return
        }
        // Only accepted clicks update the stamp: clicks at 1000, 1500 and 1900 ms give 1500
        // dropped (500 < 800) and 1900 accepted (900 ≥ 800).
        lastTime = System.currentTimeMillis()
        when (position) {
            // Only the first tile has its own flow; every other position shows the release dialog.
            0 -> startGatewayConfigActivity();
            else -> showReleaseSoonDialog();
        }
    }


    private fun showReleaseSoonDialog() {
        val confirmDialog = ConfirmDialog(this)
        confirmDialog.show()
        // The dialog is shown first and then configured; it is not cancelable and its cancel
        // button is disabled, leaving only the OK button.
        confirmDialog.setCancelable(false)
        confirmDialog.setConfirmTitle(getString(R.string.release))
        confirmDialog.setCancelEnabled(false)
        confirmDialog.setOk(getString(R.string.done))
        confirmDialog.setOkListener { }
    }

    private fun startGatewayConfigActivity() {
        val intent = Intent(applicationContext, GatewayConfigActivity::class.java)
        startActivity(intent)
    }


    fun setData() {
        // A new list on each call, so calling setData again replaces the tiles instead of
        // appending to them.
        devices = ArrayList()
        var tmp = LargeListItemUiBean()
        tmp.imageResOn = R.drawable.gateway_icon
        tmp.name = getString(R.string.add_manually_icon_name_gateway)
        devices.add(tmp)

        tmp = LargeListItemUiBean()
        tmp.imageResOn = R.drawable.gate_icon
        tmp.name = getString(R.string.add_manually_icon_name_contact_sensor)
        devices.add(tmp)

        tmp = LargeListItemUiBean()
        tmp.imageResOn = R.drawable.in_6_1_icon
        tmp.name = getString(R.string.add_manually_icon_name_6_in_1)
        devices.add(tmp)

        tmp = LargeListItemUiBean()
        tmp.imageResOn = R.drawable.device_led_strip_on
        tmp.name = getString(R.string.add_manually_icon_wifi_xxx)
        devices.add(tmp)
        tmp = LargeListItemUiBean()
        tmp.imageResOn = R.drawable.device_bulb_on
        tmp.name = getString(R.string.add_manually_icon_wifi_xxx)
        devices.add(tmp)
        tmp = LargeListItemUiBean()
        tmp.imageResOn = R.drawable.device_downlight_on
        tmp.name = getString(R.string.add_manually_icon_wifi_xxx)
        devices.add(tmp)

        tmp = LargeListItemUiBean()
        tmp.imageResOn = R.drawable.other_icon
        tmp.name = getString(R.string.add_manually_icon_other)
        devices.add(tmp)

        // Null-checked: if mAdapter has not been created yet, the list is built but not shown.
        mAdapter?.setDatas(devices)
        mAdapter?.notifyDataSetChanged()
    }

}
