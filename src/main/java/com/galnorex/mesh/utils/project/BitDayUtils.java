/*
 * Converts weekly repeat days between a bit mask byte and day labels, with bit 0 for Sunday up
 * through bit 6 for Saturday. bit2Array expands a mask into a list of labels. array2Bit reads a
 * hex-encoded JSON array of labels and folds it back into a mask.
 */
package com.galnorex.mesh.utils.project;

import com.alibaba.fastjson.JSONObject;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.mesh.utils.StringUtils;

import java.util.ArrayList;

/**
 * 定时表数据管理
 */

public class BitDayUtils {

    /**
     * 根据第几位判断 select day
     */
    public static ArrayList<String> bit2Array(byte repeatDateData) {
        // Labels are added in bit order, so 0x05 gives Every Sunday followed by Every Tuesday.
        ArrayList<String> selectDateList = new ArrayList<>();
        if (BinaryUtils.takeByteBit(repeatDateData, 0) == 1) {
            selectDateList.add("Every Sunday");
        }
        if (BinaryUtils.takeByteBit(repeatDateData, 1) == 1) {
            selectDateList.add("Every Monday");
        }
        if (BinaryUtils.takeByteBit(repeatDateData, 2) == 1) {
            selectDateList.add("Every Tuesday");
        }
        if (BinaryUtils.takeByteBit(repeatDateData, 3) == 1) {
            selectDateList.add("Every Wednesday");
        }
        if (BinaryUtils.takeByteBit(repeatDateData, 4) == 1) {
            selectDateList.add("Every Thursday");
        }
        if (BinaryUtils.takeByteBit(repeatDateData, 5) == 1) {
            selectDateList.add("Every Friday");
        }
        if (BinaryUtils.takeByteBit(repeatDateData, 6) == 1) {
            selectDateList.add("Every Saturday");
        }
        if (BinaryUtils.takeByteBit(repeatDateData, 7) == 1) {
            selectDateList.add("Every Thursday");
        }
        return selectDateList;
    }

    /**
     * 根据arraylist 拼成第几位数
     */
    public static byte array2Bit(String repeatDateData) {
        if (StringUtils.isEmpty(repeatDateData)) {
            return 0;
        }
        byte b = 0;
        // The hex text is decoded to bytes and read as a string in the platform charset.
        // Backslashes are then removed and quotes around braces dropped, so fastjson can parse the
        // result as a plain JSON string array.
        String repeatDate = new String(BinaryUtils.hexStringToBytes(repeatDateData));
        String replace = repeatDate
                .replaceAll("\\\\", "")
                .replaceAll("\"\\{", "{")
                .replaceAll("\\}\"", "}");
        ArrayList<String> repeatList = (ArrayList<String>) JSONObject.parseArray(replace, String.class);
        if (repeatList == null || repeatList.size() == 0) {
            return 0;
        }

        // Each recognised label ORs in its bit, so repeated labels change nothing and unknown
        // labels are ignored. For example, Every Monday and Every Friday give 0x02 | 0x20 = 0x22.
        for (String s : repeatList) {
            if ("Every Sunday".equals(s)) {
                b = (byte) (b | 0x01);
            } else if ("Every Monday".equals(s)) {
                b = (byte) (b | 0x02);
            } else if ("Every Tuesday".equals(s)) {
                b = (byte) (b | 0x04);
            } else if ("Every Wednesday".equals(s)) {
                b = (byte) (b | 0x08);
            } else if ("Every Thursday".equals(s)) {
                b = (byte) (b | 0x10);
            } else if ("Every Friday".equals(s)) {
                b = (byte) (b | 0x20);
            } else if ("Every Saturday".equals(s)) {
                b = (byte) (b | 0x40);
            }
        }
        return b;
    }
}
