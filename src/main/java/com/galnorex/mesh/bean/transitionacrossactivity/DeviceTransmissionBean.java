/*
 * Serializable class with no fields or methods, so an instance carries only its type.
 */
package com.galnorex.mesh.bean.transitionacrossactivity;

import java.io.Serializable;

public class DeviceTransmissionBean implements Serializable {
}
