/*
 * Collects a floor name and a background picture and saves them as a new RoomEntity whose floor
 * field holds the name. Picking a picture crops one image, loads it through Glide into bgIv at the
 * dp_130 size and keeps a scaled copy in mBgBitmap. Confirming turns that copy into a PNG in the
 * app's files directory, inserts the entity with the file's path as bg, and pops back to
 * FloorListFragment. Both steps run off the main thread and return results on it, and each
 * subscription is registered with addDispose.
 */
package com.galnorex.mesh.ui.fragments.room

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.galnorex.ble.R
import com.galnorex.mesh.base.FirstLevelNestLazyFragment
import com.galnorex.mesh.common.GlideApp
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.utils.ABTextUtil
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.createListSelector
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.utils.showToast
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.android.synthetic.main.fragment_floor_add.*
import me.yokeyword.fragmentation.ISupportFragment
import java.io.File
import kotlin.math.roundToInt

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FloorCreateFragment : FirstLevelNestLazyFragment(), View.OnClickListener {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Holds the context only between onAttach and onDetach; it is null at any other time.
     */
    private var attachContext: Context? = null
    /**
     * The bitmap that will be saved. Null means no picture is chosen, and confirming is refused
     * while it is null.
     */
    private var mBgBitmap: Bitmap? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachContext = context
    }

    override fun onDetach() {
        super.onDetach()
        attachContext = null
    }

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
        val view = inflater.inflate(R.layout.fragment_floor_add, container, false)
        initBySubAfterBindView(view.findViewById(R.id.toolbar))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
    }

    private fun initView() {
        mainTitleTv.setText(R.string.create_floor_cap)

        leftIv.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.navigation_add)
        }
        rightIv.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.sure)
        }
    }

    private fun initEvent() {
        leftIv.setOnClickListener(this)
        rightIv.setOnClickListener(this)
        addBgIv.setOnClickListener(this)
        deleteBgIv.setOnClickListener(this)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> {
                // Opening the room list requires the admin check to pass; otherwise the click does
                // nothing.
                if (!LUtils.isAdminCanDo(context)) return

                // SINGLETASK lets the fragmentation library reuse a RoomListFragment already on
                // the stack instead of stacking a second one.
                start(
                    RoomListFragment.newInstance(""),
                    ISupportFragment.SINGLETASK
                )
            }
            R.id.rightIv -> {
                // The picture is checked before the name, so a form missing both shows only the
                // picture message.
                if (mBgBitmap == null) {
                    "please choose a image".showToast()
                    return
                }
                val name: String = floorNameEt.text.toString().trim()
                if (name.isEmpty()) {
                    "please write your floor name".showToast()
                    return
                }
                // The work runs in two steps. The first writes the image file and yields its path.
                // The second inserts the room only when that path is not null.
                addDispose(
                    Single.fromCallable {

                        mBgBitmap?.let { bitmap: Bitmap ->
                            val alphaLowerBgBitmap = ABTextUtil.alphaLowerBitmap(bitmap, 0.3f)
                            // The file name is the current time in milliseconds plus ".png", so
                            // each save writes a new file.
                            val path = activity?.filesDir?.absolutePath + "/${System.currentTimeMillis()}.png"
                            ABTextUtil.saveBitmap(alphaLowerBgBitmap, path)?.absolutePath
                        }

                    }.compose(
                        RxGenericHelper
                            .subIoObMain()
                    ).subscribe({ url: String? ->

                        url?.let {
                            addDispose(
                                RoomRepository.getInstance()
                                    .insert(
                                        RoomEntity().apply {
                                            // The floor name and the image path are the only
                                            // fields set on the new entity.
                                            floor = name
                                            this.bg = it
                                        }
                                    ).compose(
                                        RxGenericHelper
                                            .subIoObMain()
                                    ).subscribe { t: Long? ->
                                        popTo(
                                            FloorListFragment::class.java,
                                            false
                                        )
                                    }
                            )
                        }
                    }, {
                        // An error in either step is printed and shown as a tip, and the screen
                        // stays open.
                        it.printStackTrace()
                        LUtils.showTips(it)
                    })
                )
            }
            R.id.addBgIv -> {
                // The selector allows cropping and a single image. If createListSelector returns
                // null, the click does nothing.
                val multiSelector = createListSelector()?.also { selector ->
                    selector.setCropEnabled(true)
                    selector.setIsSingle(true)
                }
                // The selection is bound to this fragment's view, and only the first returned file
                // is used. An empty result emits nothing, so the current picture stays.
                val subscribe = multiSelector?.bindOnDestroy(this.view)
                    ?.result
                    ?.flatMap {
                        if (it.isNotEmpty()) Observable.just<File>(it[0])
                        else Observable.empty()

                    }
                    ?.subscribe({ it ->
                        useGlideLoadBg(imageUri = it.path)
                    }, {
                        LUtils.showTips(it)
                    })
                subscribe?.let { addDispose(it) }
            }
            R.id.deleteBgIv -> {
                // The placeholder drawable replaces the picture before the kept bitmap is recycled
                // and cleared.
                useGlideLoadBg(R.drawable.room_add_bg_upload)
                mBgBitmap?.recycle()
                mBgBitmap = null
            }
        }
    }

    private fun useGlideLoadBg(imageUri: String) {
        // The target is a square of the dp_130 dimension rounded to whole pixels. For example,
        // 195.4 px becomes 195, and Glide center-crops the image to 195 by 195.
        activity?.resources?.getDimension(R.dimen.dp_130)?.roundToInt()?.let {
            GlideApp.with(this)
                .asBitmap()
                .load(imageUri)
                .override(it)
                .centerCrop()
                .into(object : SimpleTarget<Bitmap?>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap?>?
                    ) {
                        activity?.runOnUiThread {
                            bgIv.setImageBitmap(resource)
                            bgIv.visibility = View.VISIBLE
                            deleteBgIv.visibility = View.VISIBLE
                            addBgTv.visibility = View.GONE
                            // The previous picture is recycled before being replaced, so repeated
                            // picks do not keep old bitmaps.
                            mBgBitmap?.recycle()
                            mBgBitmap = resource
                            // What is kept for saving is scaleBitmap of the loaded image with a
                            // factor of 0.3, while bgIv still shows the full loaded image.
                            mBgBitmap =
                                ABTextUtil.scaleBitmap(
                                    resource,
                                    0.3f
                                )

                        }
                    }
                })
        }
    }

    /**
     * This overload only restores a drawable in bgIv and leaves mBgBitmap unchanged.
     */
    private fun useGlideLoadBg(@DrawableRes resId: Int) {
        GlideApp.with(this)
            .load(resId)
            .centerCrop()
            .into(bgIv)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            FloorCreateFragment().apply {
                // newInstance stores only the first argument, so param2 is read as null in
                // onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
