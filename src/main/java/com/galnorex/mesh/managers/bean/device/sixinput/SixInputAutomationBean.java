/*
 * Describes one automation rule: a name, an enable state, lists of triggers and actions, a repeat
 * byte, a case number and an active time window with start and stop hours, minutes and AM/PM
 * values, switched by activeTimeEnable. The class and its nested types implement Serializable, so
 * the whole rule, lists included, can go through Java serialization.
 */
package com.galnorex.mesh.managers.bean.device.sixinput;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SixInputAutomationBean implements Serializable {
    public boolean isSyncDone = false;
    public String name = "";
    public boolean isEnable = true;
    public List<Action> actions = new ArrayList<>();
    public List<Trigger> triggers = new ArrayList<>();
    public boolean isTriggerExpand = false;
    public boolean isActionExpand = false;
    public boolean andOr;
    public byte repeat;
    public int caseNum;
    public int startHour;
    public int startMin;
    public int stopHour;
    public int stopMin;
    public int startAmPm = 0;
    public int stopAmPm;
    public boolean activeTimeEnable;

    public int deviceId;

    public static class Trigger implements Serializable {
        public String name = "";
        public int deviceType;
        public int dst_address;
        public int activeType;
        /**
         * Starts at -1 rather than 0, so an unset click type differs from a type whose value is 0.
         */
        public int clickType = -1;
        public int selectType;
        public int duration;
        public boolean isMinutes = false;
        public int conditionNum;
        /**
         * Created with each trigger, so terminal is non-null unless reassigned.
         */
        public Terminal terminal = new Terminal();
        public int imageRes;
        public int rc_index_bit;
    }

    public static class Action implements Serializable {
        public String name = "";
        public int deviceType;
        public int dst_address;
        public int activeType;
        public int clickType = -1;
        public int duration;
        public boolean isMinutes = false;
        public int conditionNum;
        public int imageRes;
        public int rc_index_bit;
    }

    public static class Terminal implements Serializable {
        public String name = "";
        public int index;
        public int type;
        public boolean isConfig = true;

        public boolean onOff = true;
    }
}
