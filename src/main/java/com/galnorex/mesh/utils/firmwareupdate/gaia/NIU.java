package com.galnorex.mesh.utils.firmwareupdate.gaia;

/**
 * The device whose upgrade begins, as handed to a listener's onGaiaBegin. Callers only take it as
 * a parameter; it carries no members of its own.
 */
public class NIU {
}
