/*
 * Collects a mesh network name and PIN through EditTextDialog prompts, checks them again on save,
 * asks for confirmation through a ConfirmDialog and then passes both values to
 * MeshAddManager.startAdd. The name and PIN are held only as the text of networkNameEt and
 * networkPinEt: the dialogs write them, and save and clickAcceptCreateMesh read them back. On
 * success the activity posts SettingsAddNetWorkSuccess or RegisterSuccess on RxBus, depending on
 * the isSettingsAdd intent extra, resets NortazoManager data and closes. Its own RegisterSuccess
 * subscription also closes it when any screen posts that event.
 */
package com.galnorex.mesh.ui.activitys

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.add.mesh.MeshAddManager
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.EditTextDialog
import io.reactivex.disposables.Disposable

class NetworkSettingCreateActivity : BaseActivity() {

    /**
     * Assigned in onCreate and disposed in onDestroy, so it must be set before the activity can be
     * destroyed.
     */
    lateinit var subscribeAddTo: Disposable
    /**
     * Taken from the "isSettingsAdd" extra, which defaults to false when absent; it picks which
     * success event onSuccess posts.
     */
    private var isSettingsAddNetwork: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_setting_create)
        isSettingsAddNetwork = intent.getBooleanExtra("isSettingsAdd", false)
        initImmersionBar()
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.network_setting_title)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            finish()
        }
        // Every RegisterSuccess finishes this screen, including the one this activity posts itself
        // in onSuccess.
        subscribeAddTo = RxBus.get().toObservable(RxEvents.RegisterSuccess::class.java).subscribe {
            finish()
        }
        // Every editor action only hides the keyboard, and returning true marks the action as
        // consumed.
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.networkPinEt).setOnEditorActionListener { v, actionId, event ->
            ScreenUtils.hideKeybroad(this, findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.networkPinEt))
            true
        }
        initListener()
    }

    private fun initListener() {
        findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.ll_name).setOnClickListener {
            clickInputName()
        }
        findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.ll_pin).setOnClickListener {
            clickInputPin()
        }
    }

    /**
     * The entered name is rejected with a toast when empty or longer than 15 characters (a
     * 16-character name leaves the field unchanged); otherwise it is copied into networkNameEt.
     */
    private fun clickInputName() {
        val inputNameDialog = EditTextDialog(this)
        inputNameDialog.show()
        inputNameDialog.setNameTv(R.string.dialog_title_name_mesh)
        inputNameDialog.setOkListener {
            if (StringUtils.isEmpty(it)) {
                ToastUtils.showToast(R.string.name_can_not_be_empty)
                return@setOkListener
            }
            if (it.length > 15) {
                ToastUtils.showToast(R.string.name_max_15)
                return@setOkListener
            }
            findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.networkNameEt).text = it
        }
    }

    /**
     * PIN checks run in this order: empty, shorter than 6, then a true result from
     * LUtils.isMatchPinFormat; "12345" stops at the length check. Only a PIN that passes all three
     * is written into networkPinEt.
     */
    private fun clickInputPin() {
        val inputPinDialog = EditTextDialog(this)
        inputPinDialog.show()
        inputPinDialog.setNameTv(R.string.dialog_title_name_pin)
        inputPinDialog.setSubTitleTv(R.string.dialog_title_name_pin_des)
        inputPinDialog.setOkTv(R.string.next)
        inputPinDialog.setOkListener {
            if (StringUtils.isEmpty(it)) {
                ToastUtils.showToast(R.string.name_can_not_be_empty)
                return@setOkListener
            }
            if (it.length < 6) {
                ToastUtils.showToast(R.string.pin_min_6)
                return@setOkListener
            }
            if (LUtils.isMatchPinFormat(it)) {
                ToastUtils.showToast(R.string.pin_format_error)
                return@setOkListener
            }
            findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.networkPinEt).text = it
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        subscribeAddTo.dispose()
    }

    /**
     * Applies the PIN rules from clickInputPin again, but checks the name only for emptiness; the
     * 15-character limit is applied only in the name dialog.
     */
    fun save(view: View) {
        // ignore repeated taps within two seconds
        if (System.currentTimeMillis() - lastTime < 2000) {
            return
        }
        // The timestamp is stored before validation, so a tap that fails validation still blocks
        // further taps for 2000 ms.
        lastTime = System.currentTimeMillis()
        val networkName = findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.networkNameEt).text.toString()
        val networkPin = findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.networkPinEt).text.toString()
        if (StringUtils.isEmpty(networkName)) {
            ToastUtils.showToast(R.string.name_can_not_be_empty)
            return
        }
        if (networkPin.length < 6) {
            ToastUtils.showToast(R.string.pin_min_6)
            return
        }
        if (LUtils.isMatchPinFormat(networkPin)) {
            ToastUtils.showToast(R.string.pin_format_error)
            return
        }
        showWorkOnOffLineModeDialog()
    }

    /**
     * Starting at 0 lets the first tap through, because the current time minus 0 is far above
     * 2000.
     */
    var lastTime: Long = 0

    private fun showWorkOnOffLineModeDialog() {
        val dialog = ConfirmDialog(this)
        dialog.show()
        dialog.setConfirmTitle(R.string.title_work_on_offline_mode)
        dialog.setOkListener {
            clickAcceptCreateMesh()
        }
        dialog.setOk(R.string.accept)
    }

    /**
     * Reads the field text again at call time; the loading indicator stays up until onSuccess or
     * onFail dismisses it.
     */
    private fun clickAcceptCreateMesh() {
        showLoading()
        MeshAddManager().startAdd(
            findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.networkNameEt).text.toString(),
            findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.networkPinEt).text.toString(),
            object : OperationListener {
                override fun onSuccess() {
                    Log.e(TAG, "新建MESH成功")
                    // The settings flow posts SettingsAddNetWorkSuccess with two empty strings.
                    // Otherwise RegisterSuccess carries the name and PIN, which also finishes this
                    // activity and the other screens that subscribe to it.
                    if (isSettingsAddNetwork) {
                        RxBus.get().send(RxEvents.SettingsAddNetWorkSuccess("", ""))
                    } else {
                        RxBus.get().send(
                            RxEvents.RegisterSuccess(
                                findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.networkNameEt).text.toString(),
                                findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.networkPinEt).text.toString()
                            )
                        )
                    }
                    // Runs after the event is posted, so subscribers react before NortazoManager
                    // data is reset and homeID is set to -1.
                    NortazoManager.getInstance(this@NetworkSettingCreateActivity).resetAllData();
                    NortazoManager.homeID = -1;
                    dismissLoading()
                    finish()
                }

                // The loading indicator is always dismissed; a message dialog appears only when
                // msg is non-null, so a null msg only logs.
                override fun onFail(code: String?, msg: String?) {
                    Log.e(TAG, "新建MESH失败, msg = $msg")
                    dismissLoading()
                    msg?.let {
                        showDialog(it)
                    }
                }
            })
    }
}
