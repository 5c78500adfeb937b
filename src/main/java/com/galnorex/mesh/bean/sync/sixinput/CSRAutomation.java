/*
 * Holds one automation as a plain serializable record: a name, two flags, a repeat value, start
 * and stop hour and minute, and lists of actions and triggers that start empty rather than null.
 */
package com.galnorex.mesh.bean.sync.sixinput;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Automation entity
 */

public class CSRAutomation implements Serializable {


    public int caseIdx;
    public String name;
    public boolean state;
    public boolean logicOr;
    public int repeat;
    public int startHour;
    public int startMinute;
    public int stopHour;
    public int stopMinute;
    public int periodEnable;
    public List<CSRRsibhAction> actions = new ArrayList<>();
    public List<CSRRsibhTrigger> triggers = new ArrayList<>();
}
