/*
 * Receives the outcome of the updateMesh call made by HomeResultCallback; both the success and
 * error handlers are empty.
 */
package com.galnorex.mesh.utils.project

import com.tuya.smart.sdk.api.IResultCallback

class UpdateMeshCallback : IResultCallback {
    override fun onSuccess() {
    }

    override fun onError(code: String, error: String) {
    }
}
