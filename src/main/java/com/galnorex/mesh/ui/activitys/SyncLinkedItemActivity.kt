/*
 * Shows every device from the repository as a selectable row in a list, lets the user toggle rows
 * up to a fixed limit, and keeps the title text and bottom bar in step with how many rows are
 * selected. newInstance puts a DeviceEntity into the arguments, and onCreateView inflates the
 * layout and hands its toolbar to the base class. onViewCreated then calls initView, which wires
 * the list, the click handlers and the divider, and calls initData last. initData fills
 * realShowBeans from the repository stream, and that one list is shared by the adapter, the click
 * handler and updateTitle. A row click flips its isSelected flag, and updateItem then refreshes
 * the title and all rows on the UI thread.
 */
package com.galnorex.mesh.ui.activitys

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.MultiviewItemBean
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.ui.adapter.SyncLinkedItemsAdapter
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.MyDividerItemDecoration

import me.yokeyword.fragmentation.ISupportFragment

class SyncLinkedItemActivity: BaseImmersionFragment() {
    companion object {
        @JvmStatic
        fun newInstance(deviceEntity: DeviceEntity):SyncLinkedItemActivity{
            val  syncLinkedItemActivity= SyncLinkedItemActivity()
            val bundle =Bundle()
            bundle.putSerializable("arg_device_entity",deviceEntity)
            syncLinkedItemActivity.arguments=bundle
            return syncLinkedItemActivity
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        arguments?.let {
            // The cast is to a nullable type, so missing arguments or a missing key give null
            // instead of throwing.
            val deviceEntity =it.getSerializable("arg_device_entity") as DeviceEntity?

        }
    }

    /**
     * Assigned only in initView, so touching it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: SyncLinkedItemsAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var rootView = inflater.inflate(R.layout.activity_multiview_linked_items, container, false)
        // The toolbar is looked up in the freshly inflated root because requireView() cannot be
        // used until onCreateView has returned.
        initBySubAfterBindView(rootView.findViewById<View>(R.id.toolbar))
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }


    fun initView() {
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.sync_display_settings)
        requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        // The adapter keeps this same list instance, so rows appended later appear after
        // notifyDataSetChanged without creating a new adapter.
        adapter = SyncLinkedItemsAdapter(realShowBeans)
        adapter.setOnItemClickListener { view, position, bean, bindViewHolder ->
            // at most 20 items may be selected at once
            if (realShowBeans.count { it.isSelected } >= 20 && !bean.isSelected) return@setOnItemClickListener
            if (bean.isSelected) bean.isSelected = false else bean.isSelected = true
            updateItem()
        }
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {

            pop()
        }
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setOnClickListener {
            // Pushes the help screen on top of this fragment, with enter, exit, pop-enter and
            // pop-exit animations in that order.
            extraTransaction().setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out)
                    .setTag("schedule select device")
                    .start(SyncLinkedHelpActivity.newInstance() as ISupportFragment)
        }
        requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).adapter = adapter
        val decoration = MyDividerItemDecoration(context, RecyclerView.VERTICAL)
        // context!! throws if the fragment is detached; if the drawable lookup returns null, the
        // decoration keeps its default divider.
        ContextCompat.getDrawable(context!!, R.drawable.divider_pop_recovery_question)?.let { decoration.setDrawable(it) }
        requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).addItemDecoration(decoration)
        // Called last so the adapter is already attached when the first data arrives.
        initData()
    }


    /**
     * Rows are only ever appended here, and the selection state lives in each bean.
     */
    val realShowBeans = ArrayList<MultiviewItemBean>()

    fun initData() {
        // The disposable is handed to addDispose so the subscription is tied to the base class's
        // cleanup.
        var disposable = DeviceRepository.getInstance().allObservable.compose(RxGenericHelper.subIoObMain())
                .subscribe { deviceEntities ->
                    for (deviceEntity in deviceEntities) {
                        val bean = MultiviewItemBean()
                        bean.deviceName = deviceEntity.hardwareName
                        // The icon resource comes from DeviceUiMap's empty-check lookup of the
                        // entity's icon, taking its onResId.
                        bean.deviceIcon = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon).onResId
                        realShowBeans.add(bean)
                    }
                    adapter.notifyDataSetChanged()
                }
        addDispose(disposable)
        activity?.runOnUiThread {
        }

    }


    /**
     * Refreshes the title first and then redraws every row, so the selection count and the
     * checkmarks change together.
     */
    fun updateItem() {
        activity?.runOnUiThread{
            updateTitle()
            adapter.notifyDataSetChanged()
        }

    }

    fun updateTitle() {
        activity?.runOnUiThread{
            // The count is worked out again from the list on each call, not cached.
            val selectSize = realShowBeans.count { it.isSelected }
            // For example, 3 selected rows show searchCount formatted with 3 and make the bottom
            // layout visible, while 0 restores the default searchTopTv text and hides the layout.
            if (selectSize > 0) {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.searchTopTv).text = getString(R.string.searchCount, selectSize)
                requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.bottom_layout).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.searchTopTv).text = getString(R.string.searchTopTv)
                requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.bottom_layout).visibility = View.GONE
            }
        }

    }

}
