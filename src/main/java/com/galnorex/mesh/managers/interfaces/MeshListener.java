/*
 * Callback with onReady, or onNotReady carrying a MeshState and a name string.
 */
package com.galnorex.mesh.managers.interfaces;

import com.galnorex.mesh.managers.enumeration.MeshState;

public interface MeshListener {
    void onReady();

    void onNotReady(MeshState meshState, String nameString);
}
