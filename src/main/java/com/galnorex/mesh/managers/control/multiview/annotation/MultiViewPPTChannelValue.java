/*
 * Page-turn channel codes: 0x58 for all, then 0x5A and 0x5B; no constant takes 0x59.
 */
package com.galnorex.mesh.managers.control.multiview.annotation;

public @interface MultiViewPPTChannelValue {
    int all = 0x58;
    int right = 0x5a;//右翻页
    int left = 0x5b;//左翻页
}
