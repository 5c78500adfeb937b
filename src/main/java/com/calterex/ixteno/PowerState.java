package com.calterex.ixteno;

/**
 * Power state of the Power and Light models. The order is that of the cloud's power values
 * (LightSetPowerLevelRequest.PowerEnum: Off, On, ...), and the ordinal is what goes on the air.
 */
public enum PowerState
{
    OFF,
    ON
}
