/*
 * Result callback for a delete request that ignores both success and errors.
 */
package com.galnorex.mesh.ui.fragments.scene

import com.tuya.smart.sdk.api.IResultCallback

class DeleteTuyaCallback : IResultCallback {

    override fun onSuccess() {

    }

    override fun onError(code: String, error: String) {

    }

}
