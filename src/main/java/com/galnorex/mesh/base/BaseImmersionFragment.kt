/*
 * Base fragment that sets up an immersion status bar, tracks Rx subscriptions, and shows loading
 * and confirm dialogs on the host activity's UI thread. Subclasses call initBySubAfterBindView
 * once their views exist, which builds the ImmersionBar and applies titleBar to the given view.
 * onHiddenChanged reapplies the bar when the fragment becomes visible again. The root view
 * consumes every touch through onTouch, so taps stop at this fragment instead of reaching views
 * beneath it in the back stack.
 */
package com.galnorex.mesh.base

import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import com.gyf.immersionbar.ImmersionBar
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ProgressTipDialog

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseImmersionFragment : BackStackSupportFragment(), View.OnTouchListener {

    protected var mImmersionBar: ImmersionBar? = null
    private var progressTip: ProgressTipDialog? = null
    private var baseConfirmDialog: ConfirmDialog? = null

    protected var mCompositeDisposable: CompositeDisposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setOnTouchListener(this)
    }

    /**
     * Subscriptions are cleared only when mImmersionBar was set, which happens only in
     * initImmersionBar. A subclass that never built the bar keeps its subscriptions after
     * onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mImmersionBar != null) {
            unDispose()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            //这里是不隐藏的情况，需要恢复沉浸式状态栏
            mImmersionBar?.init()
        }
    }


    protected fun isImmersionBarEnabled(): Boolean {
        return true
    }

    /**
     * isDark chooses dark status bar font. The bar is built only while isImmersionBarEnabled
     * returns true, which it always does here.
     */
    protected fun initBySubAfterBindView(view: View, isDark: Boolean = false) {
        if (isImmersionBarEnabled()) {
            initImmersionBar(isDark)
            mImmersionBar!!.titleBar(view).init()
        }


    }

    fun addDispose(disposable: Disposable) {
        if (mCompositeDisposable == null) mCompositeDisposable = CompositeDisposable()
        mCompositeDisposable?.add(disposable)
    }

    protected fun unDispose() {
        mCompositeDisposable?.clear()//保证Activity结束时取消所有正在执行的订阅
    }


    protected fun initImmersionBar(isDark: Boolean) {
        mImmersionBar = ImmersionBar.with(this)
        mImmersionBar!!.statusBarDarkFont(isDark)
        mImmersionBar!!.keyboardEnable(true)
                .navigationBarWithKitkatEnable(false)
                .init()
    }

    protected fun showLoadingBase() {
        // If the fragment is detached, activity is null and nothing runs. A null context leaves
        // progressTip null, so nothing is shown.
        activity?.runOnUiThread {
            progressTip = context?.let { ProgressTipDialog(it) }
            progressTip?.show()
        }
    }

    protected fun dismissLoadingBase() {
        activity?.runOnUiThread {
            progressTip?.let {
                if (it.isShowing) it.dismiss()
                progressTip = null
            }
        }
    }

    protected fun showDialogBase(msg: String) {
        activity?.runOnUiThread {
            // The field is overwritten on every call, so dismissDialogBase closes only the latest
            // dialog.
            baseConfirmDialog = ConfirmDialog(context)
            baseConfirmDialog?.show()
            baseConfirmDialog?.setCancelEnabled(false)
            baseConfirmDialog?.setConfirmTitle(msg)
        }
    }

    protected fun dismissDialogBase() {
        activity?.runOnUiThread {
            baseConfirmDialog?.let {
                if (it.isShowing) baseConfirmDialog!!.dismiss()
            }

        }
    }

    protected fun initBySubAfterBindView(view: View) {
        initBySubAfterBindView(view, false)
    }


    /**
     * Returning true marks every touch on the root view as handled, so views underneath never
     * receive it.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }

}
