/*
 * Keeps two fixed lookup tables as text, each a JSON-style array of objects with a "code" key and
 * a "cnName" key that holds a Chinese device type name. nameSource keys its entries by device
 * model code and otherNameSource by upper-case type identifier, and the same cnName text recurs
 * across both. Nothing here parses the text, so a reader must turn it into objects before looking
 * up a code. Both fields are public, static and not final, so any code can replace a table, and
 * later readers then see the new text.
 */
package com.galnorex.mesh.bean.device;

/**
 * Has only static fields and declares no methods or constructor, so the implicit public
 * constructor still allows instances, but they carry no state of their own.
 */
public class DeviceNameJsonSource {

    /**
     * Built by joining one literal per entry, each ending in a newline, between an opening "["
     * line and a closing "]". A single code value can name several models at once: alternates
     * follow in parentheses, sometimes after a space and sometimes several in one pair separated
     * by a comma, or after a slash, and the last entry has eleven alternates in parentheses behind
     * its first code. An exact comparison against one model code therefore matches only entries
     * whose value is that code alone. Many entries share one cnName, so going from a name back to
     * a code gives several candidates.
     */
    public static String nameSource = "[\n" +
            "{\"code\":\"S350B-H\", \"cnName\":\"按键式开关\"},\n" +
            "{\"code\":\"D350B-H\", \"cnName\":\"按键式调光器\"},\n" +
            "{\"code\":\"S2400IB-H\", \"cnName\":\"隐藏式开关\"},\n" +
            "{\"code\":\"D300IB-H\", \"cnName\":\"隐藏式调光器\"},\n" +
            "{\"code\":\"RB02\", \"cnName\":\"无线遥控开关\"},\n" +
            "{\"code\":\"S10IBH\", \"cnName\":\"干接点\"},\n" +
            "{\"code\":\"C300IBH\", \"cnName\":\"窗帘模块\"},\n" +
            "{\"code\":\"FC150A\", \"cnName\":\"风扇控制器\"},\n" +
            "{\"code\":\"RSIBH\", \"cnName\":\"二输入遥控模块\"},\n" +
            "{\"code\":\"1BMBH\", \"cnName\":\"AC遥控开关\"},\n" +
            "{\"code\":\"SL02AB-BH\", \"cnName\":\"日光传感器\"},\n" +
            "{\"code\":\"D0/1-10IB\", \"cnName\":\"1-10V调光器\"},\n" +
            "{\"code\":\"H2PPHB-WH (P2400B)\", \"cnName\":\"双路插座\"},\n" +
            "{\"code\":\"SSR1200\", \"cnName\":\"插座开关\"},\n" +
            "{\"code\":\"SSD150\", \"cnName\":\"插座调光器\"},\n" +
            "{\"code\":\"D300BH\", \"cnName\":\"按键式调光器\"},\n" +
            "{\"code\":\"TSTATB\", \"cnName\":\"温控器\"},\n" +
            "{\"code\":\"5RSIBH\", \"cnName\":\"五输入遥控模块\"},\n" +
            "{\"code\":\"5BCBH\", \"cnName\":\"五键遥控器\"},\n" +
            "{\"code\":\"H6CSB-WH\", \"cnName\":\"六键面板\"},\n" +
            "{\"code\":\"KB12RGBD\", \"cnName\":\"RGBW筒灯\"},\n" +
            "{\"code\":\"KB12TWD\", \"cnName\":\"CCT筒灯\"},\n" +
            "{\"code\":\"KB36RGBS\", \"cnName\":\"RGBW灯带\"},\n" +
            "{\"code\":\"KB8RGBG\", \"cnName\":\"RGBW灯泡\"},\n" +
            "{\"code\":\"KB9TWG\", \"cnName\":\"CCT灯泡\"},\n" +
            "{\"code\":\"DDAL\", \"cnName\":\"DALI调光器\"},\n" +
            "{\"code\":\"D350BH\", \"cnName\":\"按键式调光器\"},\n" +
            "{\"code\":\"S350BH(S350B-H)\", \"cnName\":\"按键式开关\"},\n" +
            "{\"code\":\"D300IBH\", \"cnName\":\"隐藏式调光器\"},\n" +
            "{\"code\":\"S2400IBH\", \"cnName\":\"隐藏式开关\"},\n" +
            "{\"code\":\"RB02\", \"cnName\":\"无线遥控开关\"},\n" +
            "{\"code\":\"S10IBH\", \"cnName\":\"干接点\"},\n" +
            "{\"code\":\"RSIBH\", \"cnName\":\"二输入遥控模块\"},\n" +
            "{\"code\":\"C300IBH\", \"cnName\":\"窗帘模块\"},\n" +
            "{\"code\":\"FC150A\", \"cnName\":\"风扇控制器\"},\n" +
            "{\"code\":\"5BCBH(R5BSBH)\", \"cnName\":\"五键遥控器\"},\n" +
            "{\"code\":\"1BMBH\", \"cnName\":\"AC遥控开关\"},\n" +
            "{\"code\":\"DM300BH\", \"cnName\":\"按键式调光器\"},\n" +
            "{\"code\":\"SL02AB\", \"cnName\":\"日光传感器\"},\n" +
            "{\"code\":\"D1-10VIBH\", \"cnName\":\"1-10V调光器\"},\n" +
            "{\"code\":\"KF2PPHB(P2400B ,02PPHU)\", \"cnName\":\"双路插座\"},\n" +
            "{\"code\":\"DDAL\", \"cnName\":\"DALI调光器\"},\n" +
            "{\"code\":\"KB8RGBG (LAMP7W-H)\", \"cnName\":\"RGBW灯泡\"},\n" +
            "{\"code\":\"KB12RGBD (DNLT11W-XX)(IE-RGBCW)(DNLT11W-H)\", \"cnName\":\"RGBW筒灯\"},\n" +
            "{\"code\":\"KB12TWD (IE-CW)\", \"cnName\":\"CCT筒灯\"},\n" +
            "{\"code\":\"KB36RGBS (STRIP5M)\", \"cnName\":\"RGBW灯带\"},\n" +
            "{\"code\":\"KBSKTREL\", \"cnName\":\"插座开关\"},\n" +
            "{\"code\":\"KBSKTDIM\", \"cnName\":\"插座调光器\"},\n" +
            "{\"code\":\"H1CSWB(H1CSB)\", \"cnName\":\"一键面板\"},\n" +
            "{\"code\":\"H2CSWB(H2CSB)\", \"cnName\":\"二键面板\"},\n" +
            "{\"code\":\"H3CSWB(H3CSB)\", \"cnName\":\"三键面板\"},\n" +
            "{\"code\":\"H4CSWB(H4CSB)\", \"cnName\":\"四键面板\"},\n" +
            "{\"code\":\"H6CSWB(H6CSB)(6BWS)\", \"cnName\":\"六键面板\"},\n" +
            "{\"code\":\"TSTATB/KTS01B\", \"cnName\":\"温控器\"},\n" +
            "{\"code\":\"5RSIBH\", \"cnName\":\"五输入遥控模块\"},\n" +
            "{\"code\":\"RM300BH\", \"cnName\":\"按键式开关\"},\n" +
            "{\"code\":\"H1PPWVBX\", \"cnName\":\"垂直开关\"},\n" +
            "{\"code\":\"KB9TWG\", \"cnName\":\"CCT灯泡\"},\n" +
            "{\"code\":\"KE1RSMB(KE2RSMB)(KE3RSMB)(KE4RSMB)(KE5RSMB)(KE6RSMB)(H1RSMB)(H2RSMB)(H3RSMB)(H4RSMB)(H5RSMB)(H6RSMB)\", \"cnName\":\"按压式面板\"},\n" +
            "]";


