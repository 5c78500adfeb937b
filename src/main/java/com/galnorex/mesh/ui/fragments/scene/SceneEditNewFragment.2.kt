package com.galnorex.mesh.ui.fragments.scene

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean
import com.galnorex.mesh.bean.uimap.SceneUiMap
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.project.SceneIdUtils
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.pagegrid.MyCirclePageIndicator
import com.galnorex.mesh.view.pagegrid.PagerGridLayoutManager
import com.galnorex.mesh.view.pagegrid.PagerGridSnapHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale

class SceneEditNewFragment : BaseImmersionFragment() {

    private var deviceEntity: DeviceEntity? = null

    var mSid = -1

    var sceneEntity = SceneEntity()
    private var oldName = ""
    private var oldIcon = ""

    private val deviceAdd = ArrayList<SceneEditItemUiBean>()
    private var deviceTYAdd = ArrayList<SceneEditItemUiBean>()

    private val allDeviceEntitys = ArrayList<DeviceEntity>()

    private var isInitGridHelper = false

    private val nameLists = ArrayList<String>()

    private val existsSchedules = ArrayList<String>()

    var isCreateNew = true

    fun parseResponse(datagramOctets: ByteArray) {
        // Any response stops the pending timeout and resets the member names, even when it then
        // turns out to be empty or malformed.
        cancelLocalSceneTimeout()
        nameLists.clear()

        if (datagramOctets.isEmpty()) {
            return
        }

        // Each 0x52 record is 8 hex characters (4 bytes): a 2-byte device id, then a byte that
        // must read as zero for the device to count as a member. Characters 4 to 6 are not read. A
        // trailing partial record is dropped by the loop test.
        if (datagramOctets[0].toInt() == 0x52) {// 查询场景，获取场景成员编号
            val doom = extractPayload(datagramOctets) ?: return
            var str = BinaryUtils.bytesToHexString(doom)
            while (str.length >= 8) {
                val did = str.substring(0, 4)
                val ps = str.substring(6, 8)
                val pS = ps.toString()
                if (Integer.parseInt(pS) == 0) {
                    val entity = getDeviceEntity(did)
                    if (entity != null) {
                        nameLists.add(entity.name)
                    }
                    prossDeviceEntity(did)
                }

                str = str.substring(8, str.length)
            }
            addTYScene(true)
        } else if (datagramOctets[0].toInt() == 0x54) {
            val doom = extractPayload(datagramOctets) ?: return
            var str = BinaryUtils.bytesToHexString(doom)
            // The 0x54 records are 6 hex characters: a 2-byte id and a status byte that must be
            // zero.
            while (str.length >= 6) {
                val did = str.substring(0, 4)
                val ps = str.substring(4, 6)
                if (Integer.parseInt(ps.toString()) == 0) {
                    val entity = getDeviceEntity(did)
                    if (entity != null) {
                        nameLists.add(entity.name)
                    }
                }
                str = str.substring(6, str.length)
            }
            deleteTuya()
        }
    }

    /**
     * The payload starts at offset 6, and its length is byte 2 minus 3. Example: a 14-byte
     * datagram with byte 2 = 11 gives 8 bytes, copied from offsets 6 to 13.
     */
    private fun extractPayload(datagramOctets: ByteArray): ByteArray? {
        if (datagramOctets.size < 3) {
            return null
        }
        // Bytes are signed, so a length byte above 0x7F makes this negative and the datagram is
        // rejected.
        val length = datagramOctets[2] - 3
        // This keeps the copy inside the array. Datagrams shorter than 6 bytes always fail here.
        if (length < 0 || length > datagramOctets.size - 6) {
            return null
        }
        val doom = ByteArray(length)
        System.arraycopy(datagramOctets, 6, doom, 0, length)
        return doom
    }

    fun getDeviceEntity(deviceId: String): DeviceEntity? {
        for (deviceEntity in allDeviceEntitys) {
            deviceEntity ?: continue
            // The match is on hex text, compared without regard to case.
            if (Integer.toHexString(deviceEntity.did).uppercase(Locale.getDefault())
                    .equals(deviceId.uppercase(Locale.getDefault()))
            ) {
                return deviceEntity
            }
        }
        return null
    }

    /**
     * 去掉已经设置了的设备
     */
    fun prossDeviceEntity(deviceId: String) {
        if (deviceAdd != null && deviceAdd.size > 0) {
            for (deviceEntity in deviceAdd) {
                if (deviceEntity == null || deviceEntity.deviceEntity == null) {
                    continue
                }
                if (Integer.toHexString(deviceEntity.deviceEntity!!.did)
                        .uppercase(Locale.getDefault())
                        .equals(deviceId.uppercase(Locale.getDefault()))
                ) {
                    // Only the first match is removed. Breaking straight after the removal keeps
                    // the loop from going on over a list that was just changed.
                    deviceAdd.remove(deviceEntity)
                    break
                }
            }
        }
        if (deviceTYAdd != null && deviceTYAdd!!.size > 0) {
            for (deviceEntity in deviceTYAdd) {
                if (deviceEntity == null || deviceEntity.deviceEntity == null) {
                    continue
                }
                if (Integer.toHexString(deviceEntity.deviceEntity!!.did)
                        .uppercase(Locale.getDefault())
                        .equals(deviceId.uppercase(Locale.getDefault()))
                ) {
                    // This has the same single removal and early exit as the list above, applied
                    // to the second list.
                    deviceTYAdd!!.remove(deviceEntity)
                    break
                }
            }
        }
    }

