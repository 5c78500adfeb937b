/*
 * Lets the user edit one room: its icon, name, floor and background photo, which are shown here
 * and all written into the shared roomEntity, and then save or delete it. Icon choices come back
 * over RxBus from a separate picker screen. Photos from the stock picture, the camera or the
 * gallery pass through tempFile, are compressed by Luban into uploadFile and temImg, and are
 * uploaded during save. Save either updates the local room table directly or, online, uploads the
 * photo, renames the cloud group and stores a remark property. Deletion goes through
 * RoomDeleteManager, and further device-by-device chains use roomEntity, groupHaveDevice,
 * deviceBeans and one shared timeout timer to detach devices before removing the room.
 */
package com.galnorex.mesh.ui.fragments.room

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.device.usercallback.DeviceCallBack

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.GroupModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.ui.utils.material.DialogMaterial
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.RoomTypeProvider
import com.galnorex.mesh.bean.sync.NortazoIosIconBridge
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.interfaces.OperationDeleteRoomListener
import com.galnorex.mesh.managers.manager.ImagesUploadManager
import com.galnorex.mesh.managers.manager.PropertyUploadManager
import com.galnorex.mesh.managers.manager.listener.UploadListener
import com.galnorex.mesh.managers.remove.room.RoomDeleteManager
import com.galnorex.mesh.mvp.presenter.GroupInfoRepositoryImpl
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.RoomEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.MipsRepository
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.ui.adapter.RoomSelectFloorAdapter
import com.galnorex.mesh.ui.fragments.device.DeviceEditSelectTypeFragment
import com.galnorex.mesh.utils.FileUtil
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.PermissionUtils
import com.galnorex.mesh.utils.ScreenUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.Utils
import com.galnorex.mesh.utils.project.NortazoBeanTuyaBuilder
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.EditTextDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.bottompop.BottomPop
import com.squareup.otto.Subscribe
import com.lordario.SLog
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.bean.GroupBean

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import me.jessyan.rxerrorhandler.core.RxErrorHandler
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * The fragment is its own click listener: initEvent points every clickable view here, and onClick
 * dispatches on the view id.
 */
class RoomEditFragment : BaseImmersionFragment(), View.OnClickListener {

    /**
     * Must run before onViewCreated, because initDatas and every editor read roomEntity and end at
     * roomEntity!!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // newInstance stores the room under the key "param1", and this line reads it back.
            roomEntity = it.getSerializable("param1") as RoomEntity
            // Kept as the baseline name, so roomRename can skip the cloud rename when the edited
            // name equals it.
            oldName = roomEntity!!.name
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_room_edit, container, false)
        initBySubAfterBindView(view.findViewById(R.id.toolbar))
        return view
    }

    /**
     * Order matters: initView builds progressTip and the toolbar, initEvent wires clicks, and
     * initDatas fills the views from roomEntity and starts loading groupHaveDevice.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the onPause call in onDestroyView.
        AlertTipDialog.getInstance().onResume()
        initView()
        initEvent()
        initDatas()
        // From here until onDestroyView, onEvent receives MeshResponseEvent from the Otto bus.
        App.bus.register(this)
        // Receives the picker's choice sent after selectIcon opened DeviceEditSelectTypeFragment.
        addDispose(RxBus.get().toObservable<RxEvents.IconRoomTypeSelect>(RxEvents.IconRoomTypeSelect::class.java)
            .subscribe { select ->
                //set icon
                val iconProvider = RoomTypeProvider()
                // The same select.index picks from the provider's icon list and its name list, so
                // both lists have to be in the same order.
                requireView().findViewById<ImageView>(R.id.deviceIconIv)
                    .setImageResource(iconProvider.providerNormalSizeIcons()[select.index])
                requireView().findViewById<TextView>(R.id.deviceIconSelectTv).text = resources
                    .getStringArray(iconProvider.providerNamesId())[select.index]

                // The stored icon is derived from the displayed name text through roomIcon2CNEN,
                // not from the index. initDatas then resolves the icon picture and the default
                // background by that name.
                roomEntity?.setIcon(
                    NortazoIosIconBridge.roomIcon2CNEN(
                        requireView().findViewById<TextView>(R.id.deviceIconSelectTv).text.toString()
                    )
                )

                // This also clears and reloads groupHaveDevice.
                initDatas()
            })
    }

    /**
     * Hides the soft keyboard whenever this fragment stops being visible, for example when another
     * fragment is started on top of it.
     */
    override fun onSupportInvisible() {
        ScreenUtils.hideKeybroad(activity, requireView().findViewById(R.id.deviceNameRoot))
    }

