/*
 * Declares five public static string keys, each holding its own upper-case label as its value, and
 * an empty constructor that sets up no state.
 */
package com.calterex.csrmeshdemo2.wear;

public class MessageSender {


    public static String KEY_FAV = "FAV";
    public static String KEY_BT_CONNECTED = "BLUETOOTH_CONNECTED";
    public static String KEY_BT_DISCONNECTED = "BLUETOOTH_DISCONNECTED";
    public static String KEY_TEMPERATURE_STATUS = "TEMPERATURE_STATUS";
    public static String KEY_APP_CLOSED = "APP_CLOSED";

    public MessageSender(){

    }

}
