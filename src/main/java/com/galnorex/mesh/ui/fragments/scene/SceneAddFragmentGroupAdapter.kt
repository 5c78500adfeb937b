/*
 * Shows the fragment's group list as a grid of labelled icons, using the same four-way icon choice
 * from the isOn and isSelect flags as the device grid. Taps go through three checks in order: any
 * selected device blocks the tap, a selected group is cleared, and any other selected group blocks
 * the tap. Only after all three does the fragment's group dialog open, so at most one group is
 * chosen at a time.
 */
package com.galnorex.mesh.ui.fragments.scene

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R

class SceneAddFragmentGroupAdapter(private val fragment: SceneAddFragment) :
    RecyclerView.Adapter<SceneEditNewFragment.MyViewHolder>() {
    override fun getItemCount(): Int {
        // The count reads fragment.groups directly, so the fragment must notify this adapter after
        // it changes that list.
        return fragment.groups.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SceneEditNewFragment.MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_group_edit_list, parent, false)
        return SceneEditNewFragment.MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SceneEditNewFragment.MyViewHolder, position: Int) {
        val bean = fragment.groups[position]
        holder.content.text = bean.name
        // For example, isOn false and isSelect false gives offResId, and isOn true and isSelect
        // true gives onSelectResId.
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
        holder.itemView.setOnClickListener {
            // Any selected device blocks group taps, mirroring the device adapter's check against
            // groups.
            for(deviceBean in fragment.devices){
                if(deviceBean.isSelect){
                    ToastUtils.showToast(R.string.must_cancel_device)
                    return@setOnClickListener
                }
            }
            // Tapping an already selected group only clears its flag and redraws the whole list.
            if(bean.isSelect){
                bean.isSelect = false
                notifyDataSetChanged()
                return@setOnClickListener
            }
            // Reached only for an unselected group, so any selected group found here is a
            // different one and must be removed first.
            for(groupBean in fragment.groups){
                if(groupBean.isSelect){
                    ToastUtils.showToast(R.string.remove_current_group_first)
                    return@setOnClickListener
                }
            }
            // The actual selection happens in the fragment's group dialog.
            fragment.showGroupDialog(bean)

        }
    }
}
