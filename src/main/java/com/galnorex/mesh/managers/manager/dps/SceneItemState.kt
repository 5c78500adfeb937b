/*
 * Converts a device's data-point map, whose keys are strings such as "1", "104", "105", "106" and
 * "107", into a Room SceneItemState holding event type, power and product-specific details for a
 * scene. Each public overload picks a product-specific builder. One overload matches on the
 * DeviceBean product id and the other on the ProductType looked up from the DeviceEntity hardware
 * name. Both fall back to the generic builder. Every builder creates a fresh item, so no state is
 * shared between calls and call order does not matter. Every builder except the fan one checks key
 * "1" first, and when that key is present the other keys are ignored.
 */
package com.galnorex.mesh.managers.manager.dps

import android.util.Log
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.itemstate.SceneItemState as RoomSceneItemState
import com.galnorex.mesh.utils.LUtils
import com.tuya.smart.sdk.bean.DeviceBean

/**
 * Holds no fields, so one instance can be reused for any number of conversions.
 */
class SceneItemState {
    /**
     * Dispatches on exact product id strings. Two ids share the T3 builder, and any id not listed
     * goes to getOtherSceneItemState.
     */
    fun getSceneItemState(maps: Map<String, Any>, deviceBean: DeviceBean): RoomSceneItemState {
        return if ("xdddhvid" == deviceBean.productId) {
            getPptSceneItemState(maps)
        } else if ("7doxadh6" == deviceBean.productId) {
            getVerticalSceneItemState(maps)
        } else if ("ldiuak9c" == deviceBean.productId) {
            getCurtainSceneItemState(maps)
        } else if ("tb7prezu" == deviceBean.productId) {
            getFanSceneItemState(maps)
        } else if ("fphjf3jj" == deviceBean.productId) {
            getTemperatureSceneItemState(maps)
        } else if ("fybufemo" == deviceBean.productId || "acqhrjul" == deviceBean.productId) {
            getT3ProductSceneItemState(maps)
        } else {
            getOtherSceneItemState(maps)
        }
    }

    /**
     * Same dispatch as the DeviceBean overload, but keyed by the ProductType resolved from
     * hardwareName. The three TDS and three TSS types all share the T3 builder.
     */
    fun getSceneItemState(maps: Map<String, Any>, deviceEntity: DeviceEntity): RoomSceneItemState {
        Log.e("getSceneItemState", deviceEntity.name + "," + maps)

        // A hardwareName whose ProductType matches none of the listed values reaches
        // getOtherSceneItemState.
        return if (ProductType.PPT == ProductType.getByName(deviceEntity.hardwareName)) {
            getPptSceneItemState(maps)
        } else if (ProductType.VERTICAL_SOCKET == ProductType.getByName(deviceEntity.hardwareName)) {
            getVerticalSceneItemState(maps)
        } else if (ProductType.CURTAIN == ProductType.getByName(deviceEntity.hardwareName)) {
            getCurtainSceneItemState(maps)
        } else if (ProductType.FAN == ProductType.getByName(deviceEntity.hardwareName)) {
            getFanSceneItemState(maps)
        } else if (ProductType.TEMPERATURE == ProductType.getByName(deviceEntity.hardwareName)) {
            getTemperatureSceneItemState(maps)
        } else if (ProductType.TDS_1 == (ProductType.getByName(deviceEntity.hardwareName)) ||
            ProductType.TDS_2 == (ProductType.getByName(deviceEntity.hardwareName))||
            ProductType.TDS_3 == (ProductType.getByName(deviceEntity.hardwareName))||
            ProductType.TSS_1 == (ProductType.getByName(deviceEntity.hardwareName))||
            ProductType.TSS_2 == (ProductType.getByName(deviceEntity.hardwareName))||
            ProductType.TSS_3 == (ProductType.getByName(deviceEntity.hardwareName))
        ) {
            getT3ProductSceneItemState(maps)
        } else {
            getOtherSceneItemState(maps)
        }
    }

