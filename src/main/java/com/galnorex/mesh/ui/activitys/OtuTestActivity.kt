/*
 * Shows an about screen with back and home buttons and an update button that starts a
 * firmware-style update. On tap, getAppVersion shows a cancellable progress dialog and asks the
 * presenter for the path of "MCU.bin". It reads that file into bytes and passes them to
 * allHardWareUpdateMaps with 128; a null path or null bytes closes the dialog instead. While the
 * activity lives, it is registered on the Otto bus App.bus, so onEvent receives MeshSystemEvent
 * posts and logs them.
 */
package com.galnorex.mesh.ui.activitys

import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.events.MeshSystemEvent
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.mvp.presenter.HardwareUpdatePresenter
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.ProgressTipDialog
import com.squareup.otto.Subscribe
import com.lordario.SLog

class OtuTestActivity : BaseActivity() {
    /**
     * Created in onCreate before initEvent, so the click handlers always find a dialog; every use
     * goes through ?. anyway.
     */
    var  progressTip: ProgressTipDialog?= null;
  /**
   * Assigned in initEvent. getAppVersion reads it, and is only reachable through the button wired
   * in that same method, so the value is set before use.
   */
  private   lateinit var  hardWareUpdatepresenter: HardwareUpdatePresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otu_test)
        initImmersionBar()
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.about)
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).isAllCaps=true;
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility= View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setImageResource(R.drawable.galnorex_navigation_back)

        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).setImageResource(R.drawable.navigation_home)
        progressTip= ProgressTipDialog(this@OtuTestActivity);
        initEvent()
        // Registration comes last, once the dialog and presenter exist, so an early event never
        // meets an unset lateinit field.
        App.bus.register(this)
    }

    override fun onDestroy() {
        // The dialog is dismissed before destruction so its window is not left attached to a
        // finishing activity.
        progressTip?.dismiss()
        super.onDestroy()
        App.bus.unregister(this)
    }



    fun initEvent() {
        hardWareUpdatepresenter=HardwareUpdatePresenter(this)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener { finish() }
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).setOnClickListener{
            finish()
            // The screen closes first, then ReturnHomePage is broadcast on RxBus for whichever
            // subscribers react to it.
            RxBus.get().send(RxEvents.ReturnHomePage())
        }
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.updateBtn).setOnClickListener {
            getAppVersion()
        }
    }

    /**
     * Both null branches dismiss the dialog. The success branch leaves it showing and hands the
     * bytes on.
     */
    fun getAppVersion(){
        progressTip?.show()
        progressTip?.setContentTv(R.string.update)
        progressTip?.setCancelable(true)
        val url=hardWareUpdatepresenter.getOutputFilePath("MCU.bin")
        if (url!=null){
            val fileByteArray=hardWareUpdatepresenter.getByteByFile(url)
            if(fileByteArray!=null){
               // The 128 is passed through unchanged as the presenter's second argument.
               hardWareUpdatepresenter.allHardWareUpdateMaps(fileByteArray,128)
            } else {
                progressTip?.dismiss()
            }
        } else {
            progressTip?.dismiss()
        }
    }

    /**
     * Walks a two-level map: the outer key is a page, the inner key an index, and each inner value
     * a byte chunk. Nothing is returned or stored.
     */
    private fun saxAllMap(pageMaps:Map<Int,Map<Int,ByteArray>>){

        pageMaps.forEach{
            val  keyPage=it.key

            it.value.forEach{
                val keyindex=it.key
                val bb=it.value
            }

        }
    }



    /**
     * Otto calls this for each posted MeshSystemEvent while registered. The when branches on
     * event.what; most kinds only print their name.
     */
    @Subscribe
    fun onEvent(event: MeshSystemEvent) {

        when (event.what) {
            MeshSystemEvent.SystemEvent.BT_REQUEST -> System.out.println("BT_REQUEST")
            MeshSystemEvent.SystemEvent.BRIDGE_CONNECTED -> System.out.println("BRIDGE_CONNECTED")
            MeshSystemEvent.SystemEvent.BRIDGE_DISCONNECTED -> System.out.println("BRIDGE_DISCONNECTED")
            MeshSystemEvent.SystemEvent.CHANNEL_READY -> System.out.println("CHANNEL_READY")
            MeshSystemEvent.SystemEvent.CHANNEL_NOT_READY -> System.out.println("CHANNEL_NOT_READY")
            MeshSystemEvent.SystemEvent.SERVICE_SHUTDOWN -> System.out.println("SERVICE_SHUTDOWN")
            MeshSystemEvent.SystemEvent.AREA_CHANGED -> System.out.println("AREA_CHANGED")
            MeshSystemEvent.SystemEvent.PLACE_CHANGED -> System.out.println("PLACE_CHANGED")
            MeshSystemEvent.SystemEvent.DEVICE_SCANNED -> {
                SLog.d("MeshSystemEvent.SystemEvent.DEVICE_SCANNED")
                // The "Device" entry is cast with as, so a missing or differently typed entry
                // throws here.
                val dev = event.data.getParcelable<Parcelable>("Device") as BluetoothDevice
                val rssi = event.data.getInt("RSSI")
                val scanBytes = event.data.getByteArray("SCAN_CODE")
                val uuid: String? = dev.address

                Log.e("scan","DEVICE_SCANNED:"+uuid)
            }
            else -> {}
        }
    }

}
