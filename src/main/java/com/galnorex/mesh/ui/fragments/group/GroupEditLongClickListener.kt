/*
 * Long-press listener that returns true, so every long click counts as handled, with no other
 * action.
 */
package com.galnorex.mesh.ui.fragments.group

import android.view.View

class GroupEditLongClickListener : View.OnLongClickListener{

    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
