/*
 * Button channel codes numbered from zero, so button1 is 0, button2 is 1 and button3 is 2.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({T3D8CloudChannel.button1, T3D8CloudChannel.button2, T3D8CloudChannel.button3})
@Retention(RetentionPolicy.SOURCE)
public @interface T3D8CloudChannel {
    int button1 = 0, button2 = 1, button3 = 2;
}
