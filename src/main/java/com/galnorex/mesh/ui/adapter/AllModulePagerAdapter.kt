/*
 * Shows each AllModuleTypeUiBean as a text label with an icon above it, choosing the icon from the
 * bean's schedule, on and selected flags. setDatas keeps the list by reference. While no list is
 * set, the item count is zero and onBindViewHolder returns early. Taps on a label go to
 * viewPageItemListener with the bound position; long presses are not reported.
 */
package com.galnorex.mesh.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galnorex.ble.R
import com.galnorex.mesh.bean.AllModuleTypeUiBean

class AllModulePagerAdapter : RecyclerView.Adapter<AllModulePagerAdapter.MyViewHolder>() {

    /**
     * Null until setDatas; the caller's list is kept by reference, so later edits to it show up on
     * the next bind.
     */
    private var datas: ArrayList<AllModuleTypeUiBean>? = null
    var viewPageItemListener: ViewPageItemListener? = null

    /**
     * Only stores the reference; this method triggers no rebind itself.
     */
    fun setDatas(datas: ArrayList<AllModuleTypeUiBean>) {
        this.datas = datas
    }

    /**
     * Returns null only when no list is set; an index outside the list throws, as ArrayList
     * indexing does.
     */
    fun getDataByPosition(position: Int): AllModuleTypeUiBean? {
        return if (datas == null) null else datas!![position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_device_list, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (datas == null) return
        val tv = holder!!.content
        val uiBean = datas!![position]
        tv!!.text = uiBean.name
        // Beans without isSchedule use just two icons, imageResSelected when selected and
        // otherwise imageResOn, whatever isOn holds.
        if (!uiBean.isSchedule) {
            if (uiBean.isSelected) {
                tv!!.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(
                        tv.context,
                        uiBean.imageResSelected
                    ), null, null
                )
            } else {
                tv!!.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(
                        tv.context,
                        uiBean.imageResOn
                    ), null, null
                )
            }
        } else {
            // Schedule beans pick one of four icons from isOn and isSelected; for example, off and
            // selected uses imageResOffSelected. The four branches cover every combination.
            if (uiBean.isOn && uiBean.isSelected) {
                holder.content!!.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(holder.itemView.context, uiBean.imageResSelected),
                    null,
                    null
                )
            } else if (uiBean.isOn && !uiBean.isSelected) {
                holder.content!!.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(holder.itemView.context, uiBean.imageResOn),
                    null,
                    null
                )
            } else if (!uiBean.isOn && uiBean.isSelected) {
                holder.content!!.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(
                        holder.itemView.context,
                        uiBean.imageResOffSelected
                    ), null, null
                )
            } else if (!uiBean.isOn && !uiBean.isSelected) {
                holder.content!!.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(holder.itemView.context, uiBean.imageResOff),
                    null,
                    null
                )
            }
        }
        // The listener is read at click time, so one set after binding still receives taps; while
        // it is null a tap does nothing.
        tv.setOnClickListener { v ->
            if (viewPageItemListener != null) {
                viewPageItemListener!!.onItemClick(position, v)
            }
        }

    }

    override fun getItemCount(): Int {
        return if (datas == null) 0 else datas!!.size
    }

    /**
     * Caches the label found by R.id.itemTv so binding needs no repeated lookups; the cast throws
     * if item_device_list has no TextView with that id.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var content: TextView

        init {
            content = itemView.findViewById<View>(R.id.itemTv) as TextView
        }
    }


}
