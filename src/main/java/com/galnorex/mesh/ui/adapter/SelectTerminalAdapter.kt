/*
 * Lists GatewaySelectItemBean rows in one of two looks, chosen by the type field: a terminal list
 * with an index, a name and a selection marker, or a remotes list with an icon beside the title
 * and alternating row backgrounds. As in the gateway list, one footer row follows the data, and it
 * is created from a footer layout and never bound. setAdapter should be called with selectTerminal
 * or selectRemotes before rows are bound, since setData reads type on every bind.
 */
package com.galnorex.mesh.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.calterex.csrmeshdemo2.App
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseHolder
import com.galnorex.mesh.base.DefaultAdapter
import com.galnorex.mesh.bean.GatewaySelectItemBean
import com.galnorex.mesh.utils.LUtils

class SelectTerminalAdapter(infos: List<GatewaySelectItemBean>) : DefaultAdapter<GatewaySelectItemBean>(infos) {
    private var TYPE_NORMAL = 0
    /**
     * Starts at 1, which equals selectTerminal, so the terminal look is the default.
     */
    var type = 1
    private val TYPE_MORE = 1
    override fun getHolder(v: View, viewType: Int): BaseHolder<GatewaySelectItemBean> {
        return object : BaseHolder<GatewaySelectItemBean>(v) {
            override fun setData(data: GatewaySelectItemBean?, position: Int) {
                data?.let {
                    val tvIndex = itemView.findViewById<TextView>(R.id.tvIndex)
                    val tvName = itemView.findViewById<TextView>(R.id.tvName)
                    val selectIv = itemView.findViewById<ImageView>(R.id.selectIv)
                    // A type matching neither companion value leaves the row views untouched.
                    when (type) {
                        // Terminal look: title goes to the index field and subTitle to the name
                        // field, and both branches reset the marker and background, as in the
                        // gateway list.
                        selectTerminal -> {
                            tvIndex.text = data.title
                            tvName.text = data.subTitle
                            if (data.isSelect) {
                                selectIv.setBackgroundResource(R.drawable.icon_circle_greend_selected)
                                itemView.findViewById<RelativeLayout>(R.id.itemLayout).background = null
                            } else {
                                selectIv.setBackgroundResource(R.drawable.icon_circle_grey_unslected)
                                itemView.findViewById<RelativeLayout>(R.id.itemLayout)
                                    .setBackgroundResource(R.color.tab_text_unselected)
                            }
                        }
                        // Remotes look: the marker and index are hidden, leaving only the name
                        // with its icon.
                        selectRemotes -> {
                            selectIv.visibility = View.GONE
                            tvIndex.visibility = View.GONE

                            tvName.text = data.title
                            // A drawableResId of 0 means no icon, and the else branch clears any
                            // icon left on a recycled row.
                            if (data.drawableResId != 0) {
                                var drawable = ContextCompat.getDrawable(App.get(), data.drawableResId)
                                // setCompoundDrawables draws with the drawable's own bounds, so
                                // they are set here to 40 dp square.
                                drawable?.setBounds(0, 0, LUtils.dipToPx(App.get(), 40f), LUtils.dipToPx(App.get(), 40f))
                                tvName.setCompoundDrawables(drawable, null, null, null)
                                tvName.compoundDrawablePadding = LUtils.dipToPx(App.get(), 4f)
                            } else {
                                tvName.setCompoundDrawables(null, null, null, null)
                            }

                            // Stripes the rows by position: positions 0, 2 and 4 have no
                            // background, and positions 1 and 3 get the tab_text_unselected color.
                            if (position % 2 == 0) {
                                itemView.findViewById<RelativeLayout>(R.id.itemLayout).background = null
                            } else {
                                itemView.findViewById<RelativeLayout>(R.id.itemLayout)
                                    .setBackgroundResource(R.color.tab_text_unselected)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * SelectTerminalAdapter.selectTerminal or SelectTerminalAdapter.selectRemotes
     */
    fun setAdapter(type: Int) {
        // Only stores the mode; rows that are already bound keep their look until they are bound
        // again.
        this.type = type
    }

    /**
     * The footer type gets a MoreHolder with the searching footer layout; other rows use
     * item_select_terminal through the base adapter.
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

    override fun onBindViewHolder(holder: BaseHolder<GatewaySelectItemBean>, position: Int) {
        // The footer position is never passed to the base binding.
        if (getItemViewType(position) == TYPE_NORMAL) super.onBindViewHolder(holder, position)
    }

    override fun getItemViewType(position: Int): Int {
        // Positions at or past infos.size are the footer; with 5 items, position 5 is the footer.
        return if (position < infos.size) {
            TYPE_NORMAL
        } else {
            TYPE_MORE
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_select_terminal
    }

    class MoreHolder(itemView: View) : BaseHolder<GatewaySelectItemBean>(itemView) {
        override fun setData(data: GatewaySelectItemBean?, position: Int) {}
    }

    /**
     * Mode values compared against type in setData.
     */
    companion object {
        var selectTerminal = 1
        var selectRemotes = 2
    }
}
