/*
 * Provides a single static lookup from a device short name to one of the NortazoType constants. It
 * refers to the named constants rather than raw numbers, so its results follow any renumbering in
 * NortazoType. It keeps no state and walks an else-if chain in which the first matching literal
 * wins.
 */
package com.galnorex.mesh.bean.sync;

/**
 * Maps a device short name to a NortazoType constant.
 */
public class NortazoTypeUtils {

    /**
     * Matches the name exactly and case-sensitively. Because equals is called on the literal, a
     * null shortName does not throw; it matches nothing. Unknown or null names return 0, kst_blub,
     * whereas NortazoType.deviceHardName2Type falls back to kst_switch. This table includes KW36RGBS
     * and the codes from KBSKTREL to D300BH, which that one lacks. It has no entry for DNLT11W-H
     * or H1PPWVBX.
     */
    public static int shorNameToType(String shortName) {
        // This starts at 0 (kst_blub), which is also the result when no branch matches, so
        // LAMP7W-H and KB8RGBG give the same value as an unknown name.
        int nortazoType = 0;
        if ("LAMP7W-H".equals(shortName)) {//灯泡
            nortazoType = NortazoType.kst_blub;
        } else if ("KB8RGBG".equals(shortName)) {//灯泡
            nortazoType = NortazoType.kst_blub;

        } else if ("D350B-H".equals(shortName)) {//调光窗花牌，dimmer
            nortazoType = NortazoType.kst_dimmer;

        } else if ("D300IB-H".equals(shortName)) {//调光面板，dimmer_hide
            nortazoType = NortazoType.kst_dimmer_hide;
        } else if ("DM300BH".equals(shortName)) {//调光面板，dimmer_hide
            nortazoType = NortazoType.kst_dimmer_hide;
        } else if ("D0/1-10IB".equals(shortName)) {//调光面板，dimmer_hide
            nortazoType = NortazoType.kst_dimmer_hide;
        } else if ("D1-10VIBH".equals(shortName)) {//调光面板，dimmer_hide
            nortazoType = NortazoType.kst_dimmer_hide;
        } else if ("DH10VIB".equals(shortName)) {//调光面板，dimmer_hide
            nortazoType = NortazoType.kst_dimmer_hide;

        } else if ("DNLT11WH".equals(shortName)) {//筒灯
            nortazoType = NortazoType.kst_downlight;

        } else if ("DNLT11W".equals(shortName)) {//筒灯
            nortazoType = NortazoType.kst_downlight;

        } else if ("IE-RGBCW".equals(shortName)) {//筒灯
            nortazoType = NortazoType.kst_downlight;
        } else if ("RGBCW".equals(shortName)) {//筒灯
            nortazoType = NortazoType.kst_downlight;
        } else if ("KB12RGBG".equals(shortName)) {//筒灯
            nortazoType = NortazoType.kst_downlight;
        } else if ("IE-CW".equals(shortName)) {//筒灯
            nortazoType = NortazoType.kst_downlight;
        } else if ("KB12TWD".equals(shortName)) {//筒灯
            nortazoType = NortazoType.kst_downlight;
        } else if ("KB9TWG".equals(shortName)) {//筒灯
            nortazoType = NortazoType.kst_downlight;

        } else if ("STRIP5M-H".equals(shortName)) {//灯带
            nortazoType = NortazoType.kst_led_strip;
        } else if ("C2AB".equals(shortName)) {//灯带
            nortazoType = NortazoType.kst_led_strip;
        } else if ("KB36RGBS".equals(shortName)) {//灯带
            nortazoType = NortazoType.kst_led_strip;
        } else if ("KW36RGBS".equals(shortName)) {//灯带
            nortazoType = NortazoType.kst_led_strip;

        } else if ("RB02".equals(shortName)) {//遥控器，remote
            nortazoType = NortazoType.kst_remote;
        } else if ("1BMBH".equals(shortName)) {//d300b
            nortazoType = NortazoType.kst_d300b;

        } else if ("S350B".equals(shortName)) {//开关窗花牌，switch
            nortazoType = NortazoType.kst_switch;
        } else if ("S350B-H".equals(shortName)) {//开关窗花牌，switch
            nortazoType = NortazoType.kst_switch;
        } else if ("RM300BH".equals(shortName)) {//开关窗花牌  S350B-H
            nortazoType = NortazoType.kst_switch;
        } else if ("RM1440BH".equals(shortName)) {//开关窗花牌  S350B-H
            nortazoType = NortazoType.kst_switch;

        } else if ("S2400IB-H".equals(shortName)) {//开关面板，switch_hide
            nortazoType = NortazoType.kst_switch_hide;
        } else if ("S2400IB2".equals(shortName)) {//开关面板，switch_hide
            nortazoType = NortazoType.kst_switch_hide;

        } else if ("P2400B-H".equals(shortName)) {//插座，powerpoint
            nortazoType = NortazoType.kst_powerpoint;
        } else if ("P2400B-H2".equals(shortName)) {//插座，powerpoint
            nortazoType = NortazoType.kst_powerpoint;
        } else if ("H2PPHB-WH".equals(shortName)) {//插座，powerpoint
            nortazoType = NortazoType.kst_powerpoint;
        } else if ("K2PPHB".equals(shortName)) {//插座，powerpoint
            nortazoType = NortazoType.kst_powerpoint;
        } else if ("K2PPHBX".equals(shortName)) {//插座，powerpoint
            nortazoType = NortazoType.kst_powerpoint;
        } else if ("H2PPWHB".equals(shortName)) {//插座，powerpoint
            nortazoType = NortazoType.kst_powerpoint;
        } else if ("H2PPHB".equals(shortName)) {//插座，powerpoint
            nortazoType = NortazoType.kst_powerpoint;

        } else if ("RSIBH".equals(shortName)) {//人体传感器，pirCtr
            nortazoType = NortazoType.kst_pirCtr;

        } else if ("S10IBH".equals(shortName)) {//干节点开关,dryContact
            nortazoType = NortazoType.kst_dryContact;
        } else if ("S10IBHDND".equals(shortName)) {//干节点开关,dryContact
            nortazoType = NortazoType.kst_dryContact;
        } else if ("C300IB".equals(shortName)) {//窗帘,curtain
            nortazoType = NortazoType.kst_curtain;
        } else if ("C300IBH".equals(shortName)) {//窗帘,curtain
            nortazoType = NortazoType.kst_curtain;


        } else if ("F350IBH".equals(shortName)) {//风扇,fan
            nortazoType = NortazoType.kst_fan;
        } else if ("FC150A".equals(shortName)) {//风扇,fan
            nortazoType = NortazoType.kst_fan;
        } else if ("FC150A2".equals(shortName)) {//风扇,fan
            nortazoType = NortazoType.kst_fan;
        } else if ("KBSKTREL".equals(shortName)) {//插排
            nortazoType = NortazoType.kst_switch;
        } else if ("SSR1200".equals(shortName)) {//插排
            nortazoType = NortazoType.kst_switch;
        } else if ("SR2400".equals(shortName)) {//插排
            nortazoType = NortazoType.kst_switch;
        } else if ("KBSKTDIM".equals(shortName)) {//插排
            nortazoType = NortazoType.kst_switch;
        } else if ("SSD150".equals(shortName)) {//插排
            nortazoType = NortazoType.kst_switch;
        } else if ("SD350".equals(shortName)) {//插排
            nortazoType = NortazoType.kst_switch;
        } else if ("D300BH".equals(shortName)) {//插排
            nortazoType = NortazoType.kst_switch;
        } else if ("DM300BH".equals(shortName)) {//插排
            nortazoType = NortazoType.kst_switch;

        } else if ("TSS-1".equals(shortName)) {//三开,T3Switch
            nortazoType = NortazoType.kst_t3_switch;
        } else if ("TS400B-1G".equals(shortName)) {//三开,T3Switch
            nortazoType = NortazoType.kst_t3_switch;
        } else if ("KT1TS".equals(shortName)) {//三开,T3Switch
            nortazoType = NortazoType.kst_t3_switch;
        } else if ("TS20B-1G".equals(shortName)) {//三开,T3Switch
            nortazoType = NortazoType.kst_t3_switch;
        } else if ("TS5B".equals(shortName)) {//三开,T3Switch
            nortazoType = NortazoType.kst_t3_switch;


        } else if ("TSS-2".equals(shortName)) {//三开,T3Switch
            nortazoType = NortazoType.kst_t3_switch;
        } else if ("TS400B-2G".equals(shortName)) {//三开,T3Switch
            nortazoType = NortazoType.kst_t3_switch;
        } else if ("KT2TS".equals(shortName)) {//三开,T3Switch
            nortazoType = NortazoType.kst_t3_switch;
        } else if ("TS20B-2G".equals(shortName)) {//三开,T3Switch
            nortazoType = NortazoType.kst_t3_switch;
        } else if ("TS8B-2G".equals(shortName)) {//三开,T3Switch
            nortazoType = NortazoType.kst_t3_switch;


        } else if ("TSS-3".equals(shortName)) {//三开,T3Switch
            nortazoType = NortazoType.kst_t3_switch;
        } else if ("TS400B-3G".equals(shortName)) {//三开,T3Switch
            nortazoType = NortazoType.kst_t3_switch;
        } else if ("KT3TS".equals(shortName)) {//三开,T3Switch
            nortazoType = NortazoType.kst_t3_switch;
        } else if ("TS20B-3G".equals(shortName)) {//三开,T3Switch
            nortazoType = NortazoType.kst_t3_switch;
        } else if ("TS12B-3G".equals(shortName)) {//三开,T3Switch
            nortazoType = NortazoType.kst_t3_switch;


        } else if ("TDS-1".equals(shortName)) {//三调,T3Dimmer
            nortazoType = NortazoType.kst_t3_dimmer;
        } else if ("TD400B-1G".equals(shortName)) {//三调,T3Dimmer
            nortazoType = NortazoType.kst_t3_dimmer;
        } else if ("KT1DS".equals(shortName)) {//三调,T3Dimmer
            nortazoType = NortazoType.kst_t3_dimmer;


        } else if ("TDS-2".equals(shortName)) {//三调,T3Dimmer
            nortazoType = NortazoType.kst_t3_dimmer;
        } else if ("TD400B-2G".equals(shortName)) {//三调,T3Dimmer
            nortazoType = NortazoType.kst_t3_dimmer;
        } else if ("KT2DS".equals(shortName)) {//三调,T3Dimmer
            nortazoType = NortazoType.kst_t3_dimmer;


        } else if ("TDS-3".equals(shortName)) {//三调,T3Dimmer
            nortazoType = NortazoType.kst_t3_dimmer;
        } else if ("TD400B-3G".equals(shortName)) {//三调,T3Dimmer
            nortazoType = NortazoType.kst_t3_dimmer;
        } else if ("KT3DS".equals(shortName)) {//三调,T3Dimmer
            nortazoType = NortazoType.kst_t3_dimmer;

        }
        // Examples: "KW36RGBS" gives kst_led_strip (4), "H1PPWVBX" gives 0, and "XYZ" also gives
        // 0, whereas deviceHardName2Type would return 6 for it.
        return nortazoType;
    }
}
