/*
 * Converts a list of PanguSubDeviceBean to a JSON array string with Gson and back again.
 */
package com.galnorex.mesh.roomdb.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnorex.mesh.roomdb.bean.PanguSubDeviceBean;

import java.lang.reflect.Type;
import java.util.List;

public class PanguSubDevListConvert {

    public List<PanguSubDeviceBean> gettingListFromString(String string) {
        Gson gson = new Gson();
        // Without this TypeToken the generic list type would be lost to erasure, and Gson could
        // not know to build PanguSubDeviceBean items.
        Type type = new TypeToken<List<PanguSubDeviceBean>>() {
        }.getType();
        return gson.fromJson(string, type);
    }

    public String writingStringFromList(List<PanguSubDeviceBean> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}
