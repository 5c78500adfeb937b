/*
 * Handles an expired update timeout by resending the key's stored command bytes to its device's
 * hardware id. A key without bytes is ignored.
 */
package com.galnorex.mesh.hardware;

import com.calterex.csrmeshdemo2.api.DataModel;

public class UpdateProcessor {
    public void dealOverTimeMsg(UpdateBean key){
        overTimeHandler(key);
    }

    /**
     * 超时处理
     */
    private void overTimeHandler(UpdateBean key){
        //超时未收到回包，重发
        if(key.getBeanBytes() != null){
            DataModel.sendData(key.getDeviceEntity().getHardwareId(), key.getBeanBytes(), false);
        }
    }
}
