/*
 * Element-less annotation type holding int constants 0 to 4 for power values.
 */
package com.galnorex.mesh.bean.sync.sixinput;

public @interface CSRRsibhPowerValueType {
    int CSRRsibhPowerValue_Off = 0;
    int CSRRsibhPowerValue_On = 1;
    int CSRRsibhPowerValue_OffToOn = 2;
    int CSRRsibhPowerValue_OnToOff = 3;
    int CSRRsibhPowerValue_Reverse = 4;
}
