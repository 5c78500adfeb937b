/*
 * Holds device model codes as public string constants, grouped by product family, with no methods
 * or state. Other code refers to them by name. Being compile-time constants, their values are
 * copied into calling classes at compile time, so changing a value needs those classes rebuilt.
 * Several names differ from the code they hold, and a few values are shared by two names, so match
 * on the value rather than the name.
 */
package com.galnorex.mesh.bean.database2uidata;

public class Icon2Device {


    /**
     * FAN holds "F350IBH" while FAN_2 further down holds "FC150A", so fans are spread over several
     * unrelated codes.
     */
    public static final String FAN = "F350IBH";//Ceiling Fan
    public static final String IE_RGBCW = "IE-RGBCW";//LED Mood Light
    public static final String IECW = "IE-CW";//LED Mood Light
    @Deprecated
    public static final String D350B = "D350B";
    /**
     * "RGBCW" also occurs inside IE_RGBCW's value "IE-RGBCW"; the two are distinct only as whole
     * strings.
     */
    @Deprecated
    public static final String RGBCW = "RGBCW";
    /**
     * PIR and Remote are named for their role, and their values "RB04" and "RB02" share the RB
     * prefix with RSIBH5's "RB09" below.
     */
    public static final String PIR = "RB04";
    public static final String Remote = "RB02";
    public static final String S2400IB2 = "S2400IB2";
    public static final String SwitchHide = "S2400IB-H";
    public static final String D300IB2 = "D300IB2";
    public static final String D_300_IB_T2 = "D300IB-T2";//General Dimmer
    public static final String D_300_IB_L = "D300IB-L";
    public static final String D_300_SB_T3 = "D300SB-T3";
    public static final String D_350_SB_Q2 = "D350SB-Q2";
    public static final String D_350_SB_T1 = "D350SB-T1";
    public static final String D_350_STB_Q = "D350STB-Q";
    public static final String D300BH = "D300BH";
    /**
     * Switch holds "S350B" and S_350B_H holds "S350B-H", differing only by the "-H" suffix; other
     * families also pair a plain code with an "-H" or "H" form, such as D300BH and Dimmer's
     * "D350B-H".
     */
    public static final String Switch = "S350B";
    public static final String S_350B_H = "S350B-H";
    public static final String DH10VIB = "DH10VIB";
    /**
     * The value contains '/' and '-', which a Java name cannot, so the name uses underscores;
     * D_0_1_10IBH below holds "D1-10VIBH", not "D0/1-10IBH".
     */
    public static final String D_0_1_10IB = "D0/1-10IB";//DALI Dimmer
    public static final String D_350_B_L = "D350B-L";//DALI Slimline
    public static final String D_200_IB_2G = "D200IB-2G";//Dali Socket


    public static final String TS20B_1G = "TS20B-1G";//Scene 1gang
    public static final String TS20B_2G = "TS20B-2G";//Scene 2gang
    public static final String TS20B_3G = "TS20B-3G";//Scene 3gang
    public static final String TSTATB = "TSTATB";//Temparature Sensor
    public static final String DDSB = "DDSB";//Dry Contact Switch
    public static final String PIM = "PIM";//Power Sensor
    public static final String TR12B = "TR12B";
    public static final String TR15B = "TR15B";
    public static final String C300IB = "C300IB";//Colour Touch digital switch
    public static final String C300IBH = "C300IBH";//Colour Touch digital dimmer
    public static final String RSBH = "RSBH";

    public static final String TDS_1 = "TDS-1";//Dry Contact Switch
    public static final String TDS_2 = "TDS-2";
    public static final String TDS_3 = "TDS-3";
    public static final String RM1440BH = "RM1440BH";//Slim relay
    public static final String DM300BH = "DM300BH";//Slim relay
    public static final String C2AB = "C2AB";

