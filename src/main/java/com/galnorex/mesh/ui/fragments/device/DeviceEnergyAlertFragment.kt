/*
 * Shows and edits a device's power-limit alert setting: an on/off switch and a threshold value,
 * both kept in the fragment's DeviceEntity. The entity arrives serialized in the arguments, is
 * then replaced by the repository's copy on an IO thread, and updateByData redraws the switch and
 * value on the UI thread after every change. User edits update the entity first, then go either to
 * the gateway through NortazoManager (when online with a gateway) or straight over the mesh
 * through DataModel.sendData. Mesh responses delivered on App.bus while the view exists overwrite
 * the same two fields, so the screen follows whatever the device reports last.
 */
package com.galnorex.mesh.ui.fragments.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import au.com.nortazo.www.model.KxDevice

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.respose.EventResponse
import com.galnorex.mesh.bean.respose.PowerExceptionLogSettingResponse
import com.galnorex.mesh.bean.respose.PowerExceptionResponse
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.view.EditTextDialog
import com.squareup.otto.Subscribe

import io.reactivex.schedulers.Schedulers

import me.yokeyword.fragmentation.ISupportFragment

class DeviceEnergyAlertFragment : BaseImmersionFragment() {

    /**
     * Assigned only in onCreate and only when arguments are present, so the fragment must be built
     * through newInstance before any method here reads it.
     */
    lateinit var deviceEntity: DeviceEntity

