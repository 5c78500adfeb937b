/*
 * Receives the result of a request to create a group and logs either success or the returned error
 * message.
 */
package com.galnorex.mesh.utils.project

import android.util.Log

import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback

class AllOnOffGroupCallback : IAddGroupCallback {
    override fun onSuccess(groupId: Long) {
        Log.e("判断有没有All On/off的group","创建新的group成功")
    }

    override fun onError(errorCode: String, error: String) {
        Log.e("判断有没有All On/off的group","创建新的group失败  :$error")
    }
}
