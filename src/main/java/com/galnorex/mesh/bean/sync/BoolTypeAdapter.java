package com.galnorex.mesh.bean.sync;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A boolean field of shared network data that other apps may have written as a boolean, a number
 * (non-zero = true), a string ("true", "1") or null (false).
 */
public class BoolTypeAdapter extends TypeAdapter<Boolean> {

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        out.value(value != null && value);
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case NULL:
                in.nextNull();
                return false;
            case BOOLEAN:
                return in.nextBoolean();
            case NUMBER:
                return in.nextDouble() != 0;
            case STRING:
                String s = in.nextString().trim();
                if ("true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s)) {
                    return true;
                }
                try {
                    return Double.parseDouble(s) != 0;
                } catch (NumberFormatException e) {
                    return false;
                }
            default:
                in.skipValue();
                return false;
        }
    }
}
