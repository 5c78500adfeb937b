package com.galnorex.mesh.ui.fragments.room

import au.com.nortazo.www.NortazoManager
import com.galnorex.mesh.base.NestLazyFragment
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.respose.OtherLightResponse
import com.galnorex.mesh.bean.respose.RgbSpeedResponse
import com.galnorex.mesh.bean.respose.RgbcwResponse
import com.galnorex.mesh.bean.respose.SwitchLevelResponse
import com.galnorex.mesh.bean.respose.ThermostatRealTimeResponse
import com.galnorex.mesh.bean.respose.ThermostatResponse
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.utils.project.DeviceBlackList
import java.util.ArrayList

// Handlers that apply incoming device responses (other light, switch level, RGBCW,
// real-time and set thermostat) to the room's device entities and refresh the
// bottom-sheet UI beans.
class RoomShowFragment : NestLazyFragment() {

    val roomDeviceEntitys = ArrayList<DeviceEntity>()
    private var dimmerBottomUiBean: DimmerBottomUiBean? = null
    private var rgbcwBottomUiBean: RgbcwBottomUiBean? = null
    private var powerpointBottomUiBean: PowerpointBottomUiBean? = null
    private var curtainBottomUiBean: CurtainBottomUiBean? = null
    private var thermostatBottomUiBean: ThermostatBottomUiBean? = null

    private fun otherLightResponse(response: OtherLightResponse) {
        // An empty room list makes every handler a no-op. The size is read once before the loop.
        if (roomDeviceEntitys != null && roomDeviceEntitys!!.size > 0) {
            val size = roomDeviceEntitys!!.size
            for (i in 0 until size) {
                val deviceEntity = roomDeviceEntitys!![i]

                if (deviceEntity.hardwareId == response.deviceId) {
                    if (ProductType.CURTAIN == ProductType.getByName(deviceEntity.hardwareName)) {
                        // Curtains map level to power at the extremes only: above 250 gives 0 and
                        // below 5 gives 1. Between 5 and 250 power is left unchanged. Curtain
                        // responses never reach the sequence gate or any refresh.
                        if (response.level > 250)
                            deviceEntity.power = 0
                        else if (response.level < 5)
                            deviceEntity.power = 1
                    } else if (!DeviceBlackList.getPowerStateBlackList(deviceEntity.hardwareName)) { //开关状态黑名单

                        // Duplicate-packet gate: a dataSeq of 0 is always accepted and resets the
                        // stored counter; otherwise it must exceed packageReq. With packageReq 7,
                        // an incoming 5 or 7 is dropped and 8 is accepted.
                        if (response.dataSeq == 0 || response.dataSeq > deviceEntity.packageReq) {
                            deviceEntity.packageReq = response.dataSeq
                            val level = response.level

                            // The dimmer sheet is touched only when it belongs to the reporting
                            // device.
                            if (dimmerBottomUiBean != null && dimmerBottomUiBean!!.modelId == response.deviceId) {
                                dimmerBottomUiBean!!.Level = level
                            }

                            if (response.state == 1) {
                                if (dimmerBottomUiBean != null && dimmerBottomUiBean!!.modelId == response.deviceId) {
                                    dimmerBottomUiBean!!.isOn = true
                                }
                            } else if (response.state == 128) {
                                //窗帘 && 254  || 255
                                if (curtainBottomUiBean != null && level == 254 || level == 255) {
                                    deviceEntity.power = 0
                                } else {
                                    deviceEntity.power = 1
                                }
                            } else {
                                if (dimmerBottomUiBean != null && dimmerBottomUiBean!!.modelId == response.deviceId) {
                                    dimmerBottomUiBean!!.isOn = false
                                }
                            }
                            refreshDimmer()

                            // The RGBCW sheet is created on demand and overwritten without an id
                            // check, so it always reflects the latest accepted response.
                            if (rgbcwBottomUiBean == null) rgbcwBottomUiBean = RgbcwBottomUiBean()
                            rgbcwBottomUiBean!!.isOn = (response.state == 1)
                            rgbcwBottomUiBean!!.Level = response.level
                            refreshRgbcw()

                            deviceEntity.power = response.state
                            refreshUI(deviceEntity)
                        }
                    }
                }
            }
        }

    }

