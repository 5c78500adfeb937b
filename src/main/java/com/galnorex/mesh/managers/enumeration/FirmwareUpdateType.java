/*
 * Firmware update modes checked by lint; by number, normal is 1, bleOnly 2, forceMcu 3, forceAll 4
 * and forceBleOnly 5, which differs from the declaration order.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({FirmwareUpdateType.normal, FirmwareUpdateType.bleOnly, FirmwareUpdateType.forceAll, FirmwareUpdateType.forceMcu, FirmwareUpdateType.forceBleOnly})
@Retention(RetentionPolicy.SOURCE)
public @interface FirmwareUpdateType {
    int normal = 1, bleOnly = 2, forceAll = 4, forceMcu = 3, forceBleOnly = 5;
}
