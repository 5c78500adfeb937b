package com.galnorex.mesh.ui.fragments.device

import android.view.View
import android.widget.ImageView
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.ItemRsibh5Bean
import com.galnorex.mesh.bean.ItemRsibh5ToggleBean
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.bean.uimap.GroupUiMap
import com.galnorex.mesh.bean.uimap.SceneUiMap
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.ui.adapter.DaliDimmerAdapter
import com.galnorex.mesh.ui.adapter.RsibhEditAdapter
import com.galnorex.mesh.ui.adapter.RsibhToggleAdapter
import com.galnorex.mesh.ui.fragments.AllModuleTypeSummaryFragment
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.view.EditTextDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import me.yokeyword.fragmentation.ISupportFragment

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {

    @JvmField
    var deviceEditUiBean = DeviceEditUiBean()

    private lateinit var rsibh5Adapter: RsibhEditAdapter
    private lateinit var rsibh5InputTypeAdapter: RsibhToggleAdapter
    private lateinit var rsibh5ItemDatas: ArrayList<ItemRsibh5Bean>
    private lateinit var rsibh5InputTypeItemDatas: ArrayList<ItemRsibh5ToggleBean>

    private lateinit var daliDimmerAdapter: DaliDimmerAdapter
    private lateinit var daliDialogTips: IntArray
    private lateinit var daliLimits: Array<IntArray>
    var isDaliItemShow = false

    private var disposable: Disposable? = null
    private var touchPanelControlUiBean: TouchPanelControlUiBean? = null
    /**
     * The presenter flags are set around the long-click call, and the fragment is popped only
     * after that. The previous screen then finds isNeedUpdateData already true when it resumes.
     */
    private fun onTouchPanelCtrlLinkToAction() {
        deviceEditUiBean.presenter?.isHideBindData = false
        deviceEditUiBean.presenter?.onItemLongClick(deviceEditUiBean.dataIndex, deviceEditUiBean.devicePresenterView)
        deviceEditUiBean.presenter?.isNeedUpdateData = true
        pop()
    }

    fun onR5sbhCtrlLinkTo(indexValue: Int) {
        // The timer path is taken only when addTimeSets has at least five entries and the entry at
        // indexValue has addTimerEnable equal to 1. Otherwise, including when
        // touchPanelControlUiBean is null, the press goes straight to linkToDevice. indexValue
        // must be below the list size.
        if (touchPanelControlUiBean != null
                && touchPanelControlUiBean!!.addTimeSets != null && touchPanelControlUiBean!!.addTimeSets.size >= 5
                && touchPanelControlUiBean!!.addTimeSets[indexValue].addTimerEnable == 1) {  // 該項目有被timer激活的情況
            addTimerDisablePop(indexValue)
        } else {
            linkToDevice(indexValue)
        }
    }

    fun mStartFragment(toFragment: ISupportFragment?, tag: String?) {
        // An empty or null tag gives the custom slide animations. A non-empty tag starts the
        // fragment with that tag and the default animation.
        if (StringUtils.isEmpty(tag)) {
            extraTransaction()
                    .setCustomAnimations(R.anim.left_in,
                            R.anim.translate_x_0_negative_100, R.anim.right_in,
                            R.anim.left_out).start(toFragment)
        } else {
            extraTransaction().setTag(tag)
                    .start(toFragment)
        }
    }

    /**
     * A null tag is passed, so the energy screen opens with the custom slide animations.
     */
    fun soucketEnergyClick(hole: Int) {
        val entity = deviceEditUiBean.deviceEntity
        mStartFragment(DeviceEnergyUsageFragment.newInstance(hole, entity), null)
    }

    fun updateSpeData() {
        val entity = deviceEditUiBean.deviceEntity
        if (entity != null) {
            if (ProductType.RSIBH5 == ProductType.getByName(entity.hardwareName)) {
                // The repository lookups run on the io thread inside doOnNext. The adapters are
                // only touched in subscribe, on the main thread.
                val disposable = Observable.just("sub thread").subscribeOn(Schedulers.io())
                        .doOnNext {
                            val entityT = DeviceRepository.getInstance().getByIdSynchronized(entity.did)
                            deviceEditUiBean.deviceEntity.mulBindMsg = entityT.mulBindMsg
                            val mulBindMsgT = deviceEditUiBean.deviceEntity.mulBindMsg
                            // Items are filled only when the stored mulBindMsg has exactly five
                            // entries. Both rsibh5ItemDatas and rsibh5InputTypeItemDatas must hold
                            // at least five items.
                            if (mulBindMsgT.size == 5) {
                                var index = 0
                                val headSize = mulBindMsgT.size
                                while (index < headSize) {
                                    // index is incremented while reading, so index - 1 is the slot
                                    // of the current bean.
                                    val bean = mulBindMsgT[index++]
                                    val itemData = rsibh5ItemDatas[index - 1]
                                    itemData.mulBindType = bean

                                    // rc_index 1 to 4 selects a device, group, scene or room
                                    // lookup. Any other value leaves bindName as it was. The id >
                                    // 0 check skips records that were not found.
                                    if (bean.rc_index == 1) {
                                        val device = DeviceRepository.getInstance().getByIdSynchronized(bean.dst_address)
                                        if (device.did > 0) {
                                            DeviceUiMap.getDeviceUiMapWithEmptyCheck(device.icon)
                                            itemData.bindName = device.name
                                        }
                                    } else if (bean.rc_index == 2) {
                                        val group = GroupRepository.getInstance().getByIdSync(bean.dst_address)
                                        if (group.gid > 0) {
                                            GroupUiMap.getUiMapWithEmptyCheck(group.icon)
                                            itemData.bindName = group.name
                                        }
                                    } else if (bean.rc_index == 3) {
                                        val scene = SceneRepository.getInstance().getByIdSync(bean.dst_address)
                                        if (scene.sid > 0) {
                                            SceneUiMap.getUiMapWithEmptyCheck(scene.icon)
                                            itemData.bindName = scene.name
                                        }
                                    } else if (bean.rc_index == 4) {
                                        val room = RoomRepository.getInstance().getByIdSync(bean.dst_address)
                                        if (room.rid > 0) {
                                            itemData.bindName = room.name
                                        }
                                    }
                                    val inputData = rsibh5InputTypeItemDatas[index - 1]
                                    inputData.isToggleMode = bean.isToggleMode
                                }
                            }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            rsibh5Adapter.notifyDataSetChanged()
                            rsibh5InputTypeAdapter.setDatas(rsibh5InputTypeItemDatas)
                            rsibh5InputTypeAdapter.notifyDataSetChanged()
                        }
                addDispose(disposable)
            } else if (ProductType.PIR == ProductType.getByName(entity.hardwareName)) {
                val disposable = DeviceRepository.getInstance().getById(entity.did)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { entityT ->
                            deviceEditUiBean.deviceEntity.mulBindMsg = entityT.mulBindMsg
                            initDataByDevice()
                        }
                addDispose(disposable)
            } else if (ProductType.R5_BS_BH == ProductType.getByName(entity.hardwareName)) {//触控面板
                val disposable = DeviceRepository.getInstance().getById(entity.did)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { entityT ->
                            deviceEditUiBean.deviceEntity.mulBindMsg = entityT.mulBindMsg
                            initDataByDevice()
                        }
                addDispose(disposable)
            } else if (ProductType.BWS1 == ProductType.getByName(entity.hardwareName)
                    || ProductType.BWS2 == ProductType.getByName(entity.hardwareName)
                    || ProductType.BWS3 == ProductType.getByName(entity.hardwareName)
                    || ProductType.BWS4 == ProductType.getByName(entity.hardwareName)
                    || ProductType.BWS6 == ProductType.getByName(entity.hardwareName)
                    || ProductType.KT1RSB == ProductType.getByName(entity.hardwareName)
                    || ProductType.KT2RSB == ProductType.getByName(entity.hardwareName)
                    || ProductType.KT3RSB == ProductType.getByName(entity.hardwareName)
                    || ProductType.KT4RSB == ProductType.getByName(entity.hardwareName)
                    || ProductType.KT6RSB == ProductType.getByName(entity.hardwareName)
                    || ProductType.KD1RSB == ProductType.getByName(entity.hardwareName)
                    || ProductType.KD2RSB == ProductType.getByName(entity.hardwareName)
                    || ProductType.KD3RSB == ProductType.getByName(entity.hardwareName)
                    || ProductType.KD4RSB == ProductType.getByName(entity.hardwareName)
                    || ProductType.KD6RSB == ProductType.getByName(entity.hardwareName)) {//单零火蓝牙触控板
                val disposable = DeviceRepository.getInstance().getById(entity.did)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { entityT ->
                            deviceEditUiBean.deviceEntity.mulBindMsg = entityT.mulBindMsg
                            initDataByDevice()
                        }
                addDispose(disposable)
            }
        }
    }

    fun daliClick() {
        // isDaliItemShow is the only record of the expanded state. The list visibility and the
        // arrow icon are switched together.
        if (isDaliItemShow) {
            isDaliItemShow = false
            requireView().findViewById<View>(com.calterex.csrmeshdemo2.R.id.daliDimmerRecyclerView).visibility = View.GONE
            (requireView().findViewById<View>(com.calterex.csrmeshdemo2.R.id.daliDimmerArrowIv) as ImageView).setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
        } else {
            isDaliItemShow = true
            requireView().findViewById<View>(com.calterex.csrmeshdemo2.R.id.daliDimmerRecyclerView).visibility = View.VISIBLE
            (requireView().findViewById<View>(com.calterex.csrmeshdemo2.R.id.daliDimmerArrowIv) as ImageView).setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
        }
    }

    fun daliItemClick(position: Int) {
        if (position == 0) {
            // 255.toByte() is needed because a Kotlin byte literal only covers -128..127, so 255
            // is stored as -1. Position 0 sends this fixed frame without asking for input.
            val detData = byteArrayOf(-22, 82, 1, 1, 255.toByte(), 0, 0, 0, 0, 0)
            DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, detData, false)
        } else {
            //open input dialog, check input range, send data to device
            val dialog = EditTextDialog(context)
            dialog.show()
            // daliDialogTips and daliLimits must have an entry for every position greater than 0
            // that can be clicked.
            dialog.setNameTv(daliDialogTips[position])
            dialog.setNumberTextType(true)
            dialog.setOkListener { s ->
                if (StringUtils.isEmpty(s)) {
                    ToastUtils.showToast(R.string.input_is_illegal)
                } else {
                    try {
                        // Non-numeric or overflowing input throws here and is reported through the
                        // catch below as illegal input.
                        val currIntValueT = s.toInt()
                        val range = daliLimits[position]
                        // Both ends of the range are inclusive.
                        if (currIntValueT in range[0]..range[1]) {
                            val addrVaule = when (position) {
                                1 -> {
                                    currIntValueT.toByte()
                                }
                                // The typed value is offset before sending. For example, 5 at
                                // position 2 becomes 69, and 3 at position 3 becomes 83. toByte
                                // keeps only the low eight bits, so a result of 200 would be sent
                                // as -56.
                                2 -> {
                                    (currIntValueT + 64).toByte()
                                }
                                3 -> {
                                    (currIntValueT + 80).toByte()
                                }
                                else -> {
                                    // Positions above 3 send 0 in the value byte.
                                    0.toByte()
                                }
                            }
                            // This is the same frame as position 0 except for the fifth byte.
                            val detData = byteArrayOf(-22, 82, 1, 1, addrVaule, 0, 0, 0, 0, 0)
                            DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, detData, false)
                        } else {//illegal
                            ToastUtils.showToast(R.string.input_is_illegal)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.showToast(R.string.input_is_illegal)
                    }
                }
            }
        }
    }

    fun checkDaliAddress() {
        //send check address data to device
        val detData = byteArrayOf(-22, 82, 1, 2, 0, 0, 0, 0, 0, 0)
        DataModel.sendData(deviceEditUiBean.deviceEntity.hardwareId, detData, false)
    }

    fun updateDaliItem() {
        // Posting to the UI thread lets this be called from a non-UI thread. If the fragment has
        // no activity, nothing is refreshed.
        activity?.runOnUiThread {
            daliDimmerAdapter.notifyDataSetChanged()
        }
    }

    /**
     * This differs from pirControlLinkToClick only in holePosition: 0 here and 1 there. entityIds
     * holds just this device's did.
     */
    fun pirSenserLinkToClick(){
        val addToSelectType = RxEvents.AddToSelectType("fragment_type_device")
        val addToSelectTypeContent = RxEvents.AddToSelectTypeContent()
        addToSelectType.addToSelectTypeContent = addToSelectTypeContent
        addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_rb02"
        addToSelectTypeContent.entityIds = ArrayList<Int>()
        addToSelectTypeContent.holePosition = 0
        addToSelectTypeContent.entityIds.add(deviceEditUiBean.deviceEntity.did)

        // The non-empty tag means this transition uses the default animation, not the custom
        // slide.
        mStartFragment(AllModuleTypeSummaryFragment.newInstance(addToSelectType.addToSelectTypeContent) as ISupportFragment, "device rb02 linkto")
    }

    fun pirControlLinkToClick(){
        val addToSelectType = RxEvents.AddToSelectType("fragment_type_device")
        val addToSelectTypeContent = RxEvents.AddToSelectTypeContent()
        addToSelectType.addToSelectTypeContent = addToSelectTypeContent
        addToSelectTypeContent.presentFlag = "fragment_add_to_select_type_device_rb02"
        addToSelectTypeContent.entityIds = ArrayList<Int>()
        addToSelectTypeContent.holePosition = 1
        addToSelectTypeContent.entityIds.add(deviceEditUiBean.deviceEntity.did)

        mStartFragment(AllModuleTypeSummaryFragment.newInstance(addToSelectType.addToSelectTypeContent) as ISupportFragment, "device rb02 linkto")
    }





}