    private fun switchLevelResponse(response: SwitchLevelResponse) {
        if (roomDeviceEntitys != null && roomDeviceEntitys!!.size > 0) {
            val size = roomDeviceEntitys!!.size
            var isOn: Boolean
            for (i in 0 until size) {
                val deviceEntity = roomDeviceEntitys!![i]

                if (ProductType.SOCKET_SWITCH == ProductType.getByName(deviceEntity.hardwareName)) {
                    if (response.channel == 2) {
                        return
                    }
                }
                if (deviceEntity.hardwareId == response.deviceId) {
                    // Only state 1 counts as on; every other value is treated as off.
                    isOn = response.state == 1

                    //PPT双路
                    if (response.channel == 1) {
                        deviceEntity.isPowerpointRightPowerOnOff = isOn
                        deviceEntity.power = response.state
                        if (powerpointBottomUiBean != null) {
                            powerpointBottomUiBean!!.rightPowerOn = isOn
                        }
                    } else if (response.channel == 2) {
                        // The left outlet flag changes only on a real transition; states other
                        // than 0 or 1 leave it as it is.
                        if (response.state == 1 && !deviceEntity.isPowerpointLeftPowerOnOff) {
                            deviceEntity.isPowerpointLeftPowerOnOff = true
                            if (powerpointBottomUiBean != null) {
                                powerpointBottomUiBean!!.leftPowerOn = true
                            }
                        } else if (response.state == 0 && deviceEntity.isPowerpointLeftPowerOnOff) {
                            deviceEntity.isPowerpointLeftPowerOnOff = false
                            if (powerpointBottomUiBean != null) {
                                powerpointBottomUiBean!!.leftPowerOn = false
                            }
                        }
                    }

                    // When a gateway is present, both PPT outlet flags are rewritten from channel
                    // and seq, replacing what the per-channel branch above set.
                    if (NortazoManager.isHaveGateway && ProductType.PPT == ProductType.getByName(deviceEntity.hardwareName)) {

                        val lightRightONOFF: Boolean = response.channel == 1
                        val lightLeftOnONFF: Boolean = response.seq == 1

                        deviceEntity.isPowerpointRightPowerOnOff = lightRightONOFF
                        deviceEntity.isPowerpointLeftPowerOnOff = lightLeftOnONFF
                        if (powerpointBottomUiBean != null) {
                            powerpointBottomUiBean!!.rightPowerOn = lightRightONOFF
                            powerpointBottomUiBean!!.leftPowerOn = lightLeftOnONFF
                        }
                    }


                    // A socket switch takes power only from channel 1, but the isOn step below
                    // still overrides it.
                    if (ProductType.SOCKET_SWITCH == ProductType.getByName(deviceEntity.hardwareName)) {
                        if (response.channel == 1) {
                            deviceEntity.power = response.state
                        }
                    } else {
                        deviceEntity.power = response.state
                    }

                    // A DALI dimmer bound to a scene forces isOn to false, so its power always
                    // ends as 0 below.
                    if (ProductType.DALI_DIMMER == ProductType.getByName(deviceEntity.hardwareName) && deviceEntity.isDaliBindScene) {
                        deviceEntity.power = response.state
                        isOn = false
                    }
                    // A PPT counts as on if either outlet flag is set after the channel updates
                    // above.
                    if (ProductType.PPT == ProductType.getByName(deviceEntity.hardwareName)) {
                        if (deviceEntity.isPowerpointLeftPowerOnOff || deviceEntity.isPowerpointRightPowerOnOff) {
                            deviceEntity.power = response.state
                            isOn = true
                        } else {
                            deviceEntity.power = response.state
                            isOn = false
                        }
                    }

                    // The dimmer sheet is updated here without checking modelId, so it shows
                    // whichever device reported last.
                    if (dimmerBottomUiBean != null) {
                        dimmerBottomUiBean!!.isOn = isOn
                        dimmerBottomUiBean!!.Level = response.level
                        refreshDimmer()
                    }

                    // Whatever the branches above wrote, power always ends as 1 or 0 taken from
                    // isOn. A state of 2, for example, gives isOn false and so power 0.
                    if (isOn) {
                        deviceEntity.power = 1
                    } else {
                        deviceEntity.power = 0
                    }
                    refreshUI(deviceEntity)
                    // Only the first entity with a matching hardwareId is updated.
                    break
                }
            }
        }
    }

