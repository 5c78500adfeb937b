/*
 * Turns a JSON string into a list of MulBindType with Gson and writes such a list back to JSON,
 * with one Gson made per call.
 */
package com.galnorex.mesh.roomdb.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnorex.mesh.roomdb.bean.MulBindType;

import java.lang.reflect.Type;
import java.util.List;

public class MulBindTypeListConvert {

    public List<MulBindType> gettingListFromString(String string) {
        Gson gson = new Gson();
        // Captured in a TypeToken so the list elements come back as MulBindType.
        Type type = new TypeToken<List<MulBindType>>() {
        }.getType();
        return gson.fromJson(string, type);
    }

    public String writingStringFromList(List<MulBindType> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}
