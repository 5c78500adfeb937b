/*
 * Maps one LargeListItemUiBean to and from a JSON string through Gson, building a fresh Gson for
 * each call.
 */
package com.galnorex.mesh.roomdb.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;

public class LargeListItemUiBeanConvert {
    public LargeListItemUiBean gettingListFromString(String string) {
        Gson gson = new Gson();
        // For a non-generic type this TypeToken gives the same type as the class itself.
        return gson.fromJson(string, new TypeToken<LargeListItemUiBean>() {
        }.getType());
    }

    public String writingStringFromList(LargeListItemUiBean list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}