    private fun rgbcwResponse(response: RgbSpeedResponse) {
        if (roomDeviceEntitys != null && roomDeviceEntitys!!.size > 0) {
            val size = roomDeviceEntitys!!.size
            for (i in 0 until size) {
                val deviceEntity = roomDeviceEntitys!!.get(i)

                if (deviceEntity.hardwareId == response.deviceId) {

                    deviceEntity.speed = response.EXTRA_SPEED

                    // The speed is stored on the entity even when no RGBCW sheet exists yet. It
                    // then reaches a later sheet through the full RGBCW handler.
                    if (rgbcwBottomUiBean != null) {
                        rgbcwBottomUiBean!!.speedSb = response.EXTRA_SPEED
                    }
                    refreshRgbcw()
                    refreshUI(deviceEntity)
                    break
                }
            }
        }
    }

    private fun rgbcwResponse(response: RgbcwResponse) {
        if (roomDeviceEntitys != null && roomDeviceEntitys!!.size > 0) {
            val size = roomDeviceEntitys!!.size
            var updateUI: Boolean
            for (i in 0 until size) {
                val deviceEntity = roomDeviceEntitys!!.get(i)

                if (deviceEntity.hardwareId == response.deviceId) {

                    //重复包丢弃
                    if (response.datagramOctetReq == 0 || response.datagramOctetReq > deviceEntity.packageReq) {
                        deviceEntity.packageReq = response.datagramOctetReq
                    } else {
                        continue
                    }

                    // A PPT reply reuses the RGBCW fields: EXTRA_R and EXTRA_POWER_STATE carry the
                    // two outlet states, and flags change only on a transition.
                    if (ProductType.PPT == ProductType.getByName(deviceEntity.hardwareName)) {
                        if (powerpointBottomUiBean != null) {
                            if (response.EXTRA_R == 1) {
                                if (!powerpointBottomUiBean!!.leftPowerOn) {
                                    powerpointBottomUiBean!!.leftPowerOn = true
                                    deviceEntity.isPowerpointRightPowerOnOff = true
                                }
                            } else if (response.EXTRA_R == 0) {
                                if (powerpointBottomUiBean!!.leftPowerOn) {
                                    powerpointBottomUiBean!!.leftPowerOn = false
                                    deviceEntity.isPowerpointRightPowerOnOff = false
                                }
                            }
                            if (response.EXTRA_POWER_STATE == 1) {
                                if (!powerpointBottomUiBean!!.rightPowerOn) {
                                    powerpointBottomUiBean!!.rightPowerOn = true
                                    deviceEntity.isPowerpointLeftPowerOnOff = true
                                }
                            } else if (response.EXTRA_POWER_STATE == 0) {
                                if (powerpointBottomUiBean!!.rightPowerOn) {
                                    powerpointBottomUiBean!!.rightPowerOn = false
                                    deviceEntity.isPowerpointLeftPowerOnOff = false
                                }
                            }

                            refreshPPT()
                            refreshUI(deviceEntity)
                        }
                        // A PPT never reaches the colour fields. The handler ends here even when
                        // no powerpoint sheet exists and nothing was refreshed.
                        return
                    }

                    // updateUI records whether any stored field actually changed, so the room list
                    // is redrawn only on a real difference.
                    updateUI = false

                    if (deviceEntity.colorTemperature != response.EXTRA_COLOR_TEMP) {
                        deviceEntity.colorTemperature = response.EXTRA_COLOR_TEMP
                        updateUI = true
                    }
                    if (deviceEntity.supports != response.EXTRA_SUPPORTS) {
                        deviceEntity.supports = response.EXTRA_SUPPORTS
                        updateUI = true
                    }
                    if (deviceEntity.red != response.EXTRA_R) {
                        deviceEntity.red = response.EXTRA_R
                        updateUI = true
                    }
                    if (deviceEntity.green != response.EXTRA_G) {
                        deviceEntity.green = response.EXTRA_G
                        updateUI = true
                    }
                    if (deviceEntity.blue != response.EXTRA_B) {
                        deviceEntity.blue = response.EXTRA_B
                        updateUI = true
                    }
                    if (deviceEntity.level != response.EXTRA_LEVEL) {
                        deviceEntity.level = response.EXTRA_LEVEL
                        updateUI = true
                    }
                    if (deviceEntity.power != response.EXTRA_POWER_STATE) {
                        deviceEntity.power = response.EXTRA_POWER_STATE
                        updateUI = true
                    }

                    // The sheet is filled from the entity after the merge, so it matches stored
                    // state even for fields this packet left unchanged.
                    if (rgbcwBottomUiBean == null) rgbcwBottomUiBean = RgbcwBottomUiBean()

                    rgbcwBottomUiBean!!.ColorTemperature = deviceEntity.colorTemperature
                    rgbcwBottomUiBean!!.Supports = deviceEntity.supports
                    rgbcwBottomUiBean!!.Red = deviceEntity.red
                    rgbcwBottomUiBean!!.Green = deviceEntity.green
                    rgbcwBottomUiBean!!.Blue = deviceEntity.blue
                    rgbcwBottomUiBean!!.Level = deviceEntity.level
                    rgbcwBottomUiBean!!.isOn = deviceEntity.power == 1
                    rgbcwBottomUiBean!!.speedSb = deviceEntity.speed

                    if (dimmerBottomUiBean != null) {
                        dimmerBottomUiBean!!.isOn = deviceEntity.power == 1
                        dimmerBottomUiBean!!.Level = deviceEntity.level
                    }

                    // The bottom sheets are refreshed on every accepted packet, whether or not
                    // anything changed.
                    refreshRgbcw()
                    refreshCCT()
                    refreshDimmer()

                    if (updateUI) {
                        refreshUI(deviceEntity)
                    }
                    break
                }
            }
        }
    }

