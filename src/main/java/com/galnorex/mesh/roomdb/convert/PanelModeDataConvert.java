/*
 * Serializes one PanelModeData to JSON with Gson and parses it back from such a string, with a new
 * Gson made for each call.
 */
package com.galnorex.mesh.roomdb.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnorex.mesh.bean.PanelModeData;

public class PanelModeDataConvert {

    public PanelModeData gettingListFromString(String string) {
        Gson gson = new Gson();
        return gson.fromJson(string, new TypeToken<PanelModeData>() {
        }.getType());
    }

    public String writingStringFromList(PanelModeData list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}
