/*
 * Five consecutive hex codes, 0x30 to 0x34, one for each button setting; by number, they run
 * buttonNum, buttonEnable, buttonColor, buttonBrightness and buttonBeep, not in the declared
 * order.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({InputPanelAddress.buttonNum, InputPanelAddress.buttonColor, InputPanelAddress.buttonBrightness, InputPanelAddress.buttonEnable, InputPanelAddress.buttonBeep})
@Retention(RetentionPolicy.SOURCE)
public @interface InputPanelAddress {
    int buttonNum = 0x30, buttonColor = 0x32, buttonBrightness = 0x33, buttonEnable = 0x31, buttonBeep = 0x34;
}