    public static final String AIRC_H = "AIRC-H";
    public static final String DAL_IBH = "DAL-IBH";
    /**
     * Bulb, Downlight, Dimmer and LED_Strip are named for the product type rather than the code
     * they hold.
     */
    public static final String Bulb = "LAMP7W-H";
    public static final String Downlight = "DNLT11W-H";
    public static final String Dimmer = "D350B-H";
    public static final String LED_Strip ="STRIP5M-H";
    public static final String TD400B_1G = "TD400B-1G";
    public static final String TD400B_2G = "TD400B-2G";
    public static final String TD400B_3G = "TD400B-3G";
    public static final String TS12B_3G = "TS12B-3G";
    public static final String TS400B_1G = "TS400B-1G";
    public static final String TS400B_2G = "TS400B-2G";
    public static final String TS400B_3G = "TS400B-3G";
    public static final String TS8B_2G = "TS8B-2G";
    public static final String TS2412CB = "TS2412CB";
    /**
     * Three downlight codes sit side by side: Downlight "DNLT11W-H", Downlighth "DNLT11WH" and
     * DownlightWithoutH "DNLT11W". The last is a prefix of both others, so a prefix test on it
     * matches all three, and only whole-string comparison separates them.
     */
    public static final String Downlighth = "DNLT11WH";//block
    public static final String DownlightWithoutH = "DNLT11W";//not block
    public static final String P2400b_h = "P2400B-H";//Hide LED Dimmer
    public static final String P2400b_h2 = "P2400B-H2";
    public static final String DimmerHide = "D300IB-H";//Hide LED Dimmer
    public static final String DDAL = "DDAL";// DALI Multisensor
    public static final String TSS_1 = "TSS-1";//Dry Contact Sensor/Temperature Sensor
    public static final String TSS_2 = "TSS-2";//Dry Contact Sensor/Temperature Sensor
    public static final String TSS_3 = "TSS-3";//Dry Contact Sensor/Temperature Sensor
    public static final String S10IBH = "S10IBH";
    public static final String S10IBHDND = "S10IBHDND";
    public static final String PGW = "PGW";
    public static final String SR2400 = "SR2400";
    public static final String SSR1200 = "SSR1200";
    public static final String SSD150 = "SSD150";
    public static final String SD350 = "SD350";
    public static final String D_300_IB = "D300IB";
    public static final String D_0_1_10IBH = "D1-10VIBH";

    public static final String PIR_RSIBH = "RSIBH";
    public static final String INTERCOM = "INTERCOM";
    public static final String D_300_SB = "D300SB";   //  D300SB Smart Dali socket
    public static final String Slim_Relay = "RM300BH";
    public static final String FAN_2 = "FC150A";
    public static final String FC150A2 = "FC150A2";
    public static final String FC228 = "FC228";
    
    /**
     * RSIBH5 holds "RB09" while RSIBH5Real holds "5RSIBH"; RSIBH6 follows the RSIBH5Real pattern
     * with "6RSIBH".
     */
    public static final String RSIBH5 = "RB09";
    public static final String RSIBH5Real = "5RSIBH";
    public static final String RSIBH6 = "6RSIBH";

    /**
     * These values begin with a digit, which a Java name cannot, so the names move the count to
     * the end; "6BWS-W", for example, becomes BWS6W.
     */
    public static final String BWS6W = "6BWS-W";
    public static final String BWS6 = "6BWS";
    public static final String BWS4BU = "4BWS-BU";
    public static final String BWS4 = "4BWS";
    public static final String BWS3BU = "3BWS-BU";
    public static final String BWS3 = "3BWS";
    public static final String BWS2BU = "2BWS-BU";
    public static final String BWS2 = "2BWS";
    public static final String BWS1R = "1BWS-R";
    public static final String BWS1 = "1BWS";
    public static final String BMBH = "1BMBH";
    
    public static final String TRIOLLO_RGB = "TR13B";
    public static final String TS5B = "TS5B"; //trilooo relay
    public static final String TR6B = "TR6B"; //trilooo relay
    
    public static final String R9BSBH = "R9BSBH";
    public static final String R5BSBH = "R5BSBH";
    /**
     * R5BCBH holds "5BCBH", without the leading R that its name has.
     */
    public static final String R5BCBH = "5BCBH";

    public static final String PR6B = "PR6B";
    public static final String PR5B = "PR5B";
    public static final String PR4B = "PR4B";
    public static final String PR3B = "PR3B";
    public static final String PR2B = "PR2B";
    public static final String PR1B = "PR1B";
    
