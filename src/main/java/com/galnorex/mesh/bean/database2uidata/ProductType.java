/*
 * Classifies device model strings into product categories, including GATEWAY, PANGU and INTERCOM,
 * which ProductNameType lacks, and derives a numeric type code for multi-function switch targets.
 * All three lookups scan values() in declaration order. getByName and getByNameNullIfNotContain
 * need an exact match, while getByGatewayName accepts any name that contains a listed string.
 * getMultiViewDesType builds on getByName, so its result depends on the SWITCH fallback and on
 * which constant lists a model first. The groupings differ from ProductNameType: dimmer and switch
 * modules fold into DIMMER and SWITCH here.
 */
package com.galnorex.mesh.bean.database2uidata;

/**
 * 产品信息
 */

public enum ProductType {
    REMOTE("RB02"),
    AC_RB02("RSBH", "1BMBH"),

    DOWN_LIGHT(
            "DNLT11W"
            , "DNLT11WH"
            , "RGBCW"
            , "KB12RGBD"
            , "IE-RGBCW"
            , "KB12RGBG"
    ),
    /**
     * "KB9TWG" is listed under both BULB and CCT_DOWN_LIGHT. BULB is declared first, so the
     * lookups map it to BULB and getMultiViewDesType returns 7 rather than 17.
     */
    BULB(
            "LAMP7W-H"
            , "DNLT11W-H"
            , "KB8RGBG"
            , "KB9TWG"
    ),
    LED_STRIP(
            "STRIP5M-H"
            ,"C2AB"
            , "KB36RGBS", "KW36RGBS"
    ),
    PIR("RSIBH", "RB04"),
    DAYLIGHT_SENSOR("SL02AB-BH"),
    DRY_CONTACT("S10IBH","S10IBHDND"),
    CURTAIN("C300IB","C300IBH"),
    TEMPERATURE("AIRC-H","TSTATB","KT01B","KTS01B","TS2412CB","FC228"),
    FAN("F350IBH","FC150A","FC150A2"),
    R5_BS_BH("R5BSBH","5BCBH"),

    /**
     * The D300IB variants sit under DIMMER here, not in a separate hidden-dimmer constant as in
     * ProductNameType, so getMultiViewDesType gives them 2.
     */
    DIMMER(
            "D350B-H"
            , "D300IB-H"
            , "D300IB"
            , "D300IB2"
    ),
    DIMMER_1_10V("D0/1-10IB" , "D1-10VIBH","DH10VIB"),
    SLIDIMMER("D300BH" ,"DM300BH"),
    SLIMRELAY("RM300BH", "RM1440BH"),

    SWITCH("S2400IB-H","S350B" , "S350B-H" ,"S2400IB2"),
    CCT_DOWN_LIGHT("IE-CW","KB12TWD","KB9TWG"),
    RSIBH5("RB09","5RSIBH"),
    BWS1("1BWS", "1BWS-R","H1CSB","H1CSB-WH","H1CSWB","KF1RSB","KE1RSB"),
    BWS2("2BWS", "2BWS-BU","H2CSB","H2CSB-WH","H2CSWB","KF2RSB","KE2RSB"),
    BWS3("3BWS", "3BWS-BU","H3CSB","H3CSB-WH","H3CSWB","KF3RSB","KE3RSB"),
    BWS4("4BWS", "4BWS-BU","H4CSB","H4CSB-WH","H4CSWB","KF4RSB","KE4RSB"),
    BWS6("6BWS", "6BWS-W","H6CSB","H6CSB-WH","H6CSWB","KF6RSB","KE6RSB"),

    SOCKET_DIMMER("SD350","SSD150","KBSKTDIM"),
    SOCKET_SWITCH("SR2400","SSR1200","KBSKTREL"),

    /**
     * getByGatewayName only needs one of these strings inside the name, so any name containing
     * "Gate" resolves to GATEWAY.
     */
    GATEWAY("Gateway", "Gate", "Gatelqs","GateF","CCGW"),
    PANGU("PIM", "PGW"),

    INTERCOM("INTERCOM"),

    INPUT6("6RSIBH"),
    DALI_DIMMER("DDSB", "DDAL", "DAL-IBH"),
    VERTICAL_SOCKET("H1PPWVBX"),
    PPT("P2400B-H" , "P2400B-H2","H2PPHB-WH","K2PPHB","K2PPHBX","H2PPWHB","H2PPHB"),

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

    HRSMB1("H1RSMB","KE1RSMB-BK"),
    HRSMB2("H2RSMB","KE2RSMB-BK"),
    HRSMB3("H3RSMB","KE3RSMB-BK"),
    HRSMB4("H4RSMB","KE4RSMB-BK"),
    HRSMB5("H5RSMB","KE5RSMB-BK"),
    HRSMB6("H6RSMB","KE6RSMB-BK"),
    MULTIVIEW("KF5MVB","H5MSMBV1","H5MSMBV2");



    public String[] names;

    ProductType(String... names) {
        this.names = names;
    }

    /**
     * Exact, case-sensitive lookup that falls back to SWITCH; a null name throws
     * NullPointerException because equals is called on name.
     */
    public static ProductType getByName(String name) {
        for (ProductType productType : ProductType.values()) {
            for (String s : productType.names) {
                if (name.equals(s)) {
                    return productType;
                }
            }
        }
        return SWITCH;
    }

    /**
     * Reverses the containment test: a listed string must occur inside name, so a longer name with
     * extra characters still resolves. The first hit wins, so "6RSIBH" returns PIR, whose "RSIBH"
     * is checked before INPUT6. With no hit the result is SWITCH.
     */
    public static ProductType getByGatewayName(String name) {
        for (ProductType productType : ProductType.values()) {
            for (String s : productType.names) {
                if (name.contains(s)) {
                    return productType;
                }
            }
        }
        return SWITCH;
    }

    /**
     * Exact match that returns null instead of SWITCH when nothing matches; a null name yields
     * null rather than an exception.
     */
    public static ProductType getByNameNullIfNotContain(String name) {
        for (ProductType productType : ProductType.values()) {
            for (String s : productType.names) {
                if (s.equals(name)) {
                    return productType;
                }
            }
        }
        return null;
    }

    /**
     * 返回 通过多功能开关的值
     */
    public static int getMultiViewDesType(String uiProductName) {
        // The lookup goes through the exact getByName, so an unknown model falls back to SWITCH
        // and returns 1 like a real relay. Categories with no branch, such as GATEWAY or the
        // remote-switch families, return 255. For example, "SD350" resolves to SOCKET_DIMMER and
        // gives 2.
        ProductType productType = getByName(uiProductName);
        if (productType == SWITCH
                || productType == SOCKET_SWITCH
                || productType == SLIMRELAY
                ) {
            return 1;
        } else if (productType == DIMMER
                || productType == SOCKET_DIMMER
                || productType == SLIDIMMER
                || productType == DIMMER_1_10V) {
            return 2;
        } else if (productType == CURTAIN) {
            return 4;
        } else if (productType == DAYLIGHT_SENSOR) {
            return 6;
        } else if (productType == BULB
                || productType == DOWN_LIGHT
                || productType == LED_STRIP) {
            return 7;
        } else if (productType == FAN) {
            return 8;
        } else if (productType == TEMPERATURE) {
            return 9;
        } else if (productType == VERTICAL_SOCKET
                || productType == PPT) {
            return 10;
        } else if (productType == CCT_DOWN_LIGHT) {
            return 17;
        }
        return 255;
    }
}
