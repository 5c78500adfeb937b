/*
 * Test screen for the mesh library. onCreate starts the library on the Bluetooth channel and, if
 * its service is present, starts device discovery. Results arrive as Otto bus events while the
 * activity is registered, from onResume to onStop, and are only logged; for found devices that
 * includes the UUID fields and a MAC taken from the UUID. The View-taking methods open other
 * activities, parse a sample group-id string, or show a confirmation dialog, and sendCommand also
 * starts a Handler loop that re-shows the dialog once a second while count stays positive.
 * transfer separately rewrites a help text file into a list of extracted values.
 */
package com.galnorex.mesh.ui.activitys

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.ParcelUuid
import android.view.View
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.Association
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.calterex.csrmeshdemo2.data.model.listeners.LogLevel
import com.calterex.csrmeshdemo2.events.BtStateEvent
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.events.MeshSystemEvent
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.hardware.BaseUpdateActivity
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.view.ConfirmDialog
import com.squareup.otto.Subscribe
import java.io.File

class LbhTestActivity : BaseActivity() {

    /**
     * Only the latest dialog is kept, so addFailed can dismiss it, if still showing, before
     * creating the next.
     */
    var confirmDialog: ConfirmDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lbh_test)
        initImmersionBar()
        initView()
        initMeshLib()

        // Runs after initMeshLib because startSearch reads MeshLibraryManager.getInstance() and
        // returns early while it or its service is null.
        startSearch()
    }

    override fun onResume() {
        super.onResume()
        // Pairs with the unregister in onStop, so the @Subscribe methods receive events only from
        // onResume until onStop.
        App.bus.register(this)
    }


    // 初始化Mesh库
    fun initMeshLib() {
            MeshLibraryManager.initInstance(
                applicationContext,
                MeshLibraryManager.MeshChannel.BLUETOOTH,
                LogLevel.DEBUG
            );



            // 判断库是否初始化完成
            if (MeshLibraryManager.getInstance().isChannelReady()) {
                println("MeshLibraryManager.getInstance().isChannelReady")
            }
    }

    private fun startSearch() {
        if (MeshLibraryManager.getInstance() == null || MeshLibraryManager.getInstance().isMServiceNull()) {
            println("完蛋为空")
            return
        }

        // Passing true starts discovery and stopSearch passes false; found devices come back as
        // MeshResponseEvent with what DEVICE_UUID.
        Association.discoverDevices(true);
        println("使能开始搜索")
    }

    private fun stopSearch() {
        Association.discoverDevices(false);
    }

    fun entryFlashActivity(view: View) {
        startActivity(Intent(this, SplashActivity::class.java))
    }

    /**
     * Splits a 32-character hex string into eight 4-digit chunks and parses each in base 16,
     * giving eight ids in order; null or any other length gives an empty list.
     */
    private fun getListGroupIdsFromString(srcValue: String?): java.util.ArrayList<Int> {
        var retValue = java.util.ArrayList<Int>()

        try {
            // Only a 32-character value is parsed, as eight 4-digit hex ids
            if (!(srcValue == null || srcValue!!.length != 32)) {
                var index = 0

                while (index < 32) {
                    println("i == $index")
                    var group16 = srcValue.substring(0 + index, 0 + index + 4)

                    // A chunk such as "001A" yields 26; a non-hex chunk throws
                    // NumberFormatException, which the empty catch swallows, so the ids parsed
                    // before it are still returned.
                    retValue.add(Integer.parseInt(group16, 16));

                    // Move to the next number
                    index += 4;
                }
                retValue.forEach {
                    println("id == $it")
                }
            }

        }catch (e: Exception) {

        }

        return retValue;
    }


    fun reSearch(view: View) {
        println("点击了")
        getListGroupIdsFromString("0001000000001377653f000000000000")
    }

    fun stopSearch(view: View) {
        testNull = null
    }

    @Subscribe
    fun onEvent(event: MeshResponseEvent?) {
        println("MeshResponseEvent里面的值 == ${event?.what}")
        when (event?.what) {
            MeshResponseEvent.ResponseEvent.DEVICE_UUID -> processSearchDevice(event!!)
            MeshResponseEvent.ResponseEvent.DEVICE_APPEARANCE -> processAppearance(event!!)

            else -> {}
        }
    }

    @Subscribe
    fun onMeshSystemEvent(event: MeshSystemEvent?) {
        println("MeshSystemEvent里面的值 == ${event?.what} // ${event?.data}")
        println("此时连接mac == ${MeshLibraryManager.mConnectedAddress}")
    }

    @Subscribe
    fun onEvent(event: BtStateEvent) {
        println("BtStateEvent里面的值 == ${event.what}")
    }

    private fun processAppearance(event: MeshResponseEvent) {
        println("Appearance -- > ${event.data} shortName == ${event.data.getString("SHORTNAME")}")
    }

    private fun processSearchDevice(event: MeshResponseEvent) {
        // Reads the advertised fields from the event Bundle; a missing int key reads as 0 and a
        // missing UUID as null.
        val device: Bundle = event.data
        println("搜索到了设备 -- > ${device}")

        // Read the advertised device fields
        val uuid = event.data.getParcelable<ParcelUuid>("UUID")
        val uuidHash = event.data.getInt("UUIDHASH31")
        val rssi = event.data.getInt("RSSI")
        val ttl = event.data.getInt("TTL")
        val shortName = event.data.getString("SHORTNAME")
        println("uuid == $uuid / uuidHash == $uuidHash / rssi == $rssi / ttl == $ttl / shortName == $shortName")
        println("mac == ${getMacByUuid(uuid.toString())}")
    }

    /**
     * Returns the last hyphen-separated group, upper-cased: "12345678-1234-1234-1234-00aabbccddee"
     * gives "00AABBCCDDEE", and dropLastWhile discards trailing empty pieces so "abc-" gives
     * "ABC". Empty input or an exception gives "".
     */
    fun getMacByUuid(uuid: String) : String {
        return if (StringUtils.isEmpty(uuid)) {
            ""
        } else {
            try {
                var words = uuid.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                words[words.size - 1].toUpperCase()
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

    }

    override fun onDestroy() {
        // Dropping queued messages keeps the count loop from posting dialogs after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        App.bus.unregister(this)
        unDispose()
    }

    fun entryBaseUpdateActivity(view: View) {
        startActivity(Intent(this, BaseUpdateActivity::class.java))
    }

    var testNull: TestNull? = null

    class TestNull {
        fun out() {
            println("TestNull 输出了")
        }
    }

    fun connectDevice(view: View) {
        testNull = TestNull()
    }

    /**
     * Shared with the handler loop and never reset: once it reaches -1, each later sendCommand
     * shows two dialogs and posts nothing further.
     */
    var count = 5

    fun sendCommand(view: View) {
        addFailed("时间：${System.currentTimeMillis()}")
        handler.sendEmptyMessage(10)
    }

    fun addFailed(titles:String) {
        if (confirmDialog?.isShowing == true) confirmDialog?.dismiss()
        confirmDialog = ConfirmDialog(this)
        confirmDialog!!.show()
        // setCancelable(false) keeps back presses and outside taps from dismissing the dialog, and
        // the OK listener does nothing.
        confirmDialog!!.setCancelable(false)
        confirmDialog!!.setConfirmTitle(titles)
        confirmDialog!!.setCancelEnabled(false)
        confirmDialog!!.setOk(R.string.ok)
        confirmDialog!!.setOkListener {

        }
    }

    /**
     * Reads src_help.txt under external storage and writes src_help_gen.txt beside it, one
     * extracted value per line, each followed by ":" and CRLF. Lines matching none of the keys are
     * dropped, and only the first matching branch applies.
     */
    fun transfer() {
        var srcPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/123Src20191010/src_help.txt"
        var destPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/123Src20191010/src_help_gen.txt"
        val srcFile = File(srcPath)
        val genFile = File(destPath)
        if (!genFile.exists()) genFile.createNewFile()

        val sb = StringBuffer()
        srcFile.readLines().forEach { line ->
            println("当前内容line = $line")
            when {
                // The value is the text between the key's opening quote and the escaped end marker
                // after it; a line without the end marker makes indexOf return -1, so subSequence
                // throws and transfer stops.
                line.contains("\\\"title\\\":") -> {
                    sb.append(line.subSequence(line.indexOf("\\\"title\\\": \\\"") + "\\\"title\\\": \\\"".length, line.indexOf("\\\",\\n\" +")))
                    sb.append(":")
                    sb.append("\r\n")
                }
                line.contains("\\\"nav_title\\\":") -> {
                    sb.append(line.subSequence(line.indexOf("\\\"nav_title\\\": \\\"") + "\\\"nav_title\\\": \\\"".length, line.indexOf("\\\",\\n\" +")))
                    sb.append(":")
                    sb.append("\r\n")
                }
                line.contains("\\\"sub_title\\\":") -> {
                    sb.append(line.subSequence(line.indexOf("\\\"sub_title\\\": \\\"") + "\\\"sub_title\\\": \\\"".length, line.indexOf("\\\",\\n\" +")))
                    sb.append(":")
                    sb.append("\r\n")
                }
                line.contains("\\\"child_title\\\"") -> {
                    sb.append(line.subSequence(line.indexOf("\\\"child_title\\\": \\\"") + "\\\"child_title\\\": \\\"".length, line.indexOf("\\\",\\n\" +")))
                    sb.append(":")
                    sb.append("\r\n")
                }
                line.contains("\\\"help_content\\\":") -> {
                    val lastString = line.substring(line.indexOf("\\\"help_content\\\":") + "\\\"help_content\\\": \\\"".length, line.indexOf("\\\",\\n\" +"))
                    sb.append(lastString)
                    sb.append(":")
                    sb.append("\r\n")
                }
                line.contains("\\\"child_nav_title\\\":") -> {
                    // Searches for the shorter _nav_title marker, which is found inside
                    // child_nav_title.
                    sb.append(line.subSequence(line.indexOf("_nav_title\\\": \\\"") + "_nav_title\\\": \\\"".length, line.indexOf("\\\",\\n\" +")))
                    sb.append(":")
                    sb.append("\r\n")
                }
            }
        }
        genFile.writeText(sb.toString())
    }

    /**
     * Each message 10 re-posts itself a second later while count, read before its decrement, is
     * positive, then shows a dialog with the decremented count: from 5 it handles six messages
     * titled 4, 3, 2, 1, 0 and -1, re-posting five times.
     */
    var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 10) {
                if (count-- > 0) {
                    sendEmptyMessageDelayed(10, 1000)
                }
                addFailed("时间$count：${System.currentTimeMillis()}")
            }
        }
    }

    private fun initView() {
    }
}
