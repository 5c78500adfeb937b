/*
 * Curtain channel codes all 1, open 2 and close 3; these differ from CurtainCloudChannel, where 1
 * means close.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({CurtainSendChannel.all, CurtainSendChannel.open, CurtainSendChannel.close})
@Retention(RetentionPolicy.SOURCE)
public @interface CurtainSendChannel {
    int all = 1, open = 2, close = 3;
}
