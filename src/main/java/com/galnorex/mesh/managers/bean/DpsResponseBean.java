/*
 * Holds a node id, a string-to-string value map, a time and a key, each starting empty or zero.
 */
package com.galnorex.mesh.managers.bean;

import java.util.HashMap;
import java.util.Map;

public class DpsResponseBean {
    private String nodeId = "";
    private Map<String,String> value = new HashMap<>();
    private long time = 0;
    private String key = "";
}
