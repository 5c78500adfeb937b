/*
 * Lists rooms grouped under floor headers and routes taps to the room, floor-edit and floor-add
 * screens. initData reloads on every visibility and builds one flat list in which the ground,
 * first and second floors each get a header entry followed by their real rooms. Adding a floor and
 * editing a floor both require LUtils.isAdminCanDo, while opening a room does not. changeBgUI
 * downloads remote room backgrounds to local files and writes the file URI back into the room row.
 */
package com.galnorex.mesh.ui.fragments.room

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target
import com.galnorex.ble.R
import com.galnorex.mesh.base.FirstLevelNestLazyFragment
import com.galnorex.mesh.common.GlideApp
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.ui.adapter.RoomListAdapter
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.fragment_room_list.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FloorListFragment : FirstLevelNestLazyFragment(), View.OnClickListener {

    private var param1: String? = null
    private var param2: String? = null
    private lateinit var adapter: RoomListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_room_list, container, false)
        initBySubAfterBindView(view.findViewById(R.id.toolbar))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRe()
        initEvent()
    }

    /**
     * The list is rebuilt each time the fragment becomes visible, so rooms changed on other
     * screens show on return.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        initData()
    }

    fun initView() {
        leftIv.visibility = View.VISIBLE
        leftIv.setImageResource(R.drawable.navigation_add)
        rightIv.visibility = View.VISIBLE
        rightIv.setImageResource(R.drawable.navigation_home)
        mainTitleTv.isAllCaps = true
        mainTitleTv.setText(R.string.room_cap)
    }

    fun initEvent() {
        leftIv.setOnClickListener(this)
        rightIv.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> {
                // Only users passing the admin check may add a floor; the empty string is passed
                // as the floor name.
                if (!LUtils.isAdminCanDo(context)) return
                extraTransaction()
                    .setCustomAnimations(
                        R.anim.left_in,
                        R.anim.translate_x_0_negative_100,
                        R.anim.right_in,
                        R.anim.left_out
                    )
                    .start(FloorAddFragment.newInstance(""))
            }
            R.id.rightIv -> {
                activity?.finish()
            }
        }
    }

    private fun initRe() {
        adapter =
            RoomListAdapter(
                requireContext(),
                arrayListOf()
            )
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter.setListener(
            object : RoomListAdapter.Listener {
                // Passes the RoomEntity at the tapped position of the flat list to
                // RoomShowFragment.
                override fun onItemClick(position: Int) {
                    extraTransaction()
                        .setCustomAnimations(
                            R.anim.left_in,
                            R.anim.translate_x_0_negative_100,
                            R.anim.right_in,
                            R.anim.left_out
                        )
                        .start(
                            RoomShowFragment.newInstance(
                                adapter.getDataByPosition(
                                    position
                                )
                            )
                        )
                }

                override fun onFloorEditClick(position: Int) {
                    // The admin check also guards floor editing, which is opened with the floor
                    // name of the tapped entry.
                    if (!LUtils.isAdminCanDo(context)) return
                    extraTransaction()
                        .setCustomAnimations(
                            R.anim.left_in,
                            R.anim.translate_x_0_negative_100,
                            R.anim.right_in,
                            R.anim.left_out
                        )
                        .start(
                            FloorEditFragment.newInstance(
                                adapter.getDataByPosition(
                                    position
                                ).floor
                            )
                        )
                }
            })
    }

    fun initData() {
        val disposable = RoomRepository.getInstance().getAll()
            .compose(
                RxGenericHelper
                    .subIoObMain()
            )
            .subscribe {
                // Rooms are grouped by floor name. The Elvis operator gives a new list for a
                // floor's first row, and put stores the list back every time, so a floor whose
                // rows are all isEmptyFloor still ends up with an empty list and gets a header.
                val temp = HashMap<String, ArrayList<RoomEntity>>()
                for (roomEntity in it) {

                    val rooms = temp.get(roomEntity.floor) ?: arrayListOf()
                    if (roomEntity.isEmptyFloor.not()) {
                        rooms.add(roomEntity)
                    }
                    temp.put(roomEntity.floor, rooms)
                }
                // Each floor is preceded by a header entry with rid -1000
                val result = arrayListOf<RoomEntity>()
                // Only these three floor names are shown, always in this order whatever the map
                // order; for example, rows Kitchen on ground, a ground placeholder and Attic on
                // second give ground header, Kitchen, second header, Attic.
                temp.get("ground")?.let {
                    val ground = RoomEntity()
                    ground.rid = -1000
                    ground.floor = "ground"
                    result.add(ground)
                    result.addAll(it)
                }
                temp.get("first")?.let {
                    val first = RoomEntity()
                    first.rid = -1000
                    first.floor = "first"
                    result.add(first)
                    result.addAll(it)
                }
                temp.get("second")?.let {
                    val second = RoomEntity()
                    second.rid = -1000
                    second.floor = "second"
                    result.add(second)
                    result.addAll(it)
                }
                adapter.resetDatas(result)
            }
        addDispose(disposable)
    }

    fun changeBgUI(it: List<RoomEntity>) {

        // Only rooms whose bg contains "http" are fetched; rooms with a null bg or a local value
        // are left alone.
        if (it.size > 0) {
            for (r in it) {
                if (r != null && r.bg != null) {
                    val bg = r.bg!!
                    if (bg.contains("http")) {
                        val bgDisposable = Flowable
                            .create(
                                { emitter: FlowableEmitter<File> ->
                                    // Disposing interrupts the download, and a detached fragment
                                    // has no activity; tryOnError drops such an error once the
                                    // subscription is gone instead of crashing the app.
                                    try {
                                        // get() blocks until Glide has the file, which is why the
                                        // emitter runs on the io scheduler; the image is kept at
                                        // its original size with the RESOURCE disk cache.
                                        emitter.onNext(
                                            GlideApp.with(activity!!)
                                                .asFile()
                                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                                .load(
                                                    r.bg
                                                )
                                                .downloadOnly(
                                                    Target.SIZE_ORIGINAL,
                                                    Target.SIZE_ORIGINAL
                                                )
                                                .get()
                                        )
                                        emitter.onComplete()
                                    } catch (e: Exception) {
                                        emitter.tryOnError(e)
                                    }
                                },
                                BackpressureStrategy.BUFFER
                            )
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.newThread())
                            .map { file: File ->
                                val uri = Uri.fromFile(file)
                                // On a new thread, bg is replaced by the local file URI and the
                                // row is updated, so later loads read the cached file; the empty
                                // error handler below drops any failure.
                                if (uri != null) {
                                    r.bg = uri.toString()
                                    val disposable = RoomRepository.getInstance()
                                        .update(r)
                                        .compose(
                                            RxGenericHelper
                                                .subIoObMain()
                                        )
                                        .subscribe { }
                                    addDispose(disposable)
                                }
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({}, {})
                        addDispose(bgDisposable)
                    }
                }
            }
        }
    }


    companion object {
        @JvmStatic
        fun newInstance() = FloorListFragment()
    }
}
