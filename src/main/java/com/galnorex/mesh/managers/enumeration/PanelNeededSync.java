/*
 * Marks which panel setting needs syncing: idle is 0, and the six settings backLightEnable through
 * buttonBrightness take 1 to 6 in declaration order.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({PanelNeededSync.idle, PanelNeededSync.backLightEnable, PanelNeededSync.backLightColour, PanelNeededSync.backLightTimeOff, PanelNeededSync.beep, PanelNeededSync.buttonNum, PanelNeededSync.buttonBrightness})
@Retention(RetentionPolicy.SOURCE)
public @interface PanelNeededSync {
    int idle = 0, backLightEnable = 1, backLightColour = 2, backLightTimeOff = 3, beep = 4, buttonNum = 5, buttonBrightness = 6;
}
