/*
 * Wake-up page choice checked by lint: 0 selects homePage and 1 selects lastUsedPage.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({MultiVueWakeUpType.homePage, MultiVueWakeUpType.lastUsedPage})
@Retention(RetentionPolicy.SOURCE)
public @interface MultiVueWakeUpType {
    int homePage = 0, lastUsedPage = 1;
}
