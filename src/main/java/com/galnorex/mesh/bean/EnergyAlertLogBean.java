/*
 * One alert log line: the message and its time, both kept as text with no parsing.
 */
package com.galnorex.mesh.bean;

public class EnergyAlertLogBean {
    public String msg;
    public String time;

}
