/*
 * Lets the user pick one type icon for a scene, group, room or device, and reports the chosen
 * position over RxBus on Save. newInstance stores the fragment type and the preselected position
 * in the arguments, and onCreate reads them back. onViewCreated then sets up the toolbar, wires
 * the clicks and builds the list from a provider chosen by the fragment type. Tapping a row keeps
 * exactly one entry of data selected. Save scans data for the selected position, sends the event
 * that matches the fragment type, then pops; Back pops without sending anything.
 */
package com.galnorex.mesh.ui.fragments.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DevcieTypeProvider
import com.galnorex.mesh.bean.GroupTypeProvider
import com.galnorex.mesh.bean.ItemSelectTypeBean
import com.galnorex.mesh.bean.ItemTypeProvider
import com.galnorex.mesh.bean.RoomTypeProvider
import com.galnorex.mesh.bean.SceneTypeProvider
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.ui.adapter.DeviceSelectAdapter
import com.galnorex.mesh.utils.rxfamily.RxBus

/**
 * Argument keys: param1 carries the fragment type and param2 the preselected position; newInstance
 * writes them and onCreate reads them.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class DeviceEditSelectTypeFragment : BaseImmersionFragment(), View.OnClickListener {
    private var fragmentType: String? = null//fragment标识
    private var iconIndex: Int = 0//选中的图标位置
    /**
     * Filled by initDatas, changed by the row click listener and scanned by the Save click, with
     * one entry per provider name.
     */
    val data = arrayListOf<ItemSelectTypeBean>()//需要显示的数据

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the fields keep null and 0, so initDatas uses the device branch and
        // preselects row 0.
        arguments?.let {
            fragmentType = it.getString(ARG_PARAM1)
            iconIndex = it.getInt(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val inflate = inflater.inflate(R.layout.fragment_device_edit_select_type, container, false)
        val toolbarBar = inflate.findViewById<View>(R.id.toolbar)
        initBySubAfterBindView(toolbarBar)
        return inflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView, initEvent and initDatas all call requireView, so they can only run once
        // onCreateView has returned the inflated layout.
        initView()
        initEvent()
        initDatas()
    }

    fun initView() {
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv)
            .setImageResource(R.drawable.galnorex_navigation_back)
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setText(R.string.save)
    }

    fun initEvent() {
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener(this)
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setOnClickListener(this)
    }

    fun initDatas() {
        val mainTitleTv = requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv)
        // The fragment type picks both the title and the provider; null or any unmatched value,
        // including the default "fragment_type_device", falls to the device branch.
        val itemTypeProvider: ItemTypeProvider = when (fragmentType) {
            "fragment_type_scene" -> {
                mainTitleTv.setText(R.string.device_edit_scene)
                SceneTypeProvider()
            }
            "fragment_type_group" -> {
                mainTitleTv.setText(R.string.device_edit_group)
                GroupTypeProvider()
            }
            "fragment_type_room" -> {
                mainTitleTv.setText(R.string.device_edit_room)
                RoomTypeProvider()
            }
            else -> {
                mainTitleTv.setText(R.string.device_edit_title)
                DevcieTypeProvider()
            }
        }
        val providerIcons = itemTypeProvider.providerIcons()
        val providerNames = resources.getStringArray(itemTypeProvider.providerNamesId())

        // The name array sets the row count, and the icon array is read at the same positions, so
        // it needs at least as many entries: five names need icons at 0 to 4.
        for (i in providerNames.indices) {
            data.add(ItemSelectTypeBean(false, providerIcons[i], providerNames[i]))
        }

        // A negative iconIndex leaves no row preselected; any other value must be below the row
        // count.
        if (iconIndex >= 0)
            data.get(iconIndex).isSelect = true

        val deviceSelectAdapter = DeviceSelectAdapter(activity, data)
        val listView = requireView().findViewById<ListView>(com.calterex.csrmeshdemo2.R.id.listView)
        listView.adapter = deviceSelectAdapter

        // Single selection: clear all, then mark the tapped item
        listView.setOnItemClickListener { _, _, i, _ ->
            for (itemSelectTypeBean in data) {
                itemSelectTypeBean.isSelect = false
            }
            data.get(i).isSelect = true
            deviceSelectAdapter.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Every branch only pops, so Back drops the current choice and no selection event is
            // sent.
            R.id.leftIv -> {
                when (fragmentType) {
                    "fragment_type_scene" -> {
                        pop()
                    }
                    "fragment_type_group" -> {
                        pop()
                    }
                    "fragment_type_room" -> {
                        pop()
                    }
                    else -> {
                        pop()
                    }
                }
            }
            R.id.rightTv -> {
                // index ends as the last selected position, or stays 0 if no row is selected; with
                // row 3 selected, index is 3. The row click listener keeps at most one row
                // selected.
                var index = 0
                for (i in data?.indices!!) {
                    val itemSelectTypeBean = data?.get(i)
                    if (itemSelectTypeBean!!.isSelect!!) {
                        index = i
                    }
                }
                // The event class matches the fragment type, so each caller receives only its own
                // kind of selection, and the screen pops after sending.
                when (fragmentType) {
                    "fragment_type_scene" -> {
                        RxBus.get().send(RxEvents.IconSceneTypeSelect(index))
                        pop()
                    }
                    "fragment_type_group" -> {
                        RxBus.get().send(RxEvents.IconGroupTypeSelect(index))
                        pop()
                    }
                    "fragment_type_room" -> {
                        RxBus.get().send(RxEvents.IconRoomTypeSelect(index))
                        pop()
                    }
                    else -> {
                        RxBus.get().send(RxEvents.IconTypeSelect(index))
                        pop()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * @param fragmentType fragment标识
         * @param iconIndex 图标位置
         * @return A new instance of fragment DeviceEditSelectTypeFragment.
         */
        @JvmStatic
        fun newInstance(
            fragmentType: String = "fragment_type_device",
            iconIndex: Int = 0
        ) =
            DeviceEditSelectTypeFragment().apply {
                // The arguments Bundle is kept when the fragment is recreated, so onCreate
                // restores the same type and position.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, fragmentType)
                    putInt(ARG_PARAM2, iconIndex)
                }
            }
    }
}
