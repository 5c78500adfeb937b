/*
 * Lets the user register this device for SIP calling by entering a pin code, and starts the other
 * screens named in its click methods. The pin code dialog trims the entry and reads
 * sipAccountRequest, which shows a progress dialog and posts the pin code from a worker thread.
 * The response is parsed into SIP and address settings in the default SharedPreferences, and a
 * result code goes back through handlerMsg to the UI thread. The editor field collects all these
 * writes, and the alarm row is visible only while a SIP user is stored with an empty group id.
 */
package com.brisarix.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.calterex.csrmeshdemo2.R
import com.ixdavo.v700.talk
import com.brisarix.urmet.GetSipUser
import com.brisarix.urmet.widgets.MyDialog
import com.brisarix.urmet.widgets.OnRoleResultListener
import com.brisarix.smarthome.util.Constant
import com.brisarix.urmet.widgets.RoleDialog
import com.brisarix.utils.Constants
import com.brisarix.utils.LogUtils
import com.brisarix.v700.dxml

class SettingActivity: Activity() {
    /**
     * Both are set in onCreate. The editor is shared by onStop, the worker thread and
     * parseUrmetRspBody, so any put still pending is written by whichever apply or commit runs
     * next.
     */
    private lateinit var spf: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor

    private var isDisenable: Boolean = false
    /**
     * True when a non-empty sip.user is stored; set only in onCreate.
     */
    private var hasPincode: Boolean = false
    private var edtPinCode: EditText? = null
    /**
     * Null means no progress dialog is up. The success and failure messages dismiss it and clear
     * it.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Set by the dialog's OK button before a request starts; the worker thread reads it as the
     * value to post.
     */
    private var pincode: String? = null
    /**
     * Loaded from mic_value in onCreate, with a default of 1, and saved back in onStop.
     */
    private var sb_process: Int = 1
    private var isShowMic: Boolean = false

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * activity, which is the main thread. The worker thread uses it so that view and dialog
     * changes run on the UI thread.
     */
    private val handlerMsg = object : Handler() {

        override fun handleMessage(msg: Message) {
            when (msg.what) {

                // The dialog is dismissed and nulled before the toast, so the next request starts
                // with no dialog left over.
                Constant.REQUEST_SUCCESS -> {
                    if (progressDialog != null) {
                        progressDialog?.dismiss()
                        progressDialog = null
                    }
                    Toast.makeText(this@SettingActivity, "SIP registration successful!", Toast.LENGTH_SHORT).show()


                }

                Constant.REQUEST_FAIL -> {
                    if (progressDialog != null) {
                        progressDialog?.dismiss()
                        progressDialog = null
                    }
                    Toast.makeText(this@SettingActivity, "SIP registration failed!", Toast.LENGTH_SHORT).show()
                }

                4 -> {
                    // Reading this property starts a new request with the current pincode.
                    sipAccountRequest
                    progressDialog = ProgressDialog.show(this@SettingActivity, null, "Loading")
                    progressDialog?.setCancelable(true)
                }

                // Messages 5 and 6 come from parseUrmetRspBody after a successful parse. 5 is sent
                // when the group id is empty and 6 otherwise.
                5 ->
                    findViewById<LinearLayout>(R.id.ll_alarm).visibility = View.VISIBLE
                6 -> findViewById<LinearLayout>(R.id.ll_alarm).visibility = View.GONE
                else -> super.handleMessage(msg)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.galnorex.ble.R.layout.activity_main_system_setting)
        spf = PreferenceManager.getDefaultSharedPreferences(this)
        editor = spf.edit()
        // A missing key yields an empty user, so hasPincode stays false until a registration has
        // stored one.
        val sipUser = spf.getString("sip.user", "")!!
        hasPincode = sipUser.length > 0
        sb_process = spf.getInt("mic_value", 1)

        findViewById<ImageView>(R.id.img_head_left_wall).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.img_head_left_wall).visibility = View.VISIBLE

        val mGROUP_ID = spf.getString("sip.group", "")
        // The same rule as messages 5 and 6: the row is shown for a stored user with no group id.
        if (hasPincode && "" == mGROUP_ID) {
            findViewById<LinearLayout>(R.id.ll_alarm).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_alarm).visibility = View.GONE
        }

    }

    override fun onStop() {
        super.onStop()
        // commit writes synchronously, and it also writes any puts still pending on the shared
        // editor.
        editor.putInt("mic_value", sb_process)
        editor.commit()
    }

    fun showAbout(v: View) {
        startActivity(Intent(this, urmetAbout::class.java))
    }

    fun showLift(v: View) {
        startActivity(Intent(this, LiftControlActivity::class.java))
    }

    fun showPinCodeDialog(v: View) {

        val layoutInflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(com.galnorex.ble.R.layout.dialog_urmet, null)
        edtPinCode = view.findViewById<View>(com.galnorex.ble.R.id.et_psw_message) as EditText
        edtPinCode?.setText("")
        val tv_title = view.findViewById<View>(butterknife.R.id.title) as TextView
        val tv_message = view.findViewById<View>(com.galnorex.ble.R.id.tv_message) as TextView

        val builder = MyDialog.Builder(this)
        edtPinCode?.visibility = View.VISIBLE
        edtPinCode?.inputType = InputType.TYPE_CLASS_TEXT
        tv_message.visibility = View.GONE

        builder.setTitle(getString(com.galnorex.ble.R.string.pin_code))


        builder.setPositiveButton(resources.getString(com.galnorex.ble.R.string.ok)) { dialog, which ->
            // Trim leading and trailing whitespace/control characters
            var start = 0
            var len = edtPinCode?.text.toString()
            var end = len.length - 1
            var leftState = true
            var rightState = true
            // The loop drops characters with code at or below a space from both ends. For example,
            // "  12a4\n" has length 7; start moves to 2 and end moves from 6 to 5, giving "12a4".
            // For all-blank input such as "  ", start passes end and the result is empty.
            while (start <= end && (leftState || rightState)) {
                if (leftState) {
                    if (len.get(start) > ' ') {
                        leftState = false
                    } else {
                        start++
                    }
                }
                if (rightState && start <= end) {
                    if (len.get(end) > ' ') {
                        rightState = false
                    } else {
                        end--
                    }
                }
            }
            len = len.subSequence(start, end + 1).toString()
            // If only blanks were entered, the toast is shown and the dialog stays open.
            if ("" != len) {
                pincode = len
                LogUtils.i(msg = "Pincode received")
                sipAccountRequest
                dialog.dismiss()

            } else {
                Toast.makeText(this, "Pin code cannot be empty!", Toast.LENGTH_SHORT).show()
            }

        }
        builder.setNegativeButton(resources.getString(com.galnorex.ble.R.string.cancel)) { dialog, which -> dialog.dismiss() }

        builder.create(view)
    }

    /**
     * A Unit property whose getter does the work, so every read starts a new request. The getter
     * clears talk.isRegister, shows a cancelable progress dialog and spawns the worker thread.
     */
    private val sipAccountRequest: Unit
        get() {
            talk.isRegister = false

            progressDialog = ProgressDialog.show(this, null, "Loading")
            progressDialog?.setCancelable(true)

            val thread_sipCode = Thread(Runnable {
                // The message is obtained before the try block, so the finally block sends exactly
                // one message: the parsed result, or REQUEST_FAIL on a null, empty or unparseable
                // response or on any exception.
                val msg = handlerMsg.obtainMessage()
                try {
                    val getSipUser = GetSipUser()
                    val dxml = dxml()

                    val rsp = getSipUser.PostRequest(pincode)
                    if (rsp != null && "" != rsp && dxml.parse(rsp)) {
                        // The flag is saved as soon as the response parses, before its fields are
                        // checked. It stays true even when parseUrmetRspBody then returns failure.
                        editor.putBoolean("sip.pincode", true).apply()
                        // Runs on the worker thread and parses rsp a second time inside
                        // parseUrmetRspBody.
                        msg.what = parseUrmetRspBody(rsp)

                    } else {
                        msg.what = Constant.REQUEST_FAIL
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    msg.what = Constant.REQUEST_FAIL
                } finally {
                    msg.sendToTarget()
                }
            })
            thread_sipCode.start()
        }

    /**
     * Returns REQUEST_SUCCESS only when the server, user and password nodes all read non-null. A
     * null or unparseable body gives REQUEST_FAIL.
     */
    private fun parseUrmetRspBody(body: String?): Int {
        if (body != null) {
            val dxml = dxml()
            if (!dxml.parse(body)) {
                return Constant.REQUEST_FAIL
            }
            // Fallbacks: port 5060, building, unit, floor and family "0", and empty group and
            // local ids.
            var SIP_SERVER = dxml.getText("/response/app/node", "sip-server.example")
            var SIP_USER = dxml.getText("/response/app/user")
            var SIP_PASSWORD = dxml.getText("/response/app/passwd")
            var SIP_PORT = dxml.getText("/response/sip/server_port", "5060")
            var BUILDING = dxml.getText("/response/app/building", "0")
            var UNIT = dxml.getText("/response/app/unit", "0")
            var FLOOR = dxml.getText("/response/app/floor", "0")
            var FAMILY = dxml.getText("/response/app/family", "0")
            var GROUP_ID = dxml.getText(Constants.XML_GROUP, "")
            var LOCAL_ID = dxml.getText(Constants.XML_LOCAL, "")
            // The realm is stored before the sip: prefix is added. If the required nodes are
            // missing, this put stays pending on the shared editor until the next apply or commit.
            editor.putString("sip.proxy.realm", SIP_SERVER)
            if (SIP_SERVER != null && SIP_USER != null && SIP_PASSWORD != null) {
                if (!SIP_SERVER.startsWith("sip:")) {
                    SIP_SERVER = "sip:$SIP_SERVER"
                }
                if ("5060" != SIP_PORT) {
                    SIP_SERVER = "$SIP_SERVER:$SIP_PORT"
                }
                println(
                    "building = " + BUILDING +
                            " unit = " + UNIT +
                            " floor = " + FLOOR +
                            " family = " + FAMILY
                )
                editor.putString("sip.switch", "1")
                editor.putString("sip.user", SIP_USER)
                editor.putString("sip.password", SIP_PASSWORD)
                editor.putString("sip.proxy.ip", SIP_SERVER)
                editor.putString("sip.group", GROUP_ID)
                editor.putString("sip.local", LOCAL_ID)
                editor.putString("talk.building", BUILDING)
                editor.putString("talk.unit", UNIT)
                editor.putString("talk.floor", FLOOR)
                editor.putString("talk.family", FAMILY)
                // apply updates the in-memory preferences at once, so later reads of spf see these
                // values while the disk write finishes in the background.
                editor.apply()

                talk.setConfig(this)
                // Sent before the finally block's REQUEST_SUCCESS, so the alarm row changes on the
                // UI thread before the success toast.
                if ("" == GROUP_ID) {
                    handlerMsg.sendEmptyMessage(5)
                } else {
                    handlerMsg.sendEmptyMessage(6)
                }
                return Constant.REQUEST_SUCCESS
            }
            // Returns 3 when the server, user or password node is missing.
            return Constant.REQUEST_FAIL
        }
        return Constant.REQUEST_FAIL
    }

    fun showRoleDialog(v: View) {
        val roleDialog = RoleDialog(this)
        roleDialog.onRoleResultListener = object : OnRoleResultListener  {
            override fun onRoleResult(c: Int) {
                // A fresh editor, so saving the role does not also apply puts pending on the
                // shared editor field.
                val editor = spf.edit()
                editor.putInt("role", c)
                editor.apply()
            }


        }
        roleDialog.show()
    }

    fun showAlarm(v: View) {
        startActivity(Intent(this, AlarmLogoActivity::class.java))
    }
}
