/*
 * Subclasses DeviceCallBack so that an unbind-gateway report clears NortazoManager.gatewayBean,
 * whatever error code it carries.
 */
package com.galnorex.mesh.ui.activitys

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.base.NortazoCode
import au.com.nortazo.www.device.usercallback.DeviceCallBack

class WifiConfigActivityUnBindGatewayFromMeshCallback : DeviceCallBack(){
    override fun didUnbindGateway(errorCode: NortazoCode) {
        //网关断开连接
        NortazoManager.gatewayBean = null
    }
}
