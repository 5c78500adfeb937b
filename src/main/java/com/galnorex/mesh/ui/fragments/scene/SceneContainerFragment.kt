/*
 * Hosts the scene pages in the sceneRoot container. A grid pager is loaded as the root, and RxBus
 * events subscribed in onCreate push further pages through nextFra, which throttles pushes and
 * records each page in childFragmentList. onHiddenChanged forwards this container's hide and show
 * changes to the pages in that list. The host activity must implement
 * OnFragmentInteractionListener.
 */
package com.galnorex.mesh.ui.fragments.scene

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import au.com.nortazo.www.NortazoManager
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseContacinerFragment
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.ui.fragments.GridViewPagerFragment
import com.galnorex.mesh.ui.fragments.device.DeviceEditSelectTypeFragment
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.tencent.bugly.Bugly
import io.reactivex.functions.Consumer
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportHelper

class SceneContainerFragment : BaseContacinerFragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        // Runs once per fragment instance, as onCreate does, and it also starts the scene list
        // fetch.
        initRxbus()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scene_container, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onSceneInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without OnFragmentInteractionListener makes attach throw, so the listener is set
        // from attach until onDetach clears it.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Pages already removed from the fragment manager are dropped first, so only added pages
        // receive the hidden flag this container just got.
        childFragmentList.removeAll { !it.isAdded }
        for (fragment in childFragmentList) {
            fragment.onHiddenChanged(hidden)
        }
    }

    fun initRxbus() {
        //编辑场景
        var disposable = RxBus.get().toObservable(RxEvents.SceneEditFrag::class.java).subscribe(object : Consumer<RxEvents.SceneEditFrag> {
            override fun accept(t: RxEvents.SceneEditFrag) {
                // Each edit event opens a new edit page for t.id, animated and on the back stack.
                val SceneEditNewFragment = SceneEditNewFragment.newInstance(t.id)
                nextFragWithAnim(SceneEditNewFragment)
            }
        })
        addDispose(disposable)
        //弹窗
        disposable = RxBus.get().toObservable(RxEvents.ScenePopFrag::class.java).subscribe(object : Consumer<RxEvents.ScenePopFrag> {
            override fun accept(t: RxEvents.ScenePopFrag) {
            }
        })
        addDispose(disposable)
        //图标选择
        disposable = RxBus.get().toObservable(RxEvents.SceneIconSelectFrag::class.java).subscribe(object : Consumer<RxEvents.SceneIconSelectFrag> {
            override fun accept(t: RxEvents.SceneIconSelectFrag) {
                // The icon picker is opened in its scene mode, starting from t.iconIndex.
                nextFragWithAnim(DeviceEditSelectTypeFragment.newInstance("fragment_type_scene", t.iconIndex))
            }
        })
        addDispose(disposable)
        //场景设备添加页面
        disposable = RxBus.get().toObservable(RxEvents.SceneAddFrag::class.java).subscribe(object : Consumer<RxEvents.SceneAddFrag> {
            override fun accept(t: RxEvents.SceneAddFrag) {
                // The !! throws if the event carries no beans.
                nextFra(SceneAddFragment.newInstance(t.beans!!), true, true)

            }
        })
        addDispose(disposable)
        //初始化及刷新列表
        var homeId = NortazoManager.homeID
        // The scene list is requested only with a home id above 0, while online and with a
        // gateway; otherwise nothing is fetched and the cached scenes stay as they were.
        if (NortazoManager.homeID > 0) {
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                NortazoManager.getInstance(Bugly.applicationContext).querySceneList(NortazoManager.homeID, SceneListCallback());

            }
        }
    }

    /**
     * Pages pushed by nextFra, in push order, so the last entry is the one on top.
     */
    private val childFragmentList = ArrayList<Fragment>()

    fun nextFragWithAnim(next: Fragment): Unit {
        nextFra(next, true, true)
    }

    /**
     * Time of the last accepted push in epoch milliseconds; it starts at 0, so the first push
     * always passes the throttle.
     */
    internal var lastTime: Long = 0
    fun nextFra(next: Fragment, isAddToBack: Boolean = false, isAnima: Boolean = false): Unit {
        // 两次跳转之间最少间隔0.8s
        if (System.currentTimeMillis() - lastTime < 800) {
            return
        }
        lastTime = System.currentTimeMillis()
        childFragmentList.removeAll { !it.isAdded }
        // This only calls the previous top page's onHiddenChanged; the new page is added over it
        // rather than replacing it.
        if (childFragmentList.size >= 1) {
            childFragmentList.get(childFragmentList.size - 1).onHiddenChanged(true)
        }
        childFragmentList.add(next)

        val ft = fragmentManager?.beginTransaction()
        if (isAnima)
            ft?.setCustomAnimations(
                    R.anim.left_in, R.anim.left_out,
                    R.anim.right_in, R.anim.right_out
            )


        ft?.add(R.id.sceneRoot, next, next.toString())
        if (isAddToBack)
            ft?.addToBackStack(next.javaClass.name)
        ft?.commit()


    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The tag lookup loads the root pager only when no fragment tagged SceneViewPager is
        // present yet.
        if (SupportHelper.findFragment(getFragmentManager(), "SceneViewPager") == null) {
            loadRootFragment(R.id.sceneRoot, GridViewPagerFragment.newInstance("fragment_type_scene") as ISupportFragment, "SceneViewPager")
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onSceneInteraction(uri: Uri)
    }

    companion object {

        @JvmStatic
        fun newInstance(): SceneContainerFragment =
                SceneContainerFragment()

    }
}
