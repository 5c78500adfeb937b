/*
 * Keeps fixed string keys for icons in four nested holders, one each for scenes, rooms, groups and
 * devices; the outer class has no members of its own. Each key is a public static final String, so
 * code compares against or stores these exact values. A changed literal no longer equals a value
 * stored with the old text. The literals follow no single style: scene keys are upper case, room
 * and group keys are title case with spaces, and many device keys are model codes.
 */
package com.galnorex.mesh.bean.sync;

public class NortazoIosIcon {

     /**
      * Scene keys are upper-case words and must match exactly, case included.
      */
     public static class NortazoIosIconScene {
        public static final String KST_Scene_IconKey_Away = "AWAY";
        public static final String KST_Scene_IconKey_Dining = "DINING";
        public static final String KST_Scene_IconKey_Game = "GAME";
        public static final String KST_Scene_IconKey_Home = "HOME";
        public static final String KST_Scene_IconKey_Party = "PARTY";
        public static final String KST_Scene_IconKey_Relax = "RELAX";
        public static final String KST_Scene_IconKey_Romantic = "ROMANTIC";
        public static final String KST_Scene_IconKey_Sleep = "SLEEP";
        public static final String KST_Scene_IconKey_Tv = "TV";
        /**
         * The only scene key with a space, so it cannot be rebuilt by upper-casing one word.
         */
        public static final String KST_Scene_IconKey_WakeUp = "WAKE UP";
    }

    /**
     * Room keys are title case and may hold spaces, as in Back Yard, so they must be compared as
     * whole strings.
     */
    public static class NortazoIosIconRoom {
        public static final String KST_Room_IconKey_BackYard = "Back Yard";
        public static final String KST_Room_IconKey_Bathroom = "Bathroom";
        public static final String KST_Room_IconKey_Bedroom = "Bedroom";
        public static final String KST_Room_IconKey_DiningRoom = "Dining Room";
        public static final String KST_Room_IconKey_FrontYard = "Front Yard";
        public static final String KST_Room_IconKey_Garage = "Garage";
        public static final String KST_Room_IconKey_Kitchen = "Kitchen";
        public static final String KST_Room_IconKey_Laundry = "Laundry";
        public static final String KST_Room_IconKey_Library = "Library";
        public static final String KST_Room_IconKey_LivingRoom = "Living Room";
        public static final String KST_Room_IconKey_Office = "Office";
        public static final String KST_Room_IconKey_Pool = "Pool";
        public static final String KST_Room_IconKey_Studio = "Studio";
        public static final String KST_Room_IconKey_Toilet = "Toilet";

    }

    /**
     * Group keys are mostly plural labels, but they cannot be built by adding s to a device key:
     * Dry Contact turns into DryContacts without the space, and Temperature Control into
     * Temperature Controls.
     */
    public static class NortazoIosIconGroup {
        public static final String KST_Group_IconKey_5KeyControllers = "5 Key Controllers";
        public static final String KST_Group_IconKey_5WayRemotes = "5 Way Remotes";
        public static final String KST_Group_IconKey_9KeyControllers = "9 Key Controllers";
        public static final String KST_Group_IconKey_Blubs = "Bulbs";
        public static final String KST_Group_IconKey_Curtain = "Curtains";
        public static final String KST_Group_IconKey_DALIDimmers = "DALI Dimmers";
        public static final String KST_Group_IconKey_DayLight_Sensor = "Daylight Sensors";
        public static final String KST_Group_IconKey_Dimmer1_10V = "1-10V Dimmers";
        public static final String KST_Group_IconKey_Dimmers = "Dimmers";
        public static final String KST_Group_IconKey_Downlights = "Downlights";
        public static final String KST_Group_IconKey_Dry_Contact = "DryContacts";
        public static final String KST_Group_IconKey_Fans = "Fans";
        public static final String KST_Group_IconKey_LedStrips = "LED Strips";
        public static final String KST_Group_IconKey_Mix = "Mix";
        public static final String KST_Group_IconKey_Pir = "PIRs";
        public static final String KST_Group_IconKey_PowerPoint = "Powerpoints";
        public static final String KST_Group_IconKey_SocketDimmers = "Socket Dimmers";
        public static final String KST_Group_IconKey_SocketSwitchs = "Socket Switchs";
        public static final String KST_Group_IconKey_Switchs = "Switchs";
        public static final String KST_Group_IconKey_TempCtrs = "Temperature Controls";
        public static final String KST_Group_IconKey_Vertical_Sockets = "Vertical Sockets";
    }

