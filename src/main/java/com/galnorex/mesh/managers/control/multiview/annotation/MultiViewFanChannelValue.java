/*
 * Fan channel codes 0x48 to 0x4A, for fan, fan with lamp, and lamp.
 */
package com.galnorex.mesh.managers.control.multiview.annotation;

public @interface MultiViewFanChannelValue {
    int fan = 0x48;
    int fanLamp = 0x49;
    int lamp = 0x4A;
}