    override fun initEvent() {
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            localPop()
        }

        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.rightTv).setOnClickListener {
            if (!LUtils.isAdminCanDo(context)) {
                return@setOnClickListener
            }
            save()

        }
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.deviceIconIv).setOnClickListener {
            if (!LUtils.isAdminCanDo(context)) {
                return@setOnClickListener
            }
            selectIcon()
        }
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.editNameIv).setOnClickListener {
            if (!LUtils.isAdminCanDo(context)) {
                return@setOnClickListener
            }
            showNameDialog()
        }
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.groupNameTv).setOnClickListener {
            if (!LUtils.isAdminCanDo(context)) {
                return@setOnClickListener
            }
            showNameDialog()
        }

        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.removeDeviceTv).setOnClickListener {
            if (!LUtils.isAdminCanDo(context)) {
                return@setOnClickListener
            }
            modify()
        }
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.deleteTv).setOnClickListener {
            if (!LUtils.isAdminCanDo(context)) {
                return@setOnClickListener
            }
            delete()

        }
    }

    private fun initGridView() {
        //初始化PagerGridLayoutManager，2行4列
        val layoutManager = PagerGridLayoutManager(2, 4, 1)
        layoutManager.setAllowContinuousScroll(false)
        val recyclerView = requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView)
        recyclerView!!.layoutManager = layoutManager

        // The snap helper is attached once per fragment instance, so repeated calls only replace
        // the layout manager and adapter.
        if (!isInitGridHelper) {
            //设置snapHelper,实现页面滚动效果
            val snapHelper = PagerGridSnapHelper()
            snapHelper.attachToRecyclerView(recyclerView)
            isInitGridHelper = true
        }

        recyclerView!!.setHasFixedSize(false)
        recyclerView!!.adapter = adapter

        //自定义的监听器，需要再layoutManager设置后设置，因为在其中使用了pagerGridLayoutManager对象
        layoutManager.setPageListener(plistener)
        val pageIndicator = requireView().findViewById<MyCirclePageIndicator>(com.calterex.csrmeshdemo2.R.id.pageIndicator)
        // The rows and columns must match the PagerGridLayoutManager above, or the indicator's
        // page count will be wrong.
        pageIndicator!!.setMyRow(2)
        pageIndicator!!.setMyColumn(4)
        pageIndicator!!.setRecyclerView(recyclerView)

    }

    override fun initDatas() {
        // A non-negative mSid means an existing scene is being edited. Otherwise a new scene is
        // created and delete is hidden.
        if (mSid >= 0) {
            addDispose(
                SceneRepository.getInstance()
                    .getById(mSid)
                    .compose(RxGenericHelper.subIoObMain())
                    .subscribe { showBeanData(it) })

            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.removeDeviceTv).setText(R.string.modify)
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.scene_edit)
            isCreateNew = false
        } else {
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.deleteTv).visibility = View.GONE
            addDispose(SceneRepository.getInstance().all
                .compose(RxGenericHelper.subIoObMain())
                .subscribe {
                    // pick a random scene id that is not used yet
                    val ids = SceneIdUtils.createTotal()
                    for (item in it) {
                        ids.remove(item.sid)
                    }
                    // Math.random() is below 1, so the index falls in 0..size-1. Example: with 5
                    // free ids, 0.99 * 5 floors to 4.
                    sceneEntity.sid = ids[(Math.random() * ids.size).toInt()]
                    showBeanData(sceneEntity)
                })
        }

        addDispose(DeviceRepository.getInstance().allObservable
            .compose(RxGenericHelper.subIoObMain())
            .subscribe {
                databaseDeviceEntitys = it as ArrayList<DeviceEntity?>
            })
    }

    var databaseDeviceEntitys= ArrayList<DeviceEntity?>()

    fun showBeanData(entity: SceneEntity) {

        // When sid is negative the header is left unfilled, but the device list is still reloaded
        // below.
        if (entity.sid >= 0) {
            this.sceneEntity = entity
            if (entity.name != null) {
                // oldName is taken before the fallback below, so an unnamed scene keeps "" here.
                oldName = this.sceneEntity.name!!
            }
            val groupNameTv = requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.groupNameTv)
            if (entity.name == null || entity.name!!.length == 0) {
                groupNameTv.text =
                    getString(R.string.scene) + " " + entity.sid
            } else {
                groupNameTv.text = entity.name
            }
            // The shown fallback name is written back, so saving stores what the user sees.
            this.sceneEntity.name = groupNameTv.text.toString()
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.groupIdTv).text = "ID:" + entity.sid
            if (entity.icon != null) {
                oldIcon = entity.icon!!
            }
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.deviceIconIv).setImageResource(
                SceneUiMap.getUiMapWithEmptyCheck(entity.icon).onResId
            )

            existsSchedules.clear()

            getDataBySceneID(sceneEntity)
        }
        // This list is cleared before the reload so that results from an earlier call do not pile
        // up.
        allDeviceEntitys.clear()

        addDispose(DeviceRepository.getInstance().allObservable
            .subscribeOn(Schedulers.io())
            .doOnNext {
                // This runs on the io thread before mapping. onDeviceListReady runs on the main
                // thread.
                onDeviceListLoaded(it)
            }
            .flatMap { list -> mapDeviceList(list) }
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe{
                onDeviceListReady(it)
            })
    }


}
