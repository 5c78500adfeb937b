/*
 * Base for back-stack activities. onCreate sets full user rotation on tablets and portrait
 * otherwise. initImmersionBar applies the immersion bar and then makes R.id.toolbar its title bar.
 * Rx subscriptions registered with addDispose are cleared in onDestroy. Unlike BaseActivity, it
 * neither checks the language nor manages dialogs or the kicked listener.
 */
package com.galnorex.mesh.base

import android.content.pm.ActivityInfo
import android.os.Bundle

import com.gyf.immersionbar.ImmersionBar
import com.galnorex.ble.R
import com.galnorex.mesh.utils.LUtils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseStatusBackStackActivity : BackStackSupportActivity() {

    protected var mImmersionBar: ImmersionBar? = null
    protected var mCompositeDisposable: CompositeDisposable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (LUtils.isTabletDevice(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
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
        unDispose()
    }


    protected fun addDispose(disposable: Disposable) {
        // The container is created on the first add. clear() in unDispose keeps it usable, so
        // later adds are still accepted.
        if (mCompositeDisposable == null) mCompositeDisposable = CompositeDisposable()
        mCompositeDisposable?.add(disposable)
    }

    protected fun unDispose() {
        mCompositeDisposable?.clear()//保证Activity结束时取消所有正在执行的订阅
    }

}
