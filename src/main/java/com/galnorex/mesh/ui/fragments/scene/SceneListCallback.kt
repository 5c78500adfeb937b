/*
 * Rebuilds the scene cache from a fetched list. The id map is replaced by a new insertion-ordered
 * map holding each scene that has an id, so an empty list leaves it empty, and errors leave the
 * old map unchanged.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.NortazoManager
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback

class SceneListCallback : ITuyaResultCallback<List<SceneBean>> {
    override fun onSuccess(result: List<SceneBean>) {
        NortazoManager.allScenes = LinkedHashMap()
        //当没有场景时应为空
        if (result.size > 0) {
            for (scene in result) {
                if (scene.getId() != null && scene.getId() != null) {
                    NortazoManager.allScenes.put(scene.getId(), scene)

                }
            }
        }
    }


    override fun onError(errorCode: String, errorMessage: String) {
    }
}
