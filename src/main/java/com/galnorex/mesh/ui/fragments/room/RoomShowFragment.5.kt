package com.galnorex.mesh.ui.fragments.room

import android.view.View
import com.galnorex.mesh.base.NestLazyFragment
import com.galnorex.mesh.bean.FanControlItemBean
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.roomdb.entitys.DeviceEntity

class RoomShowFragment : NestLazyFragment() {

	internal val roomDeviceEntitys = ArrayList<DeviceEntity>()

	/**
	 * Index into roomDeviceEntitys of the tapped device. It starts at -1, so it must hold a valid
	 * index before showPop runs, or the lookup throws IndexOutOfBoundsException.
	 */
	private var clickIndex = -1

	/**
	 * The lateinit beans must be assigned before showPop reaches their branch, or reading them
	 * throws UninitializedPropertyAccessException.
	 */
	private lateinit var rgbcwBottomUiBean: RgbcwBottomUiBean
	private lateinit var switchBottomUiBean: SwitchBottomUiBean
	private lateinit var dimmerBottomUiBean: DimmerBottomUiBean
	lateinit var thermostatBottomUiBean: ThermostatBottomUiBean
	lateinit var t3DimmerBottomUiBean: T3DimmerBottomUiBean
	lateinit var t3SwitchBottomUiBean: T3SwitchBottomUiBean
	private var powerpointBottomUiBean: PowerpointBottomUiBean? = null
	private var verticalSocketBottomUiBean: PowerpointBottomUiBean? = null
	private var curtainBottomUiBean: CurtainBottomUiBean? = null
	private var fanControlItemBean: FanControlItemBean? = null

