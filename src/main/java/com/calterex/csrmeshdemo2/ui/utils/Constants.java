/*
 * Holds a shared id constant: MIN_DEVICE_ID is 0x8000, which is 32768.
 */
package com.calterex.csrmeshdemo2.ui.utils;

public class Constants {

    public static int MIN_DEVICE_ID = 0x8000;
}
