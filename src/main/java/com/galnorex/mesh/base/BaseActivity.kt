/*
 * Base for screens that share lifecycle-bound helpers. onCreate allows user rotation on tablets
 * and locks portrait on phones, and restarts the app from SplashActivity when the cached language
 * flag no longer matches the device. A kicked-session listener is added to TuyaHomeMonitorManager
 * in onResume and cleared in onPause. Loading and confirm dialogs are created and dismissed on the
 * UI thread. Rx subscriptions collected through addDispose are cleared in onDestroy, along with
 * any open dialogs.
 */
package com.galnorex.mesh.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.galnorex.ble.R
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.managers.sync.TuyaHomeMonitorManager
import com.galnorex.mesh.ui.activitys.SplashActivity
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.dialogs.ShowKickedDialog
import com.lordario.SpUtils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseActivity : AppCompatActivity() {

    val TAG: String = javaClass.simpleName + " 日志"
    protected var mImmersionBar: ImmersionBar? = null
    private var progressTip: ProgressTipDialog? = null
    private var baseConfirmDialog: ConfirmDialog? = null
    protected var mCompositeDisposable: CompositeDisposable? = null
    /**
     * Subclasses set this false before onResume to skip both adding and clearing the kicked
     * listener. removeKickedListener reads it again, so changing it between onResume and onPause
     * would leave the add and the clear out of step.
     */
    protected var isNeedAddMeshKickedListener = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (LUtils.isTabletDevice(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Example: the cached isZh is false and the device has since switched to Chinese. The flag
        // is stored as true first and the app is then restarted, so the new onCreate sees a match
        // and does not restart again.
        if (GlobalBean.getInstance().isZh != LUtils.isZh(this)) {
            GlobalBean.getInstance().isZh = LUtils.isZh(this)
            LUtils.restartApp(this, SplashActivity::class.java)
        }
    }

    private fun addKickedListener() {
        if (isNeedAddMeshKickedListener) {
            TuyaHomeMonitorManager.getInstance().addListener {
                Log.e("Kicked", "收到监听")
                ShowKickedDialog().show(this)
            }
        }
    }

    private fun removeKickedListener() {
        if (isNeedAddMeshKickedListener) {
            TuyaHomeMonitorManager.getInstance().cleanListener()
        }
    }

    protected fun setIsVerification() {
        SpUtils.put(applicationContext, "isVerification", true)
    }

    protected fun showLoading() {
        // Each call dismisses any earlier dialog before creating a new one and replacing
        // progressTip, so dismissLoading reaches the only one on screen.
        runOnUiThread {
            progressTip?.let { if (it.isShowing) it.dismiss() }
            progressTip = ProgressTipDialog(this)
            progressTip?.show()
        }
    }

    /**
     * progressTip is nulled only inside the let, so a second call finds null and does nothing.
     */
    fun dismissLoading() {
        runOnUiThread {
            progressTip?.let {
                if (it.isShowing) it.dismiss()
                progressTip = null
            }
        }
    }

    /**
     * Each call builds a new ConfirmDialog and overwrites the field without closing the earlier
     * one. dismissDialog therefore reaches only the most recent dialog. The title and cancel
     * setting are applied after show.
     */
    fun showDialog(msg: String) {
        runOnUiThread {
            baseConfirmDialog = ConfirmDialog(this)
            baseConfirmDialog?.show()
            baseConfirmDialog?.setCancelEnabled(false)
            baseConfirmDialog?.setConfirmTitle(msg)
        }
    }

    protected fun dismissDialog() {
        runOnUiThread {
            baseConfirmDialog?.let {
                if (it.isShowing) baseConfirmDialog!!.dismiss()
            }

        }
    }

    override fun onResume() {
        super.onResume()
        addKickedListener()
    }

    override fun onPause() {
        super.onPause()
        // Refreshing the flag here means the comparison in a later onCreate reacts only to a
        // language change made after this screen paused.
        GlobalBean.getInstance().isZh = LUtils.isZh(this)
        removeKickedListener()
    }


    fun initImmersionBar() {
        //在BaseActivity里初始化
        mImmersionBar = ImmersionBar.with(this)
        mImmersionBar?.init()
        //内置沉浸式标题
        val titleBar = mImmersionBar?.titleBar(R.id.toolbar)
        titleBar?.init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing subscriptions before dismissing dialogs stops pending callbacks from reopening
        // loading after it is closed.
        unDispose()
        dismissLoading()
        dismissDialog()
    }

    fun addDispose(disposable: Disposable) {
        // The container is created on the first add. clear() rather than dispose() leaves it
        // usable, so addDispose still works after unDispose.
        if (mCompositeDisposable == null) mCompositeDisposable = CompositeDisposable()
        mCompositeDisposable?.add(disposable)
    }

    protected fun unDispose() {
        mCompositeDisposable?.clear()//保证Activity结束时取消所有正在执行的订阅
    }


}
