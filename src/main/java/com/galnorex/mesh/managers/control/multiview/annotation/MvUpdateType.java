/*
 * Codes 1 to 4 naming the part being updated: MCU, font, icon or Bluetooth.
 */
package com.galnorex.mesh.managers.control.multiview.annotation;

public @interface MvUpdateType {
    int mcu = 0x01;
    int font = 0x02;
    int icon = 0x03;
    int bluetooth = 0x04;
}
