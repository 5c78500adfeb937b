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
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_room_list.*
import me.yokeyword.fragmentation.ISupportFragment
import java.io.File

private const val ARG_PARAM1 = "param1"


/**
 * Room list that loads all rooms once when the view is created. Left opens FloorCreateFragment for
 * admins; right finishes the activity.
 */
class RoomListFragment : FirstLevelNestLazyFragment(), View.OnClickListener {

    private var param1: String? = null
    private lateinit var mAdapter: RoomListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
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
        // Must run after initRe, because its subscriber uses mAdapter, a lateinit that initRe
        // sets.
        initData()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
    }

    private fun initView() {
        leftIv.visibility = View.VISIBLE
        leftIv.setImageResource(R.drawable.navigation_add)
        rightIv.visibility = View.VISIBLE
        rightIv.setImageResource(R.drawable.navigation_home)
        mainTitleTv.isAllCaps = true
        mainTitleTv.setText(R.string.room_cap)
    }

    private fun initEvent() {
        leftIv.setOnClickListener(this)
        rightIv.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> {
                if (!LUtils.isAdminCanDo(context)) return
                // Started with SINGLETASK, the same launch mode FloorCreateFragment uses to open this
                // screen.
                start(
                    FloorCreateFragment.newInstance(""),
                    ISupportFragment.SINGLETASK,
                )
            }
            R.id.rightIv -> {
                activity?.finish()
            }
        }
    }

    private fun initRe() {
        // Starts empty; initData fills it.
        mAdapter =
            RoomListAdapter(
                requireContext(),
                arrayListOf()
            )
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        mAdapter.setListener(
            object : RoomListAdapter.Listener {
                override fun onItemClick(position: Int) {
                    start(
                        RoomShowFragment.newInstance(
                            mAdapter.getDataByPosition(
                                position
                            )
                        )
                    )
                }

                // Edit clicks do nothing on this screen.
                override fun onFloorEditClick(position: Int) {
                }
            })
    }

    private fun initData() {
        addDispose(
            RoomRepository.getInstance()
                .getAll()
                .compose(RxGenericHelper.subIoObMain())
                .subscribe { roomEntities: List<RoomEntity> ->
                    mAdapter.resetDatas(roomEntities)
                    // Runs after the adapter has its data. It rewrites remote backgrounds to local
                    // file URIs.
                    changeBgUI(roomEntities)
                }
        )
    }

    private fun changeBgUI(roomEntities: List<RoomEntity>) {
        if (roomEntities.isNotEmpty()) {
            for (r in roomEntities) {
                if (r != null && r.bg != null) {
                    val bg = r.bg!!
                    // Any bg containing "http" counts as remote. Once stored as a "file:" URI it
                    // no longer matches, so a room is downloaded again only until an update
                    // succeeds.
                    if (bg.contains("http")) {
                        Single
                            .fromCallable {
                                // get() blocks, which is why this runs on the io scheduler.
                                // SIZE_ORIGINAL keeps the full image size.
                                GlideApp.with(activity!!)
                                    .asFile()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .load(r.bg)
                                    .submit(
                                        Target.SIZE_ORIGINAL,
                                        Target.SIZE_ORIGINAL,
                                    )
                                    .get()
                            }
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.newThread())
                            .map { file: File? ->
                                val uri = Uri.fromFile(file)
                                if (uri != null) {
                                    // The in-memory entity is changed first, then persisted. The
                                    // list already shown still holds the same object.
                                    r.bg = uri.toString()
                                    addDispose(
                                        RoomRepository.getInstance()
                                            .update(r)
                                            .compose(
                                                RxGenericHelper
                                                    .subIoObMain()
                                            )
                                            .subscribe { }
                                    )
                                }
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { _ -> },
                                { _ -> }
                            )
                    }
                }
            }
        }
    }


    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            RoomListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
