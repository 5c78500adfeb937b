/*
 * Shows gateway choices as rows, each with a title, a subtitle, a strength icon and a selected or
 * unselected marker, followed by one extra footer row. Item count, view type, holder creation and
 * binding all follow one rule: positions below infos.size are normal rows, and the position after
 * them is the footer, which is inflated from a separate layout and never bound to data.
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
import com.galnorex.mesh.bean.GatewaySelectItemBean
import com.galnorex.mesh.utils.LUtils

class SelectGatewayAdapter(infos: List<GatewaySelectItemBean>) : DefaultAdapter<GatewaySelectItemBean>(infos) {
    /**
     * View type codes: normal rows use 0 and the footer uses 1.
     */
    private var TYPE_NORMAL = 0
    private val TYPE_MORE = 1
    override fun getHolder(v: View, viewType: Int): BaseHolder<GatewaySelectItemBean> {
        return object : BaseHolder<GatewaySelectItemBean>(v) {
            override fun setData(data: GatewaySelectItemBean?, position: Int) {
                if (data == null) {
                    return
                }
                val nameTv = itemView.findViewById<TextView>(R.id.nameTv)
                val newNameTv = itemView.findViewById<TextView>(R.id.newNameTv)
                val strengthIv = itemView.findViewById<ImageView>(R.id.strengthIv)
                val selectIv = itemView.findViewById<ImageView>(R.id.selectIv)

                // Fixes the strength icon at 29 dp square on every bind, whatever the layout
                // declares.
                val lp: ViewGroup.LayoutParams = strengthIv.layoutParams
                lp.width = LUtils.dipToPx(App.get(), 29f)
                lp.height = LUtils.dipToPx(App.get(), 29f)

                nameTv.text = data.title
                newNameTv.text = data.subTitle
                strengthIv.setBackgroundResource(data.drawableResId)
                // Both branches set the marker and the row background, so a recycled holder never
                // keeps the previous row's selection look.
                if (data.isSelect) {
                    selectIv.setBackgroundResource(R.drawable.icon_circle_greend_selected)
                    itemView.findViewById<RelativeLayout>(R.id.itemLayout).background = null
                } else {
                    selectIv.setBackgroundResource(R.drawable.icon_circle_grey_unslected)
                    itemView.findViewById<RelativeLayout>(R.id.itemLayout)
                        .setBackgroundResource(R.color.tab_text_unselected)
                }
            }
        }
    }

    /**
     * Only the footer type gets a MoreHolder with the searching footer layout; normal rows use the
     * base adapter's creation with getLayoutId.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<GatewaySelectItemBean> {
        return if (viewType == TYPE_NORMAL) super.onCreateViewHolder(parent, viewType) else MoreHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_network_searching_footview, parent, false
            )
        )
    }

    /**
     * Adds one position for the footer row.
     */
    override fun getItemCount(): Int {
        return super.getItemCount() + 1
    }

    /**
     * The footer is skipped here, so no data lookup is made for a position past the list.
     */
    override fun onBindViewHolder(holder: BaseHolder<GatewaySelectItemBean>, position: Int) {
        if (getItemViewType(position) == TYPE_NORMAL) super.onBindViewHolder(holder, position)
    }

    /**
     * With 3 items, positions 0 to 2 are normal rows and position 3 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < infos.size) {
            TYPE_NORMAL
        } else {
            TYPE_MORE
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_network_searching
    }

    class MoreHolder(itemView: View) : BaseHolder<GatewaySelectItemBean>(itemView) {
        override fun setData(data: GatewaySelectItemBean?, position: Int) {}
    }
}
