/*
 * Fan channel codes fan 2, lamp 3 and all 4; there is no 0 or 1, unlike FanCloudChannel.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({FanSendChannel.all, FanSendChannel.fan, FanSendChannel.lamp})
@Retention(RetentionPolicy.SOURCE)
public @interface FanSendChannel {
    int all = 4, fan = 2, lamp = 3;
}
