/*
 * Integer colour codes: White 0 through None 3, with Customer set apart at 0xFF.
 */
package com.galnorex.mesh.managers.control.multiview.annotation;

public @interface ColourId {
    int White = 0x00;
    int Blue = 0x01;
    int Green = 0x02;
    int None = 0x03;
    int Customer = 0xFF;
}
