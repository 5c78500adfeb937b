package com.galnorex.mesh.ui.fragments.device

import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.bootompop.TouchPanelControlUiBean
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.respose.AddTimerResponse
import com.galnorex.mesh.bean.respose.Rb02Response
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.manager.PropertyUploadManager
import com.galnorex.mesh.roomdb.bean.MulBindType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.LUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Mesh responses reach this fragment through MeshListener; each handler drops replies whose
 * deviceId differs from the edited device's hardwareId.
 */
class DeviceEditFragment : BaseImmersionFragment(), MeshListener {

    companion object {

        //静态的newInstance作为入口，在这里把参数打包
        @JvmStatic
        fun newInstance(deviceEntity: DeviceEditUiBean):  DeviceEditFragment{
            val fragment =  DeviceEditFragment()
            // The bean is stored in a field and replaces the default DeviceEditUiBean from the
            // declaration below.
            fragment.deviceEditUiBean = deviceEntity
            return fragment
        }
    }

    private var remoteAddTimerEnabled = false

    private val compositeDisposable = CompositeDisposable()

    /**
     * Both response handlers call cancelTimeOut on this, so it must be assigned before any
     * response arrives, or access throws UninitializedPropertyAccessException.
     */
    private lateinit var pirAction: RemoteAction

    interface RemoteActionTimeoutListener {
        fun onTimeout(deviceEntity: DeviceEntity, request: ByteArray)
    }


    /**
     * Arms a single 5-second timeout per request and reports it to the listener on the main
     * thread.
     */
    internal class RemoteAction(listener: RemoteActionTimeoutListener?) {
        /**
         * Comparisons in this file are qualified by the class name, so they read these companion
         * values, not the instance fields below.
         */
        companion object{
            internal val Remote_ACTION_UNBIND_DEVICE = 0
            internal val Remote_ACTION_ADD_TIMER_SAVE = 1
            internal val Remote_ACTION_ADD_TIMER_ENABLE = 2
        }

        internal var listener: RemoteActionTimeoutListener? = null
        internal var Remote_ACTION_UNBIND_DEVICE = 0
            private set
        internal val Remote_ACTION_ADD_TIMER_SAVE = 1
        internal val Remote_ACTION_ADD_TIMER_ENABLE = 2
        internal val Multiview_ACTION_DEL_PAGE = 3
        internal var start_requst: Disposable? = null

        fun startTimeOut(deviceEntity: DeviceEntity, request: ByteArray) {
            // Only the latest subscription is kept, so cancelTimeOut reaches only the most
            // recently started timeout.
            start_requst = Observable.just("start requst")
                .subscribeOn(Schedulers.io())
                .delay(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Receives the same entity and request bytes passed to startTimeOut, so the
                    // listener can tell which request went unanswered.
                    listener?.onTimeout(deviceEntity, request)
                }
        }

        /**
         * Does nothing when no timeout was ever started.
         */
        fun cancelTimeOut() {
            if (start_requst != null) {
                if (!start_requst!!.isDisposed()) {
                    start_requst!!.dispose()
                }
            }
        }

        init {
            this.listener = listener
        }
    }

    enum class DeleteDeviceStep {
        STEP_IDLE,
        STEP_GET_INFO_L,
        STEP_GET_INFO_H,
        STEP_KEEP_DELETE
    }

