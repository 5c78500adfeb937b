/*
 * Channel codes left 0, right 1 and all 2; the numbers do not match PptSendChannel.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({PptCloudChannel.left, PptCloudChannel.right, PptCloudChannel.all})
@Retention(RetentionPolicy.SOURCE)
public @interface PptCloudChannel {
    int left = 0, right = 1, all = 2;
}
