/*
 * Consecutive group codes 0x20 to 0x23: the default group, then three mixed groups.
 */
package com.galnorex.mesh.managers.control.multiview.annotation;

public @interface GroupType {
    int Default = 0x20;  //默认指派组
    int GroupMixA = 0x21;
    int GroupMixB = 0x22;
    int GroupMixC = 0x23;
}
