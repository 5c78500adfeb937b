/*
 * Holds a scene ID plus the device states and group states it covers; both lists start empty and
 * can be added to directly.
 */
package com.galnorex.mesh.bean.sync;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NortazoStateScene implements Serializable {

    public int sceneID;

    public List<NortazoStateDevice> devices = new ArrayList<>();

    public List<NortazoStateGroup> groups = new ArrayList<>();

}
