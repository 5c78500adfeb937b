/*
 * Lists recovery question strings and reports taps through an optional listener.
 */
package com.galnorex.mesh.ui.adapter

import android.view.View
import android.widget.TextView
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseHolder
import com.galnorex.mesh.base.DefaultAdapter

class PopRecoveryQuestionAdapter(infos: MutableList<String>) : DefaultAdapter<String>(infos) {
    /**
     * Set by the caller; taps do nothing while it is null.
     */
    var listener: SimpleItemAdapter.SimpleItemListener? = null
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_recovery_question
    }

    override fun getHolder(v: View?, viewType: Int): BaseHolder<String> {
        return object : BaseHolder<String>(v) {
            override fun setData(data: String?, position: Int) {
                var TextView:TextView = itemView.findViewById(R.id.item)
                TextView.setText(data)
                // Registered on every bind, so a recycled row reports the position it was last
                // bound to, together with the view passed to getHolder.
                itemView.setOnClickListener(View.OnClickListener {
                    listener?.onItemClick(v, position)
                })
            }
        }
    }

}
