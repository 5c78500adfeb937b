package com.calterex.csrmeshdemo2.data.model.events;

import java.util.ArrayList;
import java.util.List;

/**
 * A scheduled event of a place: its type (1 colour, 2 power, 3 temperature), name and value (the
 * colour, 0/1 for power, or the temperature), the mesh ids of its devices, how it repeats (-1
 * once, 0 hourly, otherwise by days), whether it is active, and its per-device actions.
 */
public class Event {

    private int id = -1;
    private int type;
    private String name;
    private double value;
    private List<Integer> devicesList = new ArrayList<>();
    private int repeatType = -1;
    private boolean active;
    private int placeId;
    private List<DeviceEvent> deviceEvents = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public List<Integer> getDevicesList() {
        return devicesList;
    }

    /**
     * Sets the devices and makes the per-device actions anew: one for each device, with its mesh
     * id; the action id, time and repeat are filled in when the event is scheduled.
     */
    public void setDevicesList(List<Integer> devicesList) {
        this.devicesList = devicesList;
        deviceEvents.clear();
        for (int deviceId : devicesList) {
            DeviceEvent deviceEvent = new DeviceEvent();
            deviceEvent.setDeviceId(deviceId);
            deviceEvents.add(deviceEvent);
        }
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    /**
     * The per-device actions; never null, callers add to it directly.
     */
    public List<DeviceEvent> getDeviceEvents() {
        return deviceEvents;
    }

    /**
     * A copy of this event with its own devices list and no device events, for building a new
     * set of actions from this one.
     */
    public Event getCopy() {
        Event copy = new Event();
        copy.id = id;
        copy.type = type;
        copy.name = name;
        copy.value = value;
        copy.devicesList = devicesList == null ? null : new ArrayList<>(devicesList);
        copy.repeatType = repeatType;
        copy.active = active;
        copy.placeId = placeId;
        return copy;
    }
}
