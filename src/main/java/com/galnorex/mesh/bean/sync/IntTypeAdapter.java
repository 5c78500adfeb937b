/*
 * Gson reads an int from whichever JSON token comes next, turning booleans, numbers and numeric
 * strings into a number, and gives 0 for null, unparseable text or any other token; writing always
 * emits a number.
 */
package com.galnorex.mesh.bean.sync;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * An int field of shared network data that other apps may have written as a number, a boolean
 * (true = 1, false = 0), a numeric string ("2", "2.0") or null (0).
 */
public class IntTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        out.value(value == null ? 0 : value);
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case NULL:
                in.nextNull();
                return 0;
            case BOOLEAN:
                return in.nextBoolean() ? 1 : 0;
            case NUMBER:
                // The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; values beyond
                // int range clamp to Integer.MAX_VALUE or MIN_VALUE.
                return (int) in.nextDouble();
            case STRING:
                String s = in.nextString().trim();
                if ("true".equalsIgnoreCase(s)) {
                    return 1;
                }
                try {
                    // "2.0" parses to 2, while text such as "false" fails to parse and yields 0.
                    return (int) Double.parseDouble(s);
                } catch (NumberFormatException e) {
                    return 0;
                }
            default:
                in.skipValue();
                return 0;
        }
    }
}