    fun rb02Response(response: Rb02Response) {
       val deviceEntity = deviceEditUiBean.getDeviceEntity()
        if (deviceEntity.hardwareId != response.deviceId) {
            return
        }

        // Both pending timeouts are cancelled before the state is checked, so a failure reply also
        // stops them.
        pirAction.cancelTimeOut()
        cancelCheckACRb02VersionTimeout()

        // 0x01 is treated as success; any other state only shows the failure toast.
        if (response.state == 0x01 ) {
            deviceEntity.blue = 0
            deviceEntity.green = 0
            deviceEntity.powerpointLeftLockOnOff = false
            val mulBindMsg = deviceEntity.mulBindMsg
            // Both checks keep settingHole a valid index; with a null or too short list the slot
            // is left as is, but the entity is still saved.
            if (mulBindMsg != null && mulBindMsg.size >= 2) {
                val touchPanelControlUiBean = touchPanelControlUiBean
                if (touchPanelControlUiBean != null && touchPanelControlUiBean.settingHole < mulBindMsg.size) {
                    mulBindMsg.get(touchPanelControlUiBean.settingHole).isAlreadyAddTimer = false
                    mulBindMsg.get(touchPanelControlUiBean.settingHole).isAlreadyBind = false
                    mulBindMsg.get(touchPanelControlUiBean.settingHole).rc_index = 0
                    mulBindMsg.get(touchPanelControlUiBean.settingHole).rc_index_bit = 0
                    mulBindMsg.get(touchPanelControlUiBean.settingHole).dst_address = 0
                }
            }
            // The database write runs on the io scheduler and the toast and upload run on the main
            // thread; the disposable is tracked in compositeDisposable.
            compositeDisposable.add(Observable.just("ui thread")
                .subscribeOn(Schedulers.io())
                .flatMap { s -> DeviceRepository.getInstance().update(deviceEntity) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ entity ->
                    ToastUtils.showToast(R.string.unbind_success)
                    PropertyUploadManager().startUpload(entity)
                })
            )
        } else {
            compositeDisposable.add(Observable.just("ui thread")
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    ToastUtils.showToast(R.string.unbind_fail)
                })

            )
        }
    }

    private fun addTimerResponse(response: AddTimerResponse) {
        val deviceEntity = deviceEditUiBean.getDeviceEntity()
        val byName = ProductType.getByName(deviceEntity.hardwareName)
        if (response.deviceId != deviceEntity.hardwareId) {
            return
        }

        // 不是以下種類之內的設備
        if (ProductType.BWS1 != byName
            && ProductType.BWS2 != byName
            && ProductType.BWS3 != byName
            && ProductType.BWS4 != byName
            && ProductType.BWS6 != byName
            && ProductType.KT1RSB != byName
            && ProductType.KT2RSB != byName
            && ProductType.KT3RSB != byName
            && ProductType.KT4RSB != byName
            && ProductType.KT6RSB != byName
            && ProductType.KD1RSB != byName
            && ProductType.KD2RSB != byName
            && ProductType.KD3RSB != byName
            && ProductType.KD4RSB != byName
            && ProductType.KD6RSB != byName
            ) {
            return
        }

        pirAction.cancelTimeOut()
        // With no panel bean nothing is changed, but the timeout has already been cancelled.
        val touchPanelControlUiBean = touchPanelControlUiBean ?: return
        if (response.state == 0x01) {
            // currentRemoteAction starts at 0, the unbind value, so neither timer branch runs
            // until an action has been set.
            if (currentRemoteAction == RemoteAction.Remote_ACTION_ADD_TIMER_SAVE) {
                touchPanelControlUiBean!!.currentPage = 0
                var mulBindMsg: MutableList<MulBindType>? = deviceEntity.mulBindMsg
                // Throws if addTimeSets has no entry for settingHole.
                touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.isAlreadyAddTimer = true
                // A missing list becomes six default slots, so settingHole 0 to 5 can be indexed;
                // an existing list must already hold settingHole + 1 entries.
                if (mulBindMsg == null) {
                    mulBindMsg = ArrayList<MulBindType>()
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                }
                val type = mulBindMsg!![touchPanelControlUiBean!!.settingHole]
                // Assigned back so a newly created list is saved with the entity.
                deviceEntity.mulBindMsg = mulBindMsg
                type.addTimerEnable = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerEnable
                type.addTimerOnOff = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpAddTimerOnOff
                type.bindHole = touchPanelControlUiBean!!.settingHole
                type.isAlreadyAddTimer = true
                type.hour = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpHour
                type.minute = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpMinute
                // The tmp values are copied into the confirmed hour, minute and on/off only after
                // the device has acknowledged with 0x01.
                touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.hour = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpHour
                touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.minute = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpMinute
                touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerOnOff = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpAddTimerOnOff
                type.addTimerOnOff = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerOnOff
                // This write is not tracked in compositeDisposable, and the upload happens only
                // when LUtils.isRemote() is true.
                DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe { entity ->
                    if (LUtils.isRemote()) {
                        PropertyUploadManager().startUpload(entity)
                    }
                }
                // The toast is shown without waiting for the database write to finish.
                ToastUtils.showToast(R.string.add_timer_success)
            } else if (currentRemoteAction == RemoteAction.Remote_ACTION_ADD_TIMER_ENABLE) {
                var mulBindMsg: MutableList<MulBindType>? = deviceEntity.mulBindMsg
                if (mulBindMsg == null) {
                    mulBindMsg = ArrayList<MulBindType>()
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                    mulBindMsg!!.add(MulBindType())
                }
                deviceEntity.mulBindMsg= mulBindMsg
                pirAction.cancelTimeOut()
                if (touchPanelControlUiBean == null) {
                    return
                }
                if (response.state == 0x01) {
                    if (currentRemoteAction == RemoteAction.Remote_ACTION_ADD_TIMER_SAVE) {
                        touchPanelControlUiBean!!.currentPage = 0
                        var mulBindMsg: MutableList<MulBindType>? = deviceEntity.mulBindMsg
                        touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.isAlreadyAddTimer = true
                        if (mulBindMsg == null) {
                            mulBindMsg = ArrayList<MulBindType>()
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                        }
                        val type = mulBindMsg!![touchPanelControlUiBean!!.settingHole]
                        deviceEntity.mulBindMsg= mulBindMsg
                        type.addTimerEnable = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerEnable
                        type.addTimerOnOff = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpAddTimerOnOff
                        type.bindHole = touchPanelControlUiBean!!.settingHole
                        type.isAlreadyAddTimer = true
                        type.hour = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpHour
                        type.minute = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpMinute
                        touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.hour = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpHour
                        touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.minute = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpMinute
                        touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerOnOff = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.tmpAddTimerOnOff
                        type.addTimerOnOff = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerOnOff
                        DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe { entity ->
                            if (LUtils.isRemote()) {
                                PropertyUploadManager().startUpload(entity)
                            }
                        }
                        ToastUtils.showToast(R.string.add_timer_success)
                    } else if (currentRemoteAction == RemoteAction.Remote_ACTION_ADD_TIMER_ENABLE) {
                        var mulBindMsg: MutableList<MulBindType>? = deviceEntity.mulBindMsg
                        if (mulBindMsg == null) {
                            mulBindMsg = ArrayList<MulBindType>()
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                            mulBindMsg!!.add(MulBindType())
                        }
                        deviceEntity.mulBindMsg =mulBindMsg
                        // remoteAddTimerEnabled maps to 0x00 for off and 0x01 for on.
                        if (!remoteAddTimerEnabled) {
                            touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerEnable = 0  //0x00
                        } else {
                            touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerEnable =   0x01;
                        }
                        // Only the enable flag and the confirmed on/off are copied to the slot;
                        // hour and minute keep their stored values.
                        val type = mulBindMsg!![touchPanelControlUiBean!!.settingHole]
                        type.addTimerEnable = touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerEnable
                        type.addTimerOnOff =  touchPanelControlUiBean!!.addTimeSets[touchPanelControlUiBean!!.settingHole]!!.addTimerOnOff
                        DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io()).subscribe { entity ->
                            if (LUtils.isRemote()) {
                                PropertyUploadManager().startUpload(entity)
                            }
                        }
                        ToastUtils.showToast(R.string.set_timer_success)
                    }
                } else if (currentRemoteAction == RemoteAction.Remote_ACTION_ADD_TIMER_SAVE) {
                    ToastUtils.showToast(R.string.add_timer_fail)
                } else if (currentRemoteAction == RemoteAction.Remote_ACTION_ADD_TIMER_ENABLE) {
                    ToastUtils.showToast(R.string.set_timer_fail)
                }
            }
        }
    }

    private var deviceEditUiBean = DeviceEditUiBean()
    private var touchPanelControlUiBean: TouchPanelControlUiBean? = null
    /**
     * 0 matches Remote_ACTION_UNBIND_DEVICE.
     */
    private var currentRemoteAction = 0

    fun socket1DelayEnableClick() {
    }

    fun socket2DelayEnableClick() {
    }
}
