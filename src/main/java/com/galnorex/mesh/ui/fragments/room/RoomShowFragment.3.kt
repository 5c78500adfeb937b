package com.galnorex.mesh.ui.fragments.room

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.calterex.csrmeshdemo2.App
import com.galnorex.ble.R
import com.galnorex.mesh.base.NestLazyFragment
import com.galnorex.mesh.bean.RoomTypeProvider
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.haneco_fragment_room_show.*

class RoomShowFragment : NestLazyFragment() {
    private var isFirstVisi: Boolean = false
    private var disposable: Disposable? = null
    private var subscribe: Disposable? = null
    private var roomEntity: RoomEntity? = null
    private var mActivity: Activity? = null
    var bgBitmap: Bitmap? = null


    private var isDeleteMode = false
    var isVisibleNow = false
        private set

    private var isCamera = false   //set by RoomShowRefreshDb: show the decoded bitmap directly instead of reloading it through Glide

    private var isDrag = false

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Bus events are not handled while the fragment is hidden, and isVisibleNow is cleared so
        // loads can tell the page is off-screen.
        App.bus.unregister(this)
        isVisibleNow = false
    }

    override fun onDestroy() {
        super.onDestroy()
        clearCustomView()

    }

    private fun clearCustomView() {
        // Child views are removed when the fragment is destroyed so the container holds no device
        // views.
        if (customView != null) {
            customView?.removeAllViews()
            customView?.removeAllViewsInLayout()
            customView?.destroyDrawingCache()
        }
    }

    fun initView() {
        leftIv.visibility = View.VISIBLE
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        rightTv.visibility = View.VISIBLE
        rightTv.setText(R.string.edit)
        mainTitleTv.setText(R.string.room_show_title)
        mActivity = activity
        isDrag = false
    }

    // Sets the title from the cached entity at once, then reads the room again by dbId so the
    // background reflects the stored row. Nothing happens while roomEntity is null.
    fun initData() {
        isVisibleNow = true
        roomEntity?.let {
            mainTitleTv.text = it.name

            val subscribe = RoomRepository.getInstance()
                .getByDbId(it.dbId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { roomEntityData ->
                    context?.let { context ->
                        if (StringUtils.isEmpty(roomEntityData.bg) || Uri.parse(roomEntityData.bg).toString().startsWith("android")) {
                            Log.e("加载背景图", "从本地加载图标")
                            // An empty bg, or a URI starting with "android", means no custom
                            // image, so the bundled background for the room's icon type is decoded
                            // instead.
                            bgBitmap = BitmapFactory.decodeResource(resources, RoomTypeProvider().providerBgByName(context, roomEntityData.icon))
                            bgBitmap?.let { bitmap ->
                                totalRoot.post {
                                    if (bitmap.width >= bitmap.height) {
                                        // Landscape keeps its aspect ratio at full root width: a
                                        // 1920x1080 image in a 1080-wide root gives
                                        // (1080/1920)*1080 = 607 px high.
                                        val height = ((totalRoot.width.toFloat() / bitmap.width) * bitmap.height).toInt()
                                        bgBitmap = Bitmap.createScaledBitmap(bitmap, totalRoot.width, height, false)
                                        Log.e("bgBitmap", "${totalRoot.width},$height")

                                    } else {
                                        // Portrait images are stretched to the root's exact size,
                                        // so their aspect ratio is not kept.
                                        bgBitmap = Bitmap.createScaledBitmap(bitmap, totalRoot.width, totalRoot.height, false)
                                        Log.e("bgBitmap", "${totalRoot.width},${totalRoot.height}")
                                    }
                                    bgIv.setImageBitmap(bgBitmap)

                                }
                            }
                            //加载成功则 添加子view

                            addDispose(DeviceRepository.getInstance().getByRid(it.rid)
                                    .delay(500,TimeUnit.MILLISECONDS)
                                    .compose(RxGenericHelper.subIoObMain())
                                    .subscribe({ deviceEntitys ->
                                        createSubView(deviceEntitys as ArrayList<DeviceEntity>)
                                        isFirstVisi = false
                                    }))

                        } else {
                            if (roomEntityData.bg.startsWith("file:")) {
                                Log.e("加载背景图", "从本地加载")
                                bgBitmap = BitmapFactory.decodeFile(Uri.parse(roomEntityData.bg).path)

                                // Everything in this block, including adding the device views,
                                // runs only when decodeFile returned a bitmap.
                                bgBitmap?.let { bitmap ->

                                    totalRoot.post {
                                        val width = bitmap.width
                                        val height = bitmap.height
                                        val screenWidth = LUtils.getScreenWidth(this@RoomShowFragment.context)
                                        if (width > screenWidth) {
                                            // Images wider than the screen are shrunk to screen
                                            // width with the ratio kept: 3000x2000 on a 1080-wide
                                            // screen becomes 1080x720.
                                            bgBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, (screenWidth * 1.0f / width * height).toInt(), false)
                                        } else {
                                            if (bitmap.width >= bitmap.height) {
                                                val height = ((totalRoot.width.toFloat() / bitmap.width) * bitmap.height).toInt()
                                                bgBitmap = Bitmap.createScaledBitmap(bitmap, totalRoot.width, height, false)
                                                Log.e("bgBitmap", "${totalRoot.width},$height")

                                            } else {
                                                // Portrait images are fitted to the root height:
                                                // 600x900 in a 1920-high root gives (1920/900)*600 =
                                                // 1280 px wide.
                                                val width = ((totalRoot.height.toFloat() / bitmap.height) * bitmap.width).toInt()
                                                bgBitmap = Bitmap.createScaledBitmap(bitmap, width, totalRoot.height, false)
                                                Log.e("bgBitmap", "$width,${totalRoot.height}")
                                            }

                                        }
                                        // With isCamera set, the scaled bitmap is shown. Otherwise
                                        // Glide loads the file URI itself, and the scaled bgBitmap
                                        // is kept but not put in bgIv.
                                        if (isCamera) {
                                            bgIv.setImageBitmap(bgBitmap)
                                        } else {
                                            Glide.with(context).load(Uri.parse(roomEntityData.bg))
                                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                                    .fitCenter()
                                                    .into(bgIv)
                                        }


                                        //加载成功则 添加子view
                                        addDispose(DeviceRepository.getInstance().getByRid(it.rid)
                                                .delay(500,TimeUnit.MILLISECONDS)
                                                .compose(RxGenericHelper.subIoObMain())
                                                .subscribe({ deviceEntitys ->
                                                    createSubView(deviceEntitys as ArrayList<DeviceEntity>)
                                                    isFirstVisi = false
                                                }))
                                    }


                                }

                            } else {
                                Log.e("加载背景图", "从网络加载:$isVisibleNow")
                                // One drawable id serves as placeholder, fallback and error image.
                                val drawbles = RoomTypeProvider().providerBgByName(context, roomEntityData.icon)
                                val options = RequestOptions()
                                        .placeholder(drawbles)//加载成功之前占位图
                                        .fallback(drawbles)
                                        .error(drawbles)

                                Glide.with(context).asBitmap()
                                        .load(roomEntityData.bg)
                                        .fitCenter()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .apply(options)
                                        .listener(object : RequestListener<Bitmap> {
                                            // Glide scales to fitCenter first. The bitmap is then
                                            // scaled again against totalRoot, using the same rules
                                            // as the bundled-background branch.
                                            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {

                                                resource?.let { bitmap ->
                                                    totalRoot.post {
                                                        if (bitmap.width >= bitmap.height) {
                                                            val height = ((totalRoot.width.toFloat() / bitmap.width) * bitmap.height).toInt()
                                                            bgBitmap = Bitmap.createScaledBitmap(bitmap, totalRoot.width, height, false)
                                                            Log.e("bgBitmap", "${totalRoot.width},$height")

                                                        } else {
                                                            bgBitmap = Bitmap.createScaledBitmap(bitmap, totalRoot.width, totalRoot.height, false)
                                                            Log.e("bgBitmap", "${totalRoot.width},${totalRoot.height}")
                                                        }
                                                        bgIv.setImageBitmap(bgBitmap)
                                                    }

                                                }

                                                //加载成功则 添加子view
                                                addDispose(DeviceRepository.getInstance().getByRid(it.rid)
                                                        .delay(500,TimeUnit.MILLISECONDS)
                                                        .compose(RxGenericHelper.subIoObMain())
                                                        .subscribe({ deviceEntitys ->
                                                            createSubView(deviceEntitys as ArrayList<DeviceEntity>)
                                                            isFirstVisi = false
                                                        }))



                                                // Returning true tells Glide the result was handled,
                                                // so Glide does not set it on bgIv; the posted
                                                // scaled bitmap is what appears.
                                                return true
                                            }

                                            // On failure only totalRoot's background is set, and
                                            // the device views are not loaded from this path.
                                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                                totalRoot.post {
                                                    totalRoot.setBackgroundResource(RoomTypeProvider().providerBgByName(context, roomEntityData.icon))

                                                }

                                                // Returning true stops Glide from applying the error
                                                // drawable to bgIv.
                                                return true
                                            }


                                        })

                                        .into(bgIv)

                            }
                        }
                    }

                }
            addDispose(subscribe)

        }

    }


    fun initRxbus() {
        val disposable = RxBus.get().toObservable(RxEvents.RoomShowDeleteMode::class.java)
            .subscribe {
                // Delete mode is entered only through this bus event, and the right button then
                // reads "done".
                isDeleteMode = true
                rightTv.setText(R.string.done)
                refreshPowerState()

            }
        addDispose(disposable)

        // Observed on the main thread because initData updates views.
        val disposable1 = RxBus.get().toObservable(RxEvents.RoomShowRefreshDb::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Makes the next file-background load show the freshly decoded bitmap instead
                    // of a Glide request for the same URI. This class never sets it back to false.
                    isCamera = true
                    initData()
                }
        addDispose(disposable1)
    }

    private fun initEvent() {
        leftIv.setOnClickListener { back() }
        rightTv.setOnClickListener { righClick() }
        allOnTv.setOnClickListener { allClick(true) }
        allOffTv.setOnClickListener { allClick(false) }
    }


    private fun righClick() {
        // Users who are not admins get no response from the right button.
        if (!LUtils.isAdminCanDo(context)) return
        // In delete mode the button leaves delete mode; otherwise it opens the edit screen for
        // this room.
        if (isDeleteMode) {
            isDeleteMode = false
            rightTv.setText(R.string.edit)
            refreshPowerState()
        } else {
            roomEntity?.let {
                extraTransaction().setCustomAnimations(
                    R.anim.left_in, R.anim.translate_x_0_negative_100,
                    R.anim.right_in, R.anim.left_out
                ).start(RoomEditFragment.newInstance(it))

            }
        }
    }

}