    /**
     * Uses the same two keys as nameSource, but its codes are upper-case identifiers with
     * underscores, not model codes. Most cnName values also appear in nameSource, while entries
     * such as the TDS and TSS codes carry names that nameSource lacks. Different codes can share a
     * name: DIMMER and SLIDIMMER have the same cnName, and so do BWS1, KD1RSB and KT1RSB, so the
     * mapping from code to name runs one way only.
     */
    public static String otherNameSource = "[\n" +
            "{\"code\":\"SWITCH\", \"cnName\":\"按键式开关\"},\n" +
            "{\"code\":\"DIMMER\", \"cnName\":\"按键式调光器\"},\n" +
            "{\"code\":\"SWITCH_HIDE\", \"cnName\":\"隐藏式开关\"},\n" +
            "{\"code\":\"HIDEDIMMER\", \"cnName\":\"隐藏式调光器\"},\n" +
            "{\"code\":\"REMOTE\", \"cnName\":\"无线遥控开关\"},\n" +
            "{\"code\":\"DRY_CONTACT\", \"cnName\":\"干接点\"},\n" +
            "{\"code\":\"CURTAIN\", \"cnName\":\"窗帘模块\"},\n" +
            "{\"code\":\"FAN\", \"cnName\":\"风扇控制器\"},\n" +
            "{\"code\":\"PIR\", \"cnName\":\"二输入遥控模块\"},\n" +
            "{\"code\":\"AC_RB02\", \"cnName\":\"AC遥控开关\"},\n" +
            "{\"code\":\"DAYLIGHT_SENSOR\", \"cnName\":\"日光传感器\"},\n" +
            "{\"code\":\"DIMMER_1_10V\", \"cnName\":\"1-10V调光器\"},\n" +
            "{\"code\":\"PPT\", \"cnName\":\"双路插座\"},\n" +
            "{\"code\":\"SOCKET_SWITCH\", \"cnName\":\"插座开关\"},\n" +
            "{\"code\":\"SOCKET_DIMMER\", \"cnName\":\"插座调光器\"},\n" +
            "{\"code\":\"SLIDIMMER\", \"cnName\":\"按键式调光器\"},\n" +
            "{\"code\":\"TEMPERATURE\", \"cnName\":\"温控器\"},\n" +
            "{\"code\":\"RSIBH5\", \"cnName\":\"五输入遥控模块\"},\n" +
            "{\"code\":\"R5_BS_BH\", \"cnName\":\"五键遥控器\"},\n" +
            "{\"code\":\"DOWN_LIGHT\", \"cnName\":\"RGBW筒灯\"},\n" +
            "{\"code\":\"CCT_DOWN_LIGHT\", \"cnName\":\"CCT筒灯\"},\n" +
            "{\"code\":\"LED_STRIP\", \"cnName\":\"RGBW灯带\"},\n" +
            "{\"code\":\"BULB\", \"cnName\":\"RGBW灯泡\"},\n" +
            "{\"code\":\"CCT_DOWN_LIGHT\", \"cnName\":\"CCT灯泡\"},\n" +
            "{\"code\":\"DALI_DIMMER\", \"cnName\":\"DALI调光器\"},\n" +
            "{\"code\":\"R5_BS_BH\", \"cnName\":\"五键遥控器\"},\n" +
            "{\"code\":\"6RSIBH\", \"cnName\":\"6输入\"},\n" +
            "{\"code\":\"BWS1\", \"cnName\":\"一键面板\"},\n" +
            "{\"code\":\"BWS2\", \"cnName\":\"二键面板\"},\n" +
            "{\"code\":\"BWS3\", \"cnName\":\"三键面板\"},\n" +
            "{\"code\":\"BWS4\", \"cnName\":\"四键面板\"},\n" +
            "{\"code\":\"BWS6\", \"cnName\":\"六键面板\"},\n" +
            "{\"code\":\"KD1RSB\", \"cnName\":\"一键面板\"},\n" +
            "{\"code\":\"KD2RSB\", \"cnName\":\"二键面板\"},\n" +
            "{\"code\":\"KD3RSB\", \"cnName\":\"三键面板\"},\n" +
            "{\"code\":\"KD4RSB\", \"cnName\":\"四键面板\"},\n" +
            "{\"code\":\"KD5RSB\", \"cnName\":\"五键面板\"},\n" +
            "{\"code\":\"KD6RSB\", \"cnName\":\"六键面板\"},\n" +
            "{\"code\":\"KT1RSB\", \"cnName\":\"一键面板\"},\n" +
            "{\"code\":\"KT2RSB\", \"cnName\":\"二键面板\"},\n" +
            "{\"code\":\"KT3RSB\", \"cnName\":\"三键面板\"},\n" +
            "{\"code\":\"KT4RSB\", \"cnName\":\"四键面板\"},\n" +
            "{\"code\":\"KT5RSB\", \"cnName\":\"五键面板\"},\n" +
            "{\"code\":\"KT6RSB\", \"cnName\":\"六键面板\"},\n" +
            "{\"code\":\"TDS_1\", \"cnName\":\"一键调光面板\"},\n" +
            "{\"code\":\"TDS_2\", \"cnName\":\"二键调光面板\"},\n" +
            "{\"code\":\"TDS_3\", \"cnName\":\"三键调光面板\"},\n" +
            "{\"code\":\"TSS_1\", \"cnName\":\"一键开关面板\"},\n" +
            "{\"code\":\"TSS_2\", \"cnName\":\"二键开关面板\"},\n" +
            "{\"code\":\"TSS_3\", \"cnName\":\"三键开关面板\"},\n" +
            "{\"code\":\"TRIOLLO_CCT\", \"cnName\":\"CCT情景面板\"},\n" +
            "{\"code\":\"TRIOLLO_RGB\", \"cnName\":\"RGB情景面板\"},\n" +
            "{\"code\":\"TRIOLLO_RGBW\", \"cnName\":\"RGBW情景面板\"},\n" +
            "]";
}
