/*
 * Font type code checked by lint in source, where 0 means regular and 1 means bold.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({MultiVueFontType.regular, MultiVueFontType.bold})
@Retention(RetentionPolicy.SOURCE)
public @interface MultiVueFontType {
    int regular = 0, bold = 1;
}
