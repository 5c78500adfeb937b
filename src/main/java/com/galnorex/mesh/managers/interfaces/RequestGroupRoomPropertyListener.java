/*
 * Same shape as the device property listener, except that onFail lists the failed Tuya GroupBean
 * objects.
 */
package com.galnorex.mesh.managers.interfaces;

import com.tuya.smart.sdk.bean.GroupBean;

import java.util.List;

public interface RequestGroupRoomPropertyListener {
    void onSuccess();

    void onFail(String errorCodeScreen, String initialErrorCode, List<GroupBean> failGroupList);
}
