/*
 * Back light side selector checked by lint: right is 1 and left is 2.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({PptBackLightSelect.right, PptBackLightSelect.left})
@Retention(RetentionPolicy.SOURCE)
public @interface PptBackLightSelect {
    int right = 1, left = 2;
}
