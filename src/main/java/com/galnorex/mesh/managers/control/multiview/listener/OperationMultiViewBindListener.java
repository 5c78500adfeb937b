/*
 * Callback for a key-binding run over KeyConfig items, with per-item success and failure progress
 * calls and one onResult carrying two KeyConfig lists.
 */
package com.galnorex.mesh.managers.control.multiview.listener;

import com.galnorex.mesh.bean.bootompop.MultiviewControlUiBean;

import java.util.List;

public interface OperationMultiViewBindListener {
    void onResult(List<MultiviewControlUiBean.KeyConfig> webKeyConfigs,
                  List<MultiviewControlUiBean.KeyConfig> guidKeyConfigs);

    void onSuccessProgress(MultiviewControlUiBean.KeyConfig currentConfig);

    void onFailProgress(MultiviewControlUiBean.KeyConfig fail);

}