    /**
     * Builds the state for a single right-side output. Only isRightPowerSelect and
     * powerpointRightPowerOnOff are set, and the left-side fields keep their defaults.
     */
    private fun getVerticalSceneItemState(maps: Map<String, Any>): RoomSceneItemState {
        val item = RoomSceneItemState()
        if (maps["1"] != null) {
            // String.toBoolean is true only for text equal to "true" ignoring case. A Boolean true
            // or the string "TRUE" gives eveType 16, while anything else, such as "1", is treated
            // as off with eveType 17.
            if (maps["1"].toString().toBoolean()) {
                item.eveType = 16
                item.power = 1
                item.isRightPowerSelect = true
                item.powerpointRightPowerOnOff = true
            } else {
                item.eveType = 17
                item.power = 0
                item.isRightPowerSelect = true
                item.powerpointRightPowerOnOff = false
            }
        } else {
            // With no key "1" the item still gets eveType 16 and power 1, but the right output's
            // on/off flag is false.
            item.eveType = 16
            item.power = 1
            item.isRightPowerSelect = true
            item.powerpointRightPowerOnOff = false
        }

        return item
    }

    /**
     * Builds the two-output state. Key "1" switches both outputs together; otherwise key "107" is
     * read as a string that selects left, right or both.
     */
    private fun getPptSceneItemState(maps: Map<String, Any>): RoomSceneItemState {
        val item = RoomSceneItemState()
        if (maps["1"] != null) {
            if (maps["1"].toString().toBoolean()) {
                item.eveType = 16
                item.power = 1
                item.isRightPowerSelect = true
                item.isLeftPowerSelect = true
                item.powerpointLeftPowerOnOff = true
                item.powerpointRightPowerOnOff = true
            } else {
                item.eveType = 17
                item.power = 0
                item.isRightPowerSelect = true
                item.isLeftPowerSelect = true
                item.powerpointLeftPowerOnOff = false
                item.powerpointRightPowerOnOff = false
            }
        } else {
            if (maps["107"] != null) {
                // Exact matches are checked before the prefix test. "0101" gives both on with
                // eveType 16, "0000" gives both off with eveType 17, and any other value falls
                // through to the prefix checks below.
                if (maps["107"].toString() == "0101") {
                    item.eveType = 16
                    item.power = 1
                    item.isRightPowerSelect = true
                    item.isLeftPowerSelect = true
                    item.powerpointLeftPowerOnOff = true
                    item.powerpointRightPowerOnOff = true
                } else if (maps["107"].toString() == "0000") {
                    item.eveType = 17
                    item.isRightPowerSelect = true
                    item.isLeftPowerSelect = true
                    item.powerpointLeftPowerOnOff = false
                    item.powerpointRightPowerOnOff = false
                    item.power = 0
                } else if (maps["107"].toString().startsWith("01")) {
                    item.eveType = 29
                    item.eveD0 = 1
                    item.isRightPowerSelect = true
                    item.isLeftPowerSelect = false
                    item.powerpointLeftPowerOnOff = false
                    item.powerpointRightPowerOnOff = true
                    item.power = 1
                }else{
                    item.eveType = 29
                    item.eveD0 = 1
                    item.isRightPowerSelect = false
                    item.isLeftPowerSelect = true
                    item.powerpointLeftPowerOnOff = true
                    item.powerpointRightPowerOnOff = false
                    item.power = 1
                }


            } else {
                // With neither key present, both outputs are selected with eveType 16 and power 1,
                // but both on/off flags are false.
                item.eveType = 16
                item.power = 1
                item.isRightPowerSelect = true
                item.isLeftPowerSelect = true
                item.powerpointLeftPowerOnOff = false
                item.powerpointRightPowerOnOff = false
            }
        }

        return item

    }

