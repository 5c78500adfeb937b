package com.galnorex.mesh.managers.control.multiview.annotation;

/**
 * Date layout codes 0x00 to 0x03; the trailing comments show field order.
 */
public @interface DataFormat {
    int DMonth = 0x00;  //(M D)
    int DMontyYyyy = 0x01; //(M  D  Y )
    int DMYyyy = 0x02;// (M-D-Y)
    int DdMmYyyy = 0x03; // ( D-M-Y)
}
