/*
 * Maps device model strings to product categories, and categories to English display labels. Each
 * constant holds the model strings it covers. getByName returns the first constant, in declaration
 * order, that has a model string containing the given text, and falls back to SWITCH.
 * getByNameNullIfNotContain needs an exact match and returns null otherwise. getNewName then turns
 * a constant into a label, so the usual path is model string, then constant, then label. Both
 * lookups scan values() in declaration order, so reordering constants or model strings changes
 * which constant wins when a string fits more than one.
 */
package com.galnorex.mesh.bean.database2uidata;

/**
 * 产品名
 */

public enum ProductNameType {
    REMOTE("RB02"),
    AC_RB02("RSBH", "1BMBH"),

    /**
     * DOWN_LIGHT is declared before BULB, so getByName("DNLT11W") returns DOWN_LIGHT even though
     * BULB's "DNLT11W-H" also contains that text.
     */
    DOWN_LIGHT(
            "DNLT11W"
            , "DNLT11WH"
            , "RGBCW"
            , "IE-RGBCW"
            ,"KB12RGBD"
            , "KB12RGBG"
    ),
    BULB(
            "LAMP7W-H"
            , "DNLT11W-H"
            , "KB8RGBG"
    ),
    LED_STRIP(
            "STRIP5M-H"
            ,"C2AB"
            , "KB36RGBS"
            ,"KW36RGBS"
    ),

    /**
     * PIR is declared before RSIBH5 and INPUT6, so getByName("RSIBH") returns PIR although
     * "5RSIBH" and "6RSIBH" also contain that text.
     */
    PIR("RSIBH","RB04"),
    DAYLIGHT_SENSOR("SL02AB-BH"),

    DRY_CONTACT("S10IBH","S10IBHDND"),
    CURTAIN("C300IB", "C300IBH"),

    TEMPERATURE("AIRC-H","TSTATB","KT01B","KTS01B","TS2412CB","FC228"),

    FAN("F350IBH","FC150A","FC150A2"),
    R5_BS_BH("R5BSBH","5BCBH"),

    DIMMER("D350B-H"),
    HIDEDIMMER("D300IB-H" , "D300IB", "D300IB2"),
    DIMMER_1_10V("D0/1-10IB" , "D1-10VIBH","DH10VIB"),
    SLIDIMMER("D300BH" ,"DM300BH"),
    SLIM_RELAY("RM300BH","RM1440BH"),


    SWITCH("S350B","S350B-H"),
    SWITCH_HIDE("S2400IB-H" , "S2400IB2"),

    CCT_DOWN_LIGHT("IE-CW","KB12TWD","KB9TWG"),

    RSIBH5("5RSIBH"),

    /**
     * In getNewName the BWS rows share their label with the KD and KT rows of the same button
     * count, and KD5RSB alone supplies the 5B label.
     */
    BWS1("1BWS", "1BWS-R","H1CSB","H1CSB-WH","H1CSWB","KF1RSB","KE1RSB","K1RSMB","H1RSMB"),
    BWS2("2BWS", "2BWS-BU","H2CSB","H2CSB-WH","H2CSWB","KF2RSB","KE2RSB","K2RSMB","H2RSMB"),
    BWS3("3BWS", "3BWS-BU","H3CSB","H3CSB-WH","H3CSWB","KF3RSB","KE3RSB","K3RSMB","H3RSMB"),
    BWS4("4BWS", "4BWS-BU","H4CSB","H4CSB-WH","H4CSWB","KF4RSB","KE4RSB","K4RSMB","H4RSMB"),
    BWS6("6BWS", "6BWS-W","H6CSB","H6CSB-WH","H6CSWB","KF6RSB","KE6RSB","K6RSMB","H6RSMB"),

    SOCKET_DIMMER("SD350","SSD150","KBSKTDIM"),
    SOCKET_SWITCH("SR2400","SSR1200","KBSKTREL"),
    DALI_DIMMER("DDSB", "DDAL", "DAL-IBH"),

    PPT("P2400B-H", "P2400B-H2","H2PPHB-WH","K2PPHB","K2PPHBX","H2PPWHB","H2PPHB"),
    VERTICAL_SOCKET("H1PPWVBX"),

    MULTIVIEW("KF5MVB","H5MSMBV1","H5MSMBV2"),

    INPUT6("6RSIBH"),

    KT1RSB("KT1RSB","KT1RS"),
    KT2RSB("KT2RSB","KT2RS"),
    KT3RSB("KT3RSB","KT3RS"),
    KT4RSB("KT4RSB","KT4RS"),
    KT6RSB("KT6RSB","KT6RS","TR6B"),

