/*
 * Answers yes/no questions about a device by checking whether its name belongs to a fixed set of
 * product types. Most methods build an array of ProductType constants (one uses PopType) and pass
 * the name through ProductType.getByName (or PopType.getByName). They then scan the array and
 * return true on the first entry equal to the lookup result. A few methods skip the lookup and
 * test the raw name for hard-coded substrings instead. Every method is static and keeps no state;
 * each array is rebuilt on every call, so calls can happen in any order and their results depend
 * only on the name passed in.
 */
package com.galnorex.mesh.utils.project;

import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.bean.database2uidata.ProductType;

/*
*   Lists of product types, used to check which list a device belongs to.
*/
public class DeviceBlackList {

    /**
     * Builds the list fresh on each call and compares every entry against
     * ProductType.getByName(name), which runs again for each entry. equals is called on the list
     * constant, never on the lookup result, so a name whose lookup yields no matching constant
     * fails every comparison and the method returns false.
     */
    public static boolean isShowBlackList(String name) {
        ProductType[] blackList = {ProductType.REMOTE, ProductType.AC_RB02, ProductType.PIR,
                ProductType.DAYLIGHT_SENSOR, ProductType.RSIBH5, ProductType.INPUT6, ProductType.R5_BS_BH,
                ProductType.BWS1, ProductType.BWS2, ProductType.BWS3, ProductType.BWS4, ProductType.BWS6, ProductType.KT1RSB,
                ProductType.KT2RSB, ProductType.KT3RSB, ProductType.KT4RSB, ProductType.KT6RSB,
                ProductType.KD1RSB, ProductType.KD2RSB, ProductType.KD3RSB, ProductType.KD4RSB, ProductType.KD6RSB,
                ProductType.DALI_DIMMER, ProductType.TRIOLLO_CCT, ProductType.TRIOLLO_RGB, ProductType.TRIOLLO_RGBW,
                ProductType.GATEWAY, ProductType.PANGU, ProductType.INTERCOM, ProductType.KFRSMB1,
                ProductType.KFRSMB2, ProductType.KFRSMB3, ProductType.KFRSMB4, ProductType.KFRSMB5, ProductType.KFRSMB6,
                ProductType.KERSMB1, ProductType.KERSMB2, ProductType.KERSMB3, ProductType.KERSMB4,
                ProductType.KERSMB5, ProductType.KERSMB6, ProductType.HRSMB1, ProductType.HRSMB2,
                ProductType.HRSMB3, ProductType.HRSMB4, ProductType.HRSMB5, ProductType.HRSMB6, ProductType.MULTIVIEW};

        // Returns on the first hit, so the order of entries in the array only affects how long the
        // scan takes, never the result.
        for (int i = 0; i < blackList.length; i++) {
            ProductType productType = blackList[i];
            if (productType.equals(ProductType.getByName(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds exactly the same entries as isShowBlackList, but as a separate array. A type added to
     * or removed from one list does not change the other, so keep them in step when both answers
     * must agree.
     */
    public static boolean isShowAddDateList(String name) {
        ProductType[] addDateList = {ProductType.REMOTE, ProductType.AC_RB02, ProductType.PIR,
                ProductType.DAYLIGHT_SENSOR, ProductType.RSIBH5, ProductType.INPUT6, ProductType.R5_BS_BH,
                ProductType.BWS1, ProductType.BWS2, ProductType.BWS3, ProductType.BWS4, ProductType.BWS6, ProductType.KT1RSB,
                ProductType.KT2RSB, ProductType.KT3RSB, ProductType.KT4RSB, ProductType.KT6RSB,
                ProductType.KD1RSB, ProductType.KD2RSB, ProductType.KD3RSB, ProductType.KD4RSB, ProductType.KD6RSB,
                ProductType.DALI_DIMMER, ProductType.TRIOLLO_CCT, ProductType.TRIOLLO_RGB, ProductType.TRIOLLO_RGBW,
                ProductType.GATEWAY, ProductType.PANGU, ProductType.INTERCOM, ProductType.KFRSMB1, ProductType.KFRSMB2,
                ProductType.KFRSMB3, ProductType.KFRSMB4, ProductType.KFRSMB5, ProductType.KFRSMB6,
                ProductType.KERSMB1, ProductType.KERSMB2, ProductType.KERSMB3, ProductType.KERSMB4,
                ProductType.KERSMB5, ProductType.KERSMB6, ProductType.HRSMB1, ProductType.HRSMB2,
                ProductType.HRSMB3, ProductType.HRSMB4, ProductType.HRSMB5, ProductType.HRSMB6, ProductType.MULTIVIEW};

        // Same first-match scan as the other list checks; a name not found by the lookup falls
        // through to false.
        for (int i = 0; i < addDateList.length; i++) {
            ProductType productType = addDateList[i];
            if (productType.equals(ProductType.getByName(name))) {
                return true;
            }
        }
        return false;
    }

    /** devices don't need link to. */
    public static boolean rb02LinkToBlackList(String name) {
        // Same entries as isShowBlackList except DALI_DIMMER, so a DALI_DIMMER name returns true
        // from isShowBlackList but false here.
        ProductType[] linkToBlackList = {ProductType.REMOTE, ProductType.AC_RB02, ProductType.PIR, ProductType.DAYLIGHT_SENSOR,
                ProductType.RSIBH5, ProductType.INPUT6, ProductType.R5_BS_BH, ProductType.BWS1, ProductType.BWS2,
                ProductType.BWS3, ProductType.BWS4, ProductType.BWS6,
                ProductType.KT1RSB, ProductType.KT2RSB, ProductType.KT3RSB, ProductType.KT4RSB, ProductType.KT6RSB,
                ProductType.KD1RSB, ProductType.KD2RSB, ProductType.KD3RSB, ProductType.KD4RSB, ProductType.KD6RSB,
                ProductType.TRIOLLO_CCT, ProductType.TRIOLLO_RGB, ProductType.TRIOLLO_RGBW, ProductType.MULTIVIEW,
                ProductType.KFRSMB1, ProductType.KFRSMB2, ProductType.KFRSMB3, ProductType.KFRSMB4,
                ProductType.KFRSMB5, ProductType.KFRSMB6, ProductType.KERSMB1, ProductType.KERSMB2,
                ProductType.KERSMB3, ProductType.KERSMB4, ProductType.KERSMB5, ProductType.KERSMB6,
                ProductType.HRSMB1, ProductType.HRSMB2, ProductType.HRSMB3, ProductType.HRSMB4, ProductType.HRSMB5, ProductType.HRSMB6,
                ProductType.PANGU, ProductType.INTERCOM, ProductType.GATEWAY};

        // The lookup result is compared against each constant in turn, stopping at the first equal
        // one.
        for (int i = 0; i < linkToBlackList.length; i++) {
            ProductType productType = linkToBlackList[i];
            if (productType.equals(ProductType.getByName(name))) {
                return true;
            }
        }
        return false;
    }

    /** section choose include(part of) */
    public static boolean isPartOutsideBlackList(String name) {
        // R5_BS_BH is listed twice; because the loop returns on the first match, the repeat never
        // changes the outcome. Apart from that, the entries equal those of isShowBlackList.
        ProductType[] partOfOutsideBlackList = {ProductType.REMOTE, ProductType.R5_BS_BH, ProductType.AC_RB02, ProductType.PIR,
                ProductType.DAYLIGHT_SENSOR,
                ProductType.RSIBH5, ProductType.INPUT6, ProductType.R5_BS_BH,

                ProductType.BWS1, ProductType.BWS2, ProductType.BWS3, ProductType.BWS4, ProductType.BWS6,

                ProductType.KT1RSB,
                ProductType.KT2RSB, ProductType.KT3RSB, ProductType.KT4RSB, ProductType.KT6RSB,
                ProductType.KD1RSB, ProductType.KD2RSB, ProductType.KD3RSB, ProductType.KD4RSB, ProductType.KD6RSB,
                ProductType.DALI_DIMMER, ProductType.TRIOLLO_CCT, ProductType.TRIOLLO_RGB, ProductType.TRIOLLO_RGBW,
                ProductType.GATEWAY, ProductType.PANGU, ProductType.INTERCOM, ProductType.KFRSMB1, ProductType.KFRSMB2,
                ProductType.KFRSMB3, ProductType.KFRSMB4, ProductType.KFRSMB5, ProductType.KFRSMB6,
                ProductType.KERSMB1, ProductType.KERSMB2, ProductType.KERSMB3, ProductType.KERSMB4,
                ProductType.KERSMB5, ProductType.KERSMB6, ProductType.HRSMB1, ProductType.HRSMB2,
                ProductType.HRSMB3, ProductType.HRSMB4, ProductType.HRSMB5, ProductType.HRSMB6, ProductType.MULTIVIEW};

        // A miss on every entry, including an unrecognised name, ends in false.
        for (int i = 0; i < partOfOutsideBlackList.length; i++) {
            ProductType needCheck = partOfOutsideBlackList[i];
            if (needCheck.equals(ProductType.getByName(name))) {
                return true;
            }
        }
        return false;
    }

    /** new quest, appliance quest. */
    public static  boolean isQuestBlackList(String name) {
        // Narrower than isShowBlackList: DAYLIGHT_SENSOR, RSIBH5, INPUT6 and DALI_DIMMER are
        // absent, so those four return false here while the rest of the remotes, panels,
        // MULTIVIEW, PANGU, INTERCOM and GATEWAY return true.
        ProductType[] toQuestBlackList = {ProductType.REMOTE, ProductType.AC_RB02, ProductType.R5_BS_BH, ProductType.PIR,
                ProductType.BWS1, ProductType.BWS2, ProductType.BWS3, ProductType.BWS4, ProductType.BWS6,
                ProductType.KT1RSB, ProductType.KT2RSB, ProductType.KT3RSB, ProductType.KT4RSB, ProductType.KT6RSB,
                ProductType.KD1RSB, ProductType.KD2RSB, ProductType.KD3RSB, ProductType.KD4RSB, ProductType.KD6RSB,
                ProductType.TRIOLLO_CCT, ProductType.TRIOLLO_RGB, ProductType.TRIOLLO_RGBW, ProductType.MULTIVIEW,
                ProductType.KFRSMB1, ProductType.KFRSMB2, ProductType.KFRSMB3, ProductType.KFRSMB4,
                ProductType.KFRSMB5, ProductType.KFRSMB6, ProductType.KERSMB1, ProductType.KERSMB2,
                ProductType.KERSMB3, ProductType.KERSMB4, ProductType.KERSMB5, ProductType.KERSMB6,
                ProductType.HRSMB1, ProductType.HRSMB2, ProductType.HRSMB3, ProductType.HRSMB4, ProductType.HRSMB5, ProductType.HRSMB6,
                ProductType.PANGU, ProductType.INTERCOM, ProductType.GATEWAY};

        // Each iteration repeats the getByName lookup on the same name, so the cost grows with the
        // list length.
        for (int i = 0; i < toQuestBlackList.length; i++) {
            ProductType needCheck = toQuestBlackList[i];
            if (needCheck.equals(ProductType.getByName(name))) {
                return true;
            }
        }
        return false;
    }

    /** group all on/off */
    public static boolean isGroupAllOnAllOffBlackList(String name) {
        // Covers remotes, switches and sockets only: PPT, VERTICAL_SOCKET and DRY_CONTACT are here
        // but not in isShowBlackList, while the Triollo, RSMB panel, MULTIVIEW, PANGU, INTERCOM
        // and GATEWAY types are absent and return false.
        ProductType[] groupAllOnAllOffBlackList = {ProductType.REMOTE, ProductType.AC_RB02, ProductType.PIR,
                ProductType.PPT, ProductType.VERTICAL_SOCKET, ProductType.RSIBH5, ProductType.INPUT6, ProductType.R5_BS_BH,
                ProductType.BWS1, ProductType.BWS2, ProductType.BWS3, ProductType.BWS4, ProductType.BWS6,
                ProductType.KT1RSB, ProductType.KT2RSB, ProductType.KT3RSB, ProductType.KT4RSB, ProductType.KT6RSB,
                ProductType.KD1RSB, ProductType.KD2RSB, ProductType.KD3RSB, ProductType.KD4RSB, ProductType.KD6RSB, ProductType.DRY_CONTACT};

        // Plain linear search; any name found by the lookup and listed above gives true.
        for (int i = 0; i < groupAllOnAllOffBlackList.length; i++) {
            ProductType needCheck = groupAllOnAllOffBlackList[i];
            if (needCheck.equals(ProductType.getByName(name))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compared with getPowerStateBlackList this adds DAYLIGHT_SENSOR, PPT and VERTICAL_SOCKET;
     * DRY_CONTACT and DALI_DIMMER are absent, so both return false here.
     */
    public static boolean isPowerChangeBlackList(String name){
        ProductType[] powerStatusBlackList = {ProductType.REMOTE, ProductType.DAYLIGHT_SENSOR,
                ProductType.AC_RB02, ProductType.PIR,
                ProductType.PPT, ProductType.VERTICAL_SOCKET, ProductType.RSIBH5, ProductType.INPUT6, ProductType.R5_BS_BH,
                ProductType.BWS1, ProductType.BWS2, ProductType.BWS3, ProductType.BWS4, ProductType.BWS6,
                ProductType.KT1RSB, ProductType.KT2RSB, ProductType.KT3RSB, ProductType.KT4RSB, ProductType.KT6RSB,
                ProductType.KD1RSB, ProductType.KD2RSB, ProductType.KD3RSB, ProductType.KD4RSB, ProductType.KD6RSB,
                ProductType.TRIOLLO_CCT, ProductType.TRIOLLO_RGB, ProductType.TRIOLLO_RGBW, ProductType.MULTIVIEW,
                ProductType.KFRSMB1, ProductType.KFRSMB2, ProductType.KFRSMB3, ProductType.KFRSMB4,
                ProductType.KFRSMB5, ProductType.KFRSMB6, ProductType.KERSMB1, ProductType.KERSMB2,
                ProductType.KERSMB3, ProductType.KERSMB4, ProductType.KERSMB5, ProductType.KERSMB6,
                ProductType.HRSMB1, ProductType.HRSMB2, ProductType.HRSMB3, ProductType.HRSMB4, ProductType.HRSMB5, ProductType.HRSMB6,
                ProductType.PANGU, ProductType.INTERCOM, ProductType.GATEWAY};

        // The first equal entry ends the scan with true; otherwise the method returns false after
        // the last entry.
        for(int i = 0;i < powerStatusBlackList.length;i++){
            ProductType needCheck = powerStatusBlackList[i];
            if (needCheck.equals(ProductType.getByName(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Contains every entry of isGroupAllOnAllOffBlackList plus the three Triollo types, all
     * eighteen RSMB panels, MULTIVIEW, PANGU, INTERCOM and GATEWAY. Any name that passes the group
     * check therefore also passes this one, but not the reverse; for example, GATEWAY is true here
     * and false there.
     */
    public static boolean isAllOnOFFList(String name) {
        ProductType[] allOnOffList = {ProductType.REMOTE, ProductType.AC_RB02, ProductType.PIR, ProductType.PPT,
                ProductType.VERTICAL_SOCKET, ProductType.RSIBH5, ProductType.INPUT6, ProductType.R5_BS_BH,
                ProductType.BWS1, ProductType.BWS2, ProductType.BWS3, ProductType.BWS4, ProductType.BWS6,
                ProductType.KT1RSB, ProductType.KT2RSB, ProductType.KT3RSB, ProductType.KT4RSB, ProductType.KT6RSB,
                ProductType.KD1RSB, ProductType.KD2RSB, ProductType.KD3RSB, ProductType.KD4RSB, ProductType.KD6RSB,
                ProductType.DRY_CONTACT, ProductType.TRIOLLO_CCT, ProductType.TRIOLLO_RGB, ProductType.TRIOLLO_RGBW,
                ProductType.KFRSMB1, ProductType.KFRSMB2, ProductType.KFRSMB3, ProductType.KFRSMB4,
                ProductType.KFRSMB5, ProductType.KFRSMB6, ProductType.KERSMB1, ProductType.KERSMB2,
                ProductType.KERSMB3, ProductType.KERSMB4, ProductType.KERSMB5, ProductType.KERSMB6,
                ProductType.HRSMB1, ProductType.HRSMB2, ProductType.HRSMB3, ProductType.HRSMB4,
                ProductType.HRSMB5, ProductType.HRSMB6, ProductType.MULTIVIEW,ProductType.PANGU, ProductType.INTERCOM,
                ProductType.GATEWAY};

        // Same first-match scan; list order has no effect on the answer.
        for (int i = 0; i < allOnOffList.length; i++) {
            ProductType needCheck = allOnOffList[i];
            if (needCheck.equals(ProductType.getByName(name))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Equals the isGroupAllOnAllOffBlackList entries plus TRIOLLO_CCT, TRIOLLO_RGB and
     * TRIOLLO_RGBW. For example, TRIOLLO_RGB gives true here and false in the group check, while
     * MULTIVIEW gives false here but true in isPowerChangeBlackList.
     */
    public static boolean isPowerChangeBlackListAllOnOff(String name){
        ProductType[] powerStatusBlackListAllOnOff = {ProductType.DRY_CONTACT, ProductType.REMOTE,
                ProductType.AC_RB02, ProductType.PIR,
                ProductType.PPT, ProductType.VERTICAL_SOCKET, ProductType.RSIBH5, ProductType.INPUT6, ProductType.R5_BS_BH,
                ProductType.BWS1, ProductType.BWS2, ProductType.BWS3, ProductType.BWS4, ProductType.BWS6,
                ProductType.KT1RSB, ProductType.KT2RSB, ProductType.KT3RSB, ProductType.KT4RSB, ProductType.KT6RSB,
                ProductType.KD1RSB, ProductType.KD2RSB, ProductType.KD3RSB, ProductType.KD4RSB, ProductType.KD6RSB,
                ProductType.TRIOLLO_CCT, ProductType.TRIOLLO_RGB, ProductType.TRIOLLO_RGBW};

        // A name found by the lookup but not listed, such as DAYLIGHT_SENSOR, falls through to
        // false.
        for(int i = 0;i < powerStatusBlackListAllOnOff.length;i++){
            ProductType needCheck = powerStatusBlackListAllOnOff[i];
            if (needCheck.equals(ProductType.getByName(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the three panel families KFRSMB, KERSMB and HRSMB, each numbered 1 to 6. This is
     * exactly the union of the six isPanelTypeButtonEqualN lists.
     */
    public static boolean isRSMBType(String name) {
        ProductType[] isRSMBList = {ProductType.KFRSMB1, ProductType.KFRSMB2, ProductType.KFRSMB3, ProductType.KFRSMB4,
                ProductType.KFRSMB5, ProductType.KFRSMB6, ProductType.KERSMB1, ProductType.KERSMB2,
                ProductType.KERSMB3, ProductType.KERSMB4, ProductType.KERSMB5, ProductType.KERSMB6,
                ProductType.HRSMB1, ProductType.HRSMB2, ProductType.HRSMB3, ProductType.HRSMB4, ProductType.HRSMB5, ProductType.HRSMB6};

        // Returns true for any of the eighteen panel constants and false for everything else,
        // including DALI_DIMMER and other non-panel types.
        for (int i = 0; i < isRSMBList.length; i++) {
            ProductType needCheck = isRSMBList[i];
            if (needCheck.equals(ProductType.getByName(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The HRSMB family alone, a subset of isRSMBType, so a true result here implies isRSMBType is
     * also true for the same name.
     */
    public static boolean isHRSMBType(String name) {
        ProductType[] isHRSMBList = {ProductType.HRSMB1, ProductType.HRSMB2, ProductType.HRSMB3, ProductType.HRSMB4,
                ProductType.HRSMB5, ProductType.HRSMB6 };
        for (int i = 0; i < isHRSMBList.length; i++) {
            ProductType needCheck = isHRSMBList[i];
            if (needCheck.equals(ProductType.getByName(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each isPanelTypeButtonEqualN method holds the N-numbered member of each of the three panel
     * families. The six trios do not overlap, so any RSMB name matches exactly one of them; for
     * example, HRSMB4 is true only for isPanelTypeButtonEqual4.
     */
    public static boolean isPanelTypeButtonEqual1(String name){
        ProductType[] isPanelTypeButtonEqual1 = {ProductType.HRSMB1, ProductType.KFRSMB1, ProductType.KERSMB1};
        for (int i = 0; i < isPanelTypeButtonEqual1.length; i++) {
            ProductType needCheck = isPanelTypeButtonEqual1[i];
            if (needCheck.equals(ProductType.getByName(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the three 2-numbered panel constants match; every other type, including other panels,
     * returns false.
     */
    public static boolean isPanelTypeButtonEqual2(String name){
        ProductType[] isPanelTypeButtonEqual2 = {ProductType.HRSMB2, ProductType.KFRSMB2, ProductType.KERSMB2};
        for (int i = 0; i < isPanelTypeButtonEqual2.length; i++) {
            ProductType needCheck = isPanelTypeButtonEqual2[i];
            if (needCheck.equals(ProductType.getByName(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches HRSMB3, KFRSMB3 and KERSMB3 only.
     */
    public static boolean isPanelTypeButtonEqual3(String name){
        ProductType[] isPanelTypeButtonEqual3 = {ProductType.HRSMB3, ProductType.KFRSMB3, ProductType.KERSMB3};
        for (int i = 0; i < isPanelTypeButtonEqual3.length; i++) {
            ProductType needCheck = isPanelTypeButtonEqual3[i];
            if (needCheck.equals(ProductType.getByName(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches HRSMB4, KFRSMB4 and KERSMB4 only.
     */
    public static boolean isPanelTypeButtonEqual4(String name){
        ProductType[] isPanelTypeButtonEqual4 = {ProductType.HRSMB4, ProductType.KFRSMB4, ProductType.KERSMB4};
        for (int i = 0; i < isPanelTypeButtonEqual4.length; i++) {
            ProductType needCheck = isPanelTypeButtonEqual4[i];
            if (needCheck.equals(ProductType.getByName(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * All three panel families have a 5-numbered constant, so this trio is full. In contrast, the
     * BWS, KT and KD lists elsewhere in this class go from 4 straight to 6.
     */
    public static boolean isPanelTypeButtonEqual5(String name){
        ProductType[] isPanelTypeButtonEqual5 = {ProductType.HRSMB5, ProductType.KFRSMB5, ProductType.KERSMB5};
        for (int i = 0; i < isPanelTypeButtonEqual5.length; i++) {
            ProductType needCheck = isPanelTypeButtonEqual5[i];
            if (needCheck.equals(ProductType.getByName(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches HRSMB6, KFRSMB6 and KERSMB6 only.
     */
    public static boolean isPanelTypeButtonEqual6(String name){
        ProductType[] isPanelTypeButtonEqual6 = {ProductType.HRSMB6, ProductType.KFRSMB6, ProductType.KERSMB6};
        for (int i = 0; i < isPanelTypeButtonEqual6.length; i++) {
            ProductType needCheck = isPanelTypeButtonEqual6[i];
            if (needCheck.equals(ProductType.getByName(name))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRibbonHotelSocketDimmerType(String name){
        // Unlike the list checks, this works on the raw text, so the result does not depend on
        // ProductType.getByName.
        boolean isRHSD;
        // A case-sensitive substring test anywhere in the name. "XSSD1500" contains "SSD150" and
        // passes, while lowercase "ssd150" does not. A null name throws NullPointerException from
        // contains.
        isRHSD = name.contains("SSD150") || (name.contains("SSR1200"));

        return isRHSD;
    }

    public static boolean isHcsbCanConfigButtons(String productName){
        boolean isConfigAbleButton;
        // Only the 1, 2, 3, 4 and 6 variants appear, so a name containing "H5CSB" and none of the
        // others returns false. The || chain stops at the first substring found.
        isConfigAbleButton = productName.contains("H1CSB") || productName.contains("H2CSB") || productName.contains("H3CSB")
                || productName.contains("H4CSB") || productName.contains("H6CSB");

        return isConfigAbleButton;
    }

    public static boolean isRsmbConfigBackLight(String productName){
        boolean isRsmbConfigBackLight;
        // Tests four text patterns (KF_RSB, KE_RSB, K_RSMB, H_RSMB) for the digits 1, 2, 3, 4 and
        // 6, plus "H5RSMB" alone. So "H5RSMB" returns true but "KF5RSB" returns false. These are
        // raw name fragments, not the ProductType constant names, and no lookup is involved.
        isRsmbConfigBackLight = productName.contains("KF1RSB") || productName.contains("KE1RSB") || productName.contains("K1RSMB") || productName.contains("H1RSMB")
                || productName.contains("KF2RSB") || productName.contains("KE2RSB") || productName.contains("K2RSMB") || productName.contains("H2RSMB")
                || productName.contains("KF3RSB") || productName.contains("KE3RSB") || productName.contains("K3RSMB") || productName.contains("H3RSMB") || productName.contains("H5RSMB")
                || productName.contains("KF4RSB") || productName.contains("KE4RSB") || productName.contains("K4RSMB") || productName.contains("H4RSMB")
                || productName.contains("KF6RSB") || productName.contains("KE6RSB") || productName.contains("K6RSMB") || productName.contains("H6RSMB");

        return isRsmbConfigBackLight;
    }

    public static boolean getPowerStateBlackList(String name) {
        // Despite the get prefix it returns a boolean. It shares no entry with
        // isApplianceTypeCouldChangePowerStatusList, and together the two lists hold exactly the
        // isApplianceList entries.
        ProductType[] powerStateBlackList = {ProductType.REMOTE, ProductType.AC_RB02, ProductType.PIR,
                ProductType.RSIBH5, ProductType.INPUT6, ProductType.R5_BS_BH,
                ProductType.BWS1, ProductType.BWS2, ProductType.BWS3, ProductType.BWS4, ProductType.BWS6,
                ProductType.KT1RSB, ProductType.KT2RSB, ProductType.KT3RSB, ProductType.KT4RSB, ProductType.KT6RSB,
                ProductType.KD1RSB, ProductType.KD2RSB, ProductType.KD3RSB, ProductType.KD4RSB, ProductType.KD6RSB,
                ProductType.TRIOLLO_CCT, ProductType.TRIOLLO_RGB, ProductType.TRIOLLO_RGBW, ProductType.MULTIVIEW,
                ProductType.KFRSMB1, ProductType.KFRSMB2, ProductType.KFRSMB3, ProductType.KFRSMB4,
                ProductType.KFRSMB5, ProductType.KFRSMB6, ProductType.KERSMB1, ProductType.KERSMB2,
                ProductType.KERSMB3, ProductType.KERSMB4, ProductType.KERSMB5, ProductType.KERSMB6,
                ProductType.HRSMB1, ProductType.HRSMB2, ProductType.HRSMB3, ProductType.HRSMB4,
                ProductType.HRSMB5, ProductType.HRSMB6, ProductType.PANGU, ProductType.INTERCOM, ProductType.GATEWAY};

        // A name listed here gives true. Any other name, including the four power-changeable
        // types, gives false.
        for (int i = 0; i < powerStateBlackList.length; i++) {
            ProductType productType = powerStateBlackList[i];
            if (productType.equals(ProductType.getByName(name))) {
                return true;
            }
        }

        return false;
    }

    /** can change power status list*/
    public static boolean isApplianceTypeCouldChangePowerStatusList(String name) {
        // Only DRY_CONTACT, PPT, VERTICAL_SOCKET and DAYLIGHT_SENSOR. Because
        // getPowerStateBlackList lacks all four, for any name in isApplianceList exactly one of
        // the two methods returns true.
        ProductType[] applianceTypeCouldChangePowerStatusList = {ProductType.DRY_CONTACT, ProductType.PPT, ProductType.VERTICAL_SOCKET,
                ProductType.DAYLIGHT_SENSOR};

        for (int i = 0; i < applianceTypeCouldChangePowerStatusList.length; i++) {
            ProductType productType = applianceTypeCouldChangePowerStatusList[i];
            if (productType.equals(ProductType.getByName(name))) {
                return true;
            }
        }

        return false;
    } 
    
    /**
     * The union of getPowerStateBlackList and the four power-changeable types. Adding a type here
     * without adding it to one of those two lists breaks the exactly-one split between them.
     */
    public static boolean isApplianceList(String name){
        ProductType[] appliancesList = {ProductType.REMOTE, ProductType.AC_RB02, ProductType.PIR,
                ProductType.RSIBH5, ProductType.INPUT6, ProductType.R5_BS_BH,
                ProductType.BWS1, ProductType.BWS2, ProductType.BWS3, ProductType.BWS4, ProductType.BWS6,
                ProductType.KT1RSB, ProductType.KT2RSB, ProductType.KT3RSB, ProductType.KT4RSB, ProductType.KT6RSB,
                ProductType.KD1RSB, ProductType.KD2RSB, ProductType.KD3RSB, ProductType.KD4RSB, ProductType.KD6RSB,
                ProductType.DRY_CONTACT, ProductType.PPT, ProductType.VERTICAL_SOCKET,
                ProductType.TRIOLLO_CCT, ProductType.TRIOLLO_RGB, ProductType.TRIOLLO_RGBW,
                ProductType.KFRSMB1, ProductType.KFRSMB2, ProductType.KFRSMB3, ProductType.KFRSMB4,
                ProductType.KFRSMB5, ProductType.KFRSMB6, ProductType.KERSMB1, ProductType.KERSMB2,
                ProductType.KERSMB3, ProductType.KERSMB4, ProductType.KERSMB5, ProductType.KERSMB6,
                ProductType.HRSMB1, ProductType.HRSMB2, ProductType.HRSMB3, ProductType.HRSMB4,
                ProductType.HRSMB5, ProductType.HRSMB6, ProductType.MULTIVIEW, ProductType.DAYLIGHT_SENSOR,
                ProductType.PANGU, ProductType.INTERCOM, ProductType.GATEWAY};

        // The same first-match scan; an unlisted type such as DALI_DIMMER returns false.
        for (int i = 0; i < appliancesList.length; i++) {
            ProductType productType = appliancesList[i];
            if (productType.equals(ProductType.getByName(name))) {
                return true;
            }
        }

        return false;
    }

    public static boolean isEleRemoteList(String name){
        // Every entry also appears in isRemoteList, so true here implies true there. REMOTE and
        // R5_BS_BH are in isRemoteList but not here, so those two return false from this method.
        ProductType[] eleRemotes = {ProductType.AC_RB02, ProductType.PIR, ProductType.RSIBH5, ProductType.INPUT6,
                 ProductType.BWS1, ProductType.BWS2, ProductType.BWS3, ProductType.BWS4, ProductType.BWS6,
                 ProductType.KT1RSB, ProductType.KT2RSB, ProductType.KT3RSB, ProductType.KT4RSB, ProductType.KT6RSB,
                ProductType.KD1RSB, ProductType.KD2RSB, ProductType.KD3RSB, ProductType.KD4RSB, ProductType.KD6RSB,
                 ProductType.TRIOLLO_CCT, ProductType.TRIOLLO_RGB, ProductType.TRIOLLO_RGBW };

        for (int i = 0; i < eleRemotes.length; i++) {
            ProductType productType = eleRemotes[i];
            if (productType.equals(ProductType.getByName(name))) {
                return true;
            }
        }

        return false;
    }

    public static boolean isRemoteList(String name){
        // Covers the remote, switch, Triollo and RSMB panel types plus MULTIVIEW and GATEWAY.
        // PANGU, INTERCOM, DAYLIGHT_SENSOR and DALI_DIMMER are absent and return false.
        ProductType[] remotesList = {ProductType.REMOTE, ProductType.AC_RB02, ProductType.R5_BS_BH, ProductType.PIR,
                ProductType.BWS1, ProductType.BWS2, ProductType.BWS3, ProductType.BWS4, ProductType.BWS6,
                ProductType.KT1RSB, ProductType.KT2RSB, ProductType.KT3RSB, ProductType.KT4RSB, ProductType.KT6RSB,
                ProductType.KD1RSB, ProductType.KD2RSB, ProductType.KD3RSB, ProductType.KD4RSB, ProductType.KD6RSB,
                ProductType.TRIOLLO_CCT, ProductType.TRIOLLO_RGB, ProductType.TRIOLLO_RGBW, ProductType.MULTIVIEW, ProductType.INPUT6,
                ProductType.GATEWAY, ProductType.RSIBH5, ProductType.KFRSMB1,
                ProductType.KFRSMB2, ProductType.KFRSMB3, ProductType.KFRSMB4, ProductType.KFRSMB5, ProductType.KFRSMB6,
                ProductType.KERSMB1, ProductType.KERSMB2, ProductType.KERSMB3, ProductType.KERSMB4,
                ProductType.KERSMB5, ProductType.KERSMB6, ProductType.HRSMB1, ProductType.HRSMB2,
                ProductType.HRSMB3, ProductType.HRSMB4, ProductType.HRSMB5, ProductType.HRSMB6};

        for (int i = 0; i < remotesList.length; i++) {
            ProductType productType = remotesList[i];

            // Compares the lookup result against each remote constant and stops at the first
            // match.
            if (productType.equals(ProductType.getByName(name))) {
                return true;
            }
        }

        return false;

    }

    public static boolean cctLinkToBlackList(String name){
        // Resolves the name with PopType.getByName instead of ProductType, so it answers for a
        // different set of names from the rest of the class. RGB_CW is the only entry, so this is
        // true for that one type alone.
        PopType[] panels = {PopType.RGB_CW};
        for (int i = 0; i < panels.length; i++) {
            PopType productType = panels[i];
            if (productType.equals(PopType.getByName(name))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isScheduleMultiChannelDevice(String name){
        // PPT plus the three TDS and three TSS types. None of the other lists in this class
        // contain the TDS or TSS types, so these names return false from every other list check.
        ProductType[] multiDevices = {ProductType.PPT, ProductType.TDS_1,
                ProductType.TDS_2, ProductType.TDS_3, ProductType.TSS_1, ProductType.TSS_2, ProductType.TSS_3};
        // Returns true on the first equal entry, otherwise false.
        for (int i = 0; i < multiDevices.length; i++) {
            ProductType productType = multiDevices[i];
            if (productType.equals(ProductType.getByName(name))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHaveBackLight(String name){
        // A case-sensitive substring test with no lookup, and null throws NullPointerException.
        // Any name it accepts also passes isRibbonHotelSocketDimmerType, but a name containing
        // only "SSR1200" passes that method and fails this one.
        return name.contains("SSD150");
    }

}