    /**
     * Undoes the registrations made in onViewCreated, so no bus events reach a fragment whose view
     * is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        AlertTipDialog.getInstance().onPause()
        App.bus.unregister(this)
        if (deleteDialog != null && deleteDialog!!.isShowing) {
            deleteDialog!!.dismiss()
        }
    }

    /**
     * Handles the results of camera() and gallery(). Both paths end in saveFileToSelf, which
     * compresses tempFile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Uses the public Pictures directory when external storage is mounted and the app's
        // internal files directory otherwise, and creates it if it is missing.
        val savePath: File = if ((Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)) {
            //有SD卡
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        } else {
            //内存
            requireContext().filesDir
        }
        //Make sure the Pictures directory exists.
        if (!savePath.exists()) {
            savePath.mkdirs()
        }

        // The camera wrote straight into tempFile through EXTRA_OUTPUT, so a RESULT_OK is all that
        // is needed.
        if (requestCode == PHOTO_REQUEST_CAREMA) {
            if (resultCode == Activity.RESULT_OK) {
                saveFileToSelf()
            }
        } else if (requestCode == PHOTO_REQUEST_GALLERY) {
            SLog.d("resultCode:$resultCode data:$data tempfile:" + tempFile?.length())
            // A null result intent, such as a cancelled picker, is ignored.
            if (data != null) {
                if (resultCode != Activity.RESULT_OK) {
                    return
                }
                val uri = data.data
                val context = activity
                if (context != null && uri != null) {
                    // Resolves the picked content Uri to a file path through the MediaStore DATA
                    // column.
                    val proj = arrayOf(MediaStore.Images.Media.DATA)
                    val cursor = context.contentResolver.query(uri, proj, null, null, null)
                    var path: String? = null
                    // An empty cursor, or a provider without that column (index -1), leaves path
                    // null, and the pick is then dropped without a message.
                    if (cursor != null && cursor.moveToFirst()) {
                        //获取游标一行的下标
                        val idx = cursor.getColumnIndex(proj[0])
                        if (idx >= 0) {
                            path = cursor.getString(idx)
                        }
                    }
                    cursor?.close()
                    // The picked file replaces tempFile, so saveFileToSelf compresses the gallery
                    // image exactly as it would a camera shot.
                    if (path != null) {
                        tempFile = File(path)
                        saveFileToSelf()
                    }
                }

            }
        }
    }

    /**
     * Compresses tempFile with Luban, then shows the result and records it in uploadFile, temImg
     * and roomEntity.bg. This requires mounted external storage and a loaded room.
     */
    private fun saveFileToSelf() {
        // Checked again here because camera() starts the capture even when storage is not mounted.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {

            val room = roomEntity
            if (room != null) {
                val userUid = App.get().getCurrentUser().uid
                val placePass = App.get().getCurrentPlace().passphrase
                // Only the parent directory of this file is used, as Luban's output directory.
                val targetDir: File = FileUtil.createImageFile(room.rid, userUid, placePass)

                tempFile?.let { noNullFile ->
                    SLog.d("noNullFile.length():" + noNullFile.length())
                    // A zero-length file, such as a camera shot that was never written, is skipped
                    // without feedback.
                    if (noNullFile.length() > 0) {

                        // Luban returns images at or below the ignoreBy size of 100 KB without
                        // compressing them. The filter drops empty paths.
                        Luban.with(context)
                            .load(noNullFile)
                            .ignoreBy(100)
                            .setTargetDir(targetDir.parent)
                            .filter { path -> !TextUtils.isEmpty(path) }
                            .setCompressListener(object : OnCompressListener {
                                override fun onStart() {
                                    SLog.d("Luban onStart")
                                }

                                // Runs asynchronously. Setting temImg is what later makes
                                // uploadBackGroup call uploadIcon instead of going straight to
                                // roomRename.
                                override fun onSuccess(file: File) {
                                    uploadFile = file
                                    println("onSuccess")
                                    val uriFile = Uri.fromFile(file)
                                    temImg = uriFile.toString()
                                    Glide.with(this@RoomEditFragment).load(temImg)
                                        .into(requireView().findViewById<ImageView>(R.id.photoIv))
                                    // The bg value becomes a "file:" Uri, which initDatas renders
                                    // through its decodeFile branch and setPhotoImg through Glide.
                                    roomEntity!!.bg = temImg
                                }

                                override fun onError(e: Throwable) {
                                    e.printStackTrace()
                                }
                            }).launch()
                    }
                }

            }
        } else {
            ToastUtils.showToast(requireContext(), "can not find sd card!")
        }
    }

    /**
     * First step of an online save when a new photo exists. On success it continues with
     * roomRename. On failure, or with no network, it hides progressTip and shows a toast.
     */
    private fun uploadIcon() {
        if (Utils.netWorkCheck(context)) {
            // ImagesUploadManager is handed the whole roomEntity, whose bg now holds the
            // compressed file Uri.
            ImagesUploadManager().startUpload(context, roomEntity, object : UploadListener {
                override fun onSuccess() {
                    Log.e("上传图片", "上传成功")
                    roomRename()
                }

                override fun onFail(code: String?, msg: String?) {
                    Log.e("上传图片", "上传失败")
                    hideProgressDialog()
                    // Only an empty message gives the network hint. Any other message, null
                    // included, is appended to the generic upload-failure text.
                    if (msg != null && msg.isEmpty()) {
                        ToastUtils.showToast(getString(R.string.toast_error_upload_img_fail_check_network))
                    } else {
                        ToastUtils.showToast(getString(R.string.toast_error_upload_img_fail) + msg)
                    }

                }
            })
        } else {
            ToastUtils.showToast(getString(R.string.toast_error_upload_img_fail_check_network))
            Log.e("上传图片", "失败，网络不可用")
            hideProgressDialog()
        }
    }

    /**
     * Uploads uploadFile to the cloud group matched by the room id, then continues with
     * roomRename. Without network or a matching group it does nothing.
     */
    private fun uploadIconOld() {
        if (Utils.netWorkCheck(context)) {
            // Pads the hex room id to four digits to form the allGroups key. For example, rid 26
            // gives "1a", then "001a". Ids already four or more digits long are left unchanged.
            var groupHexId = Integer.toHexString(roomEntity!!.rid)
            while (groupHexId.length < 4) {
                groupHexId = "0$groupHexId"
            }
            // A null lookup result skips the upload entirely.
            val bean = NortazoManager.allGroups[groupHexId]
            bean?.let {
                GroupInfoRepositoryImpl(
                    context,
                    object : GroupInfoRepositoryImpl.GroupInfoImgUploadListener {
                        override fun onSuccess(path: String) {
                            Log.e("上传图片", "上传成功")
                            roomRename()
                        }

                        override fun onFail(msg: String) {
                            Log.e("上传图片", "上传失败")
                            hideProgressDialog()
                            if (msg.isEmpty()) {
                                ToastUtils.showToast(getString(R.string.toast_error_upload_img_fail_check_network))
                            } else {
                                ToastUtils.showToast(getString(R.string.toast_error_upload_img_fail) + msg)
                            }
                        }

                    }).uploadGroupImg(it.id, uploadFile)
            }
        }
    }

    /**
     * Sets the toolbar title, back arrow and Save label.
     */
    fun initView() {
        requireView().findViewById<TextView>(R.id.mainTitleTv).setText(R.string.room_edit_title)
        requireView().findViewById<ImageView>(R.id.leftIv).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.leftIv).setImageResource(R.drawable.galnorex_navigation_back)
        requireView().findViewById<TextView>(R.id.rightTv).setText(R.string.save)
        // progressTip is created only when a context is present. hideProgressDialog and the save
        // path tolerate it being null.
        context?.let {
            progressTip = ProgressTipDialog(it)
        }
    }

    /**
     * Every view registered here is dispatched in onClick by its id.
     */
    fun initEvent() {
        requireView().findViewById<ImageView>(R.id.leftIv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.rightTv).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.iconSelectRoot).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.photoArrowIv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.deleteTv).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.itemBottomRl).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.addDeviceTv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.removeDeviceTv).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.deviceNameRoot).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.photoRoot).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.photoIv).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.photoImg).setOnClickListener(this)
    }

    /**
     * Fills the screen from roomEntity and refreshes currentRoomBean, deviceBeans and
     * groupHaveDevice. It runs at view creation and again after each icon change.
     */
    fun initDatas() {
        if (roomEntity != null) {
            //room icon
            requireView().findViewById<ImageView>(R.id.deviceIconIv)
                .setImageResource(RoomTypeProvider().providerNormalSizeByName(requireContext(), roomEntity!!.icon))
            requireView().findViewById<TextView>(R.id.roomNameTopTv).text = roomEntity!!.name
            requireView().findViewById<TextView>(R.id.roomIdTv).text = "ID:${roomEntity!!.rid}"
            requireView().findViewById<TextView>(R.id.deviceIconSelectTv).text = roomEntity!!.icon
            requireView().findViewById<TextView>(R.id.deviceNameTv).text = roomEntity!!.name
            if (context != null) {
                // Background cases: empty bg or a bg starting with "android" shows the room type's
                // built-in picture, a "file:" Uri is decoded from disk, and anything else is
                // loaded by Glide as a remote address.
                if (StringUtils.isEmpty(roomEntity!!.bg)) {
                    bgBitmap = BitmapFactory.decodeResource(
                        this.resources,
                        RoomTypeProvider().providerBgByName(context!!, roomEntity!!.icon)
                    )
                    requireView().findViewById<ImageView>(R.id.photoIv).setImageBitmap(bgBitmap)
                } else if (roomEntity!!.bg.startsWith("android")) {
                    bgBitmap = BitmapFactory.decodeResource(
                        this.resources,
                        RoomTypeProvider().providerBgByName(context!!, roomEntity!!.icon)
                    )
                    requireView().findViewById<ImageView>(R.id.photoIv).setImageBitmap(bgBitmap)
                } else {
                    if (roomEntity!!.bg.startsWith("file:")) {
                        val uri = Uri.parse(roomEntity!!.bg)
                        bgBitmap = BitmapFactory.decodeFile(
                            uri.path
                        )
                        requireView().findViewById<ImageView>(R.id.photoIv).setImageBitmap(bgBitmap)
                    } else {
                        // Remote backgrounds are cached on disk by Glide, both the original and
                        // the transformed image.
                        Glide.with(context!!).load(roomEntity!!.bg)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(requireView().findViewById<ImageView>(R.id.photoIv))
                    }

                }
                //room floor
                requireView().findViewById<TextView>(R.id.floorNameTv)
                    .setText(LUtils.getRoomFloorCnName(roomEntity!!.floor))
                // Uses the same four-digit hex key as uploadIconOld to find the cloud group of
                // this room.
                var groupHexId = Integer.toHexString(roomEntity!!.rid)
                while (groupHexId.length < 4) {
                    groupHexId = "0$groupHexId"
                }
                currentRoomBean = NortazoManager.allGroups[groupHexId]
                if (currentRoomBean?.deviceBeans != null) {
                    // The cast shares the group's own list and does not copy it, so
                    // removeAllDevice's removeAt also shortens currentRoomBean.deviceBeans.
                    deviceBeans = currentRoomBean?.deviceBeans as ArrayList<DeviceBean>
                }
            }
        }
        // Refilled asynchronously; the query runs on the io thread and the list is refilled on the
        // main thread, so the count seen by clickAddDevice can lag behind.
        groupHaveDevice.clear()
        addDispose(DeviceRepository.getInstance().getByRid(roomEntity!!.rid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { devs ->
                groupHaveDevice.clear()
                groupHaveDevice.addAll(devs)
            })
    }

    /**
     * Blocks adding devices once the room holds 40. For example, 40 loaded devices shows the limit
     * dialog, while 39 opens RoomAddDeviceFragment.
     */
    private fun clickAddDevice() {
        if (roomEntity !=null ){
            // The count comes from groupHaveDevice, which initDatas fills asynchronously.
            if (groupHaveDevice.size >=40){
                AlertTipDialog.getInstance().show(context,getString(R.string.dialog_single_room_limit_40_devices))
                return
            }else{
                extraTransaction()
                    .setCustomAnimations(
                        R.anim.left_in,
                        R.anim.translate_x_0_negative_100,
                        R.anim.right_in,
                        R.anim.left_out
                    )
                    .start(RoomAddDeviceFragment.newInstance(roomEntity!!))
            }

        }
    }

    /**
     * Clicks from views not listed in the when block are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.leftIv -> pop()
            R.id.rightTv -> save()
            R.id.iconSelectRoot -> selectIcon()
            R.id.photoRoot -> selectPhoto()
            R.id.addDeviceTv -> clickAddDevice()
            R.id.removeDeviceTv -> {
                // Another screen is expected to react to RoomShowDeleteMode, and this screen
                // closes right after sending it.
                RxBus.get().send(RxEvents.RoomShowDeleteMode())
                pop()
            }
            R.id.itemBottomRl -> showFloorSelect(v)
            R.id.deviceNameRoot -> showNameDialog()
            // Deletion starts only after the confirm dialog's OK button is pressed.
            R.id.deleteTv -> {
                roomEntity?.let {
                    val confirmDialog = ConfirmDialog(requireContext())
                    confirmDialog.show()
                    confirmDialog.setConfirmTitle(getString(R.string.delete) + " " + it.name + "?")
                    confirmDialog.setCancel(R.string.cancel)
                    confirmDialog.setOk(R.string.delete)
                    confirmDialog.setOkListener {
                        delete()
                    }

                }
            }
            // Switches to the full-size background preview.
            R.id.photoIv -> {
                setPhotoImg()
            }
            // Tapping the preview returns to the editing layout.
            R.id.photoImg -> {
                requireView().findViewById<LinearLayout>(R.id.roomLayout).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.photoImg).visibility = View.GONE
            }
        }
    }

    /**
     * Shows the room background full size in photoImg, hiding roomLayout until the preview is
     * tapped.
     */
    fun setPhotoImg() {
        requireView().findViewById<LinearLayout>(R.id.roomLayout).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.photoImg).visibility = View.VISIBLE
        if (!StringUtils.isEmpty(roomEntity?.bg)) {
            // A custom background, whether a "file:" or remote Uri, is loaded by Glide and the
            // method returns early.
            if (roomEntity?.bg?.startsWith("android")!!.not()) {
                context?:return

                Glide.with(context!!).load(Uri.parse(roomEntity?.bg)).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .fitCenter().into(requireView().findViewById<ImageView>(R.id.photoImg))
                return
            }
        }
        // No custom background or a built-in one: show the room type's default picture
        roomEntity?.apply {
            context?.let {
                bgBitmap = BitmapFactory.decodeResource(
                    this@RoomEditFragment.resources,
                    RoomTypeProvider().providerBgByName(it, this.icon)
                )
                Glide.with(it).load(bgBitmap).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .fitCenter().into(requireView().findViewById<ImageView>(R.id.photoImg))
            }

        }
    }

    /**
     * Opens the icon picker preselected on the room's current icon. The choice comes back through
     * the IconRoomTypeSelect subscription in onViewCreated.
     */
    private fun selectIcon() {
        // Falls back to index 0 when there is no room or its icon name is empty.
        val iconIndex = if (roomEntity != null) {
            if (!StringUtils.isEmpty(roomEntity!!.icon)) {
                val selectIconIndex =
                    RoomTypeProvider().providerSelectIconIndexByName(App.get(), roomEntity!!.icon)
                selectIconIndex
            } else {
                0
            }
        } else {
            0
        }
        // The tag names this transaction, and the picker is started in room mode.
        extraTransaction()
            .setCustomAnimations(
                R.anim.left_in,
                R.anim.translate_x_0_negative_100,
                R.anim.right_in,
                R.anim.left_out
            )
            .setTag("room select icon")
            .start(
                DeviceEditSelectTypeFragment.newInstance(
                    "fragment_type_room",
                    iconIndex
                )
            )
    }

    /**
     * Shows the photo source dialog only after storage and camera permissions are granted. A
     * denial has no callback here, so nothing happens.
     */
    private fun selectPhoto() {
        val errorHandler = RxErrorHandler
            .builder()
            .with(requireContext())
            .responseErrorListener(ResponseErrorListener.EMPTY)
            .build()
        // The EMPTY response listener means permission errors produce no message.
        PermissionUtils.requestPermission(
            object : PermissionUtils.PermissionCallback() {
                override fun onRequestPermissionSuccess() {
                    checkAccessPhotoPermission()
                }
            },
            PermissionUtils.Permission(requireActivity()),
            errorHandler,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
    }

    private fun checkAccessPhotoPermission() {
        showPhotoDialog()
    }

    /**
     * Bottom sheet offering the stock picture, the gallery, the camera or cancel. Every choice
     * dismisses the dialog.
     */
    private fun showPhotoDialog() {
        val dialog = Dialog(requireContext(), R.style.BottomDialog)
        val view =
            LayoutInflater.from(requireContext()).inflate(R.layout.dialog_selet_photo_bottom, null)
        val stockImageTv = view.findViewById<TextView>(R.id.stockImageTv)
        val photoLibTv = view.findViewById<TextView>(R.id.photoLibTv)
        val cameraTv = view.findViewById<TextView>(R.id.cameraTv)
        val cancelTv = view.findViewById<TextView>(R.id.cancelTv)
        // The stock choice reverts to the room type's default picture but still treats it as a new
        // photo, so save uploads it like any other.
        stockImageTv.setOnClickListener {
            // bg is cleared first, then set again to the compressed file's Uri once Luban's
            // onSuccess runs.
            roomEntity!!.bg = null
            requireView().findViewById<LinearLayout>(R.id.roomLayout).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.photoImg).visibility = View.VISIBLE
            roomEntity?.apply {
                context?.let {
                    bgBitmap = BitmapFactory.decodeResource(
                        this@RoomEditFragment.resources,
                        RoomTypeProvider().providerBgByName(it, this.icon)
                    )
                    requireView().findViewById<ImageView>(R.id.photoImg).setImageBitmap(bgBitmap)
                    requireView().findViewById<ImageView>(R.id.photoIv).setImageBitmap(bgBitmap)

                    val uid = App.get().getCurrentUser().uid
                    val placePass = App.get().getCurrentPlace().passphrase
                    // From API 24 the app's own Pictures dir is used, earlier the external storage
                    // root. The name pattern, img_<rid>_<uid>_<passphrase>.png in the app's dir and
                    // img_<rid>_<uid>.png in the storage root, is shared with camera().
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tempFile = File(
                            App.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                            "img_" + this.rid + '_' + uid + '_' + placePass + ".png"
                        )
                    } else {
                        tempFile = File(
                            Environment.getExternalStorageDirectory(),
                            "img_" + this.rid + '_' + uid + ".png"
                        )
                    }

                    // Copies the raw bytes of the default background drawable into tempFile, so
                    // saveFileToSelf can compress it like a camera shot.
                    val iconImgInputStream = this@RoomEditFragment.resources.openRawResource(
                        RoomTypeProvider().providerBgByName(it, this.icon)
                    )
                    LUtils.inputStream2File(
                        iconImgInputStream,
                        tempFile
                    )
                    // Luban runs asynchronously, so bg and temImg are set only after this returns.
                    saveFileToSelf()
                }
            }
            dialog.dismiss()
        }
        // The camera and gallery results arrive later in onActivityResult.
        cameraTv.setOnClickListener {
            camera()
            dialog.dismiss()
        }
        photoLibTv.setOnClickListener {
            gallery()
            dialog.dismiss()
        }
        cancelTv.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setContentView(view)
        // The layout params are read only after setContentView has attached the view. The sheet is
        // then stretched to the full screen width.
        val layoutParams = view.layoutParams
        layoutParams.width = resources.displayMetrics.widthPixels
        view.layoutParams = layoutParams
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * Starts the system camera, writing to a tempFile named with the same pattern as the
     * stock-picture path.
     */
    fun camera() {
        //调用系统的拍照功能
        val intentFromCapture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // 判断存储卡是否可用，存储照片文件
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val uid = App.get().getCurrentUser().uid
            val placePass = App.get().getCurrentPlace().passphrase
            // From API 24 the file lies in the app's own Pictures directory, earlier in the
            // external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tempFile = File(
                    App.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "img_" + roomEntity?.rid + '_' + uid + '_' + placePass + ".png"
                )
            } else {
                tempFile = File(
                    Environment.getExternalStorageDirectory(),
                    "img_" + roomEntity?.rid + '_' + uid + ".png"
                )
            }
            if (tempFile != null) {
                // The camera app receives a FileProvider content Uri instead of a file path. The
                // authority string has to match the provider declared for the app.
                intentFromCapture.putExtra(
                    MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                        requireContext(), "com.galnorex.ble.fileProvider",
                        tempFile!!
                    )
                )
            }
        }
        // Started even when storage is not mounted, in which case no output file is set and
        // saveFileToSelf later shows the missing-card toast.
        startActivityForResult(intentFromCapture, PHOTO_REQUEST_CAREMA)
    }

    /**
     * The picked image returns to onActivityResult under PHOTO_REQUEST_GALLERY.
     */
    private fun gallery() {
        startActivityForResult(
            LUtils.choosePictureIntent(),
            PHOTO_REQUEST_GALLERY
        )
    }

    /**
     * The background bitmap most recently decoded for photoIv or photoImg.
     */
    var bgBitmap: Bitmap? = null
    private var deleteDialog: DialogMaterial? = null
    /**
     * Every editor changes this object in place, and save writes it to the database and the cloud.
     */
    private var roomEntity: RoomEntity? = null
    private var oldName = ""

    /**
     * Source image for the next compression, set by the stock choice, camera() or a gallery pick.
     */
    private var tempFile: File? = null
    /**
     * Luban's compressed output, used by uploadIconOld.
     */
    private var uploadFile: File? = null
    /**
     * The request codes must match the branches in onActivityResult.
     */
    private val PHOTO_REQUEST_CAREMA = 1 //拍照
    private val PHOTO_REQUEST_GALLERY = 2 //相册

    private val PHOTO_REQUEST_CUT = 3//剪切
    private val PHOTO_FILE_NAME = "temp_photo.jpg"
    private val defaultBg = R.drawable.room_bg_bathroom

    /**
     * Offers the floors already used by any room, in the order they are first found, and writes
     * the choice into roomEntity.floor. It is saved only through Save.
     */
    private fun showFloorSelect(v: View?) {
        //pop filter
        val contentView = LayoutInflater.from(v?.context)
            .inflate(R.layout.pop_room_select_floor_list, null)
        val pop = BottomPop(contentView)
        pop.easyShow()
        val recyclerView: RecyclerView = contentView.findViewById(R.id.recyclerView)
        val linearLayoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                this.requireContext(),
                linearLayoutManager.layoutDirection
            )
        )
        // The room list loads asynchronously, so the popup is shown empty until the adapter is set
        // in the subscriber.
        addDispose(
            RoomRepository.getInstance().all
                .compose(RxGenericHelper.subIoObMain())
                .subscribe { roomEntities ->
                    val showFloorList = arrayListOf<RoomSelectFloorAdapter.Bean>()
                    // Removes duplicate floors by a linear scan. For example, rooms on F1, F2 and
                    // F1 give the list F1, F2.
                    roomEntities.forEach { room ->
                        var hadFindRoomFloor = false
                        showFloorList.forEach { floor ->
                            if (floor.floorName == room.floor) {
                                hadFindRoomFloor = true
                            }
                        }
                        if (!hadFindRoomFloor) {
                            showFloorList.add(RoomSelectFloorAdapter.Bean(room.floor))
                        }
                    }

                    val floorSelectAdapter = RoomSelectFloorAdapter(showFloorList)
                    // Updates the entity and label, then closes the popup.
                    floorSelectAdapter.setOnItemClickListener { view, viewType, bean, position ->
                        roomEntity?.floor = showFloorList[position].floorName
                        requireView().findViewById<TextView>(R.id.floorNameTv)
                            .text = LUtils.getRoomFloorCnName(showFloorList[position].floorName)

                        pop.dismiss()

                    }
                    recyclerView.adapter = floorSelectAdapter
                })

    }

    /**
     * Renames the room locally after checking that the name is not empty and not already returned
     * by MipsRepository.getAllNames. The cloud rename happens in roomRename on save.
     */
    fun showNameDialog() {
        val dialog = EditTextDialog(activity)
        dialog.show()
        dialog.setNameTv(R.string.name_your_room)
        dialog.setOkListener { text ->
            if (StringUtils.isEmpty(text)) {
                ToastUtils.showToast(R.string.input_name_please)
            } else {
                // The exact-match check runs on the io thread, and the labels are updated on the
                // main thread.
                addDispose(MipsRepository.getAllNames()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { names ->
                        if (names.contains(text)) {
                            ToastUtils.showToast(R.string.name_already_exists)
                        } else {
                            requireView().findViewById<TextView>(R.id.roomNameTopTv).text = text
                            requireView().findViewById<TextView>(R.id.deviceNameTv).text = text
                            roomEntity?.name = text
                        }
                    })
            }
        }
    }

    private var currentRoomBean: GroupBean? = null
    var currentDeviceBean: DeviceBean? = null


    /**
     * Proceeds only when LUtils.checkEnableBleDialogCanNext returns true.
     */
    fun delete() {
        if (!LUtils.checkEnableBleDialogCanNext()) return
        clickDeleteNewLogicCall()
    }
    private var roomDeleteManager: RoomDeleteManager? = null
    // 删除房间
    private fun clickDeleteNewLogicCall(){
        // Shows the blocking progress dialog, then hands the room to RoomDeleteManager, which
        // reports each device's result and a final outcome.
        showProgress()
        Log.e(TAG,"点击删除")
        // Kept in a field because clickForceDelete calls forceDelete on this same instance.
        roomDeleteManager = RoomDeleteManager()
        roomDeleteManager!!.startDelete(roomEntity, object : OperationDeleteRoomListener{
            override fun onSuccess() {
                Log.e(TAG,"删除成功")
                callAfterDeleteSuccess()

            }

            // Failed devices are collected into failList and shown in showResultDialog, which
            // offers a force delete.
            override fun onFail(failList: List<DeviceEntity>?, code: String?, msg: String?) {
                Log.e(TAG,"最终处理失败数 = ${failList?.size}")
                hideProgress()
                showResultDialog(failList)

            }

            // Per-device results are toasted on the UI thread and skipped once the fragment has no
            // activity.
            override fun onFailProgress(deviceEntity: DeviceEntity?) {
                Log.e(TAG,"重置${deviceEntity?.name}的Room失败")
                if (activity != null) {
                    activity!!.runOnUiThread {
                        Toast.makeText(
                            activity,
                            getString(R.string.progress_failed, deviceEntity?.name), Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            override fun onSuccessProgress(deviceEntity: DeviceEntity?) {
                Log.e(TAG,"重置${deviceEntity?.name}的Room成功")
                if (activity != null) {
                    activity!!.runOnUiThread {
                        Toast.makeText(
                            activity,
                            getString(R.string.progress_succeed, deviceEntity?.name), Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

        })

    }
    /**
     * With failures, the user is asked to cancel or force-delete. Without failures, the flow
     * finishes as a success.
     */
    private fun showResultDialog(failList: List<DeviceEntity>?) {
        //提示处理结果
        hideProgressDialog()
        if (failList!!.isNotEmpty()){
            //有失败
            val sb = StringBuilder()
            // Joins the failed names before the fail text. For example, Lamp and Fan give
            // "Lamp,Fan," followed by the process_fail string.
            failList.forEach {
                sb.append(it.name)
                sb.append(",")
            }
            sb.append(getString(R.string.process_fail))
            val resultDialog = ConfirmDialog(activity)
            resultDialog.show()
            resultDialog.setCancelable(false)
            resultDialog.setConfirmTitle(sb.toString())
            resultDialog.setCancel(getString(R.string.dialog_action_cancel))
            resultDialog.setOk(getString(R.string.dialog_action_force_delete))
            // Force delete reruns the removal through the same RoomDeleteManager.
            resultDialog.setOkListener { clickForceDelete() }
            // Cancel also leaves the screen, through the same path as a success.
            resultDialog.setCancelListener { callAfterDeleteSuccess() }


        }else{
            //全部操作成功
            callAfterDeleteSuccess()
        }


    }
    //强制删除该房间
    private fun clickForceDelete(){
        // Force-deletes through the saved manager. On failure it hides progress and shows the
        // message, and the user stays on this screen.
        showProgress()
        roomDeleteManager!!.forceDelete(object : UploadListener {
            override fun onSuccess() {
                Log.e(TAG,"强制删除成功")
                callAfterDeleteSuccess()
            }

            override fun onFail(code: String?, msg: String?) {
                Log.e(TAG,"强制删除失败，msg = $msg")
                hideProgress()
                AlertTipDialog.getInstance().show(context,msg)
            }

        })
    }
    /**
     * Returns to FloorListFragment, keeping FloorListFragment itself on the stack.
     */
    private fun callAfterDeleteSuccess(){
        hideProgress()
        popTo(FloorListFragment::class.java, false)
    }

    //mesh 删除房间
    fun removeAllDevice() {
        // Removes devices one by one from deviceBeans. Each removal's error, success or 10-second
        // timeout calls this again, and deleteRooom runs once the list is empty. For example, two
        // devices A and B are processed as A, then B, then deleteRooom.
        if (deviceBeans.isNotEmpty()) {
            val bean = deviceBeans.removeAt(0)
            removeDeviceFromGroup(bean)
        } else {
            deleteRooom()
        }
    }

    /**
     * Deletes the room and pops back to the floor list.
     */
    private fun deleteRooom() {
        // Offline, only the local room row is deleted.
        if (GlobalBean.offLineMode) {
            addDispose(
                RoomRepository.getInstance().delete(roomEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe {
                        hideProgressDialog()
                        popTo(FloorListFragment::class.java, false)
                    })
        } else {
            Log.e("删除group", "group:" + currentRoomBean?.name)

            // Online, the local row is deleted whether the cloud group deletion succeeds or fails.
            // A failure adds a toast.
            NortazoManager.getInstance(context).delGroup(
                currentRoomBean!!.id,
                object : IResultCallback {
                    override fun onError(code: String, error: String) {
                        Log.e("删除group", "删除失败：" + error)
                        addDispose(
                            RoomRepository.getInstance().delete(roomEntity)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(RxGenericHelper.subIoObMain())
                                .subscribe {
                                    hideProgressDialog()
                                    popTo(FloorListFragment::class.java, false)
                                })
                        ToastUtils.showToast(R.string.all_send_fail)
                    }

                    override fun onSuccess() {
                        Log.e("删除group", "删除成功")

                        addDispose(
                            RoomRepository.getInstance().delete(roomEntity)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(RxGenericHelper.subIoObMain())
                                .subscribe {
                                    hideProgressDialog()
                                    popTo(FloorListFragment::class.java, false)
                                })
                    }
                })
        }
    }

    /**
     * Cloud devices of the current group, consumed from the front by removeAllDevice.
     */
    var deviceBeans = arrayListOf<DeviceBean>()
    private val TAG = javaClass.simpleName

    /**
     * Removes one device from the cloud group, with a timer guarding against a missing reply.
     */
    private fun removeDeviceFromGroup(deviceBean: DeviceBean) {
        currentDeviceBean = deviceBean
        // The timer starts before the SDK call. Each callback cancels it, and if it fires, the
        // chain moves on to the next device.
        delGroupTimeOut()
        Log.e(
            "设备从group中删除",
            "device:" + deviceBean.name + ",group:" + currentRoomBean?.name
        )

        // currentRoomBean!! assumes initDatas found the group for this room.
        NortazoManager.getInstance(context).removeDeviceFromGroup(
            currentRoomBean!!.id,
            deviceBean.devId,
            object : IResultCallback {
                override fun onError(code: String, error: String) {
                    Log.e(
                        "设备从group中删除",
                        "删除失败，" + error
                    )
                    cancelTimeout()
                    ToastUtils.showToast(getString(R.string.device_delete_failed, deviceBean.name))

                    // A failed removal is reported but does not stop the chain.
                    removeAllDevice()
                }

                override fun onSuccess() {
                    Log.e("设备从group中删除", "删除成功")
                    cancelTimeout()
                    // On success, the local device row is updated before the chain continues.
                    updateDeviceSync(deviceBean)


                }
            }
        )

    }


    /**
     * Finds the local DeviceEntity whose did equals the cloud node id, strips this room from it,
     * saves it, uploads its properties and continues removeAllDevice.
     */
    fun updateDeviceSync(deviceBean: DeviceBean) {
        // The node id is parsed as hexadecimal. For example, "1A" gives 26.
        val nodeId = Integer.valueOf(deviceBean.nodeId, 16)
        if (groupHaveDevice.isNotEmpty()) {
            // Non-matching devices are skipped by continue. The first match is processed, and the
            // break after the if-else ends the loop.
            for (device in groupHaveDevice) {
                if (device.did != nodeId) {
                    continue
                } else {
                    val dev = LUtils.processDelLocalGroupRoomIndex(roomEntity!!.rid, device)
                    addDispose(
                        DeviceRepository.getInstance().createOrUpdate(dev)
                            .compose(RxGenericHelper.subIoObMain())
                            .subscribe { u ->
                                //upload property
                                PropertyUploadManager().startUpload(u)
                                removeAllDevice()
                            })
                }
                // Reached only after a match, because a mismatch continues before this line.
                break
            }
            // Without any match, the chain continues at once. With a match, it continues in the
            // database subscriber.
            if (groupHaveDevice.none { it.did == nodeId }) {
                removeAllDevice()
            }
        } else {
            removeAllDevice()
        }
    }

    var progressTip: ProgressTipDialog? = null
    private var temImg: String = ""

    /**
     * Sets a 10-second timer that reports currentDeviceBean as failed and moves on to the next
     * device.
     */
    private fun delGroupTimeOut() {
        // timeOutDisposable is shared with createTimeOut, so cancelTimeout affects only the timer
        // stored last.
        timeOutDisposable = Observable.just("time out")
            .delay(10, TimeUnit.SECONDS)
            .compose(RxGenericHelper.subIoObMain())
            .subscribe {
                ToastUtils.showToast(getString(R.string.device_delete_failed, currentDeviceBean!!.name))
                removeAllDevice()
            }

        if (timeOutDisposable != null) {
            addDispose(timeOutDisposable!!)
        }
    }

    /**
     * Writes the room's remark JSON to the cloud group on a background thread. On success it
     * triggers a room list refresh and closes the screen.
     */
    private fun saveRoomData(room: RoomEntity, currentGroupBean: GroupBean) {
        Thread {
            val json = NortazoBeanTuyaBuilder.builderRoom(room)
            val map = mutableMapOf<String, Any>()
            // The room remark is sent as bizType "1" with the group id, while saveDeviceProperty
            // sends bizType 0 with a device id.
            map["bizType"] = "1"
            map["devId"] = currentGroupBean.id.toString()
            map["code"] = "remark"
            map["value"] = json
            // The spinner is hidden before the cloud save answers, so a later error appears only
            // as a toast.
            hideProgressDialog()

            NortazoManager.getInstance(App.get().getApplicationContext())
                .saveProperty(map, object : DeviceCallBack() {
                    override fun onSuccess() {
                        activity?.runOnUiThread {
                            RxBus.get().send(RxEvents.RoomShowRefreshDb())
                            pop()
                        }
                    }

                    override fun onError(error: String?) {
                        activity?.runOnUiThread {
                            ToastUtils.showToast(error)
                        }
                    }
                })
        }.start()
    }

    /**
     * Does nothing when initView had no context or the dialog is already hidden.
     */
    fun hideProgressDialog() {
        val tip = progressTip
        if (tip != null && tip.isShowing) {
            tip.dismiss()
        }
    }

    /**
     * The device waiting for a mesh reply or a timeout, matched in onEvent by its hardwareId.
     */
    private var device2apply: DeviceEntity? = null
    /**
     * This room's local devices, loaded by rid in initDatas and consumed from the front by the
     * deletion chains.
     */
    private val groupHaveDevice = arrayListOf<DeviceEntity>()

    // Detaches the next device of the list from this room; false once no device is left
    private fun deleteGroupDevice(): Boolean {
        // Without a room, this reports that no device is left.
        if (roomEntity == null) {
            return false
        }
        if (groupHaveDevice.isNotEmpty()) {
            val deviceEntity = groupHaveDevice.removeAt(0)
            device2apply = deviceEntity
            // Drops this room from the device's room ids, its per-room states and its group index
            // entries, recording the group index to clear.
            deviceEntity.roomIds.remove(roomEntity?.rid)
            var needDelIndex = -1
            // The explicit iterators allow removal while the lists are walked.
            val stateIterator = deviceEntity.roomItemStates.iterator()
            while (stateIterator.hasNext()) {
                val state = stateIterator.next()
                if (roomEntity != null) {
                    if (state.rid == roomEntity!!.rid) {
                        stateIterator.remove()
                    }
                }
            }
            // Only entries with groupId equal to the rid and belong 1 are removed. The last
            // matching groupIndex is the one cleared.
            val indexIterator = deviceEntity.groupIndexBeans.iterator()
            while (indexIterator.hasNext()) {
                val indexBean = indexIterator.next()
                if (roomEntity != null) {
                    if (indexBean.groupId == roomEntity!!.rid && indexBean.belong == 1) {
                        needDelIndex = indexBean.groupIndex
                        indexIterator.remove()
                    }
                }
            }
            // The 15-second timeout starts first, so the chain still advances through
            // saveDevice2Db if no mesh reply arrives.
            createTimeOut()
            // An index of 0 or none found sends no mesh command. For example, a matching entry
            // with index 2 leads to setModelGroupIdReal(hardwareId, 0xff, 2, 0, 0).
            if (needDelIndex > 0) {
                GroupModel.setModelGroupIdReal(
                    deviceEntity.hardwareId,
                    0xff,
                    needDelIndex,
                    0,
                    0
                )
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Processes groupHaveDevice one device at a time. Each device has this room stripped, its row
     * updated and its property saved, and the property callback calls this again. When the list is
     * empty, it returns to the floor list.
     */
    fun operateComplete() {

        if (groupHaveDevice.isNotEmpty()) {
            val deviceEntity = groupHaveDevice.removeAt(0)
            device2apply = deviceEntity
            // LUtils.processDelLocalGroupRoomIndex removes this room's data from the device before
            // it is stored.
            val dev = LUtils.processDelLocalGroupRoomIndex(roomEntity!!.rid, deviceEntity)

            // The database update runs alone, and its result does not gate the chain.
            addDispose(
                DeviceRepository.getInstance().update(dev)
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe{

                    })

            saveDeviceProperty(dev)
        } else {
            hideProgressDialog()
            popTo(FloorListFragment::class.java,false)
        }
    }

    /**
     * Saves a device's remark JSON under its cloud devId, then continues operateComplete.
     */
    fun saveDeviceProperty(deviceEntity: DeviceEntity?) {
        // The cloud device is looked up by a node id derived from the local did.
        val deviceBean = if (NortazoManager.allDeviceByNodeID != null && deviceEntity != null) {
            NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(deviceEntity.did))
        } else {
            null
        }
        // Without a cloud device or an entity, the chain continues at once.
        if (deviceBean == null || deviceEntity == null) {
            operateComplete()
        } else {
            val json = NortazoBeanTuyaBuilder.builderDevice(deviceEntity)
            val map = mutableMapOf<String, Any>()
            map["bizType"] = 0
            map["devId"] = deviceBean.devId
            map["code"] = "remark"
            map["value"] = json
            NortazoManager.getInstance(App.get().getApplicationContext())
                .saveProperty(map,
                    object : DeviceCallBack() {
                        override fun onSuccess() {
                            operateComplete()
                        }

                        override fun onError(error: String) {
                            operateComplete()
                        }

                    }
                )
        }
    }

    /**
     * Deletes the room after its devices are handled, then lets operateComplete finish or
     * continue.
     */
    private fun deleteGroupDb() {
        if (GlobalBean.offLineMode) {
            addDispose(
                RoomRepository.getInstance().delete(roomEntity)
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe {
                        operateComplete()
                    })

        } else {
            // The local row is deleted whether the cloud group deletion succeeds or fails. A
            // failure also shows a toast.
            NortazoManager.getInstance(context).delGroup(
                currentRoomBean!!.id,
                object : IResultCallback {
                    override fun onError(errorCode: String, error: String) {
                        addDispose(
                            RoomRepository.getInstance().delete(roomEntity)
                                .compose(RxGenericHelper.subIoObMain())
                                .subscribe {
                                    operateComplete()
                                })
                        ToastUtils.showToast(R.string.all_send_fail)
                    }

                    override fun onSuccess() {
                        addDispose(
                            RoomRepository.getInstance().delete(roomEntity)
                                .compose(RxGenericHelper.subIoObMain())
                                .subscribe {
                                    operateComplete()
                                })
                    }

                })
        }
    }

    /**
     * When true, saveDevice2Db moves on to the next device or to deleteGroupDb.
     */
    private var isDeleteGroup: Boolean = false
    /**
     * Saves the edited room: locally in offline mode, or through uploadBackGroup with network.
     * Without network only a toast is shown.
     */
    fun save() {
        if (GlobalBean.offLineMode) {//无网状态下
            clickOffLineSave()
            return
        }
        // The network check runs only outside offline mode.
        if (Utils.netWorkCheck(context)) {
            isDeleteGroup = false
            roomEntity?.let {
                uploadBackGroup()
            }
        } else {
            ToastUtils.showToast(R.string.network_error)
        }
    }

    // 无网状态下，点击save操作
    private fun clickOffLineSave(){
        // Offline save: writes roomEntity, asks the room list to refresh and closes the screen.
        showProgress()
        addDispose(
            RoomRepository.getInstance().update(roomEntity)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe {
                    hideProgress()
                    RxBus.get().send(RxEvents.RoomShowRefreshDb())
                    pop()
                })
    }

    /**
     * Shows progressTip, which every online save path later hides.
     */
    private fun uploadBackGroup() {

        progressTip?.show()
        // temImg is set only by a successful compression, so an untouched background skips the
        // upload.
        if (temImg.isNotEmpty()) {
            uploadIcon()
        } else {
            roomRename()
        }
    }

    /**
     * Finishes an online save along one of three paths, chosen by whether a mesh bean exists and
     * whether the name changed from oldName.
     */
    fun roomRename() {
        // Without NortazoManager.sigMeshBean, only the local row is updated, and the screen
        // closes.
        if (NortazoManager.sigMeshBean != null) {
            val roomName = roomEntity?.name

            // Same name: for example, oldName "Kitchen" with name "Kitchen" updates the database
            // and, when the group is known, saves the remark through saveRoomData. Without the
            // group it only hides the spinner and stays.
            if (oldName == roomName) {
                addDispose(
                    RoomRepository.getInstance().update(roomEntity)
                        .compose(RxGenericHelper.subIoObMain())
                        .subscribe {
                            if (currentRoomBean != null) {
                                saveRoomData(roomEntity!!, currentRoomBean!!)
                            } else {
                                hideProgressDialog()
                            }

                        })
                return
            }

            // A changed name needs the cloud group. Without it, the spinner is hidden and nothing
            // is saved.
            if (currentRoomBean != null) {
                NortazoManager.getInstance(context).renameGroup(
                    currentRoomBean!!.id,
                    roomName,
                    object : IResultCallback {
                        override fun onError(code: String, error: String) {
                            ToastUtils.showToast(error)
                            hideProgressDialog()
                        }

                        override fun onSuccess() {
                            addDispose(
                                RoomRepository.getInstance().update(roomEntity)
                                    .compose(RxGenericHelper.subIoObMain())
                                    .subscribe {
                                        // After the cloud rename and the local update, the remark
                                        // is saved on a background thread, and the UI work is
                                        // posted back through runOnUiThread.
                                        Thread {
                                            val json: String = NortazoBeanTuyaBuilder.builderRoom(
                                                roomEntity!!
                                            )
                                            val map = mutableMapOf<String, Any>()
                                            map["bizType"] = "1"
                                            map["devId"] = currentRoomBean!!.id
                                            map["code"] = "remark"
                                            map["value"] = json
                                            // As in saveRoomData, the spinner is hidden before the
                                            // property save answers.
                                            hideProgressDialog()
                                            NortazoManager.getInstance(context).saveProperty(
                                                map,
                                                object : DeviceCallBack() {
                                                    override fun onSuccess() {
                                                        activity?.runOnUiThread {
                                                            RxBus.get().send(RxEvents.RoomShowRefreshDb())
                                                            pop()
                                                        }
                                                    }

                                                    override fun onError(error: String?) {
                                                        activity?.runOnUiThread {
                                                            ToastUtils.showToast(error)
                                                        }
                                                    }
                                                }
                                            )

                                        }.start()

                                    })

                        }

                    })
            } else {
                hideProgressDialog()
            }
        } else {
            // This path updates the local row only.
            hideProgressDialog()
            addDispose(
                RoomRepository.getInstance().update(roomEntity!!)
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe {
                        RxBus.get().send(RxEvents.RoomShowRefreshDb())
                        pop()
                    })
        }
    }

    //set group for device result
    @Subscribe
    fun onEvent(event: MeshResponseEvent) {
        // Answers to the setModelGroupIdReal commands sent by deleteGroupDevice. Only
        // GROUP_MODEL_GROUPID is handled.
        val what = event.what
        when (what) {
            MeshResponseEvent.ResponseEvent.GROUP_MODEL_GROUPID -> {
                event.data.getInt("GroupID")
                val deviceId = event.data.getInt("DeviceIdSrc")

                device2apply?.let {
                    // Replies from other devices are ignored. The match continues the chain
                    // through saveDevice2Db.
                    if (it.hardwareId == deviceId) {
                        saveDevice2Db(it)
                    }
                }
            }
            else -> {}
        }


    }

    /**
     * If no mesh reply arrives within 15 seconds, device2apply is saved anyway and the chain
     * continues.
     */
    fun createTimeOut() {
        timeOutDisposable = Observable.just("time out")
            .delay(15, TimeUnit.SECONDS)
            .compose(RxGenericHelper.subIoObMain())
            .subscribe {
                // Does nothing when no device is waiting.
                device2apply?.let {
                    saveDevice2Db(it)
                }
            }


        if (timeOutDisposable != null) {
            addDispose(timeOutDisposable!!)
        }
    }

    /**
     * Disposes only the timer held in timeOutDisposable, and only if it is still pending.
     */
    fun cancelTimeout() {
        timeOutDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    private var progressDialog: DialogMaterial? = null


    /**
     * Runs on the UI thread, replacing any dialog still shown with a new one.
     */
    private fun showProgress() {
        activity?.runOnUiThread {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
            // The dialog can be closed only by hideProgress, since back presses and outside
            // touches are disabled.
            progressDialog = DialogMaterial(activity, getString(R.string.deleting_device), null)
            val message = TextView(activity)
            message.setText(R.string.resetting_device)
            progressDialog!!.setBodyView(message)
            progressDialog!!.setCancelable(false)
            progressDialog!!.setShowProgress(true)
            progressDialog!!.setCanceledOnTouchOutside(false)
            progressDialog!!.show()
        }
    }

    /**
     * Posted to the UI thread, like showProgress, and skipped once there is no activity.
     */
    private fun hideProgress() {
        activity?.runOnUiThread {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    /**
     * Writes the device with this room removed. While isDeleteGroup is set, it advances to the
     * next device, or deletes the room when none are left.
     */
    private fun saveDevice2Db(deviceEntity: DeviceEntity) {
        Log.e(TAG,deviceEntity.name + " 删除超时")

        // Makes sure roomIds no longer holds this room's rid before the write.
        if (deviceEntity.roomIds.contains(roomEntity?.rid)) {
            deviceEntity.roomIds.remove(roomEntity?.rid)
        }
        addDispose(
            DeviceRepository.getInstance().createOrUpdate(deviceEntity)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe {
                    // deleteGroupDevice returns false once groupHaveDevice is empty, and that
                    // switches to deleting the room itself.
                    if (isDeleteGroup) {
                        if (!deleteGroupDevice()){
                            deleteGroupDb()
                        }
                    }
                })
    }
    /**
     * The single slot shared by both timeout timers.
     */
    private var timeOutDisposable: Disposable? = null
    /**
     * Puts the room under "param1", the key onCreate reads it from.
     */
    companion object {
        @JvmStatic
        fun newInstance(roomEntity: RoomEntity) =
            RoomEditFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("param1", roomEntity)
                }
            }
    }
}
