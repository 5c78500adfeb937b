/*
 * Classifies a group of devices by the set of their distinct hardware names. The two judge methods
 * collect the names, then test predicate helpers in a fixed priority order; each helper maps names
 * through PopType.getByName. The first helper that matches decides the result, which is either a
 * representative hardware name string or a PopType. The lock helpers instead read flags on each
 * device and need every device to agree.
 */
package com.galnorex.mesh.utils.project;

import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 *
 * 说明:根据设备获取GroupBean的Type
 *
 */

public class GroupUtil {

    /**
     * Duplicate names collapse in the set, so ten devices of one model count the same as one.
     */
    public static String judgeTypeByDevice(ArrayList<DeviceEntity> groupList) {
        Set<String> typeSet = new HashSet<>();
        for (DeviceEntity entity : groupList) {
            typeSet.add(entity.getHardwareName());
        }
        // This guard is needed because most helpers below return true on an empty set, so without
        // it the curtain check would match an empty group.
        if (typeSet.size() == 0) {
            return "S2400IB-H";
        }
        // Order matters: the all-one-type checks run before isTypeContainSwitch. A set that mixes
        // switches with other types returns the switch name, while a set of only curtains returns
        // the curtain name. A set matching no check, such as curtains mixed with fans, falls
        // through to the switch default.
        if (isTypeThermostat(typeSet)) {
            return "TSTATB";
        } else if (isTypeFanControl(typeSet)) {
            return "F350IBH";
        } else if (isTypeCurtain(typeSet)) {
            return "C300IB";
        } else if (isTypeChazuo(typeSet)) {
            return "P2400B-H2";
        } else if (isTypeContainSwitch(typeSet)) {
            return "S2400IB-H";
        } else if (isTypeDimmer(typeSet)) {
            return "D350B-H";
        } else if (isTypeRgbcw(typeSet)) {
            return "DNLT11WH";
        } else if (isTypeVerticalSocket(typeSet)) {
            return "H1PPWVBX";
        } else if (isT3DimmerChannel1(typeSet)) {
            return "TDS-1";
        } else if (isT3DimmerChannel2(typeSet)) {
            return "TDS-2";
        } else if (isT3DimmerChannel3(typeSet)) {
            return "TDS-3";
        } else if (isT3SwitchChannel1(typeSet)) {
            return "TSS-1";
        } else if (isT3SwitchChannel2(typeSet)) {
            return "TSS-2";
        } else if (isT3SwitchChannel3(typeSet)) {
            return "TSS-3";
        }
        return "S2400IB-H";
    }

    /**
     * Follows the same order as judgeTypeByDevice but returns a PopType, and adds a CCT downlight
     * check before the dimmer check; a thermostat group maps to PopType.SWITCH here.
     */
    public static PopType judgePopTypeByDevice(ArrayList<DeviceEntity> groupList) {
        Set<String> typeSet = new HashSet<>();
        for (DeviceEntity entity : groupList) {
            typeSet.add(entity.getHardwareName());
        }
        if (typeSet.size() == 0) {
            return PopType.SWITCH;
        }
        if (isTypeThermostat(typeSet)) {
            return PopType.SWITCH;
        } else if (isTypeFanControl(typeSet)) {
            return PopType.FAN;
        } else if (isTypeCurtain(typeSet)) {
            return PopType.CURTAIN;
        } else if (isTypeChazuo(typeSet)) {
            return PopType.PPT;
        } else if (isTypeContainSwitch(typeSet)) {
            return PopType.SWITCH;
        } else if (isTypeCCtDownlight(typeSet)) {
            return PopType.CCT_DOWN_LIGHT;
        } else if (isTypeDimmer(typeSet)) {
            return PopType.DIMMER;
        } else if (isTypeRgbcw(typeSet)) {
            return PopType.RGB_CW;
        } else if (isTypeVerticalSocket(typeSet)) {
            return PopType.VERTICAL_SOCKET;
        } else if (isT3DimmerChannel1(typeSet)) {
            return PopType.TDS_1;
        } else if (isT3DimmerChannel2(typeSet)) {
            return PopType.TDS_2;
        } else if (isT3DimmerChannel3(typeSet)) {
            return PopType.TDS_3;
        } else if (isT3SwitchChannel1(typeSet)) {
            return PopType.TSS_1;
        } else if (isT3SwitchChannel2(typeSet)) {
            return PopType.TSS_2;
        } else if (isT3SwitchChannel3(typeSet)) {
            return PopType.TSS_3;
        }
        return PopType.SWITCH;
    }

    /**
     * Passes when the distinct names all map to one T3 dimmer or switch channel type. With an
     * empty list, every helper holds vacuously, so the result is true.
     */
    public static boolean isContainT3DimmerSwitch(ArrayList<DeviceEntity> groupList) {
        Set<String> typeSet = new HashSet<>();
        for (DeviceEntity entity : groupList) {
            typeSet.add(entity.getHardwareName());
        }
        return isT3DimmerChannel1(typeSet) ||
                isT3DimmerChannel2(typeSet) ||
                isT3DimmerChannel3(typeSet) ||
                isT3SwitchChannel1(typeSet) ||
                isT3SwitchChannel2(typeSet) ||
                isT3SwitchChannel3(typeSet);
    }


