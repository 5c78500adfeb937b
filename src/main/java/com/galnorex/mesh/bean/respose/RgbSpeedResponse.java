/*
 * Filled from 92 01 frames and keyed by destination id, not source.
 */
package com.galnorex.mesh.bean.respose;

public class RgbSpeedResponse {

    public int deviceId;
    public int EXTRA_SPEED;
    public int state;
    public int datagramOctetReq;
}
