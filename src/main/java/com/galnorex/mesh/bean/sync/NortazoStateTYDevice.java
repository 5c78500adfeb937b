package com.galnorex.mesh.bean.sync;

import java.io.Serializable;

/**
 * Same position and group fields as NortazoStateDevice, but stored as float. The index defaults to
 * -1.
 */
public class NortazoStateTYDevice implements Serializable {

    public int deviceId;

    public int groupIndex = -1;
    public float itemX = 50;
    public float itemY = 50;

}
