/*
 * Holds group labels as string constants with no methods or state. Most values are English room or
 * device-type labels, some with spaces, while a few are device model codes. Since these are
 * compile-time constants, the exact spelling and case of each value is what callers receive.
 */
package com.galnorex.mesh.bean.database2uidata;

public class Icon2Group {


    public static final String LivingRoom = "Living Room";
    public static final String Bathroom = "Bathroom";
    public static final String Bedroom = "Bedroom";
    public static final String DiningRoom = "Dining Room";
    public static final String Kitchen = "Kitchen";
    public static final String FrontYard = "Front Yard";
    public static final String BackYard = "Back Yard";
    public static final String Garage = "Garage";
    public static final String Mix = "Mix";
    public static final String Laundry = "Laundry";
    public static final String Toilet = "Toilet";
    public static final String Office = "Office";
    public static final String Studio = "Studio";
    public static final String Library = "Library";
    public static final String Pool = "Pool";
    public static final String Vertical_Sockets = "Vertical Sockets";
    public static final String Powerpoint = "Powerpoint";
    public static final String Bulbs = "Bulbs";//灯泡
    public static final String Curtains = "Curtains";
    public static final String SocketSwitch = "SocketSwitch";
    public static final String SocketDimmer = "SocketDimmer";
    /**
     * DEFAULT_ICON holds the same "Mix" as Mix, so the two constants compare equal.
     */
    public static final String DEFAULT_ICON = "Mix";
    /**
     * Same value as Icon2Device.D_0_1_10IB, a model code rather than a room or type label.
     */
    public static final String D_0_1_10IB = "D0/1-10IB";
    public static final String SlimRelays = "Slim Relays";
    public static final String R5SIBH = "5 Way Remotes";//5路情景开关

    public static final String Downlights = "Downlights";
    public static final String DaliDimmer = "DALI Dimmers";
    public static final String Fans = "Fans";
    public static final String PIRS = "Pirs";
    public static final String Dimmers = "Dimmers";
    public static final String Switchs = "Switchs";
    public static final String LED_Strips ="LED_Strips";//LED_Strips
    public static final String Temperature = "Temperature";//Temperature
    /**
     * R5BSBH and R9BSBH hold the same strings as the constants of those names in Icon2Device.
     */
    public static final String R5BSBH = "R5BSBH";//5路无线开关
    public static final String R9BSBH = "R9BSBH";//9路无线开关
    public static final String DryContact = "DryContact";//干结点开关量输入
    public static final String DayLightSensor = "DayLightSensor";//日光感应器
    
}
