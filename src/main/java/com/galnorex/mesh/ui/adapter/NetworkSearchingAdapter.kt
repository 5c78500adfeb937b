/*
 * Shows BLE scan results as a RecyclerView list with one extra footer row after the last device.
 * getItemCount, getItemViewType, onCreateViewHolder and onBindViewHolder together decide whether a
 * position is a device row or the footer. Device rows are bound by the holder from getHolder,
 * which fills in the names, a signal-strength icon and the selection styling. The footer is
 * inflated from its own layout and never receives data.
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
import com.galnorex.mesh.bean.NetworkSearchBean
import com.galnorex.mesh.bean.database2uidata.ProductNameType
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.project.DeviceBlackList

public class NetworkSearchingAdapter(infos: MutableList<NetworkSearchBean>) : DefaultAdapter<NetworkSearchBean>(infos) {
    /**
     * View type for positions backed by an item in the list.
     */
    private var TYPE_NORMAL : Int = 0

    /**
     * View type for the single footer row at position getInfos().size.
     */
    private val TYPE_MORE : Int = 1

    override fun getHolder(v: View?, viewType: Int): BaseHolder<NetworkSearchBean> {
        return object : BaseHolder<NetworkSearchBean>(v) {
            /**
             * Chooses the label text first, then the signal icon, then the selection state; each
             * holder is recycled, so every branch sets its view again.
             */
            override fun setData(data: NetworkSearchBean?, position: Int) {
                if (data != null) {
                    val nameTv: TextView = itemView.findViewById(R.id.nameTv)
                    val newNameTv: TextView = itemView.findViewById(R.id.newNameTv)
                    val strengthIv: ImageView = itemView.findViewById(R.id.strengthIv)
                    val selectIv: ImageView = itemView.findViewById(R.id.selectIv)
                    nameTv.setText(data.appearance?.shortName)
                    // In a Chinese locale, LUtils.getCnDeviceName is tried first; when it returns
                    // the code itself, the ProductNameType lookup is used instead, as it is
                    // outside that locale.
                    if (LUtils.isZh(App.get().applicationContext)) {
                        val code = data.appearance?.shortName
                        val cnDeviceName: String = LUtils.getCnDeviceName(code)
                        if (code == cnDeviceName) {
                            val byName: ProductNameType? = ProductNameType.getByName(data.appearance?.shortName)
                            newNameTv.setText(ProductNameType.getNewName(byName,data.appearance?.shortName))
                        } else {
                            newNameTv.setText(cnDeviceName)
                        }
                    } else {
                        val byName: ProductNameType? = ProductNameType.getByName(data.appearance?.shortName)
                        newNameTv.setText(ProductNameType.getNewName(byName,data.appearance?.shortName))
                    }
                    // Runs after the naming branches, so for matching devices it overrides both
                    // texts with fixed string resources.
                    if (DeviceBlackList.isHcsbCanConfigButtons(data.appearance?.shortName)) {
                        newNameTv.setText(App.get().getString(R.string.name_prescene_touch))
                        nameTv.setText(App.get().getString(R.string.code_default_hcsb))
                    }
                    // Thresholds are strict: -60 gives signal_3, exactly -70 gives signal_2, and
                    // exactly -85 or lower gives signal_1.
                    if (data.rssi > -70) {
                        strengthIv.setImageResource(R.drawable.signal_3)
                    } else if (data.rssi > -85) {
                        strengthIv.setImageResource(R.drawable.signal_2)
                    } else {
                        strengthIv.setImageResource(R.drawable.signal_1)
                    }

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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<NetworkSearchBean> {
        // Footer positions skip super and inflate the footer layout directly into a MoreHolder.
        if (viewType == TYPE_NORMAL) {
            return super.onCreateViewHolder(parent, viewType)
        } else {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_network_searching_footview, parent, false)
            return MoreHolder(view)
        }
    }

    /**
     * Adds one slot for the footer, so an empty list still reports 1 and shows only the footer.
     */
    override fun getItemCount(): Int {
        return super.getItemCount() + 1
    }

    /**
     * The footer position is never passed to super, so MoreHolder.setData is never given an item
     * index past the end of the list.
     */
    override fun onBindViewHolder(holder: BaseHolder<NetworkSearchBean>, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == TYPE_NORMAL) {
            super.onBindViewHolder(holder, position)
        }
    }


    /**
     * Example with 3 items: positions 0 to 2 are TYPE_NORMAL and position 3 is TYPE_MORE.
     */
    override fun getItemViewType(position: Int): Int {
        if (position < getInfos().size) {
            return TYPE_NORMAL
        } else {
            return TYPE_MORE
        }
    }


    /**
     * Returns the same row layout for every view type; the footer layout is inflated separately in
     * onCreateViewHolder.
     */
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_network_searching
    }

    /**
     * Holder for the footer row; it has nothing to bind.
     */
    class MoreHolder(itemView: View) : BaseHolder<NetworkSearchBean>(itemView){
        override fun setData(data: NetworkSearchBean?, position: Int) {
        }

    }

}
