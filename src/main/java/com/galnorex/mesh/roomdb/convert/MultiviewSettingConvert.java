/*
 * Stores one MultiviewSettingBean as a JSON string through Gson and reads it back from that form,
 * creating a new Gson in each method.
 */
package com.galnorex.mesh.roomdb.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnorex.mesh.bean.MultiviewSettingBean;

public class MultiviewSettingConvert {

    public MultiviewSettingBean gettingListFromString(String string) {
        Gson gson = new Gson();
        return gson.fromJson(string, new TypeToken<MultiviewSettingBean>() {
        }.getType());
    }

    public String writingStringFromList(MultiviewSettingBean list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}