    /**
     * True only when the set is non-empty and every name maps to RGB_CW.
     */
    private static boolean isTypeRgbcw(Set<String> stringSet) {
        if (stringSet == null || stringSet.size() == 0) return false;
        for (String devicePopType : stringSet) {
            if (!PopType.RGB_CW.equals(PopType.getByName(devicePopType))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every name maps to DIMMER or RGB_CW but not all map to RGB_CW, so at least one
     * DIMMER is present. {DIMMER, RGB_CW} passes, while {RGB_CW} alone fails and is left to
     * isTypeRgbcw.
     */
    private static boolean isTypeDimmer(Set<String> stringSet) {
        boolean result = true;
        for (String devicePopType : stringSet) {
            if (!PopType.DIMMER.equals(PopType.getByName(devicePopType)) &&
                    !PopType.RGB_CW.equals(PopType.getByName(devicePopType))) {
                result = false;
            }
        }
        if (result) {
            result = !isTypeRgbcw(stringSet);
        }
        return result;
    }

    /**
     * Same rule as isTypeDimmer, with CCT_DOWN_LIGHT in place of DIMMER.
     */
    private static boolean isTypeCCtDownlight(Set<String> stringSet) {
        boolean result = true;
        for (String devicePopType : stringSet) {
            if (!PopType.CCT_DOWN_LIGHT.equals(PopType.getByName(devicePopType)) &&
                    !PopType.RGB_CW.equals(PopType.getByName(devicePopType))) {
                result = false;
            }
        }
        if (result) {
            result = !isTypeRgbcw(stringSet);
        }
        return result;
    }

    /**
     * Unlike the other helpers, this tests for any member rather than all, so one switch is enough
     * to classify a mixed group as a switch group.
     */
    private static boolean isTypeContainSwitch(Set<String> stringSet) {
        for (String devicePopType : stringSet) {
            if (PopType.SWITCH.equals(PopType.getByName(devicePopType))) {
                return true;
            }
        }
        return false;
    }

    /**
     * This helper, like the other all-match helpers without a size check, returns true for an
     * empty set; the judge methods guard against that before calling them.
     */
    private static boolean isTypeChazuo(Set<String> stringSet) {
        for (String devicePopType : stringSet) {
            if (!PopType.PPT.equals(PopType.getByName(devicePopType))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isTypeVerticalSocket(Set<String> stringSet) {
        for (String devicePopType : stringSet) {
            if (!PopType.VERTICAL_SOCKET.equals(PopType.getByName(devicePopType))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each T3 channel helper requires every name to map to that exact channel, so a mix of channel
     * 1 and channel 2 devices matches none of them.
     */
    private static boolean isT3DimmerChannel1(Set<String> stringSet) {
        for (String devicePopType : stringSet) {
            if (!PopType.TDS_1.equals(PopType.getByName(devicePopType))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isT3DimmerChannel2(Set<String> stringSet) {
        for (String devicePopType : stringSet) {
            if (!PopType.TDS_2.equals(PopType.getByName(devicePopType))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isT3DimmerChannel3(Set<String> stringSet) {
        for (String devicePopType : stringSet) {
            if (!PopType.TDS_3.equals(PopType.getByName(devicePopType))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isT3SwitchChannel1(Set<String> stringSet) {
        for (String devicePopType : stringSet) {
            if (!PopType.TSS_1.equals(PopType.getByName(devicePopType))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isT3SwitchChannel2(Set<String> stringSet) {
        for (String devicePopType : stringSet) {
            if (!PopType.TSS_2.equals(PopType.getByName(devicePopType))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isT3SwitchChannel3(Set<String> stringSet) {
        for (String devicePopType : stringSet) {
            if (!PopType.TSS_3.equals(PopType.getByName(devicePopType))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isTypeCurtain(Set<String> stringSet) {
        for (String devicePopType : stringSet) {
            if (!PopType.CURTAIN.equals(PopType.getByName(devicePopType))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The explicit empty check keeps an empty set from counting as a fan group, as in isTypeRgbcw
     * and isTypeThermostat.
     */
    private static boolean isTypeFanControl(Set<String> stringSet) {
        if (stringSet == null || stringSet.size() == 0) return false;
        for (String devicePopType : stringSet) {
            if (!PopType.FAN.equals(PopType.getByName(devicePopType))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isTypeThermostat(Set<String> stringSet) {
        if (stringSet == null || stringSet.size() == 0) return false;
        for (String devicePopType : stringSet) {
            if (!PopType.TEMPERATURE.equals(PopType.getByName(devicePopType))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only for a non-empty list in which every device reports its left lock on; null or empty
     * gives false.
     */
    public static boolean isPptLeftLockOn(ArrayList<DeviceEntity> result) {
        if (result == null || result.size() == 0) {
            return false;
        }
        for (int i = 0; i < result.size(); i++) {
            if (!result.get(i).isPowerpointLeftLockOnOff()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule, applied to the right lock flag.
     */
    public static boolean isPptRightLockOn(ArrayList<DeviceEntity> result) {
        if (result == null || result.size() == 0) {
            return false;
        }
        for (int i = 0; i < result.size(); i++) {
            if (!result.get(i).isPowerpointRightLockOnOff()) {
                return false;
            }
        }
        return true;
    }
}
