/*
 * Adapts a list of strings for DefaultAdapter: each row inflates item_help and shows its string in
 * nameTv.
 */
package com.galnorex.mesh.ui.activitys

import android.view.View
import android.widget.TextView
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseHolder
import com.galnorex.mesh.base.DefaultAdapter

class HelpAdapter(list: ArrayList<String>) : DefaultAdapter<String>(list) {

    override fun getHolder(v: View?, viewType: Int): BaseHolder<String> {
        return object : BaseHolder<String>(v) {
            override fun setData(data: String?, position: Int) {
                // The !! throws if the row view is null or has no nameTv; a null string shows as
                // empty text.
                v?.findViewById<TextView>(R.id.nameTv)!!.text = data
            }

        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_help
    }

}
