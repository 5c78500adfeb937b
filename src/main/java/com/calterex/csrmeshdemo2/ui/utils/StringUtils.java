/*
 * Reorders the characters of a UUID string in fixed-size groups and puts the hyphens back in.
 */
package com.calterex.csrmeshdemo2.ui.utils;

public class StringUtils {

    public static String revertUuid(String originalUUID, int endian) {
        String temp = "";
        originalUUID = originalUUID.replace("-", "");
        int index = originalUUID.length();

        // Walks backwards through the stripped string and appends each group of endian characters,
        // so the groups come out in reverse order. With endian 2, "0a1b2c" becomes "2c1b0a". The
        // length must be a multiple of endian, or substring gets a negative start and throws.
        while (index > 0) {
            temp = temp + (originalUUID.substring(index - endian, index));
            index -= endian;
        }

        // Puts the hyphens back in the 8-4-4-4-12 layout. Each index counts the hyphens already
        // inserted, so the stripped string needs at least 20 characters.
        temp = new StringBuilder(temp).insert(8, "-").toString();
        temp = new StringBuilder(temp).insert(13, "-").toString();
        temp = new StringBuilder(temp).insert(18, "-").toString();
        temp = new StringBuilder(temp).insert(23, "-").toString();

        return temp;
    }
}
