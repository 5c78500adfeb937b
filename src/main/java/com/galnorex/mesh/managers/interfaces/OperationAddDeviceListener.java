/*
 * Progress callbacks take a NetworkSearchBean, and the success one also takes its DeviceEntity;
 * onResult takes the success and fail lists, and there is no error-code method.
 */
package com.galnorex.mesh.managers.interfaces;

import com.galnorex.mesh.bean.NetworkSearchBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.util.List;

public interface OperationAddDeviceListener {
    void onFailProgress(NetworkSearchBean networkSearchBean);

    void onSuccessProgress(NetworkSearchBean networkSearchBean, DeviceEntity deviceEntity);

    void onResult(List<NetworkSearchBean> successList, List<NetworkSearchBean> failList);
}
