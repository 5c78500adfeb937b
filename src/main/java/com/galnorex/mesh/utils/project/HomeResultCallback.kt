/*
 * Handles the loaded home details and prepares the mesh network before the data sync starts. It
 * stores the homeId in NortazoManager. If the current place already has a name and passphrase,
 * they are sent to updateMesh. If there is no place or no passphrase, a new PlaceEntity is built
 * from the home's name and geoName. On both paths the place passphrase is then given to
 * MeshLibraryManager and createNewMesh runs. On error a toast shows the message, and when isJump
 * is set the app goes back to LoginActivity.
 */
package com.galnorex.mesh.utils.project

import android.content.Intent

import au.com.nortazo.www.NortazoManager

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.mesh.roomdb.entitys.PlaceEntity
import com.galnorex.mesh.ui.activitys.LoginActivity
import com.tencent.bugly.Bugly
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback

class HomeResultCallback(private val utils: SyncTYUtils, private val isJump: Boolean) : ITuyaHomeResultCallback {
    override fun onSuccess(bean: HomeBean) {
        NortazoManager.homeID = bean.homeId
        if (App.get().currentPlace != null && App.get().currentPlace.passphrase != null && App.get().currentPlace.name != null) {
            NortazoManager.getInstance(Bugly.applicationContext).updateMesh(bean.homeId, App.get().currentPlace.name,  App.get().currentPlace.passphrase, UpdateMeshCallback())
        } else {
            // A place that has a passphrase but no name is not replaced and stays as it is.
            if(App.get().currentPlace== null || App.get().currentPlace.passphrase == null){
                App.get().currentPlace = PlaceEntity()
                val name = bean.name
                if (name!= null){
                    // The home name may carry "name+passphrase"
                    if (name.indexOf("+") > 0) {
                        val strName = name.substring(0, name.indexOf("+"))
                        val strPassword = name.substring(name.indexOf("+") + 1, name.length)
                        App.get().currentPlace.name= strName
                        App.get().currentPlace.passphrase = strPassword
                    } else {
                        App.get().currentPlace.name = name
                        App.get().currentPlace.passphrase =  bean.geoName
                    }
                }else{
                    App.get().currentPlace.name = name
                    App.get().currentPlace.passphrase =  bean.geoName
                }
            }
        }
        // This runs on every success path, so the mesh library always gets the current place's
        // passphrase before createNewMesh.
        MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().currentPlace.passphrase)
        utils.createNewMesh()
    }

    override fun onError(errorCode: String, errorMsg: String) {
        if (isJump) {
            utils.activity.startActivity(Intent(utils.activity.applicationContext, LoginActivity::class.java))
            utils.activity.finish()
        }
        ToastUtils.showToast(errorMsg)
    }
}
