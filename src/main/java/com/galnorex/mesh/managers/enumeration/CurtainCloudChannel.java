/*
 * Curtain channel codes open 0, close 1 and all 2; these numbers differ from CurtainSendChannel,
 * so a value from one is not valid in the other.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({CurtainCloudChannel.open, CurtainCloudChannel.close, CurtainCloudChannel.all})
@Retention(RetentionPolicy.SOURCE)
public @interface CurtainCloudChannel {
    int open = 0, close = 1, all = 2;
}
