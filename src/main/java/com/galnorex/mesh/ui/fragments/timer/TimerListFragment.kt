/*
 * Shows the timer list with a swipe-to-delete row menu, and sends list events and deletes to a
 * TimerListPresenter that calls back through the TimerListContract.View methods below.
 * onViewCreated runs initView, initRecyc and initEvent in that order, because initView creates the
 * presenter that initRecyc passes to the adapter. The presenter is started every time the fragment
 * becomes visible, paused when it is hidden and destroyed with the view. The presenter's view
 * callbacks switch to the UI thread and then post to the RecyclerView, so they do nothing once the
 * activity or view is gone. initRecyc also reloads the scene list into NortazoManager's two maps
 * when a home is set.
 */
package com.galnorex.mesh.ui.fragments.timer

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import au.com.nortazo.www.NortazoManager

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.FirstLevelNestLazyFragment
import com.galnorex.mesh.bean.timer.TimerListBean
import com.galnorex.mesh.mvp.constract.TimerListContract
import com.galnorex.mesh.mvp.presenter.TimerListPresenter
import com.galnorex.mesh.ui.adapter.TimerListAdapter
import com.galnorex.mesh.ui.adapter.itemdecoration.DividerItemTopLeftDecoration
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.Utils
import com.galnorex.mesh.view.ProgressTipDialog
import com.tencent.bugly.Bugly
import com.tuya.smart.home.sdk.bean.scene.SceneBean
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import java.util.ArrayList

import me.yokeyword.fragmentation.ISupportFragment

class TimerListFragment : FirstLevelNestLazyFragment(), View.OnClickListener, TimerListContract.View {

    companion object {
        @JvmStatic
        fun newInstance() = TimerListFragment()
    }

    /**
     * Built in initRecyc around the datas list; showList later replaces its contents through
     * setDatas.
     */
    lateinit var adapter: TimerListAdapter
    lateinit var presenter: TimerListPresenter
    var progressTip: ProgressTipDialog? = null
    /**
     * Starts empty and is the list first handed to the adapter.
     */
    var datas = ArrayList<TimerListBean>()

