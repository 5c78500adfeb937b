package com.galnorex.mesh.ui.fragments.device

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.model.KxDevice
import au.com.nortazo.www.util.NortazoDataUtil
import com.calterex.ixteno.PowerState
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.api.PowerModel
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.ItemRsibh5Bean
import com.galnorex.mesh.bean.ItemRsibh5ToggleBean
import com.galnorex.mesh.bean.bootompop.PirBottomUiBean
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.ui.adapter.RsibhEditAdapter
import com.galnorex.mesh.ui.adapter.RsibhToggleAdapter
import com.galnorex.mesh.ui.adapter.itemdecoration.SimpleItemDecoration
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.project.DeviceBlackList
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {
    private val rsibh5Adapter = RsibhEditAdapter()
    private val rsibh5ItemDatas: ArrayList<ItemRsibh5Bean> = ArrayList()
    private val rsibh5InputTypeItemDatas: ArrayList<ItemRsibh5ToggleBean> = ArrayList()
    private val rsibh5InputTypeAdapter = RsibhToggleAdapter()
    private var disposable: Disposable? = null
    private var deviceEditUiBean: DeviceEditUiBean = DeviceEditUiBean()

    private lateinit var touchPanelControlUiBean: TouchPanelControlUiBean

    /**
     * Fills the settings views from the device entity and shows the rows that fit its product type.
     */
    fun initDataByDevice() {
        val deviceEntity = deviceEditUiBean.deviceEntity
        if (deviceEntity == null) {
            return
        }
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.normalDelayTv).text = deviceEntity.normalDelayTime.toString() + " " + getString(R.string.mins)
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.socket1DelayTv).text = deviceEntity.powerpointLeftDelayTime.toString() + " " + getString(R.string.mins)
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.socket2DelayTv).text = deviceEntity.powerpointRightDelayTime.toString() + " " + getString(R.string.mins)
        val productType = ProductType.getByName(deviceEntity.hardwareName)
        if (ProductType.INTERCOM == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.rootFirmwareUpdate).visibility = View.GONE
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.interComRoot).visibility = View.VISIBLE
        } else if (ProductType.INPUT6 == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.sixInputRoot).visibility = View.VISIBLE

        } else if (ProductType.SLIDIMMER == productType) {
            checkDm300OpenDimmingRangeFunction()
        } else if (ProductType.PANGU == productType) {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.panguRoot).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE // Pangu不需要延时
            if (deviceEntity.bearer == 0) {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.buttonBeepTv).text = getString(R.string.disabled)
            } else if (deviceEntity.bearer == 1) {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.buttonBeepTv).text = getString(R.string.enabled)
            }
            syncPanguConnectState()
        } else if (ProductType.PPT == productType) {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.powerpointRoot).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
        } else if (ProductType.VERTICAL_SOCKET == productType) {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.verticalSocketRoot).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            if (deviceEntity.isPowerpointLeftLockOnOff) {
                requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketLockIv).setImageResource(R.drawable.switch_on)
            } else {
                requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketLockIv).setImageResource(R.drawable.switch_off)
            }
        } else if (ProductType.MULTIVIEW == productType) {
            if (deviceEntity.hardwareName == "") {
                requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.multiViewMemoRoot).visibility = View.GONE
                requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.multivueV2Root).visibility = View.GONE
            }
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.multiViewRoot).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.dryContactRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.multiViewUpdateRoot).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.rootFirmwareUpdate).visibility = View.VISIBLE //多球面板显示升级入口
            initMultiviewSettingAllDatas()
        } else if (ProductType.KT1RSB == productType || ProductType.KT2RSB == productType
                || ProductType.KT3RSB == productType || ProductType.KT4RSB == productType || ProductType.KT6RSB == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.dryContactRoot).visibility = View.GONE
        } else if (ProductType.TDS_1 == productType || ProductType.TDS_2 == productType || ProductType.TDS_3 == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.dryContactRoot).visibility = View.GONE
        } else if (ProductType.TSS_1 == productType || ProductType.TSS_2 == productType || ProductType.TSS_3 == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.dryContactRoot).visibility = View.GONE
        }

        if (ProductType.REMOTE == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.ac_dc_rb02Root).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.ac_dc_rb02FindMeRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.ac_dc_rb02BatteryBalanceRoot).visibility = View.GONE
        }
        //ac dc redbacks  exclusive setting
        if (ProductType.AC_RB02 == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.ac_dc_rb02Root).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.ac_dc_rb02FindMeRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.ac_dc_rb02BatteryBalanceRoot).visibility = View.GONE
        }

        if (deviceEntity.isPowerpointLeftLockOnOff) {
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1LockIv).setImageResource(R.drawable.switch_on)
        } else {
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1LockIv).setImageResource(R.drawable.switch_off)
        }
        if (deviceEntity.leftBackLight == 1) {
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1BackLightIv)?.setImageResource(R.drawable.switch_on)
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketBackLightIv)?.setImageResource(R.drawable.switch_on)
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.backLightIv)?.setImageResource(R.drawable.switch_on)
        } else {
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1BackLightIv)?.setImageResource(R.drawable.switch_off)
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketBackLightIv)?.setImageResource(R.drawable.switch_off)
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.backLightIv)?.setImageResource(R.drawable.switch_off)
        }
        if (deviceEntity.rightBackLight == 1) {
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2BackLightIv).setImageResource(R.drawable.switch_on)
        } else {
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2BackLightIv).setImageResource(R.drawable.switch_off)
        }
        if (deviceEntity.isPowerpointRightLockOnOff) {
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2LockIv).setImageResource(R.drawable.switch_on)
        } else {
            requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2LockIv).setImageResource(R.drawable.switch_off)
        }
        if (ProductType.DALI_DIMMER == productType) {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.daliDimmerRoot).visibility = View.VISIBLE
            checkDaliAddress()
        } else {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.daliDimmerRoot).visibility = View.GONE
        }
        if (ProductType.GATEWAY == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.daylightConfigRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.rootFirmwareUpdate).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.connetStateRoot).visibility = View.VISIBLE
            setFirstIn(true)
            RxBus.get().toObservable(RxEvents.TYResultOnline::class.java).subscribe { result ->
                if (result.connectState == 0) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.connectStateTv).text = result.message
                } else {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.connectStateTv).text = getString(R.string.connetStateOn)
                    syncTYDatasInner()
                }
            }
            tyResultOnline()
        }
        if (ProductType.SLIMRELAY == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.backLightRoot).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.backLightRoot).visibility = View.GONE
        }

        if (ProductType.SWITCH == productType && (deviceEntity.hardwareName != "") && (deviceEntity.hardwareName != "")) {
            checkBackLightEnable()
        }

        if (ProductType.DAYLIGHT_SENSOR == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            val mulBindMsg = deviceEntity.mulBindMsg
            if (mulBindMsg.size == 1 && mulBindMsg[0].rc_index > 0) {
                if (NortazoManager.isHaveGateway) {
                    val xDevice = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did)]
                    if (xDevice != null) {
                        val map = NortazoDataUtil.getInstance().mapAllResult[xDevice.getNodeId()]
                        if (map != null) {
                            val dps = map["104"]
                            if (dps != null) {
                                val str = dps.toString()
                                if (str.length > 2) {
                                    val bytes = BinaryUtils.hexStringToBytes(str)
                                    if (bytes != null) {
                                        val index1 = bytes[1].toUByte()
                                        mulBindMsg[0].daylightSensorLevel = index1.toInt() //本质是无符号一字节
                                    }
                                }
                            }
                        }
                    }
                }
                requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.daylightConfigRoot).visibility = View.VISIBLE
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.daylightConfigTv).text = Math.round(mulBindMsg[0].daylightSensorLevel * 100.00 * 1 / 0xff).toString() + "%"
            }
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                val xDevice = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                if (xDevice != null) {
                    val commandsByDps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName), "1", false)
                    NortazoManager.getInstance(getContext()).publishDpsByDevice(xDevice.getDevId(), commandsByDps, DeviceCallBack2())
                }
                // online: query through the gateway and leave the rows below untouched
                return
            } else {
                PowerModel.setState(deviceEntity.getHardwareId(), PowerState.OFF, false)
            }
        } else if (ProductType.BWS1 == productType || ProductType.BWS2 == productType
                || ProductType.BWS3 == productType || ProductType.BWS4 == productType || ProductType.BWS6 == productType
                || ProductType.KT1RSB == productType || ProductType.KT2RSB == productType
                || ProductType.KT3RSB == productType || ProductType.KT4RSB == productType || ProductType.KT6RSB == productType
                || ProductType.KD1RSB == productType || ProductType.KD2RSB == productType || ProductType.KD3RSB == productType
                || ProductType.KD4RSB == productType || ProductType.KD6RSB == productType || ProductType.TRIOLLO_CCT == productType
                || ProductType.TRIOLLO_RGB == productType || ProductType.TRIOLLO_RGBW == productType || DeviceBlackList.isRSMBType(deviceEntity.hardwareName)) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            if (deviceEntity.isHorizontal) {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.tv_touch_panel_direction_des).text = getText(R.string.touch_panel_direction_horizontal)
            } else {
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.tv_touch_panel_direction_des).text = getText(R.string.touch_panel_direction_vertical)
            }
            initPanelValue(deviceEntity)
            if (ProductType.KT1RSB == productType || ProductType.KT2RSB == productType
                    || ProductType.KT3RSB == productType || ProductType.KT4RSB == productType
                    || ProductType.KT6RSB == productType || ProductType.KD1RSB == productType
                    || ProductType.KD2RSB == productType || ProductType.KD3RSB == productType
                    || ProductType.KD4RSB == productType || ProductType.KD6RSB == productType
                    || ProductType.TRIOLLO_CCT == productType || ProductType.TRIOLLO_RGB == productType
                    || ProductType.TRIOLLO_RGBW == productType) {
                requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelRootDirection).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelRootDirection).visibility = View.VISIBLE
                if (DeviceBlackList.isHcsbCanConfigButtons(deviceEntity.hardwareName)) {
                    requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelBackLightRoot).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelBackLightStatusRoot).visibility = View.VISIBLE
                    syncPanelBackLightEnableAndStatus()
                }
                if (DeviceBlackList.isRsmbConfigBackLight(deviceEntity.hardwareName)) {
                    requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelBeepRoot).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelBackLightRoot).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelBackLightColorRoot).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelBackLightTimeoutRoot).visibility = View.VISIBLE
                    syncPanelBackLightColor()
                }
                initPanelValue(deviceEntity)
                if (deviceEntity.mode > 0) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.avtiveNumTv).text = deviceEntity.mode.toString()
                }
            }
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.touchPanelRoot).visibility = View.VISIBLE
            val mulBindMsg = deviceEntity.mulBindMsg
            touchPanelControlUiBean = TouchPanelControlUiBean()
            touchPanelControlUiBean.switchCount = if (ProductType.BWS1 == productType || ProductType.KT1RSB == productType || ProductType.KD1RSB == productType || DeviceBlackList.isPanelTypeButtonEqual1(deviceEntity.hardwareName)) {
                1
            } else if (ProductType.BWS2 == productType || ProductType.KT2RSB == productType || ProductType.KD2RSB == productType || DeviceBlackList.isPanelTypeButtonEqual2(deviceEntity.hardwareName)) {
                2
            } else if (ProductType.BWS3 == productType || ProductType.KT3RSB == productType || ProductType.KD3RSB == productType || DeviceBlackList.isPanelTypeButtonEqual3(deviceEntity.hardwareName)) {
                3
            } else if (ProductType.BWS4 == productType || ProductType.KT4RSB == productType || ProductType.KD4RSB == productType || ProductType.TRIOLLO_CCT == productType || DeviceBlackList.isPanelTypeButtonEqual4(deviceEntity.hardwareName) || ProductType.TRIOLLO_RGB == productType || ProductType.TRIOLLO_RGBW == productType) {
                4
            } else if (DeviceBlackList.isPanelTypeButtonEqual5(deviceEntity.hardwareName)) {
                5
            } else {
                6
            }
            val disposable = Observable.just("sub thread").subscribeOn(Schedulers.io()).doOnNext {
                initTouchBtnViewData(mulBindMsg)
            }.observeOn(AndroidSchedulers.mainThread()).subscribe {
                initButtonViewWithData()
            }
            addDispose(disposable)
        } else if (ProductType.R5_BS_BH == productType) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.r5sbhRoot).visibility = View.VISIBLE
            val mulBindMsg = deviceEntity.mulBindMsg
            touchPanelControlUiBean = TouchPanelControlUiBean()

            val disposable = Observable.just("sub thread").subscribeOn(Schedulers.io()).doOnNext {
                initTouchBtnViewData(mulBindMsg)
            }.observeOn(AndroidSchedulers.mainThread()).subscribe {
                initButtonViewWithData()
            }
            addDispose(disposable)
        } else if (ProductType.PIR == ProductType.getByName(deviceEntity.hardwareName)) {
            DataModel.sendData(deviceEntity.hardwareId, byteArrayOf(), false) //查询
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.pirRoot).visibility = View.VISIBLE
            val mulBindMsg = deviceEntity.mulBindMsg
            val bottomDataBean = PirBottomUiBean()
            val disposable = Observable.just("sub thread").subscribeOn(Schedulers.io()).doOnNext {
                initPirDoNextData(mulBindMsg, bottomDataBean)
            }.observeOn(AndroidSchedulers.mainThread()).subscribe {
                initPirViewWithData(bottomDataBean)
            }
            addDispose(disposable)
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                val xDevice = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                val dps = KxDevice.getCommandsByDps(if (xDevice == null) null else xDevice.getProductId(), "106", "")
                NortazoManager.getInstance(getContext()).publishDpsByDevice(if (xDevice == null) null else xDevice.getDevId(), dps, DeviceCallBack9())
            } else {
                DataModel.sendData(deviceEntity.hardwareId, byteArrayOf(), false) //蓝牙查询
            }
        } else if (ProductType.RSIBH5 == ProductType.getByName(deviceEntity.hardwareName)) {
            if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
                val xDevice = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                val dps = KxDevice.getCommandsByDps(if (xDevice == null) null else xDevice.getProductId(), "106", "")
                NortazoManager.getInstance(getContext()).publishDpsByDevice(if (xDevice == null) null else xDevice.getDevId(), dps, DeviceCallBack10())
            } else {
                DataModel.sendData(deviceEntity.hardwareId, byteArrayOf(), false) //蓝牙查询
            }
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.rsibh5Root).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.delayRoot).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.rsibh5LinkToRoot).setOnClickListener {
                onRsibh5LinkToClick(it)
            }
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeRoot).setOnClickListener {
                onRsibh5InputTypeClick(it)
            }
            requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5RecyclerView).setAdapter(rsibh5Adapter)
            requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5RecyclerView).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5RecyclerView).addItemDecoration(SimpleItemDecoration(context, RecyclerView.VERTICAL))
            requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5RecyclerView).setHasFixedSize(true)
            if (rsibh5ItemDatas.size < 5) {
                for (index in 1..5) {
                    val itemRsibh5Bean = ItemRsibh5Bean(index.toString(), getString(R.string.bind_device_null))
                    rsibh5ItemDatas.add(itemRsibh5Bean)
                    val rsibh5Bean = ItemRsibh5ToggleBean()
                    rsibh5InputTypeItemDatas.add(rsibh5Bean)
                }
            }
            rsibh5Adapter.setDatas(rsibh5ItemDatas)
            rsibh5Adapter.notifyDataSetChanged()
            rsibh5Adapter.setListener {
                onRsibh5ItemClick(deviceEntity, it)
            }
            requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeRecyclerView).setAdapter(rsibh5InputTypeAdapter)
            requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeRecyclerView).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeRecyclerView).addItemDecoration(SimpleItemDecoration(context, RecyclerView.VERTICAL))
            requireView().findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.rsibh5InputTypeRecyclerView).setHasFixedSize(true)
            rsibh5InputTypeAdapter.setDatas(rsibh5InputTypeItemDatas)
            rsibh5InputTypeAdapter.notifyDataSetChanged()
            rsibh5InputTypeAdapter.setListener { toggle: Boolean, position: Int ->
                onRsibh5InputTypeToggle(toggle, position)
            }
        }
        if (ProductType.FAN == ProductType.getByName(deviceEntity.hardwareName)) {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.funlightRoot).visibility = View.VISIBLE
            if (deviceEditUiBean.deviceEntity.isLampIsEnabled) {
                requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv).setImageResource(R.drawable.switch_on)
            } else {
                requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv).setImageResource(R.drawable.switch_off)
            }
            if (NortazoManager.isHaveGateway) {
                val xDevice = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did)]
                if (xDevice != null) {
                    val map = NortazoDataUtil.getInstance().mapAllResult[xDevice.getNodeId()]
                    if (map != null) {
                        val dps = map["109"]
                        if (dps != null) {
                            val str = dps.toString()
                            if (str.length > 1) {
                                val bytes = BinaryUtils.hexStringToBytes(str)
                                if (bytes != null && bytes[0].toInt() == 3) {
                                    val activity = activity
                                    activity?.runOnUiThread {
                                        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv).setImageResource(R.drawable.switch_on)
                                    }
                                    deviceEditUiBean.deviceEntity.isLampIsEnabled = true
                                }
                            }
                        }
                    }
                    val disposable = DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.deviceEntity).compose(RxGenericHelper.subIoObMain()).subscribe { result: Any? -> }
                    addDispose(disposable)
                    val dps = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEditUiBean.deviceEntity.hardwareName), "109", "")
                    NortazoManager.getInstance(getContext()).publishDpsByDevice(xDevice.getDevId(), dps, DeviceCallBack17())
                }
            } else {
                DataModel.sendData(deviceEntity.hardwareId, byteArrayOf(), true)
            }
        } else {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.funlightRoot).visibility = View.GONE
        }
        if (ProductType.DRY_CONTACT == ProductType.getByName(deviceEntity.hardwareName)) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.dryContactRoot).visibility = View.VISIBLE
            dryIsBind()
        } else {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.dryContactRoot).visibility = View.GONE
        }
        if (ProductType.CURTAIN == ProductType.getByName((deviceEntity.hardwareName))) {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.curtainRoot).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.curtainRoot).visibility = View.GONE
        }
        if (ProductType.SOCKET_SWITCH == ProductType.getByName((deviceEntity.hardwareName)) && !DeviceBlackList.isRibbonHotelSocketDimmerType(deviceEntity.hardwareName)) {
            DataModel.sendData(deviceEntity.hardwareId, byteArrayOf(), false) //查询
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.switchSocketRoot).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.switchSocketRoot).visibility = View.GONE
        }
        if (ProductType.SOCKET_DIMMER == ProductType.getByName((deviceEntity.hardwareName)) && !DeviceBlackList.isRibbonHotelSocketDimmerType(deviceEntity.hardwareName)) {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.dimmerSocketRoot).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.dimmerSocketRoot).visibility = View.GONE
        }
        if (ProductType.TEMPERATURE == ProductType.getByName((deviceEntity.hardwareName))) {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.temperatureRoot).visibility = View.VISIBLE
            updateTemperatureLockTv()
        } else {
            requireView().findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.temperatureRoot).visibility = View.GONE
        }
    }

}
