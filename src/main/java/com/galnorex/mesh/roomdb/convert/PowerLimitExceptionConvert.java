/*
 * Writes a list of PowerLimitExceptionBean as a JSON string with Gson and reads it back into a
 * list of the same type.
 */
package com.galnorex.mesh.roomdb.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnorex.mesh.roomdb.bean.PowerLimitExceptionBean;

import java.util.List;

public class PowerLimitExceptionConvert {

    public List<PowerLimitExceptionBean> gettingListFromString(String string) {
        Gson gson = new Gson();
        // The TypeToken carries the element type so items parse as beans.
        return gson.fromJson(string, new TypeToken<List<PowerLimitExceptionBean>>() {
        }.getType());
    }

    public String writingStringFromList(List<PowerLimitExceptionBean> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}
