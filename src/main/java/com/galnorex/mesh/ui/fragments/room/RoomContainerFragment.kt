/*
 * Hosts the room screens. In onCreate it subscribes to room navigation events on RxBus, and it
 * answers each event by pushing a matching child screen into R.id.roomRoot with slide animations
 * and a back-stack entry. childFragmentList records the pushed fragments in order. nextFra prunes
 * entries that are no longer added, tells the current top it is hidden, appends the new fragment
 * and commits, while onHiddenChanged relays this container's own visibility to every live entry.
 * FloorListFragment is loaded once as the root in onLazyInitView, and the host must implement
 * OnFragmentInteractionListener.
 */
package com.galnorex.mesh.ui.fragments.room

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseContacinerFragment
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.ui.fragments.device.DeviceEditSelectTypeFragment
import com.galnorex.mesh.utils.rxfamily.RxBus

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class RoomContainerFragment : BaseContacinerFragment() {


    companion object {
        @JvmStatic
        fun newInstance() = RoomContainerFragment()
    }


    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed does nothing while the fragment
     * is detached.
     */
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Pushed fragments, oldest first, with the last element treated as the visible top. Entries
     * that are no longer added, such as after a back-stack pop, stay here until the next prune in
     * nextFra or onHiddenChanged.
     */
    private val childFragmentList: ArrayList<Fragment> = arrayListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // Subscribing here, before any view exists, lets navigation events be handled as soon as
        // the fragment is created.
        initRxbus()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_room_container, container, false)
    }


    fun onButtonPressed(uri: Uri) {
        listener?.onRoomInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a context that does not implement the interface throws, so every host must
        // implement it.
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


    interface OnFragmentInteractionListener {
        fun onRoomInteraction(uri: Uri)
    }


    /**
     * Forwards the hidden state to every fragment pushed through nextFra and still added, not only
     * the top one.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Pruning comes first, so a fragment popped off the back stack gets no call: with [A, B]
        // and B popped, only A receives the new hidden state.
        childFragmentList.removeAll { !it.isAdded }

        for (fragment in childFragmentList) {
            fragment.onHiddenChanged(hidden)
        }
    }


    /**
     * Each subscription maps one event type to the screen it opens and is handed to addDispose.
     * Calling this twice would register every handler twice, and each event would then push two
     * screens.
     */
    fun initRxbus() {

        var disposable = RxBus.get().toObservable(RxEvents.RoomAddFrag::class.java).subscribe {
            // Same effect as nextFragWithAnim: the push is animated and added to the back stack.
            nextFra(FloorAddFragment.newInstance(it.floorName), true, true)
        }
        addDispose(disposable)

        disposable = RxBus.get().toObservable(RxEvents.RoomFloorEditFrag::class.java).subscribe {
            nextFra(FloorEditFragment.newInstance(it.floorName), true, true)
        }
        addDispose(disposable)

        disposable = RxBus.get().toObservable(RxEvents.RoomPopFrag::class.java)
            .subscribe {
            }
        addDispose(disposable)

        disposable =
            RxBus.get().toObservable(RxEvents.RoomFloorRoomFrag::class.java).subscribe {
                nextFragWithAnim(FloorAddRoomFragment.newInstance(it.type))
            }
        addDispose(disposable)

        disposable =
            RxBus.get().toObservable(RxEvents.RoomShowFrag::class.java).subscribe {
                nextFragWithAnim(RoomShowFragment.newInstance(roomEntity = it.roomEntity))
            }
        addDispose(disposable)

        disposable =
            RxBus.get().toObservable(RxEvents.RoomEditFrag::class.java).subscribe {
                nextFragWithAnim(RoomEditFragment.newInstance(roomEntity = it.roomEntity))
            }
        addDispose(disposable)

        disposable =
            RxBus.get().toObservable(RxEvents.RoomIconSelectFrag::class.java).subscribe {
                nextFragWithAnim(DeviceEditSelectTypeFragment.newInstance("fragment_type_room"))
            }
        addDispose(disposable)

        disposable =
            RxBus.get().toObservable(RxEvents.RoomAddDeviceFrag::class.java).subscribe {
                nextFragWithAnim(RoomAddDeviceFragment.newInstance(roomEntity = it.roomEntity))
            }
        addDispose(disposable)

        disposable =
            RxBus.get().toObservable(RxEvents.RoomRemoveDeviceFrag::class.java).subscribe {
                nextFragWithAnim(RoomCustomFragment.newInstance())
            }
        addDispose(disposable)


    }


    /**
     * Shorthand for a push with both a back-stack entry and animation.
     */
    fun nextFragWithAnim(next: Fragment) {
        nextFra(next, true, true)
    }

    fun nextFra(next: Fragment, isAddToBack: Boolean = false, isAnima: Boolean = false) {
        // 1.0 隐藏操作
        childFragmentList.removeAll { !it.isAdded }
        // Only the previous top is notified. The new fragment is added on top without a hide in
        // the transaction, so the lower fragments stay in the container.
        if (childFragmentList.size >= 1) {

            childFragmentList[childFragmentList.size - 1].onHiddenChanged(true)

        }

        childFragmentList.add(next)

        // fragmentManager is the manager this container itself belongs to and can be null; then
        // every ft call is skipped, yet next is already in the list and is pruned on the next pass
        // because it was never added.
        val ft = fragmentManager?.beginTransaction()

        if (isAnima) {
            // The argument order is enter, exit, pop enter, pop exit. The new screen plays left_in
            // and the covered one left_out, while right_in and right_out play when going back.
            ft?.setCustomAnimations(
                R.anim.left_in,
                R.anim.left_out,
                R.anim.right_in,
                R.anim.right_out
            )
        }

        // The tag is the instance's toString, while the back-stack entry is named by class, so two
        // pushes of the same screen share a back-stack name.
        ft?.add(R.id.roomRoot, next, next.toString())

        if (isAddToBack) {
            ft?.addToBackStack(next.javaClass.name)
        }
        ft?.commit()

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        // The check stops an already present FloorListFragment, such as one restored from saved
        // state, from being loaded a second time.
        if (findChildFragment(FloorListFragment::class.java) == null) {
            loadRootFragment(R.id.roomRoot, FloorListFragment.newInstance())
        }
    }


}
