package com.galnorex.mesh.ui.fragments.device

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.api.DataModel
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.ItemDaliDimmerBean
import com.galnorex.mesh.bean.MultiviewSettingBean
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.ui.adapter.DaliDimmerAdapter
import com.galnorex.mesh.ui.adapter.itemdecoration.SimpleItemDecoration
import com.galnorex.mesh.utils.LUtils
import com.tencent.bugly.Bugly
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback
import com.tuya.smart.sdk.bean.DeviceBean

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {

    private var temperatureLockNames: Array<String> ?= null
    private var tyDevice: DeviceBean? = null
    private var deviceEditUiBean: DeviceEditUiBean = DeviceEditUiBean()

    private var daliDimmerAdapter: DaliDimmerAdapter = DaliDimmerAdapter()
    private var daliDimmerBeans: ArrayList<ItemDaliDimmerBean> = ArrayList()
    lateinit var multiviewSettingBean: MultiviewSettingBean

    fun initView(){
        view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.device_edit_title)
        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setImageResource(R.drawable.galnorex_navigation_back)

        if (deviceEditUiBean?.deviceEntity!=null){
            if (NortazoManager.allDeviceByNodeID!=null){
                // Only set inside this branch, so if deviceEntity or allDeviceByNodeID is null,
                // reading multiviewSettingBean throws UninitializedPropertyAccessException. A new
                // bean stands in when the entity has none.
                if (deviceEditUiBean!!.deviceEntity.multiviewSettingBean!=null){
                    multiviewSettingBean=deviceEditUiBean!!.deviceEntity.multiviewSettingBean
                }else{
                    multiviewSettingBean=MultiviewSettingBean()
                }
                tyDevice=NortazoManager.allDeviceByNodeID.get(
                    LUtils.getNodeIdWithDeviceId(
                        deviceEditUiBean!!.deviceEntity.did
                    )
                )
                if (tyDevice==null){
                    // Device not cached yet: reload the home's device list from the cloud
                    NortazoManager.getInstance(Bugly.applicationContext).queryHomeListByHomeID(NortazoManager.homeID, object :
                        ITuyaHomeResultCallback {
                        // This runs after initView has returned, so tyDevice is only filled in
                        // later and callers must not expect it right after initView.
                        override fun onSuccess(bean: HomeBean) {
                            NortazoManager.homeBean = bean
                            // Fresh maps replace the old ones, so devices no longer in the home do
                            // not stay cached.
                            NortazoManager.allDevice = LinkedHashMap()
                            NortazoManager.allDeviceByID = LinkedHashMap()
                            NortazoManager.allDeviceByNodeID = LinkedHashMap()
                            for(deviceBean in bean.deviceList){
                                // A device with this product id is kept as the gateway and left
                                // out of allDevice. It still goes into the ID and node-ID maps
                                // below.
                                if (deviceBean.productId==("3sqq8siv")){
                                    deviceBean?.let{
                                        NortazoManager.gatewayBean = it
                                        NortazoManager.isHaveGateway = true
                                        NortazoManager.isOnline = it.isOnline
                                    }
                                }else{
                                    deviceBean?.let {
                                        // Devices without a MAC are skipped here, but they are
                                        // still indexed by ID and node ID.
                                        if (it.mac!=null){
                                            // The MAC is upper-cased and its colons are removed
                                            // before getMacFormCloud builds the key.
                                            NortazoManager.allDevice.put(
                                                LUtils.getMacFormCloud(
                                                    deviceBean!!.mac.uppercase().replace(":", "")
                                                ),
                                                it
                                            )
                                        }
                                    }
                                }
                                NortazoManager.allDeviceByID.put(deviceBean.devId, deviceBean)
                                // Node-ID keys are stored upper-case, so lookups must use the same
                                // case.
                                NortazoManager.allDeviceByNodeID!!.put(
                                    deviceBean!!.nodeId.uppercase(),
                                    deviceBean
                                )
                            }
                            // If the device is still not in the rebuilt map, tyDevice stays null.
                            if (NortazoManager.allDeviceByNodeID!!.size>0){
                                tyDevice=NortazoManager.allDeviceByNodeID.get(
                                    LUtils.getNodeIdWithDeviceId(deviceEditUiBean.deviceEntity.did)
                                )
                            }
                        }

                        // On error the cache is left unchanged and tyDevice stays null.
                        override fun onError(errorCode: String, errorMsg: String) {
                        }
                    })
                }
            }
        }

        //dali dimmer
        view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.daliDimmerRecyclerView).adapter=daliDimmerAdapter
        view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.daliDimmerRecyclerView).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.daliDimmerRecyclerView).layoutManager=LinearLayoutManager(context)
        val itemDecoration = SimpleItemDecoration(context, LinearLayoutManager.VERTICAL)
        itemDecoration.setColor(R.color.indicator_unsel)
        view!!.findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.daliDimmerRecyclerView).addItemDecoration(itemDecoration)

        // Four empty rows fill the DALI dimmer list before the adapter gets it.
        for (i in 0 until 4){
            val itemDaliDimmerBean = ItemDaliDimmerBean()
            daliDimmerBeans.add(itemDaliDimmerBean)
        }
        daliDimmerAdapter.setDatas(daliDimmerBeans)
        daliDimmerAdapter.setListener { position -> daliItemClick(position) }
        temperatureLockNames=resources.getStringArray(R.array.temperature_lock_names)
    }

    private fun sendGetTime(){
        val deviceEntity = deviceEditUiBean?.deviceEntity
        // Nothing is sent when no device entity is set.
        if (deviceEntity!=null){
            val temp = byteArrayOf(0x81.toByte(),0x01,0x0)
            DataModel.sendData(deviceEntity.hardwareId, temp, true)
        }
    }

}
