/*
 * Defines integer device-type codes and two static conversions built on them, with no shared
 * state. deviceHardName2Type turns a hardware model code into one of those type numbers.
 * nortazoStateDeviceToByte takes a type, a power flag and a DeviceEntity and fills a
 * ScheduleItemState with an event type and up to four data bytes. The number returned by the first
 * method fits the type argument of the second. A type with no case of its own in the second method
 * is handled as plain on/off.
 */
package com.galnorex.mesh.bean.sync;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;

public class NortazoType {

    /**
     * deviceHardName2Type returns the raw numbers, not these constants. Renumbering a constant
     * therefore means changing the numbers there too. Value 0 is also the fallback of
     * NortazoTypeUtils.shorNameToType.
     */
    public static final int kst_blub = 0;

    public static final int kst_dimmer = 1;

    public static final int kst_dimmer_hide = 2;

    public static final int kst_downlight = 3;

    public static final int kst_led_strip = 4;

    public static final int kst_remote = 5;

    public static final int kst_switch = 6;

    public static final int kst_switch_hide = 7;

    public static final int kst_powerpoint = 8;

    public static final int kst_pirCtr = 9;

    public static final int kst_dryContact = 10;

    public static final int kst_speaker = 11;

    public static final int kst_irrigation = 12;

    public static final int kst_sliding_door = 13;

    public static final int kst_garage_door = 14;

    public static final int kst_curtain = 15;

    public static final int kst_temperature = 16; //温控器

    public static final int kst_ac_rb02 = 17; //摇控器 三路开关 用到红蓝绿三个灯

    public static final int kst_d300b = 18; //1BMBH

    public static final int kst_dimmer10v = 19;

    public static final int kst_daylight_sensor = 20;

    public static final int kst_r5bsbh = 21;

    public static final int kst_fan = 22; //F350IBH,FC150A,FC150A2

    public static final int kst_r9sbh = 23;

    public static final int kst_ddsb = 24; //调光

    public static final int kst_t3_switch = 25; //TSS-1 TS400B-1G KT1TS TS20B-1G TS5B TSS-2 TS400B-2G KT2TS TS20B-2G TS8B-2G TSS-3 TS400B-3G KT3TS TS20B-3G TS12B-3G

    public static final int kst_t3_dimmer = 26; //TDS-1 TD400B-1G KT1DS TDS-2 TD400B-2G KT2DS TDS-3 TD400B-3G KT3DS


