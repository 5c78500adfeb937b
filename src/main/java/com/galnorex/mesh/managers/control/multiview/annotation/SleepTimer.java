/*
 * Sleep timer codes 0 to 5, standing for 30 s, 1, 2, 5 and 10 minutes, and never.
 */
package com.galnorex.mesh.managers.control.multiview.annotation;

public @interface SleepTimer {
    int ScreenLock30s = 0x00;
    int ScreenLock1Min = 0x01;
    int ScreenLock2Min = 0x02;
    int ScreenLock5Min = 0x03;
    int ScreenLock10Min = 0x04;
    int ScreenLockNever = 0x05; // never
}
