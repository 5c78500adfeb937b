/*
 * Pairs a group ID with a list of device states; the list starts empty and can be added to
 * directly.
 */
package com.galnorex.mesh.bean.sync;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NortazoStateGroup implements Serializable {
    public int groupID;
    public List<NortazoStateDevice> devices = new ArrayList<>();
}
