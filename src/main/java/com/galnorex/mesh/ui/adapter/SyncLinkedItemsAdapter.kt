/*
 * Shows a list of MultiviewItemBean rows followed by one extra footer row. getItemCount adds one
 * to the base count, and getItemViewType gives the footer type to every position at or past
 * infos.size. onCreateViewHolder inflates the footer layout for that type, and onBindViewHolder
 * passes only normal rows on to the base binding, so the footer never receives data. Normal rows
 * use sync_multiview_setting and show an icon, a name and a selection mark.
 */
package com.galnorex.mesh.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseHolder
import com.galnorex.mesh.base.DefaultAdapter
import com.galnorex.mesh.bean.MultiviewItemBean

class SyncLinkedItemsAdapter(infos: MutableList<MultiviewItemBean>) : DefaultAdapter<MultiviewItemBean>(infos) {
    private var TYPE_NORMAL = 0
    private val TYPE_MORE = 1



    override fun getHolder(v: View?, viewType: Int): BaseHolder<MultiviewItemBean> {
        return object : BaseHolder<MultiviewItemBean>(v) {
            override fun setData(data: MultiviewItemBean?, position: Int) {
                data?.let {
                    // The three views are looked up again on every bind rather than cached in the
                    // holder.
                    val itemIm: ImageView = itemView.findViewById(R.id.itemIm)
                    val itemTv: TextView = itemView.findViewById(R.id.itemTv)
                    val deviceSelectTv: ImageView = itemView.findViewById(R.id.deviceSelectTv)

                    itemIm.setImageResource(it.deviceIcon)
                    itemTv.text = it.deviceName
                    // GONE rather than INVISIBLE, so an unselected row keeps no space for the
                    // mark.
                    if (it.isSelected) {
                        deviceSelectTv.visibility = View.VISIBLE
                    } else {
                        deviceSelectTv.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<MultiviewItemBean> {
        if (viewType == TYPE_NORMAL) {
            return super.onCreateViewHolder(parent, viewType)
        }
        // Any non-normal type is the trailing footer row
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_network_searching_footview, parent, false)
        return MoreHolder(view)
    }

    override fun getItemCount(): Int {
        // The extra row is the footer. For example, three items give four rows, and position 3 is
        // the footer.
        return super.getItemCount() + 1
    }


    override fun onBindViewHolder(holder: BaseHolder<MultiviewItemBean>, position: Int) {
        val viewType = getItemViewType(position)
        // The footer position has no entry in infos, so it is not handed to the base binding.
        if (viewType == TYPE_NORMAL) {
            super@SyncLinkedItemsAdapter.onBindViewHolder(holder, position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With an empty infos list, position 0 is the footer and is the only row.
        return if (position < infos.size) {
            TYPE_NORMAL
        } else {
            TYPE_MORE
        }
    }

    /**
     * Ignores viewType because the footer layout is inflated directly in onCreateViewHolder.
     */
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.sync_multiview_setting
    }

    /**
     * The footer is a static layout, so setData has nothing to fill in.
     */
    class MoreHolder(itemView: View) : BaseHolder<MultiviewItemBean>(itemView) {
        override fun setData(data: MultiviewItemBean?, position: Int) {

        }
    }
}
