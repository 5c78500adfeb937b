/*
 * Classifies device hardware model names into product categories. Each constant holds the model
 * strings it accepts. getByName scans the constants in declaration order, and each constant's
 * names in order, and returns the first exact, case-sensitive match. A name that matches nothing
 * yields SWITCH. ProductKey uses this lookup to choose a product key for each category.
 */
package com.galnorex.mesh.bean.database2uidata;

/**
 * Some model strings are listed under more than one constant, and declaration order decides which
 * one wins: "KB9TWG" resolves to RGB_CW rather than CCT_DOWN_LIGHT, and "H1RSMB" resolves to BWS1
 * rather than HRSMB1.
 */
public enum PopType {
    REMOTE("RB02", "RSBH", "1BMBH"),
    RGB_CW("DNLT11W","DNLT11WH", "LAMP7W-H","STRIP5M-H","C2AB","KB12RGBD", "KB36RGBS","KW36RGBS","KB8RGBG", "IE-RGBCW","KB9TWG","KB8TWG","RGBCW","KB12RGBG","DNLT11W-H"),
    PIR("RB04", "RSIBH"),
    DAYLIGHT_SENSOR("SL02AB-BH"),
    DRY_CONTACT("S10IBH", "S10IBHDND"),
    CURTAIN("C300IB", "C300IBH"),
    TEMPERATURE("AIRC-H", "TSTATB","KT01B","KTS01B","TS2412CB","FC228"),
    FAN("F350IBH", "FC150A","FC150A2"),
    R5_BS_BH("R5BSBH", "5BCBH"),
    DIMMER("D350B-H", "D300IB-H","D0/1-10IB","DM300BH","D1-10VIBH","D300IB","D300IB2","D300BH","SD350","SSD150","DDSB","DDAL","KBSKTDIM","DAL-IBH","DH10VIB"),
    SLIMRELAY("RM300BH", "RM1440BH"),
    SWITCH("S2400IB-H","S350B", "S350B-H","SR2400","SSR1200","KBSKTREL","S2400IB2"),
    CCT_DOWN_LIGHT("IE-CW","KB12TWD","KB9TWG"),
    RSIBH5("RB09", "5RSIBH"),


    BWS1("1BWS","1BWS-R","H1CSB","H1CSB-WH","H1CSWB", "KF1RSB", "KE1RSB", "K1RSMB", "H1RSMB"),
    BWS2("2BWS","2BWS-BU","H2CSB","H2CSB-WH","H2CSWB", "KF2RSB", "KE2RSB", "K2RSMB", "H2RSMB"),
    BWS3("3BWS","3BWS-BU","H3CSB","H3CSB-WH","H3CSWB", "KF3RSB", "KE3RSB", "K3RSMB", "H3RSMB"),
    BWS4("4BWS","4BWS-BU","H4CSB","H4CSB-WH","H4CSWB", "KF4RSB", "KE4RSB", "K4RSMB", "H4RSMB"),
    BWS6("6BWS","6BWS-W","H6CSB","H6CSB-WH","H6CSWB", "KF6RSB", "KE6RSB", "K6RSMB", "H6RSMB"),
    GATEWAY("Gateway","Gate","Gatelqs","GateF","CCGW"),
    PANGU("PIM","PGW"),
    INTERCOM("INTERCOM"),
    INPUT6("6RSIBH"),
    PPT("P2400B-H","P2400B-H2","H2PPHB-WH","K2PPHB","K2PPHBX","H2PPWHB","H2PPHB"),
    VERTICAL_SOCKET("H1PPWVBX"),
    MULTIVIEW("KF5MVB","H5MSMBV1","H5MSMBV2"),

    KT1RSB("KT1RSB","KT1RS"),
    KT2RSB("KT2RSB","KT2RS"),
    KT3RSB("KT3RSB","KT3RS"),
    KT4RSB("KT4RSB","KT4RS"),
    KT6RSB("KT6RSB","KT6RS","TR6B"),

    TDS_1("TDS-1", "TD400B-1G", "KT1DS"),
    TDS_2("TDS-2", "TD400B-2G", "KT2DS"),
    TDS_3("TDS-3", "TD400B-3G", "KT3DS"),

    TSS_1("TSS-1", "TS400B-1G", "KT1TS","TS20B-1G","TS5B"),
    TSS_2("TSS-2", "TS400B-2G", "KT2TS","TS20B-2G","TS8B-2G"),
    TSS_3("TSS-3", "TS400B-3G", "KT3TS","TS20B-3G","TS12B-3G"),

    KD1RSB("KD1RSB", "KD1RS","PR1B"),
    KD2RSB("KD2RSB", "KD2RS","PR2B"),
    KD3RSB("KD3RSB", "KD3RS","PR3B"),
    KD4RSB("KD4RSB", "KD4RS","PR4B"),
    KD5RSB("KD5RSB", "KD5RS","PR5B"),
    KD6RSB("KD6RSB", "KD6RS","PR6B"),

    TRIOLLO_CCT("TR12B"),
    TRIOLLO_RGB("TR13B"),
    TRIOLLO_RGBW("TR15B"),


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
     * The second name of each HRSMB constant also appears under the matching KERSMB constant,
     * which is declared earlier, so getByName("KE1RSMB-BK") returns KERSMB1.
     */
    HRSMB1("H1RSMB","KE1RSMB-BK"),
    HRSMB2("H2RSMB","KE2RSMB-BK"),
    HRSMB3("H3RSMB","KE3RSMB-BK"),
    HRSMB4("H4RSMB","KE4RSMB-BK"),
    HRSMB5("H5RSMB","KE5RSMB-BK"),
    HRSMB6("H6RSMB","KE6RSMB-BK")

    ;

    /**
     * These are the model strings matched by getByName. The array is public and holds the
     * constructor's varargs array directly, so writing to it changes lookup results for every
     * caller.
     */
    public String[] names;

    PopType(String ... names){
        this.names = names;
    }

    /**
     * The scan is linear over every constant and name. A null name throws NullPointerException
     * because equals is called on it. No trimming or case folding is done, so " RB02" or "rb02"
     * falls through to the SWITCH default.
     */
    public static  PopType getByName(String name){
        for (PopType type : PopType.values()){
            for (String typeName : type.names){
                if (name.equals(typeName)){
                    return type;
                }
            }
        }
        // This is the fallback for unknown models, so a caller cannot tell an unmatched name from
        // a listed switch model.
        return PopType.SWITCH;
    }
}
