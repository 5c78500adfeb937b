/*
 * Empty holder class in the device utilities package, declaring no members.
 */
package com.galnorex.mesh.managers.utils.device;

public class MultiViewUtils {
}
