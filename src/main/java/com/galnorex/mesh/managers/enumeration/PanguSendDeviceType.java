/*
 * Send device codes 6 to 11: the cct kinds take 6 to 8 and the rgb kinds 9 to 11, each in the
 * order strip, downLight, globe.
 */
package com.galnorex.mesh.managers.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({PanguSendDeviceType.cctStrip, PanguSendDeviceType.cctDownLight, PanguSendDeviceType.cctGlobe, PanguSendDeviceType.rgbStrip, PanguSendDeviceType.rgbDownLight, PanguSendDeviceType.rgbGlobe})
@Retention(RetentionPolicy.SOURCE)
public @interface PanguSendDeviceType {
    int cctStrip = 6, cctDownLight = 7, cctGlobe = 8, rgbStrip = 9, rgbDownLight = 10, rgbGlobe = 11;
}
