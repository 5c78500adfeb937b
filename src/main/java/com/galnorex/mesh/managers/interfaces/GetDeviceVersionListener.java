/*
 * Single-method callback that receives a VersionResultBean; it declares no failure method.
 */
package com.galnorex.mesh.managers.interfaces;

import com.galnorex.mesh.managers.bean.VersionResultBean;

public interface GetDeviceVersionListener {
    void onResult(VersionResultBean versionResultBean);
}