    /**
     * Matches the code exactly and case-sensitively. A null code matches no branch and returns 6,
     * like any other unknown code. NortazoTypeUtils.shorNameToType holds a similar table, but it
     * falls back to 0 and contains some codes this one lacks. The two can return different types
     * for the same code.
     */
    public static int deviceHardName2Type(String code) {
        //未知型号按开关处理
        int type = 6;
        // Each code appears once in this chain, so the order of the branches has no effect on the
        // result.
        if ("LAMP7W-H".equals(code)) {//灯泡
            type = 0;
        } else if ("DNLT11W-H".equals(code)) {//灯泡
            type = 0;
        } else if ("KB8RGBG".equals(code)) {//灯泡
            type = 0;

        } else if ("DNLT11WH".equals(code)) {//筒灯
            type = 3;
        } else if ("DNLT11W".equals(code)) {//筒灯
            type = 3;

        } else if ("IE-RGBCW".equals(code)) {//筒灯
            type = 3;
        } else if ("RGBCW".equals(code)) {//筒灯
            type = 3;
        } else if ("KB12RGBG".equals(code)) {//筒灯
            type = 3;
        } else if ("IE-CW".equals(code)) {//筒灯
            type = 3;
        } else if ("KB12TWD".equals(code)) {//筒灯
            type = 3;
        } else if ("KB9TWG".equals(code)) {//筒灯
            type = 3;

        } else if ("STRIP5M-H".equals(code)) {//灯带
            type = 4;
        } else if ("C2AB".equals(code)) {//灯带
            type = 4;
        } else if ("KB36RGBS".equals(code)) {//灯带
            type = 4;
        } else if ("D350B-H".equals(code)) {//调光窗花牌，dimmer
            type = 1;

        } else if ("D300IB-H".equals(code)) {//调光面板，dimmer_hide
            type = 2;
        } else if ("DM300BH".equals(code)) {//调光面板，dimmer_hide
            type = 2;
        } else if ("D0/1-10IB".equals(code)) {//调光面板，dimmer_hide
            type = 2;
        } else if ("D1-10VIBH".equals(code)) {//调光面板，dimmer_hide
            type = 2;
        } else if ("DH10VIB".equals(code)) {//调光面板，dimmer_hide
            type = 2;

        } else if ("D300IB".equals(code)) {//调光面板，dimmer
            type = 1;
        } else if ("D300IB2".equals(code)) {//调光面板，dimmer
            type = 1;

        } else if ("S350B".equals(code)) {//开关窗花牌，switch
            type = 6;

        } else if ("S2400IB-H".equals(code)) {//开关面板，switch_hide
            type = 7;
        } else if ("S2400IB2".equals(code)) {//开关面板，switch_hide
            type = 7;

        } else if ("S350B-H".equals(code)) {//开关窗花牌，switch
            type = 6;
        } else if ("RM300BH".equals(code)) {//开关窗花牌  S350B-H
            type = 6;
        } else if ("RM1440BH".equals(code)) {//开关窗花牌  S350B-H
            type = 6;

        } else if ("P2400B-H".equals(code)) {//插座，powerpoint
            type = 8;
        } else if ("P2400B-H2".equals(code)) {//插座，powerpoint
            type = 8;
        } else if ("H2PPHB-WH".equals(code)) {//插座，powerpoint
            type = 8;
        } else if ("K2PPHB".equals(code)) {//插座，powerpoint
            type = 8;
        } else if ("K2PPHBX".equals(code)) {//插座，powerpoint
            type = 8;
        } else if ("H1PPWVBX".equals(code)) {//插座，powerpoint
            type = 8;
        } else if ("H2PPWHB".equals(code)) {//插座，powerpoint
            type = 8;
        } else if ("H2PPHB".equals(code)) {//插座，powerpoint
            type = 8;

        } else if ("RB02".equals(code)) {//遥控器，remote
            // RB02 (5) and 1BMBH (18) are the only results of this method with no case of their
            // own in nortazoStateDeviceToByte, so they take its default on/off branch.
            type = 5;
        } else if ("1BMBH".equals(code)) {//d300b
            type = 18;
        } else if ("RSIBH".equals(code)) {//人体传感器，pirCtr
            type = 9;

        } else if ("S10IBH".equals(code)) {//干节点开关,dryContact
            type = 10;
        } else if ("S10IBHDND".equals(code)) {//干节点开关,dryContact
            type = 10;
        } else if ("C300IB".equals(code)) {//窗帘,curtain
            type = 15;
        } else if ("C300IBH".equals(code)) {//窗帘,curtain
            type = 15;


        } else if ("F350IBH".equals(code)) {//风扇,fan
            type = 22;
        } else if ("FC150A".equals(code)) {//风扇,fan
            type = 22;
        } else if ("FC150A2".equals(code)) {//风扇,fan
            type = 22;

        } else if ("TSS-1".equals(code)) {//三开,T3Switch
            type = 25;
        } else if ("TS400B-1G".equals(code)) {//三开,T3Switch
            type = 25;
        } else if ("KT1TS".equals(code)) {//三开,T3Switch
            type = 25;
        } else if ("TS20B-1G".equals(code)) {//三开,T3Switch
            type = 25;
        } else if ("TS5B".equals(code)) {//三开,T3Switch
            type = 25;


        } else if ("TSS-2".equals(code)) {//三开,T3Switch
            type = 25;
        } else if ("TS400B-2G".equals(code)) {//三开,T3Switch
            type = 25;
        } else if ("KT2TS".equals(code)) {//三开,T3Switch
            type = 25;
        } else if ("TS20B-2G".equals(code)) {//三开,T3Switch
            type = 25;
        } else if ("TS8B-2G".equals(code)) {//三开,T3Switch
            type = 25;


        } else if ("TSS-3".equals(code)) {//三开,T3Switch
            type = 25;
        } else if ("TS400B-3G".equals(code)) {//三开,T3Switch
            type = 25;
        } else if ("KT3TS".equals(code)) {//三开,T3Switch
            type = 25;
        } else if ("TS20B-3G".equals(code)) {//三开,T3Switch
            type = 25;
        } else if ("TS12B-3G".equals(code)) {//三开,T3Switch
            type = 25;


        } else if ("TDS-1".equals(code)) {//三调,T3Dimmer
            type = 26;
        } else if ("TD400B-1G".equals(code)) {//三调,T3Dimmer
            type = 26;
        } else if ("KT1DS".equals(code)) {//三调,T3Dimmer
            type = 26;


        } else if ("TDS-2".equals(code)) {//三调,T3Dimmer
            type = 26;
        } else if ("TD400B-2G".equals(code)) {//三调,T3Dimmer
            type = 26;
        } else if ("KT2DS".equals(code)) {//三调,T3Dimmer
            type = 26;


        } else if ("TDS-3".equals(code)) {//三调,T3Dimmer
            type = 26;
        } else if ("TD400B-3G".equals(code)) {//三调,T3Dimmer
            type = 26;
        } else if ("KT3DS".equals(code)) {//三调,T3Dimmer
            type = 26;

        }

        // The possible results are 0 to 10, 15, 18, 22, 25 and 26; this method never produces the
        // other constants.
        return type;
    }