    TDS_1("TDS-1", "TD400B-1G","KT1DS"),
    TDS_2("TDS-2", "TD400B-2G","KT2DS"),
    TDS_3("TDS-3", "TD400B-3G","KT3DS"),

    TSS_1("TSS-1","TS400B-1G","KT1TS","TS20B-1G","TS5B"),
    TSS_2("TSS-2","TS400B-2G","KT2TS","TS20B-2G","TS8B-2G"),
    TSS_3("TSS-3","TS400B-3G","KT3TS","TS20B-3G","TS12B-3G"),

    KD1RSB("KD1RSB","KD1RS","PR1B"),
    KD2RSB("KD2RSB","KD2RS","PR2B"),
    KD3RSB("KD3RSB","KD3RS","PR3B"),
    KD4RSB("KD4RSB","KD4RS","PR4B"),
    KD5RSB("KD5RSB","KD5RS","PR5B"),
    KD6RSB("KD6RSB","KD6RS","PR6B"),

    TRIOLLO_CCT("TR12B","KTCCTTS"),
    TRIOLLO_RGB("TR13B","KTCRGBTS"),
    TRIOLLO_RGBW("TR15B","KTCRGBWTS"),

    KFRSMB1("KF1RSMB","KF1RSMB-BK"),
    KFRSMB2("KF2RSMB","KF2RSMB-BK"),
    KFRSMB3("KF3RSMB","KF3RSMB-BK"),
    KFRSMB4("KF4RSMB","KF4RSMB-BK"),
    KFRSMB5("KF5RSMB","KF5RSMB-BK"),
    KFRSMB6("KF6RSMB","KF6RSMB-BK"),

    KERSMB1("KE1RSMB","KE1RSMB-BK"),
    KERSMB2("KE2RSMB","KE2RSMB-BK"),
    KERSMB3("KE3RSMB","KE3RSMB-BK"),
    KERSMB4("KE4RSMB","KE4RSMB-BK"),
    KERSMB5("KE5RSMB","KE5RSMB-BK"),
    KERSMB6("KE6RSMB","KE6RSMB-BK"),

    /**
     * The second strings here repeat the KE...-BK strings already listed under KERSMB, so
     * getByNameNullIfNotContain("KE1RSMB-BK") returns KERSMB1, which is declared first.
     */
    HRSMB1("H1RSMB","KE1RSMB-BK"),
    HRSMB2("H2RSMB","KE2RSMB-BK"),
    HRSMB3("H3RSMB","KE3RSMB-BK"),
    HRSMB4("H4RSMB","KE4RSMB-BK"),
    HRSMB5("H5RSMB","KE5RSMB-BK"),
    HRSMB6("H6RSMB","KE6RSMB-BK"),
    ;
    /**
     * Model strings for this constant, in constructor order; both lookups walk this array from
     * front to back.
     */
    public String[] names;

