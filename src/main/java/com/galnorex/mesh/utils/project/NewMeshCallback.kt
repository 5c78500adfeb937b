package com.galnorex.mesh.utils.project

import android.content.Intent
import android.util.Log

import au.com.nortazo.www.NortazoManager

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.mesh.ui.activitys.LoginActivity
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.sdk.bean.SigMeshBean

/**
 * This is the next step after HomeResultCallback. On success it stores the created mesh in
 * NortazoManager, then loads all data. A failure is handled the same way as in HomeResultCallback.
 */
class NewMeshCallback(private val utils: SyncTYUtils) : ITuyaResultCallback<SigMeshBean> {
    override fun onSuccess(result: SigMeshBean) {
        Log.e("创建一个新的mesh","成功")
        NortazoManager.sigMeshBean = result
        utils.queryAllData()
    }

    override fun onError(errorCode: String, errorMsg: String) {
        Log.e("创建一个新的mesh","失败")
        if (utils.isJump) {
            utils.activity.startActivity(Intent(utils.activity.applicationContext, LoginActivity::class.java))
            utils.activity.finish()
        }
        ToastUtils.showToast(errorMsg)
    }
}
