package com.galnorex.mesh.ui.fragments.device

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.ItemDaliDimmerBean
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.respose.DaliResponse
import com.galnorex.mesh.bean.respose.DryContactResponse
import com.galnorex.mesh.bean.respose.EnergyAlertFuntionResponse
import com.galnorex.mesh.bean.respose.EventResponse
import com.galnorex.mesh.bean.respose.LockStateResponse
import com.galnorex.mesh.bean.respose.RemoteKeyModeResponse
import com.galnorex.mesh.bean.respose.SwitchLevelResponse
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.bottompop.DryContactPop
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {
    private var deviceEditUiBean = DeviceEditUiBean()
    private val daliDimmerBeans = ArrayList<ItemDaliDimmerBean>()
    private var dryContactPop: DryContactPop? = null
    private var disposable: Disposable? = null
    private var powerpointBottomUiBean: PowerpointBottomUiBean? = null
    private var dryContactBottomUiBean: DryContactBottomUiBean? = null
    private lateinit var temperatureLockNames: Array<String>
    private var isAllowEnabled = false
    /**
     * Dispatches a parsed mesh response by its type. Every branch that reads the device id
     * compares it with the edited device first.
     */
    private fun totalResponse(event: MeshResponseEvent) {
        val data = EventResponse.parseEvent(event)
        if (data is DryContactResponse) {
            // Responses from other devices are ignored. The state is mirrored into the bottom
            // sheet and the stored dry type.
            if (data.deviceId == deviceEditUiBean.deviceEntity.hardwareId) {
                dryContactBottomUiBean?.apply {
                    currentState=data.state
                }
                activity?.runOnUiThread(Runnable {
                    Log.e("干接点", "模式5：${dryContactBottomUiBean?.currentState}")
                })
                deviceEditUiBean.deviceEntity.setDryType(data.state)
                DeviceRepository.getInstance().update(deviceEditUiBean.deviceEntity).subscribeOn(
                    Schedulers.io()
                ).subscribe()
            }
        } else if (data is RemoteKeyModeResponse) {
            //遥控器检测Mode状态获取
            remoteKeyModeResponse(data)
        } else if (data is DaliResponse) {
            if (data.deviceId == deviceEditUiBean.deviceEntity.hardwareId) {
                // 255 has to be checked before the ">= 80" branch, since it would match that too.
                // It selects entry 0 with no number and clears the scene binding.
                if (data.state == 255) {
                    for (item in daliDimmerBeans) {
                        item.isSelected = false
                        item.rightName = ""
                    }
                    // daliDimmerBeans must already hold at least four entries, or indexing 0 to 3
                    // throws.
                    daliDimmerBeans[0].isSelected = true
                    deviceEditUiBean.deviceEntity.setDaliBindScene(false)
                } else if (data.state >= 80) {
                    for (item in daliDimmerBeans) {
                        item.isSelected = false
                        item.rightName = ""
                    }
                    // States 80 and up select entry 3 and show the offset from 80 (83 shows "3").
                    // This is the only range that marks the device as bound to a scene.
                    daliDimmerBeans[3].isSelected = true
                    daliDimmerBeans[3].rightName = (data.state - 80).toString()
                    deviceEditUiBean.deviceEntity.setDaliBindScene(true)
                } else if (data.state >= 64) {
                    for (item in daliDimmerBeans) {
                        item.isSelected = false
                        item.rightName = ""
                    }
                    // States 64 to 79 select entry 2 and show the offset from 64 (70 shows "6").
                    daliDimmerBeans[2].isSelected = true
                    daliDimmerBeans[2].rightName = (data.state - 64).toString()
                    deviceEditUiBean.deviceEntity.setDaliBindScene(false)
                } else if (data.state >= 0) {
                    for (item in daliDimmerBeans) {
                        item.isSelected = false
                        item.rightName = ""
                    }
                    // States 0 to 63 select entry 1 and show the raw value. A negative state
                    // matches no branch: the list is left as is, but the scene flag is still
                    // written and the list refreshed.
                    daliDimmerBeans[1].isSelected = true
                    daliDimmerBeans[1].rightName = data.state.toString()
                    deviceEditUiBean.deviceEntity.setDaliBindScene(false)
                }
                addDispose(
                    DeviceRepository.getInstance()
                        .updateIsDaliScene(
                            deviceEditUiBean.deviceEntity.hardwareId,
                            deviceEditUiBean.deviceEntity.isDaliBindScene
                        )
                        .subscribeOn(
                            Schedulers.io()
                        ).subscribe()
                )
                updateDaliItem()
            }
        } else if (data is EnergyAlertFuntionResponse) {
            // The alert row is only ever shown here, for a socket switch reporting state 1.
            // Nothing in this method hides it again.
            if (ProductType.SOCKET_SWITCH == ProductType.getByName(deviceEditUiBean.deviceEntity.hardwareName) && data.state == 1) {
                activity?.runOnUiThread {
                    view!!.findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.switchSocketEnergyAlertRoot).visibility = View.VISIBLE
                }
            }
        } else if (data is SwitchLevelResponse) {
            if (ProductType.PPT == ProductType.getByName(deviceEditUiBean.deviceEntity.hardwareName)) {
                switchLevelResponse(data)
            }
        } else if (data is LockStateResponse) {
            // Lock reports are only applied to powerpoints and vertical sockets.
            if (ProductType.PPT == ProductType.getByName(deviceEditUiBean.deviceEntity.hardwareName) || ProductType.VERTICAL_SOCKET == ProductType.getByName(
                    deviceEditUiBean.deviceEntity.hardwareName
                )
            ) {
                lockStateResponse(data)
            }
        }
    }

    private fun lockStateResponse(data: LockStateResponse) {
        if (deviceEditUiBean.deviceEntity.hardwareId == data.deviceId) {
            val channel1 = data.channel1
            val channel2 = data.channel2
            // A vertical socket reports its single lock on channel1 and keeps it in the "left"
            // fields.
            if (ProductType.VERTICAL_SOCKET == ProductType.getByName(deviceEditUiBean.deviceEntity.hardwareName)) {
                if (channel1 == 1) {
                    deviceEditUiBean.deviceEntity.setPowerpointLeftPowerOnOff(false)
                    deviceEditUiBean.deviceEntity.setPowerpointLeftLockOnOff(true)
                    activity?.runOnUiThread {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketLockIv)
                            .setImageResource(R.drawable.switch_on)
                    }
                } else {
                    deviceEditUiBean.deviceEntity.setPowerpointLeftLockOnOff(false)
                    activity?.runOnUiThread {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.verticalSocketLockIv)
                            .setImageResource(R.drawable.switch_off)
                    }
                }
            } else {
                // On a powerpoint, channel1 is the right outlet and channel2 the left. Locking an
                // outlet also marks its power off. Unlocking leaves power unchanged.
                if (channel1 == 1) {
                    deviceEditUiBean.deviceEntity.setPowerpointRightPowerOnOff(false)
                    deviceEditUiBean.deviceEntity.setPowerpointRightLockOnOff(true)
                    activity?.runOnUiThread {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2LockIv)
                            .setImageResource(R.drawable.switch_on)
                    }
                } else {
                    deviceEditUiBean.deviceEntity.setPowerpointRightLockOnOff(false)
                    activity?.runOnUiThread {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket2LockIv)
                            .setImageResource(R.drawable.switch_off)
                    }
                }
                if (channel2 == 1) {
                    deviceEditUiBean.deviceEntity.setPowerpointLeftPowerOnOff(false)
                    deviceEditUiBean.deviceEntity.setPowerpointLeftLockOnOff(true)
                    activity?.runOnUiThread {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1LockIv)
                            .setImageResource(R.drawable.switch_on)
                    }
                } else {
                    deviceEditUiBean.deviceEntity.setPowerpointLeftLockOnOff(false)
                    activity?.runOnUiThread {
                        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.socket1LockIv)
                            .setImageResource(R.drawable.switch_off)
                    }
                }
            }
            DeviceRepository.getInstance().update(deviceEditUiBean.deviceEntity).subscribeOn(
                Schedulers.io()
            ).subscribe()
        }
    }

    private fun switchLevelResponse(data: SwitchLevelResponse) {
        if (deviceEditUiBean.deviceEntity.hardwareId == data.deviceId) {
            // The bottom sheet state is built from the stored entity on the first level report and
            // only patched afterwards.
            if (powerpointBottomUiBean == null) {
                powerpointBottomUiBean = PowerpointBottomUiBean()
                powerpointBottomUiBean?.modelId = deviceEditUiBean.deviceEntity.hardwareId
                val deviceUiBean =
                    DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEditUiBean.deviceEntity.icon)
                powerpointBottomUiBean?.imageResOn = deviceUiBean.onResId
                powerpointBottomUiBean?.name = deviceEditUiBean.deviceEntity.name
                powerpointBottomUiBean?.isLeftVisiable = false
                powerpointBottomUiBean?.isNeedShowLockUi = true
                powerpointBottomUiBean?.leftLockOn =
                    deviceEditUiBean.deviceEntity.isPowerpointLeftLockOnOff
                powerpointBottomUiBean?.leftPowerOn =
                    deviceEditUiBean.deviceEntity.isPowerpointLeftPowerOnOff
                powerpointBottomUiBean?.rightLockOn =
                    deviceEditUiBean.deviceEntity.isPowerpointRightLockOnOff
                powerpointBottomUiBean?.rightPowerOn =
                    deviceEditUiBean.deviceEntity.isPowerpointRightPowerOnOff
            }
            val state = data.state
            // Channel 1 maps to the right outlet and channel 2 to the left. States other than 0
            // and 1 change nothing, but the entity is still saved.
            if (data.channel == 1) {
                if (data.state == 1) {//on
                    deviceEditUiBean.deviceEntity.setPowerpointRightPowerOnOff(true)
                    powerpointBottomUiBean?.rightPowerOn = true
                } else if (data.state == 0) {//off
                    deviceEditUiBean.deviceEntity.setPowerpointRightPowerOnOff(false)
                    powerpointBottomUiBean?.rightPowerOn = false
                }
            } else if (data.channel == 2) {
                if (data.state == 1) {//on
                    deviceEditUiBean.deviceEntity.setPowerpointLeftPowerOnOff(true)
                    powerpointBottomUiBean?.leftPowerOn = true
                } else if (data.state == 0) {//off
                    deviceEditUiBean.deviceEntity.setPowerpointLeftPowerOnOff(false)
                    powerpointBottomUiBean?.leftPowerOn = false
                }
            }
            DeviceRepository.getInstance().update(deviceEditUiBean.deviceEntity).subscribeOn(
                Schedulers.io()
            ).subscribe()
        }
    }

    /**
     * fun控制消息
     */
    private fun funControlResponse(event: MeshResponseEvent) {
        val dest = event.data.getInt("DeviceIdSrc")
        val datagramOctets =
            event.data.getByteArray("DatagramOctets")
        // The sender id comes from the event bundle and must match this device before the payload
        // is read.
        if (deviceEditUiBean.deviceEntity != null && dest == deviceEditUiBean.deviceEntity.hardwareId) {
            if (datagramOctets != null && datagramOctets.size > 3) {
                // Only frames that start with 0x7B 0x02 are handled. The size check above
                // guarantees that index 3 exists.
                if (datagramOctets[0].toInt() == 0x7B && datagramOctets[1].toInt() == 0x02) {//fun
                    val fetureMode = view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv)
                    // If the layout has no fanLightIv, nothing is recorded or saved for this
                    // frame.
                    if (fetureMode != null) {
                        val featureOctet = datagramOctets[3].toInt()
                        // Reads bit 1 of the fourth byte; 0x06 gives (6 shr 1) and 1 = 1, meaning
                        // the lamp is enabled. The infix calls run left to right, so the shift
                        // happens before the mask.
                        val emergen = (featureOctet shr 1 and 1).toByte()
                        Log.e("isAllowEnabled", "isAllowEnabled:$isAllowEnabled")
                        if (emergen.toInt() == 1) {
                            //开着的
                            if (isAllowEnabled) {
                                activity?.runOnUiThread {
                                    view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv)
                                        .setImageResource(R.drawable.switch_on)
                                }
                            }
                            deviceEditUiBean.deviceEntity.setLampIsEnabled(true)
                        } else {
                            //关着的
                            if (isAllowEnabled) {
                                activity?.runOnUiThread {
                                    view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.fanLightIv)
                                        .setImageResource(R.drawable.switch_off)
                                }
                            }
                            // Disabling the lamp also forces its switch off. Enabling leaves the
                            // switch as it was.
                            deviceEditUiBean.deviceEntity.setLampIsEnabled(false)
                            deviceEditUiBean.deviceEntity.setLampSwitch(false)
                        }
                        addDispose(
                            DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.deviceEntity)
                                .compose(
                                    RxGenericHelper.subIoObMain()
                                ).subscribe(Consumer { })
                        )
                    }
                }
            }
        }
    }

    /**
     * 干接点监测
     */
    private fun dryContactMsg(event: MeshResponseEvent) {
        val dest = event.data.getInt("DeviceIdSrc")
        if (deviceEditUiBean.deviceEntity != null && dest == deviceEditUiBean.deviceEntity.hardwareId) {

            //干接点
            if (ProductType.DRY_CONTACT == ProductType.getByName(deviceEditUiBean.deviceEntity.hardwareName)) {
                val data = EventResponse.parseEvent(event)
                if (data != null) {
                    if (data is SwitchLevelResponse) {
                        val channelType = data.channel
                        // A dry contact reports only on channel 1. Other channels are ignored.
                        if (channelType == 1) {//干接点用channel
                            // The right power flag is true only for state 1, while the popup
                            // treats any nonzero state as on. setPower keeps the raw value.
                            deviceEditUiBean.deviceEntity.setPowerpointRightPowerOnOff(if (data.state == 1) true else false)
                            deviceEditUiBean.deviceEntity.setPower(data.state)
                            activity?.runOnUiThread(Runnable {
                                data?.apply {
                                    if (this.state.toInt()==0)
                                    {
                                        Log.e("干接点", "模式3：${this.state.toString()}")
                                        dryContactPop?.showCurrentState(false)
                                    }else
                                    {
                                        Log.e("干接点", "模式4：${this.state.toString()}")
                                        dryContactPop?.showCurrentState(true)
                                    }
                                }
                            })
                            addDispose(
                                DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.deviceEntity)
                                    .compose(
                                        RxGenericHelper.subIoObMain()
                                    ).subscribe(Consumer { })
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * 温湿度选择结果
     */
    private fun temperatureSelectMsg(event: MeshResponseEvent) {
        val dest = event.data.getInt("DeviceIdSrc")
        if (deviceEditUiBean.deviceEntity != null && dest == deviceEditUiBean.deviceEntity.hardwareId) {

            if (ProductType.TEMPERATURE == ProductType.getByName(deviceEditUiBean.deviceEntity.hardwareName)) {
                val datagramOctets =
                    event.data?.getByteArray("DatagramOctets")
                if (datagramOctets != null && datagramOctets.size > 6) {
                    // The byte is compared as a Byte, because 0xEB as an Int would never equal a
                    // signed byte.
                    if (datagramOctets[0] == 0xEB.toByte()) {//select
                        // Byte 5 is stored as the lock name position and later used as an index
                        // into temperatureLockNames, so it must lie within that array.
                        deviceEditUiBean.deviceEntity.setTemperatureLockNamePosition(datagramOctets[5])
                        activity?.runOnUiThread {
                            view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.temperatureLockTv)
                                .setText(temperatureLockNames[deviceEditUiBean.deviceEntity.temperatureLockNamePosition])
                            // The save runs inside the UI runnable, so it is skipped when the
                            // fragment has no activity.
                            addDispose(
                                DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.deviceEntity)
                                    .compose(
                                        RxGenericHelper.subIoObMain()
                                    ).subscribe(Consumer { })
                            )
                        }

                    }
                }
            }
        }
    }
}
