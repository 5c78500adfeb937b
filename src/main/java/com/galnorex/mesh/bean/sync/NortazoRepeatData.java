/*
 * Holds the English labels for each weekday repeat, from "Every Monday" to "Every Sunday", as
 * shared string constants.
 */
package com.galnorex.mesh.bean.sync;

public class NortazoRepeatData {
    public static final String KSTEveryMonday = "Every Monday";
    public static final String KSTEveryTuesday = "Every Tuesday";
    public static final String KSTEveryWednesday = "Every Wednesday";
    public static final String KSTEveryThursday = "Every Thursday";
    public static final String KSTEveryFriday = "Every Friday";
    public static final String KSTEverySaturday = "Every Saturday";
    public static final String KSTEverySunday = "Every Sunday";
}
