/*
 * Converts lists of ids to and from the comma-separated text that list columns hold. The two
 * toText overloads write the text, and toList and toIntArray read it back.
 */
package com.calterex.csrmeshdemo2.data.database.tables;

import java.util.ArrayList;
import java.util.List;

/**
 * How the tables store lists of ids in one TEXT column: the ids separated by commas, "" for none.
 */
final class TableUtils {

    private TableUtils() {
    }

    /**
     * Example: {3, 0, 7} gives "3,0,7", and null or an empty array gives "".
     */
    static String toText(int[] ids) {
        StringBuilder text = new StringBuilder();
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (i > 0) text.append(',');
                text.append(ids[i]);
            }
        }
        return text.toString();
    }

    static String toText(List<Integer> ids) {
        StringBuilder text = new StringBuilder();
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                if (i > 0) text.append(',');
                text.append(ids.get(i));
            }
        }
        return text.toString();
    }

    /**
     * Each piece is trimmed, so "3, 7" gives [3, 7]. Null or "" gives an empty list, and a piece
     * that is not an integer throws NumberFormatException.
     */
    static List<Integer> toList(String text) {
        List<Integer> ids = new ArrayList<>();
        if (text != null && !text.isEmpty()) {
            for (String id : text.split(",")) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        return ids;
    }

    /**
     * Parses through toList and unboxes each element. Null or "" gives a zero-length array.
     */
    static int[] toIntArray(String text) {
        List<Integer> list = toList(text);
        int[] ids = new int[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i);
        }
        return ids;
    }
}
