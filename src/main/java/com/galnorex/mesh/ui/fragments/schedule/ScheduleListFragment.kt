/*
 * Shows the saved schedules in a swipeable list and passes user actions to a
 * ScheduleListPresenter, which calls back through the ScheduleListContract.View methods below. The
 * fragment owns one ArrayList, and that same instance goes to both the presenter and the adapter.
 * onViewCreated must run initView before initRecyc, because the adapter is built from the
 * presenter that initView creates; initEvent runs last. Each time the fragment becomes visible the
 * presenter is started again, and its onDestroy runs when the view is torn down.
 */
package com.galnorex.mesh.ui.fragments.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.calterex.csrmeshdemo2.App
import com.galnorex.ble.R
import com.galnorex.mesh.base.FirstLevelNestLazyFragment
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.schedule.ScheduleListBean
import com.galnorex.mesh.mvp.constract.ScheduleListContract
import com.galnorex.mesh.mvp.presenter.ScheduleListPresenter
import com.galnorex.mesh.ui.adapter.ScheduleListAdapter
import com.galnorex.mesh.ui.adapter.itemdecoration.DividerItemTopLeftDecoration
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import me.yokeyword.fragmentation.ISupportFragment

class ScheduleListFragment : FirstLevelNestLazyFragment(), ScheduleListContract.View {

    var confirmDialog: ConfirmDialog? = null
    /**
     * Created in onCreate only when an activity is attached; showLoading and hideLoading read it
     * on the UI thread.
     */
    private lateinit var loadingDialog: ProgressTipDialog


    lateinit var presenter: ScheduleListPresenter
    lateinit var adapter: ScheduleListAdapter
    /**
     * The same list instance is passed to the presenter constructor and to the adapter
     * constructor.
     */
    val datas = ArrayList<ScheduleListBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            loadingDialog = ProgressTipDialog(it)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_schedule_list, container, false)
        // Hands the toolbar view to initBySubAfterBindView before the view is returned, so this
        // happens before onViewCreated.
        initBySubAfterBindView(view.findViewById<View>(R.id.toolbar))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRecyc()
        initEvent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroy()
    }

    /**
     * Runs on every return to visibility, not just the first, so the GlobalBean flag is set again
     * and presenter.start is called again each time.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        GlobalBean.getInstance().isTyEchoShow = true
        presenter.start()
    }


    fun initView() {
        // Stores the hosting activity on the App object returned by App.get().
        App.get().mActivity = activity
        presenter = ScheduleListPresenter(this, datas, context)

        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.schedule)
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setAllCaps(true)
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setImageResource(R.drawable.navigation_add)
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv)
            .setImageResource(R.drawable.navigation_home)

    }

    fun initRecyc() {
        // The presenter is cast to the adapter's listener interface; if ScheduleListPresenter did
        // not implement it, this line would throw ClassCastException while the view is being
        // created.
        adapter = ScheduleListAdapter(datas, presenter as ScheduleListAdapter.ShceduleListListener)

        val manager = LinearLayoutManager(requireContext())
        requireView().findViewById<SwipeRecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).layoutManager = manager
        requireView().findViewById<SwipeRecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<SwipeRecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).addItemDecoration(
            DividerItemTopLeftDecoration(
                requireContext(),
                manager.orientation
            )
        )
        requireView().findViewById<SwipeRecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).setSwipeMenuCreator(object :
            SwipeMenuCreator {
            // Called for each row; every row gets one right-side Delete item, 80 dp wide and 44 dp
            // high after conversion with dip2px, with white text on a red background.
            override fun onCreateMenu(
                leftMenu: SwipeMenu?,
                rightMenu: SwipeMenu?,
                position: Int
            ) {
                val item = SwipeMenuItem(activity)
                item.width = ScreenUtils.dip2px(activity, 80f)
                item.height = ScreenUtils.dip2px(activity, 44f)
                item.setText(R.string.delete_cap)
                item.setTextColor(ContextCompat.getColor(
                    requireView().findViewById<SwipeRecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).context,
                    R.color.normal_white
                ))
                item.setBackground(R.color.normal_red)
                rightMenu?.addMenuItem(item)

            }
        })
        requireView().findViewById<SwipeRecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).setOnItemMenuClickListener(object :
            OnItemMenuClickListener {
            // adapterPosition is the swiped row; the menu is closed first, and then the presenter
            // decides how to delete that row.
            override fun onItemClick(menuBridge: SwipeMenuBridge?, adapterPosition: Int) {
                menuBridge?.closeMenu()
                presenter.onDeleteClick(adapterPosition)
            }
        })
        requireView().findViewById<SwipeRecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).adapter = adapter
    }

    fun initEvent() {
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener { presenter.onLeftClick() }
        // The right (home) icon finishes the whole activity instead of popping this fragment.
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).setOnClickListener { activity?.finish() }

    }

    override fun showDeleteDialog(position: Int) {
    }

    /**
     * Does nothing when no dialog has been assigned or when the dialog is already hidden.
     */
    override fun hideDeleteDialog() {
        if (confirmDialog != null) {
            if (confirmDialog!!.isShowing) {
                confirmDialog!!.dismiss()
            }
        }
    }

    /**
     * An empty tag starts the next fragment with custom enter, exit and pop animations; a
     * non-empty tag starts it under that tag without setCustomAnimations.
     */
    override fun mStartFragment(toFragment: ISupportFragment?, tag: String?) {
        if (StringUtils.isEmpty(tag)) {
            extraTransaction()
                .setCustomAnimations(
                    R.anim.left_in,
                    R.anim.translate_x_0_negative_100,
                    R.anim.right_in,
                    R.anim.left_out
                )
                .start(toFragment)
        } else {
            extraTransaction()
                .setTag(tag)
                .start(toFragment)
        }
    }

    /**
     * Wrapped in runOnUiThread so the presenter can call it from any thread, and skipped when no
     * activity is attached; the isShowing check means show is called only while the dialog is
     * hidden.
     */
    override fun showLoading() {
        activity?.runOnUiThread {
            if (!loadingDialog.isShowing) {
                loadingDialog.show()
            }
        }

    }

    override fun hideLoading() {
        activity?.runOnUiThread {
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
        }
    }

    /**
     * The parameter shadows the datas field, so the adapter receives the list that was passed in.
     * The update is posted to the RecyclerView's queue after switching to the UI thread, instead
     * of running inline.
     */
    override fun showList(datas: ArrayList<ScheduleListBean>) {
        activity?.runOnUiThread {
            requireView().findViewById<SwipeRecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView)?.post {
                adapter.setDatas(datas)
                adapter.notifyDataSetChanged()
            }
        }


    }

    /**
     * Only notifies the adapter; the list it holds must already have been changed.
     */
    override fun updateListUi() {
        activity?.runOnUiThread {
            adapter.notifyDataSetChanged()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            ScheduleListFragment()
    }
}
