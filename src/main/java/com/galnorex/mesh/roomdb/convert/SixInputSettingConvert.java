/*
 * Reads one Input6SettingBean from JSON with Gson and writes it back as JSON, building a fresh
 * Gson in each method.
 */
package com.galnorex.mesh.roomdb.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnorex.mesh.roomdb.bean.Input6SettingBean;

import java.lang.reflect.Type;

public class SixInputSettingConvert {

    public Input6SettingBean gettingListFromString(String string) {
        Gson gson = new Gson();
        // A plain class type, so this TypeToken gives the same type as Input6SettingBean.class.
        Type type = new TypeToken<Input6SettingBean>() {
        }.getType();
        return gson.fromJson(string, type);
    }

    public String writingStringFromList(Input6SettingBean list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}
