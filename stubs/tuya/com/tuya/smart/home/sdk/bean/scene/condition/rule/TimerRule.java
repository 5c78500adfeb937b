/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk.bean.scene.condition.rule;

/** A timer rule of a scene: time zone, week loop ("0000000", Sunday first), time "HH:mm" and date "yyyyMMdd". */
public class TimerRule {
    private String timeZoneId;
    private String loops;
    private String time;
    private String date;

    /** Returns null when the loop is not seven 0/1 characters or the time is not HH:mm. */
    public static TimerRule newInstance(String timeZoneId, String loops, String time, String date) {
        if (loops == null || !loops.matches("[01]{7}") || time == null || !time.matches("\\d{1,2}:\\d{2}")) {
            return null;
        }
        TimerRule rule = new TimerRule();
        rule.timeZoneId = timeZoneId;
        rule.loops = loops;
        rule.time = time;
        rule.date = date;
        return rule;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public String getLoops() {
        return loops;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }
}
