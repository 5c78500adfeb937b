/*
 * Curtain channel codes 0x40 to 0x42, for all, close and open.
 */
package com.galnorex.mesh.managers.control.multiview.annotation;

public @interface MultiViewCurtainChannelValue {
    int all = 0x40;
    int close = 0x41;//关窗帘
    int open = 0x42;//开窗帘
}
