/*
 * Handles the result of creating a scene. When saving is requested, a returned scene id is handed
 * to the edit fragment, the scene is cached by id and by name, and the id goes on to
 * saveDeviceTYDb. Failures close the progress dialog and show a toast.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback

class AddTySceneCallback(private val isSaveData: Boolean, private val fragment: SceneEditNewFragment) : ITuyaResultCallback<SceneBean> {

    override fun onSuccess(result: SceneBean) {
        // With isSaveData false, a successful result is ignored.
        if (isSaveData) {

            if (result.id != null) {
                var id = result.id
                fragment.tySceneId = id

                NortazoManager.allScenes.put(result.id, result)
                NortazoManager.allScenesByName.put(result.name, result)
                id = result.id
                fragment.saveDeviceTYDb(id)
            } else {
                fragment.hideProgressDialog()
                ToastUtils.showToast(fragment.getString(R.string.add_fail_with_device, "SceneBean is null"))
            }
        }

    }

    override fun onError(errorCode: String, error: String) {
        fragment.hideProgressDialog()

        if (isSaveData)
            ToastUtils.showToast(error)
    }
}