    /**
     * Each KE..RSMB code has a "-BK" partner; the KE..RSB codes below come without one and skip
     * the 5.
     */
    public static final String KE6RSMB = "KE6RSMB";
    public static final String KE6RSMB_BK = "KE6RSMB-BK";
    public static final String KE5RSMB = "KE5RSMB";
    public static final String KE5RSMB_BK = "KE5RSMB-BK";
    public static final String KE4RSMB = "KE4RSMB";
    public static final String KE4RSMB_BK = "KE4RSMB-BK";
    public static final String KE3RSMB = "KE3RSMB";
    public static final String KE3RSMB_BK = "KE3RSMB-BK";
    public static final String KE2RSMB = "KE2RSMB";
    public static final String KE2RSMB_BK = "KE2RSMB-BK";
    public static final String KE1RSMB = "KE1RSMB";
    public static final String KE1RSMB_BK = "KE1RSMB-BK";
    public static final String KE6RSB = "KE6RSB";
    public static final String KE4RSB = "KE4RSB";
    public static final String KE3RSB = "KE3RSB";
    public static final String KE2RSB = "KE2RSB";
    public static final String KE1RSB = "KE1RSB";
    
    public static final String KBSKTDIM = "KBSKTDIM";
    public static final String KBSKTREL = "KBSKTREL";
    
    public static final String H1PPWVBX = "H1PPWVBX";
    
    public static final String H6CSWB = "H6CSWB";
    public static final String H5MSMBV1 = "H5MSMBV1";
    public static final String H5MSMBV2 = "H5MSMBV2";
    public static final String H4CSWB = "H4CSWB";
    public static final String H3CSWB = "H3CSWB";
    public static final String H2CSWB = "H2CSWB";
    public static final String H1CSWB = "H1CSWB";
    
    /**
     * Each H..RSMB_BK constant holds a "KE..-BK" value, so H6RSMB_BK and KE6RSMB_BK are equal
     * strings. They cannot both be case labels in one switch, and an equality test cannot tell
     * which constant was meant.
     */
    public static final String H6RSMB = "H6RSMB";
    public static final String H6RSMB_BK = "KE6RSMB-BK";
    public static final String H5RSMB = "H5RSMB";
    public static final String H5RSMB_BK = "KE5RSMB-BK";
    public static final String H4RSMB = "H4RSMB";
    public static final String H4RSMB_BK = "KE4RSMB-BK";
    public static final String H3RSMB = "H3RSMB";
    public static final String H3RSMB_BK = "KE3RSMB-BK";
    public static final String H2RSMB = "H2RSMB";
    public static final String H2RSMB_BK = "KE2RSMB-BK";
    
    public static final String K6RSMB = "K6RSMB";
    public static final String K4RSMB = "K4RSMB";
    public static final String K3RSMB = "K3RSMB";
    public static final String K2RSMB = "K2RSMB";
    public static final String K1RSMB = "K1RSMB";
    
    public static final String H1RSMB = "H1RSMB";
    /**
     * H1RSMB_BK likewise holds the same string as KE1RSMB_BK.
     */
    public static final String H1RSMB_BK = "KE1RSMB-BK";
    
    /**
     * These names read "CBSWH", but their values read "CSB-WH"; the H6CSB family below holds the
     * same codes without "-WH".
     */
    public static final String H6CBSWH = "H6CSB-WH";
    public static final String H4CBSWH = "H4CSB-WH";
    public static final String H3CBSWH = "H3CSB-WH";
    public static final String H2CBSWH = "H2CSB-WH";
    public static final String H1CBSWH = "H1CSB-WH";
    
    public static final String H6CSB = "H6CSB";
    public static final String H4CSB = "H4CSB";
    public static final String H3CSB = "H3CSB";
    public static final String H2CSB = "H2CSB";
    public static final String H1CSB = "H1CSB";
    public static final String H2PPHB ="H2PPHB";
    
