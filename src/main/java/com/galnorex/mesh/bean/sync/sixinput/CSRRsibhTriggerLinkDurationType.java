/*
 * Holds the int constants 0 and 1 in an element-less annotation type.
 */
package com.galnorex.mesh.bean.sync.sixinput;

public @interface CSRRsibhTriggerLinkDurationType {
    int CSRRsibhTriggerLinkDuration_Second = 0;
    int CSRRsibhTriggerLinkDuration_Minute = 1;
}
