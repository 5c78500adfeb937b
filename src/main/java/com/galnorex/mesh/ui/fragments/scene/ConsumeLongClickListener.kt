/*
 * Long-click listener that reports every long click as consumed and does nothing else.
 */
package com.galnorex.mesh.ui.fragments.scene

import android.view.View

class ConsumeLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
