package com.galnorex.mesh.roomdb.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Stores an id list (group, room, scene, timer or schedule ids) as one JSON text column.
 */
public class IntListConvert {

    /**
     * A null string (a NULL column) reads back as null.
     */
    public List<Integer> gettingListFromString(String string) {
        Gson gson = new Gson();
        return gson.fromJson(string, new TypeToken<List<Integer>>() {
        }.getType());
    }

    /**
     * An empty list is written as [] and a null list as null, and each reads back the same way.
     */
    public String writingStringFromList(List<Integer> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}
