/*
 * Reads a list of SceneItemState from a JSON string with Gson and writes such a list back as JSON.
 */
package com.galnorex.mesh.roomdb.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnorex.mesh.roomdb.itemstate.SceneItemState;

import java.util.List;

public class SceneItemStateListConvert {

    public List<SceneItemState> gettingListFromString(String string) {
        Gson gson = new Gson();
        // The TypeToken keeps the SceneItemState element type for Gson.
        return gson.fromJson(string, new TypeToken<List<SceneItemState>>() {
        }.getType());
    }

    public String writingStringFromList(List<SceneItemState> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}