    /**
     * Only key "104" is read. If it is absent, not six characters long, or does not convert to
     * exactly three bytes, the item is returned with all its defaults and eveType is never set.
     */
    private fun getFanSceneItemState(maps: Map<String, Any>): RoomSceneItemState {
        val item = RoomSceneItemState()
        if (maps["104"] != null) {
            if (maps["104"].toString().length == 6) {
                val bytes: ByteArray? = BinaryUtils.hexStringToBytes(maps["104"].toString())
                if (bytes != null && bytes.size == 3) {
                    val fanSwitch = bytes[0]
                    // Adding one to the second byte gives an Int speed. For "010201" this yields
                    // fanSwitch true, speed 3 and fanLightPower true.
                    val speed = bytes[1] + 1
                    val lightPower = bytes[2]

                    item.fanSwitch = fanSwitch == 0x01.toByte()
                    item.fanLightPower = lightPower == 0x01.toByte()

                    item.fanSpeedVlaue = speed
                    // Power is 0 only when both fan and light are off; either one on gives power
                    // 1.
                    if (!item.fanSwitch && !item.fanLightPower) {
                        item.power = 0
                    } else {
                        item.power = 1
                    }
                }
            }
        }

        return item

    }


    /**
     * On gives eveType 16, power 1 and curtainAction 1. Off gives eveType 17, power 0 and
     * curtainAction 2.
     */
    private fun getCurtainSceneItemState(maps: Map<String, Any>): RoomSceneItemState {
        val item = RoomSceneItemState()
        if (maps["1"] != null) {
            if (maps["1"].toString().toBoolean()) {
                item.eveType = 16
                item.power = 1
                item.curtainAction = 1
            } else {
                item.eveType = 17
                item.power = 0
                item.curtainAction = 2
            }
        } else {
            if (maps["105"] != null) {
                // Only the exact string "02" for key "105" counts as on. Any other value, or a
                // missing key, gives the off state.
                if (maps["105"].toString() == "02") {
                    item.eveType = 16
                    item.power = 1
                    item.curtainAction = 1
                } else {
                    item.eveType = 17
                    item.power = 0
                    item.curtainAction = 2
                }
            } else {
                item.eveType = 17
                item.power = 0
                item.curtainAction = 2
            }
        }

        return item

    }

    /**
     * eveType is 32 in every branch here. The branches differ only in power, mode and the eveD
     * fields.
     */
    private fun getTemperatureSceneItemState(maps: Map<String, Any>): RoomSceneItemState {
        val item = RoomSceneItemState()
        if (maps["1"] != null) {
            if (maps["1"].toString().toBoolean()) {
                item.eveType = 32
                item.power = 1
            } else {
                item.eveType = 32
                item.power = 0
            }
        } else {
            if (maps["104"] != null) {
                // An eight-character value is converted to four bytes, which are copied in order
                // into eveD0 through eveD3. Power and mode are taken from the first two bytes.
                if (maps["104"].toString().length == 8) {
                    val bytes: ByteArray? = BinaryUtils.hexStringToBytes(maps["104"].toString())
                    Log.e("schedule关联的是device", "温控器：" + maps["104"])
                    if (bytes != null && bytes.size == 4) {
                        val power = bytes[0]
                        val mode = bytes[1]
                        val temp = bytes[2]
                        val reserv = bytes[3]
                        item.eveD0 = power
                        item.eveD1 = mode
                        item.eveD2 = temp
                        item.eveD3 = reserv
                        item.power = power.toInt()
                        item.mode = mode.toInt()


                    }
                    // If the value has the wrong length or conversion fails, power and mode stay
                    // at their defaults. The missing-key case below, by contrast, sets power 0.
                    item.eveType = 32
                } else {
                    item.eveType = 32
                }

            } else {
                item.eveType = 32
                item.power = 0
            }

        }
        return item

    }