    public static final String CCGW ="CCGW";
    /**
     * Gateway values are mixed case, and "Gate" is a prefix of "Gateway", "GateF" and "Gatelqs";
     * String.equals is case-sensitive, so "gate" would match none of them.
     */
    public static final String GATE ="Gate";
    public static final String GATEWAY ="Gateway";
    public static final String GATES ="GateF";
    public static final String GATELQS ="Gatelqs";
    
    public static final String KT6RS = "KT6RS";
    public static final String KT4RS = "KT4RS";
    public static final String KT3RS = "KT3RS";
    public static final String KT2RS = "KT2RS";
    public static final String KT1RS = "KT1RS";
    
    public static final String KT6RSB = "KT6RSB";
    public static final String KT4RSB = "KT4RSB";
    public static final String KT3RSB = "KT3RSB";
    public static final String KT2RSB = "KT2RSB";
    public static final String KT1RSB = "KT1RSB";
    
    public static final String KD6RS = "KD6RS";
    public static final String KD5RS = "KD5RS";
    public static final String KD4RS = "KD4RS";
    public static final String KD3RS = "KD3RS";
    public static final String KD2RS = "KD2RS";
    public static final String KD1RS = "KD1RS";
    
    public static final String KD6RSB = "KD6RSB";
    public static final String KD5RSB = "KD5RSB";
    public static final String KD4RSB = "KD4RSB";
    public static final String KD3RSB = "KD3RSB";
    public static final String KD2RSB = "KD2RSB";
    public static final String KD1RSB = "KD1RSB";
    
    public static final String KT1DS = "KT1DS";
    public static final String KT2DS = "KT2DS";
    public static final String KT3DS = "KT3DS";
    
    public static final String KT1TS = "KT1TS";
    public static final String KT2TS = "KT2TS";
    public static final String KT3TS = "KT3TS";
    
    public static final String KB8TWG = "KB8TWG";
    public static final String KB9TWG = "KB9TWG";
    public static final String KB8RGBG = "KB8RGBG";
    public static final String KB12RGBG = "KB12RGBG";
    public static final String KB12RGBD = "KB12RGBD";
    public static final String KB12TWD = "KB12TWD";
    public static final String KW36RGBS = "KW36RGBS";
    public static final String KB36RGBS = "KB36RGBS";
    public static final String KTCCTTS = "KTCCTTS";
    public static final String KTCRGBTS = "KTCRGBTS";
    public static final String KTCRGBWTS = "KTCRGBWTS";
    public static final String KTS01B = "KTS01B";
    public static final String KT01B = "KT01B";
    
    public static final String SL02AB_BH = "SL02AB-BH";
    
    public static final String KF6RSB = "KF6RSB";
    public static final String KF5MVB = "KF5MVB";
    public static final String KF4RSB = "KF4RSB";
    public static final String KF3RSB = "KF3RSB";
    public static final String KF2RSB = "KF2RSB";
    public static final String KF1RSB = "KF1RSB";
    
    public static final String KF6RSMB = "KF6RSMB";
    public static final String KF5RSMB = "KF5RSMB";
    public static final String KF4RSMB = "KF4RSMB";
    public static final String KF3RSMB = "KF3RSMB";
    public static final String KF2RSMB = "KF2RSMB";
    public static final String KF1RSMB = "KF1RSMB";
    
    /**
     * Unlike the H series, each KF "-BK" value keeps its own family prefix, so no two of these six
     * are equal.
     */
    public static final String KF6RSMB_BK = "KF6RSMB-BK";
    public static final String KF5RSMB_BK = "KF5RSMB-BK";
    public static final String KF4RSMB_BK = "KF4RSMB-BK";
    public static final String KF3RSMB_BK = "KF3RSMB-BK";
    public static final String KF2RSMB_BK = "KF2RSMB-BK";
    public static final String KF1RSMB_BK = "KF1RSMB-BK";
    
    public static final String H2PPWHB = "H2PPWHB";
    public static final String H2PPHB_WH = "H2PPHB-WH";
    /**
     * K2PPHBX and K2PPHB differ only by the trailing X.
     */
    public static final String K2PPHBX = "K2PPHBX";
    public static final String K2PPHB = "K2PPHB";
    
}
