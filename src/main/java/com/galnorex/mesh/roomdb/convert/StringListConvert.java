package com.galnorex.mesh.roomdb.convert;

import java.util.ArrayList;
import java.util.List;

public class StringListConvert {

    /**
     * A null str throws. Items containing commas split into several, and empty items are lost on
     * the round trip.
     */
    public List<String> gettingListFromString(String str) {
        List<String> list = new ArrayList<>();
        String[] array = str.split(",");
        for (String string : array) {
            if (!string.isEmpty()) {
                list.add(string);
            }
        }
        return list;
    }

    // Each entry is prefixed with a comma; empty parts are skipped when reading back.
    public String writingStringFromList(List<String> list) {
        String string = "";
        // For [a, b] the result is ,a,b.
        for (String str : list) {
            string += ("," + str);
        }
        return string;
    }
}