    /**
     * Returns the English label for the given category, or defName unchanged when no branch
     * matches. For the constants declared here, that happens only when productNameType is null.
     * Several categories share a label: DIMMER and SLIDIMMER both give "Dimmer Mech", and
     * SLIM_RELAY and SWITCH both give "Relay Mech". The == comparisons are exact because enum
     * constants are singletons.
     */
    public static String getNewName(ProductNameType productNameType, String defName){
        if(productNameType == REMOTE || productNameType == AC_RB02){
            defName = "Remote Switch Mech";
        }else if(productNameType == DOWN_LIGHT){
            defName = "RGBW Downlight";
        }else if(productNameType == BULB){
            defName = "RGBW Globe";
        }else if(productNameType == LED_STRIP){
            defName = "RGBW Strip Light";
        }else if(productNameType == PIR){
            defName = "Remote Switch Input";
        }else if(productNameType == DAYLIGHT_SENSOR){
            defName = "Daylight Sensor";
        }else if(productNameType == DRY_CONTACT){
            defName = "Dry Contact Output";
        }else if(productNameType == CURTAIN){
            defName = "Curtain Module";
        }else if(productNameType == TEMPERATURE){
            defName = "Thermostat";
        }else if(productNameType == FAN){
            defName = "Fan Controller";
        }else if(productNameType == R5_BS_BH){
            defName = "5B Controller";
        }else if(productNameType == DIMMER){
            defName = "Dimmer Mech";
        }else if(productNameType == HIDEDIMMER){
            defName = "Dimmer Module";
        }else if(productNameType == SLIM_RELAY){
            defName = "Relay Mech";
        }else if(productNameType == DIMMER_1_10V){
            defName = "1-10V Dimmer";
        }else if(productNameType == SLIDIMMER){
            defName = "Dimmer Mech";
        }else if(productNameType == SWITCH){
            defName = "Relay Mech";
        }else if(productNameType == SWITCH_HIDE){
            defName = "Relay Module";
        }else if(productNameType == CCT_DOWN_LIGHT){
            defName = "White CCT Downlig";
        }else if(productNameType == RSIBH5){
            defName = "Remote Switch 5-IN";
        }else if(productNameType == BWS1 || productNameType == KD1RSB || productNameType == KT1RSB){
            defName = "1B Remote Switch";
        }else if(productNameType == BWS2 || productNameType == KD2RSB || productNameType == KT2RSB){
            defName = "2B Remote Switch";
        }else if(productNameType == BWS3 || productNameType == KD3RSB || productNameType == KT3RSB){
            defName = "3B Remote Switch";
        }else if(productNameType == BWS4 || productNameType == KD4RSB || productNameType == KT4RSB){
            defName = "4B Remote Switch";
        }else if(productNameType == KD5RSB){
            defName = "5B Remote Switch";
        }else if(productNameType == BWS6 || productNameType == KD6RSB || productNameType == KT6RSB){
            defName = "6B Remote Switch";
        }else if(productNameType == DALI_DIMMER){
            defName = "DALI Dimmer";
        }else if(productNameType == PPT){
            defName = "Double PowerPoint";
        }else if(productNameType == SOCKET_DIMMER){
            defName = "Socket Dimmer";
        }else if(productNameType == SOCKET_SWITCH){
            defName = "Socket Relay";
        }else if(productNameType == VERTICAL_SOCKET){
            defName = "Vertical Socket";
        }else if(productNameType == MULTIVIEW){
            defName = "Multivue";
        }else if(productNameType == INPUT6){
            defName = "6-input Module";
        }else if(productNameType == TDS_1){
            defName = "1-Channel Dimmer";
        }else if(productNameType == TDS_2){
            defName = "2-Channel Dimmer";
        }else if(productNameType == TDS_3){
            defName = "3-Channel Dimmer";
        }else if(productNameType == TSS_1){
            defName = "1-Channel Relay";
        }else if(productNameType == TSS_2){
            defName = "2-Channel Relay";
        }else if(productNameType == TSS_3){
            defName = "3-Channel Relay";
        }else if(productNameType == TRIOLLO_CCT){
            defName = "CCT Panel";
        }else if(productNameType == TRIOLLO_RGB){
            defName = "RGB Panel";
        }else if(productNameType == TRIOLLO_RGBW){
            defName = "RGBW Panel";
        }else if(productNameType == KERSMB1 || productNameType == KERSMB2
                || productNameType == KERSMB3 || productNameType == KERSMB4
                || productNameType == KERSMB5 || productNameType == KERSMB6
                || productNameType == KFRSMB1 || productNameType == KFRSMB2
                || productNameType == KFRSMB3 || productNameType == KFRSMB4
                || productNameType == KFRSMB5 || productNameType == KFRSMB6
                || productNameType == HRSMB1 || productNameType == HRSMB2
                || productNameType == HRSMB3 || productNameType == HRSMB4
                || productNameType == HRSMB5 || productNameType == HRSMB6){
            defName = "Prescene Push";
        }
        return defName;
    }

    ProductNameType(String... names) {
        this.names = names;
    }

    /**
     * Here name is the needle, so a partial code matches any longer model string that contains it.
     * With no hit the result is SWITCH, so callers cannot tell an unknown model from a real
     * switch. An empty name is contained in every string, so it returns REMOTE, the first
     * constant. A null name makes String.contains throw NullPointerException.
     */
    public static ProductNameType getByName(String name) {
        for (ProductNameType productNameType : ProductNameType.values()) {
            for (String s : productNameType.names) {
                if (s.contains(name)) {
                    return productNameType;
                }
            }
        }
        return SWITCH;
    }

    /**
     * Needs an exact, case-sensitive match and returns null when none is found, so callers can
     * tell unknown models apart. A null name matches nothing because String.equals(null) is false,
     * so it also yields null.
     */
    public static ProductNameType getByNameNullIfNotContain(String name) {
        for (ProductNameType productNameType : ProductNameType.values()) {
            for (String s : productNameType.names) {
                if (s.equals(name)) {
                    return productNameType;
                }
            }
        }
        return null;
    }
}
