package com.calterex.internal.mesh.client.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Model name and message name of a model message class, read from its simple name: the name
 * starts with the model ("Light", "BeaconProxy", ...) and goes on with the message ("SetRgb"),
 * followed by "Request" or "Response" for bodies. Both names are written in lower case with
 * underscores between words, the form the REST paths use (ActionSetActionRequest is model
 * "action", message "set_action", sent to .../models/action/messages/set_action).
 * A class whose name starts with no model gives null for both.
 */
public class ModelMetaInfo {

    /**
     * The models of the mesh. A longer name comes before a shorter one it starts with.
     */
    private static final String[] MODELS = {
            "Action", "Actuator", "Asset", "Attention", "Battery", "BeaconProxy", "Beacon", "Bearer",
            "Config", "Group", "Light", "Ping", "Power", "Sensor", "Time", "Tracker", "Tuning", "Watchdog"
    };

    private static final String[] SUFFIXES = {"Request", "Response"};

    private static final Map<String, String[]> CACHE = new ConcurrentHashMap<String, String[]>();

    private ModelMetaInfo() {
    }

    /**
     * @param simpleClassName Simple name of a model message class.
     * @return the model name, or null.
     */
    public static String getModelName(String simpleClassName) {
        return lookup(simpleClassName)[0];
    }

    /**
     * @param simpleClassName Simple name of a model message class.
     * @return the message name, or null.
     */
    public static String getMessageName(String simpleClassName) {
        return lookup(simpleClassName)[1];
    }

    private static String[] lookup(String simpleClassName) {
        if (simpleClassName == null) {
            return new String[2];
        }
        String[] names = CACHE.get(simpleClassName);
        if (names == null) {
            names = split(simpleClassName);
            CACHE.put(simpleClassName, names);
        }
        return names;
    }

    private static String[] split(String name) {
        for (String model : MODELS) {
            // The model must be followed by the next capitalised word (or nothing), so that
            // "Time" does not match a "Timer..." class.
            if (name.startsWith(model)
                    && (name.length() == model.length() || Character.isUpperCase(name.charAt(model.length())))) {
                String message = name.substring(model.length());
                for (String suffix : SUFFIXES) {
                    if (message.endsWith(suffix) && message.length() > suffix.length()) {
                        message = message.substring(0, message.length() - suffix.length());
                        break;
                    }
                }
                return new String[]{snake(model), message.length() == 0 ? null : snake(message)};
            }
        }
        return new String[2];
    }

    /**
     * "SetPowerLevel" gives "set_power_level".
     */
    private static String snake(String camel) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < camel.length(); i++) {
            char c = camel.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i > 0) {
                    b.append('_');
                }
                b.append(Character.toLowerCase(c));
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
