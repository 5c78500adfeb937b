/*
 * Lists selectable remote devices using the same row layout and trailing footer row as the scan
 * list. getItemCount adds one position past the data, and getItemViewType marks it TYPE_MORE.
 * onCreateViewHolder inflates the footer layout for that position, and onBindViewHolder skips
 * binding it. Data rows show a name, a type string, an icon resized per bind and the selection
 * styling.
 */
package com.galnorex.mesh.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.calterex.csrmeshdemo2.App
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseHolder
import com.galnorex.mesh.base.DefaultAdapter
import com.galnorex.mesh.bean.uimap.PlexyRemoteSelectUiBean
import com.galnorex.mesh.utils.LUtils

/**
 * The cast lets a list of any PlexyRemoteSelectUiBean subtype be passed in while the base adapter
 * reads its items as the base type.
 */
class PlexyRemoteSelectAdapter(infos: MutableList<out PlexyRemoteSelectUiBean>) : DefaultAdapter<PlexyRemoteSelectUiBean>(infos as MutableList<PlexyRemoteSelectUiBean>?) {
    /**
     * View type for rows backed by a list item.
     */
    private var TYPE_NORMAL : Int = 0

    /**
     * View type for the footer row after the last item.
     */
    private val TYPE_MORE : Int = 1

    override fun getHolder(v: View?, viewType: Int): BaseHolder<PlexyRemoteSelectUiBean> {
        return object : BaseHolder<PlexyRemoteSelectUiBean>(v) {
            override fun setData(data: PlexyRemoteSelectUiBean?, position: Int) {
                if (data != null) {
                    val nameTv: TextView = itemView.findViewById(R.id.nameTv)
                    val newNameTv: TextView = itemView.findViewById(R.id.newNameTv)
                    val strengthIv: ImageView = itemView.findViewById(R.id.strengthIv)
                    val selectIv: ImageView = itemView.findViewById(R.id.selectIv)

                    // The row layout is shared with the scan list: newNameTv holds the name,
                    // nameTv the type, and the signal icon view shows the item's image.
                    newNameTv.setText(data.name)
                    nameTv.setText(data.type)
                    strengthIv.setImageResource(data.imageResOn)
                    // Clearing the background and setting width and height from
                    // LUtils.dipToPx(..., 30f) on every bind keeps recycled rows the same size
                    // whatever they showed before.
                    strengthIv.setBackground(null)
                    val layoutParams = strengthIv.getLayoutParams()
                    layoutParams.width = LUtils.dipToPx(App.get(),30f)
                    layoutParams.height = LUtils.dipToPx(App.get(),30f)
                    strengthIv.setLayoutParams(layoutParams)

                    // A selected row clears its itemLayout background, and an unselected row uses
                    // the tab_text_unselected colour.
                    if (data.isSelected) {
                        selectIv.setBackgroundResource(R.drawable.icon_circle_greend_selected)
                        itemView.findViewById<RelativeLayout>(R.id.itemLayout).setBackground(null)
                    } else {
                        selectIv.setBackgroundResource(R.drawable.icon_circle_grey_unslected)
                        itemView.findViewById<RelativeLayout>(R.id.itemLayout).setBackgroundResource(R.color.tab_text_unselected)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<PlexyRemoteSelectUiBean> {
        if (viewType == TYPE_NORMAL) {
            return super.onCreateViewHolder(parent, viewType)
        } else {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_network_searching_footview, parent, false)
            return MoreHolder(view)
        }
    }

    /**
     * Adds one slot for the footer; with 2 items the count is 3 and position 2 is the footer.
     */
    override fun getItemCount(): Int {
        return super.getItemCount() + 1
    }

    /**
     * Only data positions are forwarded to super, so the footer holder is never bound.
     */
    override fun onBindViewHolder(holder: BaseHolder<PlexyRemoteSelectUiBean>, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == TYPE_NORMAL) {
            super.onBindViewHolder(holder, position)
        }
    }


    override fun getItemViewType(position: Int): Int {
        if (position < getInfos().size) {
            return TYPE_NORMAL
        } else {
            return TYPE_MORE
        }
    }


    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_network_searching
    }

    /**
     * Footer holder with no data to show.
     */
    class MoreHolder(itemView: View) : BaseHolder<PlexyRemoteSelectUiBean>(itemView){
        override fun setData(data: PlexyRemoteSelectUiBean?, position: Int) {
        }

    }

}
