/*
 * Fan channel codes fan 0, lamp 1 and all 2; the numbers do not match FanSendChannel.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({FanCloudChannel.fan, FanCloudChannel.lamp, FanCloudChannel.all})
@Retention(RetentionPolicy.SOURCE)
public @interface FanCloudChannel {
    int fan = 0, lamp = 1, all = 2;
}