    /**
     * Device keys mix plain labels such as Fan with model codes such as KD1RSB. Constant names do
     * not always repeat the value: KST_IconKey_R5BSBH holds 5 Key Controller.
     */
    public static class NortazoIosIconDevice {
        /**
         * The only constant in this holder whose name lacks the IconKey part.
         */
        public static final String KST_Icon_TempCtr = "Temperature Control";
        /**
         * The five BWS keys carry a code plus a hyphenated suffix, so a match must include the
         * suffix.
         */
        public static final String KST_IconKey_1BWS = "H1CSB-RD";
        public static final String KST_IconKey_2BWS = "H2CSB-BU";
        public static final String KST_IconKey_3BWS = "H3CSB-BU";
        public static final String KST_IconKey_4BWS = "H4CSB-BU";
        public static final String KST_IconKey_6BWS = "H6CSB-WH";
        public static final String KST_IconKey_Blub = "Blub";
        public static final String KST_IconKey_Curtain = "Curtain";
        public static final String KST_IconKey_D300B = "D300BH";
        public static final String KST_IconKey_DDSB = "DALI Dimmer";
        public static final String KST_IconKey_DayLightSensor = "Daylight Sensor";
        public static final String KST_IconKey_Dimmer = "Dimmer";
        public static final String KST_IconKey_Dimmer1_10V = "1-10V Dimmer";
        public static final String KST_IconKey_Downlight = "Downlight";
        public static final String KST_IconKey_Dry_Contact = "Dry Contact";
        public static final String KST_IconKey_Fan = "Fan";
        public static final String KST_IconKey_Garage_door = "Garage door";
        public static final String KST_IconKey_Gateway = "Gateway";
        public static final String KST_IconKey_Irrigation = "Irrigation";
        public static final String KST_IconKey_KD1RSB = "KD1RSB";
        public static final String KST_IconKey_KD2RSB = "KD2RSB";
        public static final String KST_IconKey_KD3RSB = "KD3RSB";
        public static final String KST_IconKey_KD4RSB = "KD4RSB";
        public static final String KST_IconKey_KD6RSB = "KD6RSB";
        public static final String KST_IconKey_KT1RSB = "KT1RSB";
        public static final String KST_IconKey_KT2RSB = "KT2RSB";
        public static final String KST_IconKey_KT3RSB = "KT3RSB";
        public static final String KST_IconKey_KT4RSB = "KT4RSB";
        public static final String KST_IconKey_KT6RSB = "KT6RSB";
        public static final String KST_IconKey_LEDStrip = "LED Strip";
        public static final String KST_IconKey_MULTIVIEW = "Multiview";
        public static final String KST_IconKey_Pir = "PIR";
        public static final String KST_IconKey_PowerPoint = "PowerPoint";
        public static final String KST_IconKey_R5BSBH = "5 Key Controller";
        public static final String KST_IconKey_R9BSBH = "9 Key Controller";
        public static final String KST_IconKey_Remote = "Remote";
        public static final String KST_IconKey_AcRb02 = "AC RB02";
        public static final String KST_IconKey_Sliding_door = "Sliding door";
        public static final String KST_IconKey_SocketDimmer = "Socket Dimmer";
        public static final String KST_IconKey_SocketSwitch = "Socket Switch";
        public static final String KST_IconKey_Speaker = "Speaker";
        public static final String KST_IconKey_Switch = "Switch";
        public static final String KST_IconKey_T3CCT = "CCT touch panel";
        public static final String KST_IconKey_T3RGB = "RGB Panel";
        public static final String KST_IconKey_T3RGBW = "RGBW Panel";
        public static final String KST_IconKey_TDS1 = "TDS1";
        public static final String KST_IconKey_TDS2 = "TDS2";
        public static final String KST_IconKey_TDS3 = "TDS3";
        public static final String KST_IconKey_TSS1 = "TSS1";
        public static final String KST_IconKey_TSS2 = "TSS2";
        public static final String KST_IconKey_TSS3 = "TSS3";
        public static final String KST_IconKey_5RSIBH = "5RSIBH";
        public static final String KST_IconKey_VERTICAL_SOCKET = "Vertical Socket";
    }
}
