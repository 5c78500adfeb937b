/*
 * Plain holder for one device's reported light values; every field is a public int that stays zero
 * until filled.
 */
package com.galnorex.mesh.bean.respose;

public class RgbcwResponse {
    public int datagramOctetReq;
    public int deviceId;
    public int EXTRA_POWER_STATE;
    public int EXTRA_COLOR_TEMP;
    public int EXTRA_LEVEL;
    public int EXTRA_R;
    public int EXTRA_G;
    public int EXTRA_B;
    public int EXTRA_SUPPORTS;
    public int state;
}
