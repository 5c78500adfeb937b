/*
 * onFail takes two error strings and a list of failed Tuya DeviceBean objects; onSuccess takes
 * nothing.
 */
package com.galnorex.mesh.managers.interfaces;

import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

public interface RequestDevicePropertyListener {
    void onSuccess();

    void onFail(String errorCodeScreen, String initialErrorCodeScreen, List<DeviceBean> failDeviceList);
}
