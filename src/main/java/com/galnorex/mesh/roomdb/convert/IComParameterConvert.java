/*
 * Reads one IComParameterBean from a JSON string with Gson and writes it back as JSON; each call
 * makes its own Gson, so no state is shared between calls.
 */
package com.galnorex.mesh.roomdb.convert;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnorex.mesh.roomdb.bean.IComParameterBean;

import java.lang.reflect.Type;

public class IComParameterConvert {

    public IComParameterBean gettingListFromString(String string) {
        Gson gson = new Gson();
        Type type = new TypeToken<IComParameterBean>() {
        }.getType();
        return gson.fromJson(string, type);
    }

    public String writingStringFromList(IComParameterBean list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }
}
