/*
 * A RecyclerView adapter that shows the name and the "on" image of each AllModuleTypeUiBean in a
 * caller-supplied list, and reports taps through viewPageItemListener. setDatas only stores the
 * list reference and makes no notify call, so the caller must refresh the adapter itself. Before
 * setDatas is called, the adapter reports zero items.
 */
package com.galnorex.mesh.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnorex.ble.R
import com.galnorex.mesh.bean.AllModuleTypeUiBean

class VoiceControlListPagerAdapter : RecyclerView.Adapter<VoiceControlListPagerAdapter.MyViewHolder>() {

    private var datas: ArrayList<AllModuleTypeUiBean>? = null

    var viewPageItemListener: ViewPageItemListener? = null

    fun setDatas(datas: ArrayList<AllModuleTypeUiBean>) {
        this.datas = datas
    }

    fun getDataByPosition(position: Int): AllModuleTypeUiBean? {
        // Returns null if no list has been set yet, and throws for an out-of-range position once a
        // list is set.
        return datas?.get(position)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_voice_control_grid_device_list, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        datas?.let {
            val ivIcon = holder.ivIcon
            val ivName = holder.ivName
            val bean = it[position]
            ivName.text = bean.name
            ivIcon.setBackgroundResource(bean.imageResOn)
            // The listener keeps the position from bind time, so it can be stale if the list
            // changes without a rebind.
            holder.itemView.setOnClickListener { view ->
                viewPageItemListener?.onItemClick(position, view)
            }
        }
    }

    override fun getItemCount(): Int {
        return datas?.size ?: 0
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var ivIcon: ImageView
        internal var ivName: TextView

        init {
            this.ivIcon = itemView.findViewById(R.id.iv_item_icon) as ImageView
            this.ivName = itemView.findViewById(R.id.iv_item_name) as TextView
        }
    }
}
