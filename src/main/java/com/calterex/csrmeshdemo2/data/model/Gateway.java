/*
 * Holds one gateway record in memory, with a getter and setter for each field. The five-argument
 * constructor fills only the name and connection details, leaving state, key, hash, mesh device id
 * and place at 0 or null until setters change them.
 */
package com.calterex.csrmeshdemo2.data.model;

/**
 * A REST gateway of a place: where it is reached (host, port, base path), its UUID, its
 * association state and, once associated, its mesh device id, hash and device key.
 */
public class Gateway {

    /**
     * Stays -1 until setId sets a row id, which getGatewayFromCursor does from _id.
     */
    private int id = -1;
    private String name;
    private String host;
    private String port;
    private String uuid;
    private String basePath;
    private int state;
    private byte[] dhmKey;
    private int deviceHash;
    private int deviceID;
    private int placeID;

    /**
     * getGatewayFromCursor uses this constructor and then sets every field itself.
     */
    public Gateway() {
    }

    public Gateway(String name, String host, String port, String uuid, String basePath) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.uuid = uuid;
        this.basePath = basePath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public byte[] getDhmKey() {
        return dhmKey;
    }

    public void setDhmKey(byte[] dhmKey) {
        this.dhmKey = dhmKey;
    }

    public int getDeviceHash() {
        return deviceHash;
    }

    public void setDeviceHash(int deviceHash) {
        this.deviceHash = deviceHash;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public int getPlaceID() {
        return placeID;
    }

    public void setPlaceID(int placeID) {
        this.placeID = placeID;
    }
}
