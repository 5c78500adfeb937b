/*
 * Turns a JSON string into a list of GroupIndexBean with Gson and writes such a list back to JSON
 * text.
 */
package com.galnorex.mesh.roomdb.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnorex.mesh.roomdb.bean.GroupIndexBean;

import java.util.List;

public class GroupIndexBeanConvert {

    public List<GroupIndexBean> gettingListFromString(String string) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the element type past erasure.
        return gson.fromJson(string, new TypeToken<List<GroupIndexBean>>() {
        }.getType());
    }

    public String writingStringFromList(List<GroupIndexBean> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}