	// Fills the bottom-sheet bean matching the tapped device's type and opens its popup.
	fun showPop(view: View) {
		val deviceEntity = roomDeviceEntitys[clickIndex]
		val iconRes = DeviceUiMap.getDeviceUiMapWithEmptyCheck(deviceEntity.icon)
		// The popup is chosen from hardwareName, not hardwareId. A name that PopType does not
		// match reaches the empty else branch, and no popup opens.
		when (PopType.getByName(deviceEntity.hardwareName)) {
			PopType.RGB -> {
				rgbcwBottomUiBean.modelId = deviceEntity.hardwareId
				// Any nonzero power value counts as on.
				rgbcwBottomUiBean.isOn = deviceEntity.power != 0
				rgbcwBottomUiBean.ColorTemperature = deviceEntity.colorTemperature
				rgbcwBottomUiBean.Supports = deviceEntity.supports
				rgbcwBottomUiBean.Red = deviceEntity.red
				rgbcwBottomUiBean.Green = deviceEntity.green
				rgbcwBottomUiBean.Blue = deviceEntity.blue
				rgbcwBottomUiBean.Level = deviceEntity.level
				rgbcwBottomUiBean.imageResOn = iconRes.onResId
				rgbcwBottomUiBean.name = deviceEntity.name
				rgbcwBottomUiBean.rightTvResId = com.galnorex.ble.R.string.empty_str
				showBuldPop(view, rgbcwBottomUiBean)
			}

			// CCT fills the same RGBCW bean with the same fields as RGB; only the popup shown
			// differs.
			PopType.CCT -> {
				rgbcwBottomUiBean.modelId = deviceEntity.hardwareId
				rgbcwBottomUiBean.isOn = deviceEntity.power != 0
				rgbcwBottomUiBean.ColorTemperature = deviceEntity.colorTemperature
				rgbcwBottomUiBean.Supports = deviceEntity.supports
				rgbcwBottomUiBean.Red = deviceEntity.red
				rgbcwBottomUiBean.Green = deviceEntity.green
				rgbcwBottomUiBean.Blue = deviceEntity.blue
				rgbcwBottomUiBean.Level = deviceEntity.level
				rgbcwBottomUiBean.imageResOn = iconRes.onResId
				rgbcwBottomUiBean.name = deviceEntity.name
				rgbcwBottomUiBean.rightTvResId = com.galnorex.ble.R.string.empty_str
				showCctDownLightPop(view, rgbcwBottomUiBean)
			}

			PopType.DryContactSwitch -> {
				// switchBottomUiBean is shared by three branches and kept across taps, so any
				// field a branch does not set keeps the value from the previous tap.
				switchBottomUiBean.modelId = deviceEntity.hardwareId
				switchBottomUiBean.isOn = deviceEntity.power != 0
				switchBottomUiBean.name = deviceEntity.name
				switchBottomUiBean.imageResOn = iconRes.onResId
				switchBottomUiBean.rightTvResId = com.galnorex.ble.R.string.empty_str
				switchBottomUiBean.dryModeNameRes = DryContactBottomUiBean.state2NameRes(deviceEntity.dryType)
				showSwitchPop(view, switchBottomUiBean)

			}

			PopType.FourCkSwitch -> {
				switchBottomUiBean.modelId = deviceEntity.hardwareId
				switchBottomUiBean.isOn = deviceEntity.power != 0
				switchBottomUiBean.isLeftVisiable = false
				switchBottomUiBean.name = deviceEntity.name
				switchBottomUiBean.imageResOn = iconRes.onResId
				switchBottomUiBean.rightTvResId = com.galnorex.ble.R.string.empty_str
				showSwitchPop(view, switchBottomUiBean)

			}

			PopType.SixCk_SWITCH_RELAY -> {
				switchBottomUiBean.modelId = deviceEntity.hardwareId
				switchBottomUiBean.isOn = deviceEntity.power != 0
				switchBottomUiBean.isLeftVisiable = false
				switchBottomUiBean.name = deviceEntity.name
				switchBottomUiBean.imageResOn = iconRes.onResId
				switchBottomUiBean.rightTvResId = com.galnorex.ble.R.string.empty_str
				showSwitchPop(view, switchBottomUiBean)
			}


			PopType.Dimmer -> {
				dimmerBottomUiBean.modelId = deviceEntity.hardwareId
				dimmerBottomUiBean.isOn = deviceEntity.power != 0
				dimmerBottomUiBean.deiveDatabaseId = deviceEntity.did
				dimmerBottomUiBean.hardwareId = deviceEntity.hardwareId
				dimmerBottomUiBean.isLeftVisiable = false
				dimmerBottomUiBean.imageResOn = iconRes.onResId
				dimmerBottomUiBean.name = deviceEntity.name
				dimmerBottomUiBean.Level = deviceEntity.level
				if (dimmerBottomUiBean.isOn) {
					val level = dimmerBottomUiBean.Level
				}
				dimmerBottomUiBean.rightTvResId = com.galnorex.ble.R.string.empty_str
				showDimmerPop(view, dimmerBottomUiBean)
			}

			PopType.Powerpoint -> {
				// A fresh bean is built on every tap, so no state carries over from an earlier
				// device.
				powerpointBottomUiBean = PowerpointBottomUiBean().apply {
					modelId = deviceEntity.hardwareId
					imageResOn = iconRes.onResId
					name = deviceEntity.name
					isLeftVisiable = false
					isNeedShowLockUi = true
					rightTvResId = com.galnorex.ble.R.string.empty_str
					leftLockOn = deviceEntity.isPowerpointLeftLockOnOff
					leftPowerOn = deviceEntity.isPowerpointLeftPowerOnOff
					rightLockOn = deviceEntity.isPowerpointRightLockOnOff
					rightPowerOn = deviceEntity.isPowerpointRightPowerOnOff
				}

				// The property was just assigned, but as a mutable var it cannot be smart-cast, so
				// the elvis is only there to satisfy nullability and does not return here.
				showPowerpointPop(view, powerpointBottomUiBean ?: return)
			}


			PopType.VerticalSocket -> {

				verticalSocketBottomUiBean = PowerpointBottomUiBean().apply {
					modelId = deviceEntity.hardwareId
					imageResOn = iconRes.onResId
					name = deviceEntity.name
					isLeftVisiable = false
					isNeedShowLockUi = true
					rightTvResId = com.galnorex.ble.R.string.empty_str
					leftLockOn = deviceEntity.isPowerpointLeftLockOnOff
					leftPowerOn = deviceEntity.isPowerpointLeftPowerOnOff
					rightLockOn = deviceEntity.isPowerpointRightLockOnOff
					rightPowerOn = deviceEntity.isPowerpointRightPowerOnOff
				}
				showVertivalScoketPop(view, verticalSocketBottomUiBean ?: return)
			}

			PopType.CurtainSimple -> {
				curtainBottomUiBean = CurtainBottomUiBean().apply {
					modelId = deviceEntity.hardwareId
					imageResOn = iconRes.onResId
					name = deviceEntity.name
					isPauseCanClick = true
					step = 4
				}
				showCurtainPop(view, curtainBottomUiBean ?: return)
			}

			PopType.FanControl -> {
				fanControlItemBean = FanControlItemBean().apply {
					modelId = deviceEntity.hardwareId
					isOn = false
					hardwareId = deviceEntity.hardwareId
					name = deviceEntity.name
					lampSwitchIsEnabled = deviceEntity.isLampIsEnabled
					isOn = deviceEntity.isLampSwitch
					funSwitch = deviceEntity.isFanSwitch
					speedVlaue = deviceEntity.fanLastSwitch
					imageResOn = iconRes.onResId
					lampFootLayoutIsEnabled = true
				}

				showFanControlPopPop(view, fanControlItemBean ?: return)
			}

			// The thermostat bean is updated in place rather than rebuilt, so it must already
			// exist.
			PopType.Thermostat -> {
				thermostatBottomUiBean.apply {
					modelId = deviceEntity.hardwareId
					isOn = deviceEntity.power != 0
					isLeftVisiable = false
					name = deviceEntity.name
					imageResOn = iconRes.onResId
					rightTvResId = com.galnorex.ble.R.string.empty_str
					currentTemperature = deviceEntity.currentTemperature
					targetTemperature = deviceEntity.targetTemperature
					modeBottomSelect = deviceEntity.mode
					fanSpeedBottomSelect = deviceEntity.speed
				}
				showThermostatPop(view, thermostatBottomUiBean)
			}

			// All three Derator dimmer variants share one popup. The bean is replaced on each tap,
			// and the entity is passed along with it.
			PopType.DeratorDimmer, PopType.DeratorDimmer4CK, PopType.DeratorDimmer6CK -> {
				t3DimmerBottomUiBean = T3DimmerBottomUiBean().also {
					it.modelId = deviceEntity.hardwareId
					it.imageResOn = iconRes.onResId
					it.name = deviceEntity.name
					it.panelModeData = deviceEntity.panelModeData
					it.isHideSave = true
				}

				showT3DimmerPop(view, t3DimmerBottomUiBean, deviceEntity)
			}


			// All three Derator switch variants share one popup and are handled the same way as
			// the dimmer group.
			PopType.DeratorSwitch, PopType.DeratorSwitch4CK, PopType.DeratorSwitch6CK -> {
				t3SwitchBottomUiBean = T3SwitchBottomUiBean().also {
					it.modelId = deviceEntity.hardwareId
					it.imageResOn = iconRes.onResId
					it.name = deviceEntity.name
					it.panelModeData = deviceEntity.panelModeData
					it.isHideSave = true
				}

				showT3SwitchPop(view, t3SwitchBottomUiBean, deviceEntity)
			}

			else -> {}
		}
	}
}
