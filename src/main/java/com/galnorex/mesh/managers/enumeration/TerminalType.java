/*
 * Terminal behaviour codes for a lint int check: toggle is 0 and momentary is 1.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({TerminalType.toggle, TerminalType.momentary})
@Retention(RetentionPolicy.SOURCE)
public @interface TerminalType {
    int toggle = 0, momentary = 1;
}
