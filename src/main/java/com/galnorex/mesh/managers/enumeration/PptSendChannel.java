/*
 * Channel codes right 2, left 3 and all 4; there is no 0 or 1, unlike PptCloudChannel.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({PptSendChannel.all, PptSendChannel.right, PptSendChannel.left})
@Retention(RetentionPolicy.SOURCE)
public @interface PptSendChannel {
    int all = 4, right = 2, left = 3;
}
