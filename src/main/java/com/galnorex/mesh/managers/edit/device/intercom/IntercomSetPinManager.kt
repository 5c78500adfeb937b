/*
 * Turns a user-entered PIN into SIP intercom settings and pushes them to a device's cloud
 * properties. startSet stores the PIN, device and listener and loads preferences. It then posts
 * the PIN from a worker thread, which parses the reply and writes it both to shared preferences
 * and to a parameter bean held by this object. The result comes back to a Handler as a message
 * code: code 2 starts the cloud upload and code 3 reports failure. After a successful upload the
 * device row is saved locally before success is reported.
 */
package com.galnorex.mesh.managers.edit.device.intercom

import android.content.SharedPreferences
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.util.Log
import com.calterex.csrmeshdemo2.App
import com.ixdavo.v700.talk
import com.galnorex.ble.R
import com.galnorex.mesh.managers.common.RxBusBaseManager
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.managers.manager.PropertyUploadManager
import com.galnorex.mesh.managers.manager.listener.UploadListener
import com.galnorex.mesh.roomdb.bean.IComParameterBean
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.brisarix.urmet.GetSipUser
import com.brisarix.utils.Constants
import com.brisarix.v700.dxml
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IntercomSetPinManager : RxBusBaseManager() {

    private var pincode: String? = null
    private var deviceEntity: DeviceEntity? = null
    private lateinit var spf: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    private var hasPincode: Boolean = false

    private var sb_process = 1

    /**
     * Filled by parseUrmetRspBody on the worker thread and later attached to the device in
     * updateCloudProperty, so it carries the parsed reply over to the upload that follows.
     */
    private val iComParameterBean = IComParameterBean()

    /**
     * Order matters: initSp must run before the request because the worker thread writes through
     * editor, which is lateinit.
     */
    fun startSet(pin: String, deviceEntity: DeviceEntity, listener: OperationListener) {
        this.pincode = pin
        this.deviceEntity = deviceEntity
        this.listener = listener
        initSp()
        getSipAccountRequest()
    }

    private fun initSp() {
        spf = PreferenceManager.getDefaultSharedPreferences(App.get())
        editor = spf.edit()
        val sip = spf.getString("sip.user", "")
        hasPincode = sip!!.isNotEmpty()
        sb_process = spf.getInt("mic_value", 1)
    }

    private fun getSipAccountRequest() {
        // Reset at the start of every request.
        talk.isRegister = false
        Thread {
            val msg: Message
            // The message is taken from handlerMsg, so sendToTarget in finally delivers the
            // outcome to the handler's thread whatever happens in the try block.
            msg = handlerMsg.obtainMessage()
            try {
                var response: String?
                val getsip = GetSipUser()
                val xml = dxml()
                response = getsip.PostRequest(pincode)
                // A null, empty or unparseable reply maps to code 3. The body is parsed once here
                // as a check and again in parseUrmetRspBody.
                if (response != null && "" != response && xml.parse(response)) {
                    //PIN获取成功！
                    editor.putBoolean("sip.pincode", true).apply()
                    // The parser's return value becomes the message code: 2 on success, 3
                    // otherwise.
                    msg.what = parseUrmetRspBody(response)
                } else {
                    msg.what = 3
                }
            } catch (e: Exception) {
                e.printStackTrace()
                msg.what = 3
            } finally {
                msg.sendToTarget()
            }
        }.start()
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this manager; the worker thread only sends to it.
     */
    private val handlerMsg = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                2 -> {
                    updateCloudProperty()
                }
                4 -> {
                    getSipAccountRequest()
                }
                // Posted by parseUrmetRspBody depending on whether a group was returned; both are
                // ignored here.
                5, 6 -> {
                }
                3 -> {
                    onLocalFail("", App.get().getString(R.string.toast_sip_fail))
                }
                else -> super.handleMessage(msg)
            }
        }
    }

    /**
     * Runs on the worker thread. Reads the SIP and address fields, normalizes the proxy address,
     * stores everything in preferences and the bean, and returns the message code for the caller
     * to send.
     */
    private fun parseUrmetRspBody(body: String?): Int {
        if (body == null) {
            return 3
        }
        val xml = dxml()
        if (!xml.parse(body)) {
            return 3
        }
        var proxyRealm = xml.getText("/response/app/node", "urmet.vocphone.com")
        val user = xml.getText("/response/app/user")
        val pass = xml.getText("/response/app/passwd")
        val port = xml.getText("/response/sip/server_port", "5060")
        val building = xml.getText("/response/app/building", "0")
        val unit = xml.getText("/response/app/unit", "0")
        val floor = xml.getText("/response/app/floor", "0")
        val family = xml.getText("/response/app/family", "0")
        val group = xml.getText(Constants.XML_GROUP, "")
        val local = xml.getText(Constants.XML_LOCAL, "")
        // Stored as read, before the sip: prefix and port are added; the bean gets the normalized
        // form.
        editor.putString("sip.proxy.realm", proxyRealm)
        // Without realm, user and password, the reply counts as a failure and nothing is
        // uploaded.
        if (proxyRealm == null || user == null || pass == null)
            return 3
        // Example: node example.net with server_port 5070 becomes sip:example.net:5070; with port
        // 5060 it stays sip:example.net.
        if (!proxyRealm.startsWith("sip:"))
            proxyRealm = "sip:$proxyRealm"
        if (port != "5060")
            proxyRealm = "$proxyRealm:$port"
        println("building = $building unit = $unit floor = $floor family = $family")
        editor.putString("sip.switch","1")
        editor.putString("sip.user", user)
        editor.putString("sip.password", pass)
        editor.putString("sip.proxy.ip", proxyRealm)
        editor.putString("sip.group", group)
        editor.putString("sip.local", local)
        editor.putString("talk.building", building)
        editor.putString("talk.unit", unit)
        editor.putString("talk.floor", floor)
        editor.putString("talk.family", family)
        editor.apply()

        iComParameterBean.proxyRealm = proxyRealm
        iComParameterBean.sipSwitch = "1"
        iComParameterBean.user = user
        iComParameterBean.pwd = pass
        iComParameterBean.sipProxyIP = proxyRealm
        iComParameterBean.group = group
        iComParameterBean.local = local
        iComParameterBean.building = building
        iComParameterBean.unit = unit
        iComParameterBean.floor = floor
        iComParameterBean.family = family
        iComParameterBean.xml = body

        talk.setConfig(App.get())
        // An empty group sends 5 and any other sends 6. These reach the handler before the 2
        // returned below, which is only sent after this method returns.
        if ("" == group) {
            handlerMsg.sendEmptyMessage(5)
        } else {
            handlerMsg.sendEmptyMessage(6)
        }

        return 2
    }


    /**
     * 更新云端属性
     */
    private fun updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 更新云端属性")
        // With no device set, nothing is uploaded and no listener callback fires.
        deviceEntity?.let { device ->

            device.apply {
                // Inside apply the unqualified name is the device's own property, so the qualified
                // this is needed to read this manager's bean.
                iComParameterBean = this@IntercomSetPinManager.iComParameterBean
            }

            PropertyUploadManager().startUpload(device, object : UploadListener {
                override fun onSuccess() {
                    Log.e(TAG, "updateCloudProperty: 更新云端属性成功")
                    //更新数据库中的属性列表
                    addDispose(DeviceRepository.getInstance()
                        .createOrUpdate(device)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            onLocalSuccess()
                        })
                }

                override fun onFail(code: String, msg: String) {
                    Log.e(TAG, "onFail: 更新云端属性失败, msg = $msg")
                    // Upload errors pass their code and message through unchanged, unlike the SIP
                    // failure path, which sends an empty code and a string resource.
                    onLocalFail(code, msg)
                }

            })
        }

    }

    /**
     * Both wrappers hand the outcome to RxBusBaseManager's own onSuccess and onFail.
     */
    private fun onLocalSuccess() {
        super.onSuccess()
    }

    private fun onLocalFail(code: String?, msg: String?) {
        super.onFail(code, msg)
    }

}
