/*
 * Holds the int constants 0 and 1 in an element-less annotation type.
 */
package com.galnorex.mesh.bean.sync.sixinput;

public @interface CSRRsibhSignalType {
    int CSRRsibhSignal_Toggle = 0;
    int CSRRsibhSignal_Momentary = 1;
}
