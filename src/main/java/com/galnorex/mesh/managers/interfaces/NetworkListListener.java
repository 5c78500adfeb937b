/*
 * Two list callbacks, onLocalReady and onAllReady, each receive NetworkListBean items; onFail
 * receives two error codes.
 */
package com.galnorex.mesh.managers.interfaces;

import com.galnorex.mesh.managers.bean.NetworkListBean;

import java.util.List;

public interface NetworkListListener {
    void onLocalReady(List<NetworkListBean> list);

    void onAllReady(List<NetworkListBean> list);

    void onFail(String errorCodeScreen, String initialErrorCode);
}
