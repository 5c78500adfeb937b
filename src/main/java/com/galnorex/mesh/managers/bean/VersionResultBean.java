/*
 * Groups three integer-keyed maps of version and device results, each starting empty. Getters
 * return the stored map itself, so a caller that puts into it changes this bean. Setters swap in
 * the given map reference, so passing null makes the matching getter return null.
 */
package com.galnorex.mesh.managers.bean;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.util.HashMap;
import java.util.Map;

public class VersionResultBean {
    /**
     * Key : address
     * Value : version
     */
    private Map<Integer,Integer> mcuMap = new HashMap<>();
    private Map<Integer,Integer> bleMap = new HashMap<>();
    private Map<Integer,DeviceEntity> responseMap = new HashMap<>();

    public Map<Integer, Integer> getMcuMap() {
        return mcuMap;
    }

    public void setMcuMap(Map<Integer, Integer> mcuMap) {
        this.mcuMap = mcuMap;
    }

    public Map<Integer, Integer> getBleMap() {
        return bleMap;
    }

    public void setBleMap(Map<Integer, Integer> bleMap) {
        this.bleMap = bleMap;
    }

    public Map<Integer, DeviceEntity> getResponseMap() {
        return responseMap;
    }

    public void setResponseMap(Map<Integer, DeviceEntity> responseMap) {
        this.responseMap = responseMap;
    }
}
