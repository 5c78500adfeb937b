package com.galnorex.mesh.utils.firmwareupdate.gaia;

/**
 * Why a GAIA upgrade failed, as handed to a listener's onGaiaUpgradeError. Callers only take it as
 * a parameter; it carries no members of its own.
 */
public class GaiaError {
}
