/*
 * Two-value tag carried by the scene beans, which start it at TYPE_NONE.
 */
package com.galnorex.mesh.bean.scene;

public enum  SceneSelectGroupType {
    TYPE_NONE,
    TYPE_SWITCH_SLIM_RELAY
}
