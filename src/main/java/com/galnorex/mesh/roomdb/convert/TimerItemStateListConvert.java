/*
 * Converts a list of TimerItemState to a JSON string and back with Gson.
 */
package com.galnorex.mesh.roomdb.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnorex.mesh.roomdb.itemstate.TimerItemState;

import java.util.List;

public class TimerItemStateListConvert {

    public List<TimerItemState> gettingListFromString(String string) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps List<TimerItemState> through erasure so Gson
        // builds TimerItemState items.
        return gson.fromJson(string, new TypeToken<List<TimerItemState>>() {
        }.getType());
    }

    public String writingStringFromList(List<TimerItemState> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}
