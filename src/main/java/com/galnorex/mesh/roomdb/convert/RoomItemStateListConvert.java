/*
 * Converts a list of RoomItemState to JSON text and back through Gson, creating a new Gson per
 * call so nothing is shared between calls.
 */
package com.galnorex.mesh.roomdb.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnorex.mesh.roomdb.itemstate.RoomItemState;

import java.util.List;

public class RoomItemStateListConvert {

    public List<RoomItemState> gettingListFromString(String string) {
        Gson gson = new Gson();
        return gson.fromJson(string, new TypeToken<List<RoomItemState>>() {
        }.getType());
    }

    public String writingStringFromList(List<RoomItemState> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}
