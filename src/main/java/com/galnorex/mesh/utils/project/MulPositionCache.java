/*
 * Holds the mutable state of a multi-page dropdown setting: a running flag, total and current
 * positions, and the command type byte.
 */
package com.galnorex.mesh.utils.project;

/**
 *
 * 说明:目前设置的多个页面down field的值
 *
 */

public class MulPositionCache {

    /**
     * true 代表正在有droplist的数据设置,停留在当前页面
     */
    public boolean isStart = false;

    /**
     * 该直接用droplist的postion的值直接带上
     */
    public int totalPosition = 0;

    public int currentPosition = 0;

    /**
     * 该次设置的type
     */
    public byte cmdType = 0;

    public MulPositionCache() {
    }
}
