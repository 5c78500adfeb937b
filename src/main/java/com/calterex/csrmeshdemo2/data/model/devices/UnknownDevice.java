package com.calterex.csrmeshdemo2.data.model.devices;

/**
 * A device whose kind is not known (for example one imported from a JSON export, which does not
 * record the kind).
 */
public class UnknownDevice extends Device {

    @Override
    public int getType() {
        return TYPE_UNKNOWN;
    }
}
