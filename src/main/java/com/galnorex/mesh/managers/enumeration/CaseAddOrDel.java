/*
 * Int flag checked by lint in source: 0 means del and 1 means add.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({CaseAddOrDel.del, CaseAddOrDel.add})
@Retention(RetentionPolicy.SOURCE)
public @interface CaseAddOrDel {
    int del = 0, add = 1;
}
