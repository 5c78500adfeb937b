package com.calterex.csrmeshdemo2.events;

import java.util.Map;

/**
 * The data points (dps) the cloud reported for one mesh node: the node id (a hex string) and
 * the map of dp id to value. Sent on the app's RxBus and parsed by the device screens.
 */
public class TYResult {

    public String nodeID;

    public Map<String, Object> map;

    public TYResult(String nodeID, Map<String, Object> map) {
        this.nodeID = nodeID;
        this.map = map;
    }

    public String getNodeID() {
        return nodeID;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    @Override
    public String toString() {
        return "TYResult{nodeID='" + nodeID + "', map=" + map + "}";
    }
}
