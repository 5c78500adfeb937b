/*
 * Handles the two outlet toggles of a powerpoint bottom sheet. Each toggle flips its on-flag in
 * the shared UI bean, refreshes the fragment's view, then sends the new state to the device at
 * fragment.clickIndex. When NortazoManager reports online with a gateway, the state goes through
 * the cloud as data point "107" for the device found by node ID. Otherwise, a seven-byte frame
 * goes out through DataModel. The view is refreshed before any send, so it shows the new state
 * whatever the command's outcome, and cloud errors surface only as toasts from the callback
 * classes.
 */
package com.galnorex.mesh.ui.fragments.room

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.model.KxDevice
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.view.bottompop.PowerpointPop

internal class PowerpointPopListener(private val itemData: PowerpointBottomUiBean, private val fragment: RoomShowFragment) : PowerpointPop.Listener {
	override fun onPowerpointLeftPower() {
		// A set leftLockOn blocks the whole action: no flag change, no view refresh and no
		// command, only the child-lock toast.
		if (!itemData.leftLockOn) {
			itemData.leftPowerOn = !itemData.leftPowerOn
			fragment.setPowerpointUpdateUi()
			fun powerpointLeftPowerOperate(itemData: PowerpointBottomUiBean) {


				// The target is the entity at clickIndex.
				val clickEntity = fragment.roomDeviceEntitys[fragment.clickIndex]
				// state is 1 for on and 0 for off; e.g. turning on from off gives cloud bytes 02
				// 01 and the mesh frame 51 05 02 01 01 01 00.
				var state :Byte = 0.toByte()
				if (itemData.leftPowerOn){
					state=1.toByte()
				}

				if (NortazoManager.isOnline && NortazoManager.isHaveGateway){
					if (null!= NortazoManager.allDeviceByNodeID){
						// If the node-ID lookup finds no device, nothing is sent, and the flag
						// toggled above stays changed.
						if (null!= NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(clickEntity.getDid())] ){
							val devicesdata=NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(clickEntity.getDid())]
							val bytes = ByteArray(2)
							bytes[0] = 2.toByte()
							bytes[1] = state.toByte()
							//调用云端下发指令

							val data = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(clickEntity.hardwareName), "107", BinaryUtils.bytesToHexString(bytes))
							NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(devicesdata?.devId, data, PowerpointPopLeftPowerCallback())
						}
					}
				}else{
					val bytes = ByteArray(7)
					bytes[0] = 0x51.toByte()
					bytes[1] = 0x05.toByte()
					bytes[2] = 0x02.toByte()
					bytes[3] = 0x01.toByte()
					bytes[4] = 0x01.toByte()
					bytes[5] = state.toByte()
					bytes[6] = 0x00.toByte()
					DataModel.sendData(clickEntity.hardwareId,bytes,false)
				}
			}
			powerpointLeftPowerOperate(itemData)
		}else{
			ToastUtils.showToast(R.string.childlock_active)
		}
	}




	override fun onPowerpointRightPower() {
		if (!itemData.leftLockOn) {
			itemData.rightPowerOn = !itemData.rightPowerOn
			fragment.setPowerpointUpdateUi()
			fun powerpointRightPowerOperate(itemData: PowerpointBottomUiBean) {
				val clickEntity = fragment.roomDeviceEntitys[fragment.clickIndex]
				var state :Byte = 0.toByte()
				if (itemData.rightPowerOn){
					state=1.toByte()
				}
				val bytes = ByteArray(7)
				bytes[0] = 0x51.toByte()
				bytes[1] = 0x05.toByte()
				bytes[2] = 0x01.toByte()
				bytes[3] = 0x01.toByte()
				bytes[4] = 0x01.toByte()
				bytes[5] = state.toByte()
				bytes[6] = 0x00.toByte()
				if (NortazoManager.isOnline && NortazoManager.isHaveGateway){
					if (null!= NortazoManager.allDeviceByNodeID){
						if (null!= NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(clickEntity.getDid())] ){
							val devicesdata=NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(clickEntity.getDid())]
							// This two-byte payload shadows the seven-byte frame built above,
							// which is used only on the mesh path; here the state byte comes
							// first.
							val bytes = ByteArray(2)
							bytes[0] = state.toByte()
							bytes[1] = 2.toByte()
							//调用云端下发指令
							val data = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(clickEntity.hardwareName), "107", BinaryUtils.bytesToHexString(bytes))
							NortazoManager.getInstance(App.get().applicationContext).publishDpsByDevice(devicesdata?.devId, data, PowerpointPopRightPowerCallback())
						}
					}
				}else{
					DataModel.sendData(clickEntity.hardwareId,bytes,false)
				}
			}
			powerpointRightPowerOperate(itemData)
		}else{
			ToastUtils.showToast(R.string.childlock_active)
		}
	}
	override fun onPowerpointStartSetting() {
	}

}