    /**
     * Builds the state for the TDS and TSS panels. Key "1" true turns on and enables all three
     * channels. Key "1" false only sets eveType 17 and power 0, leaving panelModeData untouched.
     */
    private fun getT3ProductSceneItemState(maps: Map<String, Any>): RoomSceneItemState {
        val item = RoomSceneItemState()
        if (maps["1"] != null) {
            if (maps["1"].toString().toBoolean()) {
                item.eveType = 18
                item.power = 1
                item.panelModeData.powerStateFirst = 1
                item.panelModeData.powerStateSecond = 1
                item.panelModeData.powerStateThird = 1

                item.panelModeData.firstChannelEnabel = true
                item.panelModeData.secondChannelEnabel = true
                item.panelModeData.thirdChannelEnabel = true
            } else {
                item.eveType = 17
                item.power = 0
            }
        } else {
            if (maps["105"] != null || maps["107"] != null) {
                // LUtils.getPanelModeDataByMaps receives the whole map, not just keys "105" and
                // "107", and its result replaces the item's panelModeData.
                val panelModeData = LUtils.getPanelModeDataByMaps(maps)
                item.panelModeData = panelModeData
                // Only powerStateFirst decides the event. Values 1, 2 or 3 give eveType 18 and
                // power 1. Any other value, e.g. 0, gives eveType 17 and power 0, whatever the
                // second and third channels hold.
                if (panelModeData.powerStateFirst == 1 || panelModeData.powerStateFirst == 2 || panelModeData.powerStateFirst == 3) {
                    item.eveType = 18
                    item.power = 1
                } else {
                    item.eveType = 17
                    item.power = 0
                }
            } else {
                item.eveType = 17
                item.power = 0
            }
        }

        return item
    }

    /**
     * Generic fallback. Key "1" wins; otherwise keys "104", "105", "106" and "107" are checked in
     * that order and only the first present one is used. With none of them the item is off with
     * eveType 17.
     */
    private fun getOtherSceneItemState(maps: Map<String, Any>): RoomSceneItemState {
        val item = RoomSceneItemState()
        if (maps["1"] != null) {
            if (maps["1"].toString().toBoolean()) {
                item.power = 1
                item.eveType = 16

            } else {
                item.eveType = 17
                item.power = 0
            }
        } else {
            if (maps["104"] != null) {
                var mode = 10
                // A value that does not parse as an integer is ignored, so mode keeps its default
                // of 10. toByte keeps only the low 8 bits, so 300 becomes 44 in eveD0.
                try {
                    mode = maps["104"].toString().toInt()
                } catch (e: Exception) {
                }
                // Power is on for any value of key "104".
                item.eveType = 18
                item.eveD0 = mode.toByte()
                item.power = 1
            } else if (maps["105"] != null) {
                // A 4-character value is split into two bytes stored in eveD1 and eveD2. Power is
                // set on in this branch.
                if (maps["105"].toString().length == 4) {
                    val bytes =
                        BinaryUtils.hexStringToBytes(maps["105"].toString())
                    if (bytes != null && bytes.size == 2) {
                        val temperature = bytes[0].toByte()
                        val addition = bytes[1].toByte()
                        item.eveD1 = temperature
                        item.eveD2 = addition
                    }
                    item.eveType = 24
                    item.power = 1
                } else {
                    item.eveType = 24
                    item.power = 1
                }

            } else if (maps["106"] != null) {
                // Six characters convert to three bytes stored in eveD1 through eveD3, leaving
                // eveD0 untouched. A wrong length or failed conversion still yields eveType 19.
                if (maps["106"].toString().length == 6) {
                    val bytes2 =
                        BinaryUtils.hexStringToBytes(maps["106"].toString())
                    if (bytes2 != null && bytes2.size == 3) {
                        val h = bytes2[0].toByte()
                        val s = bytes2[1].toByte()
                        val b = bytes2[2].toByte()
                        item.eveD1 = h
                        item.eveD2 = s
                        item.eveD3 = b
                    }
                    item.eveType = 19
                } else {
                    item.eveType = 19
                }
                // Power is set to 1 whether or not the bytes were decoded.
                item.power = 1
            } else if (maps["107"] != null) {
                // As with key "104", a non-integer value falls back to a default, here 1, before
                // being narrowed to a byte in eveD0 with eveType 28.
                var curtain = 1
                try {
                    curtain = maps["107"].toString().toInt()
                } catch (e: Exception) {
                }
                item.eveType = 28
                item.eveD0 = curtain.toByte()
                item.power = 1
            } else {
                // Reached only when key "1" and all four other keys are absent.
                item.eveType = 17
                item.power = 0
            }
        }

        return item
    }
}
