package com.galnorex.mesh.ui.fragments.device

import android.os.Handler
import android.util.Log
import android.widget.TextView
import com.calterex.csrmeshdemo2.api.DataModel
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.MultiviewSettingBean
import com.galnorex.mesh.managers.control.multiview.MultiViewConfigDeviceManager
import com.galnorex.mesh.managers.control.multiview.MultiViewGetConnectStatusManager
import com.galnorex.mesh.managers.control.multiview.listener.OperationMultiViewConfigDeviceListener
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.dialogs.RequestEnableBleDialog
import com.galnorex.mesh.view.dialogs.WheelItemPickDialog
import java.util.HashSet

/**
 * Fragment for editing one device. For a MultiView device it shows the connection state and
 * setting values, lets the user pick new values from a wheel dialog, and pushes the changed
 * settings to the device.
 */
class DeviceEditFragment : BaseImmersionFragment(), MeshListener {
    val TAG = this.javaClass.simpleName
    var deviceEditUiBean = DeviceEditUiBean()
    var test = false
    private lateinit var handler: Handler
    private fun getMultiViewConnectStatus(deviceEntity:DeviceEntity){
        // With Bluetooth off, the enable prompt is shown and nothing is queried, so no loading
        // dialog is left open.
        if(!BleMeshManager.getInstance().isBleEnabled){
            RequestEnableBleDialog().show(context)
            return
        }
        Log.e(TAG,"MultiView查询连接状态")
        showLoadingProgressDialog()
        MultiViewGetConnectStatusManager().startGet(deviceEntity,object :OperationListener{
            override fun onSuccess() {
                Log.e(TAG,"MultiView已连接")
                dismissProgressDialog()
                setMultiViewConnect(true)
                // The label is only touched on the UI thread. If the fragment has no activity the
                // update is skipped, but requireView() still throws if the view is already gone.
                activity?.runOnUiThread {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.multiViewWifiTv).text = getText(R.string.connected)
                    checkMultiViewUpgradeStatusAuto()
                }
            }

            // Only the disconnected code updates the label and triggers the upgrade check. Any
            // other failure code just closes the loading dialog and leaves the label as it was.
            override fun onFail(code: String, msg: String) {
                dismissProgressDialog()
                if(code == "MULTI_VIEW_DISCONNECTED"){
                    Log.e(TAG,"MultiView没连接")
                    activity?.runOnUiThread {
                        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.multiViewWifiTv).text = getText(R.string.offline)
                        checkMultiViewUpgradeStatusAuto()
                    }
                }
            }
        })
    }

    /**
     * handler is lateinit, so it must be assigned before a status result arrives, or this throws.
     * The upgrade click runs on the handler's thread 100 ms later, not inline with the label
     * update.
     */
    private fun checkMultiViewUpgradeStatusAuto() {
        if(deviceEditUiBean.isCheckUpgrade){
            handler.postDelayed({
                clickMultiViewUpdateRoot()
            }, 100)

        }
    }


    private val sleepTimer = 0
    private val dateFormat = 0
    private val dayFormat = 0
    private val timeFormat = 0
    private val temperatureFormat = 0
    private val language = 0
    private val backlightColor = 0
    private val buttonBeep = 0
    private val font = 0
    private val proximitySensor = 0
    private var screenBrightNess = 0
    /**
     * Holds the setting types picked since the last config result. Being a set, picking the same
     * type twice sends it once.
     */
    lateinit var multiViewSettingMap:HashSet<Int>
    private  var multiviewSettingData :String?=null
    private  var multiviewSettingPostion = 0
    private lateinit var multiviewSettingBean: MultiviewSettingBean
    /**
     * Set as soon as a picker opens, even if no value is then chosen.
     */
    private var isNeedSaveDbDelay = false

    /**
     * 获取状态
     */
    fun getMultiviewSettingState(){
        Log.e(TAG,"getMultiviewSettingState")
        val deviceEntity =  deviceEditUiBean.deviceEntity
        if(deviceEntity != null){
            // Each query is a three-byte frame. The first two bytes are the same for every setting
            // and the last selects the setting; toByte() keeps only the low 8 bits. Nothing is
            // sent when the device entity is null.
            val bytes = byteArrayOf(-22, 76, getScreenBrightNess().toByte())
            DataModel.sendData(deviceEntity.hardwareId, bytes, false)

            val bytes2 = byteArrayOf(-22, 76, getSleepTimer().toByte())
            DataModel.sendData(deviceEntity.hardwareId, bytes2, false)

            val bytes3 = byteArrayOf(-22, 76, getDateFormat().toByte())
            DataModel.sendData(deviceEntity.hardwareId, bytes3, false)

            val bytes4 = byteArrayOf(-22, 76, getDayFormat().toByte())
            DataModel.sendData(deviceEntity.hardwareId, bytes4, false)

            val bytes5 = byteArrayOf(-22, 76, getTimeFormat().toByte())
            DataModel.sendData(deviceEntity.hardwareId, bytes5, false)

            val bytes6 = byteArrayOf(-22, 76, getTemperatureFormat().toByte())
            DataModel.sendData(deviceEntity.hardwareId, bytes6, false)

            val bytes7 = byteArrayOf(-22, 76, getLanguage().toByte())
            DataModel.sendData(deviceEntity.hardwareId, bytes7, false)

            val bytes8 = byteArrayOf(-22, 76, getBacklightColor().toByte())
            DataModel.sendData(deviceEntity.hardwareId, bytes8, false)
        }
    }

    /**
     * vls must be a valid index into the matching string array. For every branch that reads
     * datas[vls], an out-of-range value throws before any label changes.
     */
    fun initMultiviewData(type:Int,vls:Int) {
        resources.getStringArray(R.array.backLightSelectType)
        if (type == backlightColor) {
            val datas = resources.getStringArray(R.array.backLightSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backlightColorTv).setText(select)
        }
        else if (type == screenBrightNess) {
            val datas = resources.getStringArray(R.array.screenBrightnessSelectType)
            // values are stored in steps of 10; anything below the first step shows the last entry
            val index = vls/10 - 1
            // Example: vls 30 gives index 2 and vls 100 gives index 9. vls 0 to 9 gives -1 and
            // also shows entry 9.
            val select = datas[if (index < 0) 9 else index]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.screenBrightTv).setText(select)
        }
        else if (type == sleepTimer) {
            val datas = resources.getStringArray(R.array.sleepTimerSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.sleepTimerTv).setText(select)
        }
        else if (type == timeFormat) {
            val datas = resources.getStringArray(R.array.timeFormatSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.timeFormatTv).setText(select)
            // datas[vls] is still read above, so vls must be 0 or 1 here even though the label is
            // then overwritten.
            if (vls == 0){ // the device value 0/1 is the reverse of the list order
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.timeFormatTv).setText(datas[1])
            }else if (vls == 1){
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.timeFormatTv).setText(datas[0])
            }

        }
        else if (type == dayFormat) {
            val datas = resources.getStringArray(R.array.dayFormatSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.dayFormatTv).setText(select)
            if (vls == 0){ // the device value 0/1 is the reverse of the list order
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.dayFormatTv).setText(datas[1])
            }else if (vls == 1){
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.dayFormatTv).setText(datas[0])
            }
        }
        else if (type == dateFormat) {
            val datas = resources.getStringArray(R.array.dateFormatSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.dateFormatTv).setText(select)
        }
        else if (type == temperatureFormat) {
            val datas = resources.getStringArray(R.array.temperatureFormatSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.temperatureFormatTv).setText(select)
        }
        else if (type == language) {
            val datas = resources.getStringArray(R.array.languageSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.languageTv).setText(select)

        }
        else if (type == buttonBeep) {
            val datas = resources.getStringArray(R.array.enableDisabledSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.buttonBeepTv).setText(select)
        }else if (type == font) {
            val datas = resources.getStringArray(R.array.fontSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.fontTv).setText(select)
        }else if (type == proximitySensor) {
            val datas = resources.getStringArray(R.array.onOffSelectType)
            val select = datas[vls]
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.proximitySensorTv).setText(select)
        }
    }



    private fun showMultiviewSettingPop(title:String,type:Int) {
        // Falls back to the backlight list when no branch matches.
        var datas = resources.getStringArray(R.array.backLightSelectType)
        isNeedSaveDbDelay = true
        if (type == backlightColor) {
            datas = resources.getStringArray(R.array.backLightSelectType)
        }else if (type == screenBrightNess) {
            datas = resources.getStringArray(R.array.screenBrightnessSelectType)
        }else if (type == sleepTimer) {
            datas = resources.getStringArray(R.array.sleepTimerSelectType)
        }else if (type == timeFormat) {
            datas = resources.getStringArray(R.array.timeFormatSelectType)
        }else if (type == dayFormat) {
            datas = resources.getStringArray(R.array.dayFormatSelectType)
        }else if (type == dateFormat) {
            datas = resources.getStringArray(R.array.dateFormatSelectType)
        }else if (type == temperatureFormat) {
            datas = resources.getStringArray(R.array.temperatureFormatSelectType)
        }else if (type == language) {
            datas = resources.getStringArray(R.array.languageSelectType)
        }else if (type == buttonBeep) {
            datas = resources.getStringArray(R.array.enableDisabledSelectType)
        }else if (type == font) {
            datas = resources.getStringArray(R.array.fontSelectType)
        }else if (type == proximitySensor) {
            datas = resources.getStringArray(R.array.onOffSelectType)
        }
        WheelItemPickDialog().apply {
            // Throws if the fragment is no longer attached when the picker opens.
            show(context!!)
            this.setSelectListener {
                // The picked position is an index into datas, so it always resolves to a shown
                // entry.
                multiviewSettingData = datas[it]
                multiviewSettingPostion = it
                if (type == backlightColor) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.backlightColorTv).setText(multiviewSettingData)
                    multiviewSettingBean.color_id = multiviewSettingPostion
                }
                else if (type == screenBrightNess) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.screenBrightTv).setText(multiviewSettingData)
                    // Inverse of the display mapping: position 0 stores 10, position 9 stores 100,
                    // so every stored value maps back to the same entry.
                    multiviewSettingBean.scBrightness = (multiviewSettingPostion+1)*10
                }
                else if (type == sleepTimer) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.sleepTimerTv).setText(multiviewSettingData)
                    multiviewSettingBean.sleepTimer = multiviewSettingPostion
                }
                else if (type == timeFormat) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.timeFormatTv).setText(multiviewSettingData)
                    multiviewSettingBean.timeFormat = multiviewSettingPostion
                    if (multiviewSettingPostion == 0){ // the device value 0/1 is the reverse of the list order
                        multiviewSettingBean.timeFormat = 1
                    }else if (multiviewSettingPostion == 1){
                        multiviewSettingBean.timeFormat = 0
                    }
                }
                else if (type == dayFormat) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.dayFormatTv).setText(multiviewSettingData)
                    multiviewSettingBean.dayFormat = multiviewSettingPostion
                    if (multiviewSettingPostion == 0){ // the device value 0/1 is the reverse of the list order
                        multiviewSettingBean.dayFormat = 1
                    }else if (multiviewSettingPostion == 1){
                        multiviewSettingBean.dayFormat = 0
                    }
                }
                else if (type == dateFormat) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.dateFormatTv).setText(multiviewSettingData)
                    multiviewSettingBean.dateFormat = multiviewSettingPostion
                }
                else if (type == temperatureFormat) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.temperatureFormatTv).setText(multiviewSettingData)
                    multiviewSettingBean.tempFormat = multiviewSettingPostion
                }
                else if (type == language) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.languageTv).setText(multiviewSettingData)
                    multiviewSettingBean.language = multiviewSettingPostion

                }
                else if (type == buttonBeep) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.buttonBeepTv).setText(multiviewSettingData)
                    multiviewSettingBean.buttonBeep = multiviewSettingPostion
                }else if (type == font) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.fontTv).setText(multiviewSettingData)
                    multiviewSettingBean.font = multiviewSettingPostion
                }else if (type == proximitySensor) {
                    requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.proximitySensorTv).setText(multiviewSettingData)
                    multiviewSettingBean.proximitySensor = multiviewSettingPostion
                }
                //保存本地和设备
                multiViewSettingMap.add(type)
                deviceEditUiBean.deviceEntity.multiviewSettingBean = multiviewSettingBean
                // The pushed set includes every type still pending, not just the one picked now.
                processMultiVueSingleConfig()
            }
            setData(datas)
            setTitle(title)
            setNextClick(getString(R.string.save))

        }

    }


    /**
     * 推送配置
     */
    private fun processMultiVueSingleConfig() {
        showMultiViewSyncProgressDialog()
        MultiViewConfigDeviceManager().startConfig(multiViewSettingMap,deviceEditUiBean.deviceEntity,object :
            OperationMultiViewConfigDeviceListener{
            override fun onFailProgress(configId: Int, msg: String) {
                // A per-setting failure only shows a tip. The sync dialog stays open until
                // onResult.
                AlertTipDialog.getInstance().show(context, msg)
                Log.e(TAG,"配置MultiView失败："+msg)
            }

            override fun onResult(successList: List<Int>, failList: List<Int>) {
                dismissMultiViewSyncProgressDialog()
                // The set is cleared whatever the success and fail lists hold, so failed types are
                // not sent again by the next push unless picked again.
                multiViewSettingMap.clear()
            }

            override fun onSuccessProgress(configId: Int) {

            }
        })
    }


}
