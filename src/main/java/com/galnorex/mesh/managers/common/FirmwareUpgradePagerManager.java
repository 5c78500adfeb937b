/*
 * Splits a firmware image into pages of a caller-chosen size, then splits each page into lines of
 * at most six bytes and prefixes every line with EA 31, the page index and the line index.
 * allHardWareUpdateMaps drives the process and returns page number mapped to line number mapped to
 * command bytes, with pages kept in order. The page size is held in a field that
 * processSinglePager reads, so it reflects the size from the latest call.
 */
package com.galnorex.mesh.managers.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 将固件按页拆分，每页再拆成6字节一行，每行前加 EA 31、页号、行号。
 */
public class FirmwareUpgradePagerManager {
    /**
     * Overwritten at the start of every allHardWareUpdateMaps call; 128 applies only until the
     * first call.
     */
    private int sizePerPager = 128;

    public Map<Integer, Map<Integer,byte[]>> allHardWareUpdateMaps(byte[] valueAll, int size) {
        // A size of zero with a non-empty image throws ArithmeticException from the remainder in
        // processSplitSameLength.
        this.sizePerPager = size;
        Map<Integer, Map<Integer, byte[]>> map = new LinkedHashMap<>();
        if (valueAll == null || valueAll.length < 1) return map;
        //按页拆分得到的集合
        List<byte[]> pagerList = processSplitSameLength(valueAll, size);

        // Example: 300 bytes with size 128 gives pages of 128, 128 and 44 bytes, numbered 0 to 2.
        for (int page = 0; page < pagerList.size(); page++) {
            byte[] bytes = pagerList.get(page);
            //单页转成按行的byte[]命令
            Map<Integer, byte[]> pagerBytes = processSinglePager(page, bytes);
            map.put(page, pagerBytes);
        }
        return map;
    }

    private Map<Integer, byte[]> processSinglePager(int indexPager, byte[] bytes) {
        Map<Integer, byte[]> map = new HashMap<>();
        // Pages longer than sizePerPager yield an empty map; pages produced by the split are never
        // longer than that.
        if (bytes == null || bytes.length <= 0 || bytes.length > sizePerPager) return map;

        // A full 128-byte page gives 22 lines: 21 of six bytes and a final one of two.
        List<byte[]> singleLineList = processSplitSameLength(bytes, 6);

        // 单页处理 表示行号
        int index = 0;
        for (byte[] singleLineValues : singleLineList) {
            // 行的处理，转成byte数组
            byte[] result = processSingleLine(indexPager, index, singleLineValues);
            if (result != null) {
                map.put(index, result);
            }
            index++;
        }
        return map;
    }

    /**
     * Example: 20 bytes with sizePerLine 6 gives fen 4 and chunks of 6, 6, 6 and 2 bytes. Input no
     * longer than one chunk is returned as the same array rather than a copy.
     */
    private List<byte[]> processSplitSameLength(byte[] valueAll, int sizePerLine) {
        List<byte[]> resultList = new ArrayList<>();
        boolean isAllSame = false;
        int fen = 0;
        if (valueAll.length <= sizePerLine) {
            isAllSame = false;
            fen = 1;
        } else {
            if (valueAll.length % sizePerLine == 0) {
                isAllSame = true;
                fen = valueAll.length / sizePerLine;
            } else {
                isAllSame = false;
                fen = valueAll.length / sizePerLine + 1;
            }
        }
        if (isAllSame) {
            for (int index = 0; index < fen; index++) {
                byte[] sigValues = new byte[sizePerLine];
                System.arraycopy(valueAll,index * sizePerLine, sigValues, 0, sigValues.length);
                resultList.add(sigValues);
            }
        } else if (fen == 1){
            resultList.add(valueAll);
        } else {
            for (int index = 0; index < fen; index++) {
                if (index == fen - 1) {
                    // The final chunk holds only the remainder bytes, so no zero padding is added.
                    byte[] sigValuesEnd = new byte[valueAll.length % sizePerLine];
                    System.arraycopy(valueAll, index * sizePerLine, sigValuesEnd, 0, valueAll.length % sizePerLine);
                    resultList.add(sigValuesEnd);
                } else {
                    byte[] sigValues = new byte[sizePerLine];
                    System.arraycopy(valueAll,index * sizePerLine, sigValues, 0, sigValues.length);
                    resultList.add(sigValues);
                }
            }
        }
        return resultList;
    }

    // 参数 数组长度 <= 6
    private byte[] processSingleLine(int indexPager, int indexLine, byte[] bytes) {
        if (bytes == null || bytes.length <= 0 || bytes.length >= 7) return null;
        byte[] result = new byte[bytes.length + 4];
        int temp = 0;
        result[temp++] = (byte) 0xEA;
        result[temp++] = (byte) 0x31;
        result[temp++] = (byte) indexPager;
        result[temp++] = (byte) indexLine;
        for (int i = 0 ; i < bytes.length; i++) {
            result[temp++] = bytes[i];
        }

        return result;
    }
}