    // Views of the inflated layout
    private val leftIv: ImageView
        get() = requireView().findViewById(com.calterex.csrmeshdemo2.R.id.leftIv)
    private val rightIv: ImageView
        get() = requireView().findViewById(com.calterex.csrmeshdemo2.R.id.rightIv)
    private val mainTitleTv: TextView
        get() = requireView().findViewById(com.calterex.csrmeshdemo2.R.id.mainTitleTv)
    /**
     * Like the other getters, this looks the view up again on each access and throws through
     * requireView if there is no view, which is why the callbacks below use view?.findViewById
     * instead.
     */
    private val recyclerView: SwipeRecyclerView
        get() = requireView().findViewById(com.calterex.csrmeshdemo2.R.id.recyclerView)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The toolbar is taken from the freshly inflated view, because requireView is not yet
        // valid inside onCreateView.
        return inflater.inflate(R.layout.fragment_timer_list, container, false).apply {
            initBySubAfterBindView(this.findViewById(R.id.toolbar))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before initRecyc, which reads the lateinit presenter.
        initView()
        initRecyc()
        initEvent()

    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs on every return to visibility, not just once after creation.
        presenter.start()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        presenter.onSupportInvisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroy()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.leftIv->{
                // Adding a timer needs admin rights and a network; each failed check stops here
                // before the name screen opens.
                if (!LUtils.isAdminCanDo(context)){
                    return
                }
                if (!Utils.netWorkCheck(App.get().applicationContext)){
                    ToastUtils.showToast(R.string.network_error)
                    return
                }
                extraTransaction()
                    .setCustomAnimations(
                        R.anim.left_in,R.anim.translate_x_0_negative_100,
                        R.anim.right_in,R.anim.left_out)
                    .start(TimerNameFragment.newInstance())

            }
            R.id.rightIv->{
                // Closes the whole host activity rather than popping this fragment.
                activity?.finish()
            }
        }
    }

    fun initView() {
        // The presenter gets the parent fragment's activity, which is null when there is no parent
        // fragment.
        presenter = TimerListPresenter(this, parentFragment?.activity)
        leftIv.visibility = View.VISIBLE
        leftIv.setImageResource(R.drawable.navigation_add)
        rightIv.setImageResource(R.drawable.navigation_home)
        mainTitleTv.setText(R.string.timer)
        mainTitleTv.isAllCaps = true

        App.get().mActivity = activity
        // With no context, progressTip stays null and the show and hide calls quietly do nothing.
        context?.let {
            progressTip = ProgressTipDialog(it)
        }
    }

    fun initRecyc(){
        // The cast throws ClassCastException if the presenter does not implement the adapter's
        // listener interface.
        adapter = TimerListAdapter(datas, presenter as TimerListAdapter.ShceduleListListener)
        val layoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(
            DividerItemTopLeftDecoration(
                requireContext(),
                layoutManager.orientation
            )
        )
        // 创建菜单：
        recyclerView.setSwipeMenuCreator(object : SwipeMenuCreator {
            // Runs for each position, so every row gets the same single delete item, 80 by 44 dp.
            override fun onCreateMenu(
                leftMenu: SwipeMenu?,
                rightMenu: SwipeMenu?,
                position: Int
            ) {
                val deleteItem = SwipeMenuItem(this@TimerListFragment.activity)
                    .setWidth(
                        ScreenUtils.dip2px(
                            this@TimerListFragment.activity,
                            80f
                        )
                    )
                    .setHeight(
                        ScreenUtils.dip2px(
                            this@TimerListFragment.activity,
                            44f
                        )
                    )
                    .setText(R.string.delete_cap)
                    .setTextColor(
                        ContextCompat.getColor(
                            recyclerView.context,
                            R.color.normal_white
                        )
                    )
                    .setBackground(R.color.normal_red)
                // A null right menu means the row has no swipe menu.
                rightMenu?.addMenuItem(deleteItem)// 代表添加为右侧侧菜单。
            }
        })

        recyclerView.setOnItemMenuClickListener(object : OnItemMenuClickListener{
            override fun onItemClick(menuBridge: SwipeMenuBridge?, adapterPosition: Int) {
                // The menu is closed before the presenter handles the delete for that adapter
                // position.
                menuBridge?.closeMenu()
                presenter.onDeleteClick(adapterPosition)
            }
        })
        recyclerView.adapter = this.adapter

        // Scenes are queried only for a positive homeID; otherwise the NortazoManager maps keep
        // their current contents.
        if (NortazoManager.homeID > 0) {
            // Query results come back through the callback; nothing here waits for them.
            NortazoManager.getInstance(Bugly.applicationContext)
                .querySceneList(NortazoManager.homeID, object : ITuyaResultCallback<List<SceneBean>> {
                    override fun onSuccess(result: List<SceneBean>) {
                        // Both maps are replaced before filling, so a successful empty result
                        // clears them, while an error leaves them as they were.
                        NortazoManager.allScenes = LinkedHashMap()
                        NortazoManager.allScenesByName = LinkedHashMap()
                        if (result.size > 0) {
                            Log.e("allScenesByName", "size is " + result.size)
                            for (bean in result) {
                                if (bean.id != null && bean.id != null) {
                                    // A later scene with the same id overwrites an earlier one;
                                    // for example, two scenes with id 7 leave only the second in
                                    // allScenes.
                                    NortazoManager.allScenes[bean.id]= bean
                                }
                                if (bean.name != null && bean.name != null) {
                                    // Names are keys as well, so two scenes called "Wake" leave
                                    // only the last one reachable by name.
                                    NortazoManager.allScenesByName[bean.name]= bean
                                }
                            }
                        }
                    }

                    // Errors are ignored, and the maps keep whatever they held before.
                    override fun onError(errorCode: String, errorMessage: String) {
                    }
                })
        }

    }

    fun initEvent() {
        leftIv.setOnClickListener(this)
        rightIv.setOnClickListener(this)
    }

    override fun showList(datas: ArrayList<TimerListBean>) {
        // runOnUiThread plus post delays the update until the RecyclerView's next message-loop
        // turn; if the activity or view is gone, nothing happens.
        activity?.runOnUiThread {
            view?.findViewById<SwipeRecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView)?.post {
                adapter.setDatas(datas)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun notifyDataChange() {
        activity?.runOnUiThread {
            view?.findViewById<SwipeRecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView)?.post {
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun nofityItemchange(position: Int) {
        activity?.runOnUiThread {
            // Only the row at position is redrawn; the presenter must already have changed the
            // data behind it.
            view?.findViewById<SwipeRecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView)?.post {
                adapter.notifyItemChanged(position)
            }
        }
    }

    override fun showProgressDialog() {
        activity?.runOnUiThread {
            progressTip?.let {
                it.show()
            }
        }
    }

    override fun hideProgressDialog() {
        activity?.runOnUiThread {
            progressTip?.let {
                // Dismiss is only called on a dialog that is showing, so extra hide calls are
                // harmless.
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        }
    }

    override fun mStartFragment(toFragment: ISupportFragment?, tag: String?) {
        // With an empty or null tag the fragment starts without a tag; otherwise the tag is set so
        // the fragment can be found by that tag later.
        if (StringUtils.isEmpty(tag)){
            extraTransaction()
                .setCustomAnimations(
                    R.anim.left_in,R.anim.translate_x_0_negative_100,
                    R.anim.right_in,R.anim.left_out)
                .start(toFragment)
        }else {
            extraTransaction()
                .setCustomAnimations(
                    R.anim.left_in,R.anim.translate_x_0_negative_100,
                    R.anim.right_in,R.anim.left_out)
                .setTag(tag)
                .start(toFragment)
        }
    }

    override fun popSelf() {
        // Lets the presenter close this screen.
        pop()
    }
}
