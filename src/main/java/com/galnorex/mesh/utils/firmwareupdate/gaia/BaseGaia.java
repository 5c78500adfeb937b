/*
 * Declares an empty public class with no fields or methods.
 */
package com.galnorex.mesh.utils.firmwareupdate.gaia;

public class BaseGaia {
}
