/*
 * Maps a device's hardware model name to the product key string for that kind of device.
 * getProductKey first classifies the name with PopType.getByName, then walks an if-else chain over
 * the resulting category. A few model names inside DIMMER and SWITCH get socket-specific keys. The
 * class holds no state beyond constant keys, and callers reach it through the shared mInstance
 * returned by getInstance.
 */
package com.galnorex.mesh.bean.database2uidata;

import com.galnorex.mesh.utils.project.DeviceBlackList;

public class ProductKey {
    public static final String rb02ProductKey = "7usnvuyc";
    public static final String rsibh5ProductKey = "ng8eledm";
    public static final String rgbProductKey = "clniiasn";
    public static final String vcalScoketProductKey = "7doxadh6";
    public static final String switchProductKey = "ay5nnjdm";
    public static final String dimmerProductKey = "5atdh35u";
    public static final String intercomProductKey = "kttfsip8";
    public static final String input6ProductKey = "5ozdgdrd";
    public static final String gateWayProductKey = "awpf6wip";
    public static final String gateWayOldWifiProductKey = "miya1gpb";
    public static final String gateWayWifiProductKey = "3sqq8siv";
    public static final String panguProductKey = "eexc6xorj65omqap";
    public static final String socketDimmerProductKey = "bofkqirg";
    public static final String socketSwitchProductKey = "k8tngzhj";
    public static final String touchPanelProductKey = "skr8wl4o";
    public static final String pptProductKey = "xdddhvid";
    public static final String t3SwitchProductKey = "acqhrjul";
    public static final String t3DimmerProductKey = "fybufemo";
    public static final String t3CCTProductKey = "e3xgtwu4";
    public static final String pirProductKey="p9ms1caa";
    public static final String dryContactProductKey = "zphgv5n9";
    public static final String curtainProductKey = "ldiuak9c";
    public static final String thermostatProductKey = "fphjf3jj";
    public static final String funProductKey = "tb7prezu";
    public static final String daylightSensorProductKey ="opz0gj1q";
    public static final String cctProductKey ="myfiewpc";
    /**
     * This single instance is created eagerly. No constructor is declared, so new ProductKey()
     * still compiles, and it behaves the same because there is no instance state.
     */
    public static final ProductKey mInstance = new ProductKey();

    public static ProductKey getInstance(){
        return mInstance;
    }

    /**
     * Categories are tested top to bottom and the first match returns. Because getByName maps
     * unknown names to SWITCH, an unrecognised model such as "XYZ" returns switchProductKey, not
     * the final rgbProductKey default.
     */
    public String getProductKey(String hardName){
        // Null or whitespace-only names get the RGB key. A non-blank name is looked up untrimmed,
        // so " SD350" becomes SWITCH and returns switchProductKey.
        if (hardName == null || hardName.trim().length() <= 0){
            return rgbProductKey;
        }
        PopType type = PopType.getByName(hardName);
        if (PopType.RGB_CW.equals(type)){
            return rgbProductKey;
        }else if (PopType.DIMMER.equals(type)){
            // Only these two dimmer models get the socket dimmer key: "SD350" returns
            // socketDimmerProductKey, while "D300IB" returns dimmerProductKey.
            if ("SD350".equals(hardName) || "SSD150".equals(hardName)){
                return socketDimmerProductKey;
            }else{
                return dimmerProductKey;
            }
        }else if (PopType.SWITCH.equals(type) || PopType.SLIMRELAY.equals(type)){
            // SR2400 and SSR1200 are SWITCH members, listed here so that they get the socket
            // switch key.
            if ("SR2400".equals(hardName) || "SSR1200".equals(hardName)){
                return socketSwitchProductKey;
            }else{
                return switchProductKey;
            }
        }else if (PopType.PPT.equals(type)){
            return pptProductKey;
        }else if (PopType.VERTICAL_SOCKET.equals(type)){
            return vcalScoketProductKey;
        }else if (PopType.PIR.equals(type)){
            return pirProductKey;
        }else if (PopType.DRY_CONTACT.equals(type)){
            return dryContactProductKey;
        }else if (PopType.CURTAIN.equals(type)){
            return curtainProductKey;
        }else if (PopType.TEMPERATURE.equals(type)){
            return thermostatProductKey;
        }else if (PopType.FAN.equals(type)){
            return funProductKey;
        }else if (PopType.DAYLIGHT_SENSOR.equals(type)){
            return daylightSensorProductKey;
        }
        else if (DeviceBlackList.isRSMBType(hardName)){
            return touchPanelProductKey;
        }
        else if(PopType.BWS1.equals(type) ||PopType.BWS2.equals(type) ||PopType.BWS3.equals(type) ||PopType.BWS4.equals(type) ||PopType.BWS6.equals(type)||
                PopType.KT1RSB.equals(type)||PopType.KT2RSB.equals(type)||PopType.KT3RSB.equals(type)||PopType.KT4RSB.equals(type)||PopType.KT6RSB.equals(type)
                ||PopType.KD1RSB.equals(type)||PopType.KD2RSB.equals(type)||PopType.KD3RSB.equals(type)||PopType.KD4RSB.equals(type)||PopType.KD6RSB.equals(type)){
            return touchPanelProductKey;
        }else if (PopType.TRIOLLO_CCT.equals(type) || PopType.TRIOLLO_RGB.equals(type)|| PopType.TRIOLLO_RGBW.equals(type)){
            return rgbProductKey;
        }
        else if(PopType.KFRSMB1.equals(type) ||PopType.KFRSMB2.equals(type) ||PopType.KFRSMB3.equals(type) ||PopType.KFRSMB4.equals(type) ||PopType.KFRSMB5.equals(type) ||PopType.KFRSMB6.equals(type)||
                PopType.KERSMB1.equals(type) ||PopType.KERSMB2.equals(type) ||PopType.KERSMB3.equals(type) ||PopType.KERSMB4.equals(type) ||PopType.KERSMB5.equals(type) ||PopType.KERSMB6.equals(type)||
                PopType.HRSMB1.equals(type)||PopType.HRSMB2.equals(type)||PopType.HRSMB3.equals(type)||PopType.HRSMB4.equals(type)||PopType.HRSMB5.equals(type)||PopType.HRSMB6.equals(type)){
            return touchPanelProductKey;
        }

        else if(PopType.TDS_1.equals(type)||
                PopType.TDS_2.equals(type)||PopType.TDS_3.equals(type) ){
            return  t3DimmerProductKey;
        }
        else if (  PopType.TSS_1.equals(type) ||PopType.TSS_2.equals(type) ||PopType.TSS_3.equals(type) ){
            return  t3SwitchProductKey;
        }

        else if(PopType.RSIBH5.equals(type)||PopType.R5_BS_BH.equals(type)){
            return rsibh5ProductKey;
        }else if(PopType.CCT_DOWN_LIGHT.equals(type)){
            return cctProductKey;
        }
        else if (PopType.REMOTE.equals(type) || PopType.MULTIVIEW.equals(type)){
            return rsibh5ProductKey;
        }else if (PopType.GATEWAY.equals(type)){
            return  gateWayProductKey;
        }else if (PopType.PANGU.equals(type)) {
            return  panguProductKey;
        }else if(PopType.INTERCOM.equals(type)){
            return intercomProductKey;
        }else if(PopType.INPUT6.equals(type)){
            return input6ProductKey;
        }

        // This line is reached only by categories that no branch above names and whose names
        // isRSMBType also rejects.
        return rgbProductKey;
    }
}
