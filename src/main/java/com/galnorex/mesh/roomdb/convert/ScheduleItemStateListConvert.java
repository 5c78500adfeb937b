/*
 * Converts a list of ScheduleItemState to a JSON string and back with Gson; the read side expects
 * the array form that the write side produces.
 */
package com.galnorex.mesh.roomdb.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnorex.mesh.roomdb.itemstate.ScheduleItemState;

import java.util.List;

public class ScheduleItemStateListConvert {

    public List<ScheduleItemState> gettingListFromString(String string) {
        Gson gson = new Gson();
        return gson.fromJson(string, new TypeToken<List<ScheduleItemState>>() {
        }.getType());
    }

    public String writingStringFromList(List<ScheduleItemState> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}
