/*
 * Callback for config writes keyed by int config ids: per-id success progress, per-id failure with
 * an error text, then onResult with both id lists.
 */
package com.galnorex.mesh.managers.control.multiview.listener;

import java.util.List;

public interface OperationMultiViewConfigDeviceListener {
    void onResult(List<Integer> successIds, List<Integer> failIds);

    void onSuccessProgress(int currentConfigId);

    void onFailProgress(int currentConfigId, String error);

}
