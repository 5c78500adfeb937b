/*
 * Integer codes sent as the TYPE extra to choose which heartbeat value is queried.
 */
package com.galnorex.mesh.ui.activitys.network;

public @interface HeartbeatInquireType {
    int period = 1;
    int timeout = 2;
    int reboot = 3;
}