    /**
     * powerState 1 means on, and any other value, such as 0 or -1, takes the off path. eveType 17
     * is the off value in every case except the fan. Each (byte) cast keeps only the low 8 bits,
     * so a level of 200 is stored as -56 (0xC8). device is read in the light, dimmer, t3 dimmer
     * and fan cases, and the fan case reads it even when off.
     */
    public static ScheduleItemState nortazoStateDeviceToByte(int powerState, int type, DeviceEntity device) {

        // Any field the chosen case does not set keeps its initial value from ScheduleItemState.
        ScheduleItemState scheduleItemState = new ScheduleItemState();

        switch (type) {
            case NortazoType.kst_blub:
            case NortazoType.kst_downlight:
            case NortazoType.kst_led_strip:
                if (powerState == 1) {
                    // A speed other than -1 takes precedence over colour. For example, speed 3 and
                    // level 80 give eveType 28 with D0 = 3 and D1 = 80, and the RGB values are
                    // never read.
                    if (device.getSpeed() != -1) {
                        scheduleItemState.eveType = 28;
                        scheduleItemState.eveD0 = (byte) device.getSpeed();
                        scheduleItemState.eveD1 = (byte) device.getLevel();
                    } else {
                        // If all three channels are 0, only the level is sent, as 18. Any non-zero
                        // channel sends level plus RGB as 20. For example, red 255 becomes D1 =
                        // (byte) 255 = -1.
                        if (device.getRed() == 0 && device.getGreen() == 0 && device.getBlue() == 0) {
                            scheduleItemState.eveType = 18;
                            scheduleItemState.eveD0 = (byte) device.getLevel();
                        } else {
                            scheduleItemState.eveType = 20;
                            scheduleItemState.eveD0 = (byte) device.getLevel();
                            scheduleItemState.eveD1 = (byte) device.getRed();//red
                            scheduleItemState.eveD2 = (byte) device.getGreen();//green
                            scheduleItemState.eveD3 = (byte) device.getBlue();//blue;
                        }
                    }
                } else {
                    scheduleItemState.eveType = 17;
                }
                break;
            // Dimmers send only the level; unlike the light case, speed and colour are not read.
            case NortazoType.kst_dimmer:
            case NortazoType.kst_dimmer_hide:
                if (powerState == 1) {
                    scheduleItemState.eveType = 18;
                    scheduleItemState.eveD0 = (byte) device.getLevel();
                } else {
                    scheduleItemState.eveType = 17;
                }
                break;
            // These on/off types never touch device, so their result depends on powerState alone.
            case NortazoType.kst_switch:
            case NortazoType.kst_switch_hide:
            case NortazoType.kst_powerpoint:
            case NortazoType.kst_t3_switch:
                if (powerState == 1) {
                    scheduleItemState.eveType = 16;
                } else {
                    scheduleItemState.eveType = 17;
                }
                break;
            // This produces the same fields as the dimmer case above.
            case NortazoType.kst_t3_dimmer:
                if (powerState == 1) {
                    scheduleItemState.eveType = 18;
                    scheduleItemState.eveD0 = (byte) device.getLevel();
                } else {
                    scheduleItemState.eveType = 17;
                }
                break;
            case NortazoType.kst_fan:
                // The fan always uses eveType 32, so on or off is carried only in the data bytes.
                scheduleItemState.eveType = 32;

                int d0 = 0, d1 = 0, d2 = 0, d3 = 0;

                //d0
                if (powerState == 1) {
                    d0 = 1;
                } else {
                    d0 = 0;
                }

                //d1 风速，仅在开启时设置
                if (powerState == 1) {
                    // A stored speed of 0 or 1 maps to 0, 2 maps to 1 and 3 maps to 2, so 3 gives
                    // d1 = 2. Any other value, or power off, leaves d1 at 0.
                    if (device.getFanLastSwitch() == 0) {
                        d1 = 0;
                    } else if (device.getFanLastSwitch() == 1) {
                        d1 = 0;
                    } else if (device.getFanLastSwitch() == 2) {
                        d1 = 1;
                    } else if (device.getFanLastSwitch() == 3) {
                        d1 = 2;
                    }
                }

                //d2 风扇开关
                if (powerState == 1) {
                    d2 = 1;
                } else {
                    d2 = 0;
                }

                scheduleItemState.eveD0 = (byte) d0;
                scheduleItemState.eveD1 = (byte) d1;
                scheduleItemState.eveD2 = (byte) d2;
                scheduleItemState.eveD3 = (byte) d3;

                // Both flags follow powerState. fanSpeedVlaue copies the raw getFanLastSwitch
                // value unmapped, even when off, so a stored 3 stays 3 here while D1 holds 2.
                scheduleItemState.fanLightPower = powerState == 1 ? true : false;
                scheduleItemState.fanSwitch = powerState == 1 ? true : false;
                scheduleItemState.fanSpeedVlaue = device.getFanLastSwitch();

                break;

            // pirCtr and dryContact set the same on/off event types as the default branch.
            case NortazoType.kst_pirCtr:
                if (powerState == 1) {
                    scheduleItemState.eveType = 16;
                } else {
                    scheduleItemState.eveType = 17;
                }
                break;
            case NortazoType.kst_dryContact:
                if (powerState == 1) {
                    scheduleItemState.eveType = 16;
                } else {
                    scheduleItemState.eveType = 17;
                }
                break;
            case NortazoType.kst_curtain:
                // Curtains pair eveType 16 with curtainAction 1, and 17 with curtainAction 2.
                if (powerState == 1) {
                    scheduleItemState.eveType = 16;
                    scheduleItemState.curtainAction = 1;
                } else {
                    scheduleItemState.curtainAction = 2;
                    scheduleItemState.eveType = 17;
                }
                break;
            // This branch is reached by types with no case above, such as kst_remote and
            // kst_d300b, and sets only event type 16 or 17.
            default:
                if (powerState == 1) {
                    scheduleItemState.eveType = 16;
                } else {
                    scheduleItemState.eveType = 17;
                }
                break;
        }
        return scheduleItemState;
    }
}