    companion object {
        @JvmStatic
        fun newInstance(deviceEntity: DeviceEntity): DeviceEnergyAlertFragment {
            val args = Bundle()
            val fragment = DeviceEnergyAlertFragment()
            // The key must match the one read back in onCreate.
            args.putSerializable("arg_device_entity", deviceEntity)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            deviceEntity = bundle.getSerializable("arg_device_entity") as DeviceEntity
            // The repository result replaces the serialized copy, and it arrives on an IO thread,
            // which is why updateByData hops to the UI thread itself.
            addDispose(DeviceRepository.getInstance().getById(deviceEntity.hardwareId).subscribeOn(Schedulers.io()).subscribe {
                deviceEntity = it
                updateByData()
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_device_energy_alert, container, false)
        initBySubAfterBindView(root.findViewById<View>(R.id.toolbar))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
        // Registered here and unregistered in onDestroyView, so onEvent only fires while the view
        // exists and requireView in updateByData has a view to find. Registering before the send
        // below means a response to it is not missed.
        App.bus.register(this)
        val productType = ProductType.getByName(deviceEntity.hardwareName)
        // Only socket switches get this three-byte command at open time, and it always goes over
        // the mesh, whatever the gateway state.
        if (ProductType.SOCKET_SWITCH == productType) {
            DataModel.sendData(deviceEntity.hardwareId, ByteArray(3).apply {
                this[0] = 0xea.toByte()
                this[1] = 0x48
                this[2] = 1
            }, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        App.bus.unregister(this)
    }

    fun initView() {
        requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.device_edit_energy_alert)
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setImageResource(R.drawable.galnorex_navigation_back)
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).setImageResource(R.drawable.navigation_home)
    }

    fun initEvent() {
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener { pop() }
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).setOnClickListener { activity?.finish() }
        requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.enableIv).setOnClickListener { enableClick() }
        requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.thresholdRoot).setOnClickListener { thresholdClick() }
        requireView().findViewById<RelativeLayout>(com.calterex.csrmeshdemo2.R.id.alertRoot).setOnClickListener {
            // An empty tag selects the animated branch of mStartFragment.
            mStartFragment(DeviceEnergyAlertLogFragment.newInstance(deviceEntity), "")
        }
    }

    /**
     * Toggles the flag, with any value other than 1 becoming 1 (0 becomes 1, 2 becomes 1), and
     * redraws before sending. A failed gateway publish only shows a toast; the entity keeps the
     * new value.
     */
    fun enableClick() {
        deviceEntity.powerLimitEnable = if (deviceEntity.powerLimitEnable == 1) {
            0
        } else {
            1
        }
        updateByData()
        // With a gateway online, the device is looked up by node id derived from did; if it is not
        // in allDeviceByNodeID nothing is sent at all, and there is no fallback to the mesh.
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway){
            val deviceBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
            if (deviceBean != null) {
                // The same leading 1 and the same enable and value bytes appear in the mesh frame
                // below, so both routes carry identical settings; the value fits a byte because
                // thresholdClick limits it to 2..20.
                val bytes = byteArrayOf(1, deviceEntity.powerLimitEnable.toByte(), deviceEntity.powerLimitValue.toByte())
                val cmd = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName), "104", bytes)
                NortazoManager.getInstance(context).publishDpsByDevice(deviceBean.devId, cmd, object : DeviceCallBack() {
                    override fun onError(error: String) {
                        ToastUtils.showToast(error)
                    }

                    override fun onSuccess() {
                    }
                })
            }
        }else {
            DataModel.sendData(deviceEntity.hardwareId, ByteArray(5).apply {
                this[0] = 0xea.toByte()
                this[1] = 0x47
                this[2] = 1
                this[3] = deviceEntity.powerLimitEnable.toByte()
                this[4] = deviceEntity.powerLimitValue.toByte()
            }, false)
        }
    }

    /**
     * Does nothing while the alert is disabled, so the threshold can only be edited after the
     * switch is on.
     */
    fun thresholdClick() {
        if (deviceEntity.powerLimitEnable == 1) {
            val editTextDialog = EditTextDialog(activity)
            editTextDialog.show()
            editTextDialog.setNameTv(R.string.power_limit_value)
            editTextDialog.setNumberTextType(true)
            editTextDialog.setOkListener {
                if (StringUtils.isEmpty(it)) {
                    ToastUtils.showToast(R.string.input_can_not_empty)
                } else {
                    try {
                        // Non-numeric text such as "abc" makes toInt throw; the catch below shows
                        // the same illegal-value toast as an out-of-range number.
                        val value = it.toInt()
                        // Accepts 2 to 20 inclusive: "1" and "21" are rejected, "20" is stored and
                        // sent as byte 0x14.
                        if (value < 2 || value > 20) {
                            ToastUtils.showToast(R.string.energy_alert_value_input_is_illegal)
                        } else {
                            // Stored and drawn before the send, following the same gateway-or-mesh
                            // routing as enableClick.
                            deviceEntity.powerLimitValue = value
                            updateByData()
                            if (NortazoManager.isOnline && NortazoManager.isHaveGateway){
                                val deviceBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                                if (deviceBean != null) {
                                    val bytes = byteArrayOf(1, deviceEntity.powerLimitEnable.toByte(), deviceEntity.powerLimitValue.toByte())
                                    val cmd = KxDevice.getCommandsByDps(ProductKey.getInstance().getProductKey(deviceEntity.hardwareName), "104", bytes)
                                    NortazoManager.getInstance(context).publishDpsByDevice(deviceBean.devId, cmd, object : DeviceCallBack() {
                                        override fun onError(error: String) {
                                            ToastUtils.showToast(error)
                                        }

                                        override fun onSuccess() {
                                        }
                                    })
                                }
                            }else {
                                DataModel.sendData(deviceEntity.hardwareId, ByteArray(5).apply {
                                    this[0] = 0xea.toByte()
                                    this[1] = 0x47
                                    this[2] = 1
                                    this[3] = deviceEntity.powerLimitEnable.toByte()
                                    this[4] = deviceEntity.powerLimitValue.toByte()
                                }, false)
                            }

                        }
                    } catch (e: Exception) {
                        ToastUtils.showToast(R.string.energy_alert_value_input_is_illegal)
                    }
                }
            }
        }
    }

    /**
     * A non-empty tag starts the fragment with that tag and no custom animations; an empty one
     * uses the animation set with no tag.
     */
    fun mStartFragment(toFragment: ISupportFragment, tag: String) {
        if (StringUtils.isEmpty(tag)) {
            extraTransaction().setCustomAnimations(
                    R.anim.left_in,
                    R.anim.translate_x_0_negative_100,
                    R.anim.right_in,
                    R.anim.left_out
            ).start(toFragment)
        } else {
            extraTransaction().setTag(tag).start(toFragment)
        }
    }

    @Subscribe
    fun onEvent(meshResponse: MeshResponseEvent) {
        // Only DATA_RECEIVE_BLOCK events are parsed; every other event kind is ignored.
        when (meshResponse.what) {
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK -> {
                totalResponse(meshResponse)
            }
            else -> {
            }
        }
    }

    /**
     * Both response types are handled identically: only those for this device's hardwareId and
     * channel 1 update the entity; other devices or channels are dropped.
     */
    private fun totalResponse(meshResponseEvent: MeshResponseEvent) {
        val response = EventResponse.parseEvent(meshResponseEvent)
        if (response is PowerExceptionResponse) {
            if (response.deviceId == deviceEntity.hardwareId) {
                if (response.channel == 1) {
                    deviceEntity.powerLimitEnable = response.enable
                    deviceEntity.powerLimitValue = response.pValue
                    updateByData()
                }
            }
        }else if (response is PowerExceptionLogSettingResponse) {
            if (response.deviceId == deviceEntity.hardwareId) {
                if (response.channel == 1) {
                    deviceEntity.powerLimitEnable = response.enable
                    deviceEntity.powerLimitValue = response.pValue
                    updateByData()
                }
            }
        }
    }

    /**
     * Called from the IO thread, the bus and click handlers alike, so all view work is posted to
     * the UI thread; if the fragment has no activity the redraw is skipped.
     */
    private fun updateByData() {
        activity?.runOnUiThread {
            if (deviceEntity.powerLimitEnable == 1) {
                requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.enableIv).setImageResource(R.drawable.switch_on)
                // The value text stays visible but is dimmed to half opacity while the alert is
                // off.
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.valueTv).alpha = 1.0f
            } else {
                requireView().findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.enableIv).setImageResource(R.drawable.switch_off)
                requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.valueTv).alpha = 0.5f
            }
            // A value of 12 shows as "12 W".
            requireView().findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.valueTv).text = "${deviceEntity.powerLimitValue} W"
        }
    }

}
