/*
 * Declares one empty instance method and holds no state.
 */
package com.galnorex.mesh.utils;

/**
 * 正则
 */
public class RegularUtils {

    public void jjj() {
    }
}
