/*
 * Shows a paged grid of voice-assistant choices and opens the matching setup screen when one is
 * tapped. onCreate fills datas before initView, so the list handed to VoiceControlListPagerAdapter
 * already holds both entries when it is attached. initRec wires a PagerGridLayoutManager and a
 * PagerGridSnapHelper to the RecyclerView, and dListener maps the tapped data index to
 * AlexaSetUpActivity or GoogleHomeSetUpActivity. The order of entries in datas is what links each
 * icon to its setup screen.
 */
package com.galnorex.mesh.ui.activitys.voicecontrol

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.bean.AllModuleTypeUiBean
import com.galnorex.mesh.ui.adapter.ViewPageItemListener
import com.galnorex.mesh.ui.adapter.VoiceControlListPagerAdapter
import com.galnorex.mesh.view.pagegrid.PagerGridLayoutManager
import com.galnorex.mesh.view.pagegrid.PagerGridSnapHelper

class VoiceControlItemPickActivity : BaseActivity() {

    /**
     * One adapter instance lives with the activity and is filled once in initView.
     */
    private val mDeviceAdapter = VoiceControlListPagerAdapter()
    var datas: ArrayList<AllModuleTypeUiBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_control_item_pick)
        // initData must run first, because initView hands datas to the adapter and nothing adds to
        // the list afterwards.
        initData()
        initView()

    }

    /**
     * Builds the two entries in a fixed order; index 0 and 1 here must match the branches in
     * dListener.onItemClick, so inserting or reordering an entry changes which screen a tap opens.
     * Only imageResOn and name are set; every other bean field keeps its default.
     */
    private fun initData() {
        var bean = AllModuleTypeUiBean()
        bean.imageResOn = R.drawable.icon_alexa
        bean.name = getString(R.string.voice_control_name_alexa)
        datas.add(bean)
        bean = AllModuleTypeUiBean()
        bean.imageResOn = R.drawable.icon_google_home_no_name
        bean.name = getString(R.string.voice_control_name_google)
        datas.add(bean)
    }

    private fun initView() {
        initImmersionBar()
        val leftIv = findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv)
        val mainTitleTv = findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv)
        leftIv!!.visibility = View.VISIBLE
        leftIv!!.setImageResource(R.drawable.galnorex_navigation_back)
        mainTitleTv!!.setText(R.string.btn_add_model_type_voice_control)
        // The back arrow just closes this screen.
        leftIv!!.setOnClickListener { finish() }

        //recyclerView
        val rvVoiceContents =
            findViewById<View>(com.calterex.csrmeshdemo2.R.id.recyclerViewVoiceContents) as RecyclerView
        initRec(rvVoiceContents, mDeviceAdapter)
        mDeviceAdapter.viewPageItemListener = dListener
        mDeviceAdapter.setDatas(datas)

    }

    /**
     * Sets the layout manager before the adapter and attaches the snap helper, so swipes settle on
     * whole pages; continuous scroll is turned off. Both page listener callbacks are empty, so
     * page changes have no effect here.
     */
    fun initRec(recyclerView: RecyclerView, adpater: VoiceControlListPagerAdapter) {
        //初始化布局管理器
        val simplePagerLayoutManager = PagerGridLayoutManager(
            4,
            4,
            1
        )
        simplePagerLayoutManager.setAllowContinuousScroll(false)
        recyclerView!!.layoutManager = simplePagerLayoutManager
        //将recyclerView的滑动事件 交给PagerGridSnapHelper
        val pageSnapHelper = PagerGridSnapHelper()
        pageSnapHelper.attachToRecyclerView(recyclerView)
        // Fixed size tells RecyclerView that adapter changes never resize the view itself, so it
        // can skip a full relayout.
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adpater
        simplePagerLayoutManager.setPageListener(object :
            PagerGridLayoutManager.PageListener {
            override fun onPageSizeChanged(pageSize: Int) {
            }

            override fun onPageSelect(pageIndex: Int) {
            }
        })
    }

    private val dListener = object :
        ViewPageItemListener {
        // dataIndex is the position in datas: 0 opens AlexaSetUpActivity, 1 opens
        // GoogleHomeSetUpActivity, and any other index is ignored.
        override fun onItemClick(dataIndex: Int, view: View) {
            when (dataIndex) {
                0 -> {
                    val intent = Intent(
                        this@VoiceControlItemPickActivity,
                        AlexaSetUpActivity::class.java
                    )
                    startActivity(intent)
                }
                1 -> {
                    val intent = Intent(
                        this@VoiceControlItemPickActivity,
                        GoogleHomeSetUpActivity::class.java
                    )
                    startActivity(intent)
                }
                else -> {
                }
            }
        }

        // Long presses do nothing.
        override fun onItemLongClick(dataIndex: Int, view: View) {
        }
    }
}