    private fun thermostatRealTimeResponse(response: ThermostatRealTimeResponse) {
        if (roomDeviceEntitys != null && roomDeviceEntitys!!.size > 0) {
            val size = roomDeviceEntitys!!.size
            for (i in 0 until size) {
                val deviceEntity = roomDeviceEntitys!!.get(i)

                if (deviceEntity.hardwareId == response.deviceId) {
                    // Real-time readings carry only the measured temperature; target, mode and
                    // speed are left untouched.
                    deviceEntity.currentTemperature = response.temperature
                    refreshUI(deviceEntity)

                    // The sheet is created on demand, so a reading can arrive before the sheet is
                    // opened.
                    if (thermostatBottomUiBean == null) thermostatBottomUiBean = ThermostatBottomUiBean()
                    thermostatBottomUiBean!!.currentTemperature = response.temperature
                    refreshThermostat()
                    break
                }
            }
        }
    }

    private fun thermostatResponse(response: ThermostatResponse) {
        if (roomDeviceEntitys != null && roomDeviceEntitys!!.size > 0) {
            val size = roomDeviceEntitys!!.size
            var updateUI: Boolean
            for (i in 0 until size) {
                val deviceEntity = roomDeviceEntitys!!.get(i)

                if (deviceEntity.hardwareId == response.deviceId) {

                    // Each of power, mode, speed and target temperature is copied only when it
                    // differs, and the flag tracks whether any did.
                    updateUI = false

                    if (deviceEntity.power != response.power) {
                        deviceEntity.power = response.power
                        updateUI = true
                    }
                    if (deviceEntity.mode != response.mode) {
                        deviceEntity.mode = response.mode
                        updateUI = true
                    }
                    if (deviceEntity.speed != response.speed) {
                        deviceEntity.speed = response.speed
                        updateUI = true
                    }
                    if (deviceEntity.targetTemperature != response.temperature) {
                        deviceEntity.targetTemperature = response.temperature
                        updateUI = true
                    }

                    // The thermostat sheet is written only on a real change, but refreshThermostat
                    // below runs for every matching response.
                    if (updateUI) {
                        refreshUI(deviceEntity)

                        if (thermostatBottomUiBean == null) thermostatBottomUiBean = ThermostatBottomUiBean()
                        thermostatBottomUiBean!!.fanSpeedBottomSelect = response.speed
                        thermostatBottomUiBean!!.modeBottomSelect = response.mode
                        thermostatBottomUiBean!!.targetTemperature = response.temperature
                        thermostatBottomUiBean!!.isOn = response.power == 1
                    }

                    refreshThermostat()
                    break
                }
            }
        }
    }
}
