package com.galnorex.mesh.utils.firmwareupdate.gaia;

/**
 * Callbacks through which the upgrade manager reports state, progress and success.
 */
public interface GaiaUpgradeListener {
    /**
     * 当前状态信息
     *
     * @param state
     */
    void onStateUpdate(STATE state);

    /**
     * 更新进度
     *
     * @param progress
     */
    void onProgress(float progress);

    /**
     * 更新成功
     */
    void onSuccess();

}
