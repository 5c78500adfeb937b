/*
 * Shows the fragment's device list as a grid of labelled icons and turns taps into selection
 * changes. Each bind reads an item's on and select flags to choose one of four icons. The click
 * handler checks the fragment's group list first, so no device can be picked while any group is
 * selected. Selecting a device is left to the fragment's device dialog; the adapter itself only
 * deselects.
 */
package com.galnorex.mesh.ui.fragments.scene

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R

class SceneAddFragmentDeviceAdapter(private val fragment: SceneAddFragment) :
    RecyclerView.Adapter<SceneEditNewFragment.MyViewHolder>() {
    /**
     * The count reads fragment.devices directly, so the fragment must notify this adapter after it
     * changes that list.
     */
    override fun getItemCount(): Int {
        return fragment.devices.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SceneEditNewFragment.MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_group_edit_list, parent, false)
        return SceneEditNewFragment.MyViewHolder(itemView)
    }

    /**
     * Runs again on every notify, and the click listener is replaced each time so it always
     * captures the bean at this position.
     */
    override fun onBindViewHolder(holder: SceneEditNewFragment.MyViewHolder, position: Int) {
        val bean = fragment.devices[position]
        holder.content.text = bean.name
        // The two flags pick the drawable placed above the text; for example, isOn true and
        // isSelect false gives onResId, while isOn false and isSelect true gives offSelectResId.
        if(bean.isOn&&bean.isSelect){
            holder.content.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(holder.itemView.context,bean.onSelectResId),
                null,
                null
            );
        }else if(bean.isOn&&!bean.isSelect){
            holder.content.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(holder.itemView.context,bean.onResId),
                null,
                null
            );
        }else if(!bean.isOn&&bean.isSelect){
            holder.content.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(holder.itemView.context,bean.offSelectResId),
                null,
                null
            );
        }else if(!bean.isOn&&!bean.isSelect){
            holder.content.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(holder.itemView.context,bean.offResId),
                null,
                null
            );
        }
        // Devices and groups exclude each other: any selected group blocks device taps until that
        // group is cleared.
        holder.itemView.setOnClickListener {
            for(groupBean in fragment.groups){
                if(groupBean.isSelect){
                    ToastUtils.showToast(R.string.must_cancel_group)
                    return@setOnClickListener
                }
            }
            // A selected device is deselected in place, the whole list is redrawn and
            // fragment.isSelect is cleared; an unselected device goes to showDeviceDialog instead.
            if(bean.isSelect){
                bean.isSelect = false
                notifyDataSetChanged()
                fragment.isSelect = false
                return@setOnClickListener
            }else
            fragment.showDeviceDialog(bean)
        }
    }

}
