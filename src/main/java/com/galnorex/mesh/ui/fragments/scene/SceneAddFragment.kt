/*
 * Lets the user choose devices and groups for a scene and set, per item, the state the scene
 * should apply. initData reads devices and groups from the Room repositories into
 * SceneAddDeviceUiBean and SceneAddGroupUiBean lists. Items already present in the beans passed to
 * newInstance start out selected, and both lists are shown in two paged grids. showDeviceDialog
 * and showGroupDialog open a bottom pop chosen by PopType, and its listener receives the fragment,
 * the item and the matching gateway bean. Mesh replies arrive through the Otto bus in onEvent and
 * are matched against currentDeviceEntity to refresh the open pop. save turns the selected items
 * into SceneEditItemUiBean objects, sends them on RxBus and calls pop().
 */
package com.galnorex.mesh.ui.fragments.scene

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.model.KxDevice

import com.calterex.ixteno.PowerState
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.api.LightModel
import com.calterex.csrmeshdemo2.api.PowerModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.FanControlItemBean
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.bean.bootompop.CurtainBottomUiBean
import com.galnorex.mesh.bean.bootompop.DimmerBottomUiBean
import com.galnorex.mesh.bean.bootompop.DryContactBottomUiBean
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean
import com.galnorex.mesh.bean.bootompop.RgbcwBottomUiBean
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean
import com.galnorex.mesh.bean.bootompop.T3DimmerBottomUiBean
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean
import com.galnorex.mesh.bean.bootompop.ThermostatBottomUiBean
import com.galnorex.mesh.bean.data2ui.SceneDataContent
import com.galnorex.mesh.bean.database2uidata.PopType
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.bean.scene.SceneAddDeviceUiBean
import com.galnorex.mesh.bean.scene.SceneAddGroupUiBean
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.bean.uimap.GroupUiMap
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.manager.PropertyUploadManager
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.project.DeviceBlackList
import com.galnorex.mesh.utils.project.GroupUtil
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.bottompop.CctDownlightBottomPop
import com.galnorex.mesh.view.bottompop.CurtainPop
import com.galnorex.mesh.view.bottompop.DimmerBottomPop
import com.galnorex.mesh.view.bottompop.FanControlPop
import com.galnorex.mesh.view.bottompop.PowerpointPop
import com.galnorex.mesh.view.bottompop.RgbcwBottomPop
import com.galnorex.mesh.view.bottompop.SwitchBottomPop
import com.galnorex.mesh.view.bottompop.T3DimmerControlPop
import com.galnorex.mesh.view.bottompop.T3SwitchControlPop
import com.galnorex.mesh.view.bottompop.ThermostatBottomPop
import com.galnorex.mesh.view.bottompop.VerticalSocketPop
import com.galnorex.mesh.view.pagegrid.MyCirclePageIndicator
import com.galnorex.mesh.view.pagegrid.PagerGridLayoutManager
import com.galnorex.mesh.view.pagegrid.PagerGridSnapHelper
import com.squareup.otto.Subscribe
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.bean.GroupBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

/**
 * Holds mutable UI state for one open pop at a time. currentDeviceEntity, switchBottomPop,
 * funControlDialog, curtainPpo and thermostatBottomUiBean are overwritten by each new dialog. Mesh
 * events are only applied when their source hardwareId matches the current entity.
 */
class SceneAddFragment : BaseImmersionFragment() {
    /**
     * Target of the dialog currently shown. It is set by showDeviceDialog and
     * getServiceDataByDeviceID. onEvent, curtainMsg and the S10IHBH and fan handlers compare its
     * hardwareId with DeviceIdSrc and ignore replies from other devices. It stays null until a
     * dialog sets it.
     */
    var currentDeviceEntity: DeviceEntity? = null

    /**
     * Scene items passed in through newInstance. initData reads them only to preselect devices, by
     * matching did, and groups, by matching gid. It is a lateinit and is assigned only when
     * arguments exist, so the fragment must be created with newInstance before initData runs.
     */
    private lateinit var beans: ArrayList<SceneEditItemUiBean>

    /**
     * Filled on the io thread inside initData's doOnNext. The list is never cleared, so each
     * emission of the device observable appends another copy of every device. The device adapter
     * and save both read it.
     */
    val devices = ArrayList<SceneAddDeviceUiBean>()
    /**
     * Filled on the main thread after the device step, then shown by updateUI. Like devices, it is
     * appended to and never cleared.
     */
    val groups = ArrayList<SceneAddGroupUiBean>()
    /**
     * Holds subscriptions added with the plusAssign operator below. onDestroyView clears it, which
     * disposes them but leaves the container usable if the view is created again.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Time in milliseconds of the last device dialog accepted by showDeviceDialog, which uses it
     * to drop taps less than 500 ms apart.
     */
    var currentTime: Long = 0
    /**
     * Reset to false whenever showDeviceDialog or showGroupDialog opens a dialog.
     */
    var isSelect: Boolean = false
    var sn: Int = 0
    /**
     * Raw entities kept in step with devices, one entity per listed bean and in the same order.
     * showGroupDialog passes them to LUtils.syncDeviceGroupIndex, and skips that call while this
     * list is still empty.
     */
    private var databaseDeviceEntitys: ArrayList<DeviceEntity> = ArrayList()

    /**
     * Curtain pop opened by showDeviceDialog. curtainUpdateStep redraws it when a curtain reply
     * changes the step.
     */
    private var curtainPpo: CurtainPop? = null
    /**
     * State bean of the device curtain pop. curtainMsg changes it only when it is non-null, and
     * only for a curtain that is the current device.
     */
    private var curtainBottomUiBean: CurtainBottomUiBean? = null

    /**
     * Reads the scene items from the arguments Bundle as a Serializable ArrayList. Without
     * arguments, beans stays uninitialised and the first read in initData throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            @Suppress("UNCHECKED_CAST")
            beans = it.getSerializable(ARG_PARAM1) as ArrayList<SceneEditItemUiBean>
        }
    }

    /**
     * Inflates the shared add layout and hands its toolbar view to initBySubAfterBindView before
     * returning the root.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view =
            inflater.inflate(R.layout.fragment_device_add, container, false)
        view.findViewById<View>(R.id.toolbar).also { initBySubAfterBindView(it) }
        return view
    }

    /**
     * The order matters. initView and initEvent need requireView, and both grids get their
     * adapters before initData, so updateUI's notifyDataSetChanged reaches attached adapters. The
     * bus is registered last, so mesh events only arrive once the views exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
        initDeviceGridView()
        initGroupGridView()
        initData()
        App.bus.register(this)
    }

    /**
     * Undoes the setup done in onViewCreated: mesh events stop arriving, and pending repository
     * writes and state queries in compositeDisposable are dropped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        App.bus.unregister(this)
        compositeDisposable.clear()
    }


    /**
     * Sets the toolbar title to the add string, shows the back icon and labels the right text as
     * save.
     */
    fun initView() {
        requireView().findViewById<TextView>(R.id.mainTitleTv).setText(R.string.add)
        requireView().findViewById<ImageView>(R.id.leftIv).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.leftIv).setImageResource(R.drawable.galnorex_navigation_back)
        requireView().findViewById<TextView>(R.id.rightTv).setText(R.string.save)
    }

    /**
     * The back icon leaves without sending anything. The right text runs save, which posts the
     * selection and then leaves.
     */
    fun initEvent() {
        requireView().findViewById<ImageView>(R.id.leftIv).setOnClickListener {
            pop()
        }

        requireView().findViewById<TextView>(R.id.rightTv).setOnClickListener {
            save()
        }
    }

    /**
     * Two-step chain. Devices are converted on the io thread in doOnNext. flatMap then swaps the
     * device list for the group list, so the subscriber only ever sees groups. Groups are built on
     * the main thread, and updateUI refreshes both grids once. Device beans are added from the
     * background thread before updateUI runs on the main thread.
     */
    fun initData() {
        addDispose((DeviceRepository.getInstance().allObservable)
            .subscribeOn(Schedulers.io())
            .doOnNext {
                for (i in 0 until it.size) {
                    val item = it[i]
                    val bean = SceneAddDeviceUiBean()
                    bean.entity = item
                    bean.name = item.name
                    // SceneDataContent wraps the stored sceneMsg. save later reads its dbSceneMsg
                    // back into the entity.
                    bean.sceneDataContent = SceneDataContent(item.sceneMsg)
                    bean.ColorTemperature = item.colorTemperature
                    bean.Supports = item.supports
                    bean.Red = item.red
                    bean.Green = item.green
                    bean.Blue = item.blue
                    bean.Level = item.level
                    // Only a stored power of 0 counts as off. Any other value, 1 or otherwise,
                    // marks the bean on.
                    bean.isOn = item.power != 0
                    // All four icon ids come from the same lookup on item.icon. The method name
                    // suggests it handles an empty icon, but its behaviour is not shown here.
                    bean.onResId = DeviceUiMap.getDeviceUiMapWithEmptyCheck(item.icon).onResId
                    bean.onSelectResId = DeviceUiMap.getDeviceUiMapWithEmptyCheck(item.icon).selectedResId
                    bean.offResId = DeviceUiMap.getDeviceUiMapWithEmptyCheck(item.icon).offResId
                    bean.offSelectResId = DeviceUiMap.getDeviceUiMapWithEmptyCheck(item.icon).unSelectedResId

                    // Only the PPT, FAN and TEMPERATURE product types copy extra state into the
                    // bean. Every other type keeps only the common light fields set above.
                    when (ProductType.getByName(item.hardwareName)) {
                        ProductType.PPT -> {
                            val deviceEntity = item

                            bean.powerpointLeftLockOnOff =
                                deviceEntity.isPowerpointLeftLockOnOff
                            bean.powerpointLeftPowerOnOff =
                                deviceEntity.isPowerpointLeftPowerOnOff
                            bean.powerpointRightLockOnOff =
                                deviceEntity.isPowerpointRightLockOnOff
                            bean.powerpointRightPowerOnOff =
                                deviceEntity.isPowerpointRightPowerOnOff
                        }
                        ProductType.FAN -> {
                            bean.fanLightPower = item.isLampSwitch()
                            bean.fanSwitch = item.isFanSwitch()
                            bean.fanSpeedVlaue = item.getFanLastSwitch()
                        }
                        ProductType.TEMPERATURE -> {
                            bean.speed = item.speed
                            bean.mode = item.mode
                            bean.targetTemperature = item.targetTemperature
                            bean.currentTemperature = item.currentTemperature
                        }
                        else -> {
                        }
                    }
                    // Marks the device as already in the scene when any passed item has the same
                    // did. Items without a deviceEntity are skipped, and several matches have the
                    // same effect as one.
                    val beans = this.beans
                    for (i in beans) {
                        i.deviceEntity?.let {
                            if (i.deviceEntity.did == item.did) {
                                bean.isSelect = true
                            }
                        }
                    }

                    // A device is listed only when isPartOutsideBlackList returns false. Both lists
                    // are appended together, so devices and databaseDeviceEntitys keep the same
                    // size and order.
                    if (!DeviceBlackList.isPartOutsideBlackList(item.hardwareName)) {
                        devices.add(bean)
                        databaseDeviceEntitys.add(item)
                    }
                }
            }
            .flatMap {
                // Swaps the device list for the group list. The subscriber after observeOn
                // receives groups only.
                GroupRepository.getInstance().allExceptAllOnOff
            }
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                // Each group gets its four icon ids from GroupUiMap, keyed by item.icon, and is
                // preselected when an existing scene item has the same gid.
                for (j in 0 until it.size) {
                    val item = it[j]
                    val bean = SceneAddGroupUiBean()
                    bean.entity = item
                    bean.name = item.name
                    bean.onResId = GroupUiMap.getUiMapWithEmptyCheck(item.icon).onResId
                    bean.onSelectResId = GroupUiMap.getUiMapWithEmptyCheck(item.icon).selectedResId
                    bean.offResId = GroupUiMap.getUiMapWithEmptyCheck(item.icon).offResId
                    bean.offSelectResId = GroupUiMap.getUiMapWithEmptyCheck(item.icon).unSelectedResId
                    // The local val shadows the field name only to keep the loop short. It is the
                    // same list as the fragment's beans.
                    val beans = this.beans
                    for (i in beans) {
                        i.groupEntity?.let {
                            if (i.groupEntity.gid == item.gid) {
                                bean.isSelect = true
                            }
                        }
                    }
                    // The group's stored sceneMsg is wrapped the same way as for devices. save
                    // reads it back through dbSceneMsg.
                    bean.sceneDataContent = SceneDataContent(item.sceneMsg)
                    groups.add(bean)
                }

                // Runs once per group emission, after both lists have been appended. The grids
                // stay empty until this point.
                updateUI()
            })
    }

    /**
     * Ignores taps that come less than 500 ms after the last accepted one. For example, taps at
     * t=1000 and t=1300 give a gap of 300, so the second is dropped. A tap at t=1600 is 600 after
     * 1000 and opens a dialog. currentTime only moves on accepted taps.
     */
    fun showDeviceDialog(item: SceneAddDeviceUiBean) {
        if (System.currentTimeMillis() - currentTime < 500) {
            return
        }
        isSelect = false
        currentTime = System.currentTimeMillis()
        // Set before the pop is built, so state replies requested below, such as
        // LightModel.getState, are matched to this device in onEvent.
        currentDeviceEntity = item.entity
        // Looks up the gateway-side device by the node id derived from did. The result is null
        // when NortazoManager has no entry, and every listener below receives it as nullable.
        val device: DeviceBean? = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(item.entity.did)]
        // The pop is chosen from the stored hardwareName through PopType. A name that maps to no
        // listed type opens nothing, although currentTime and currentDeviceEntity are already
        // updated.
        when (PopType.getByName(item.entity.hardwareName)) {
            // Copies the colour fields from the list bean into the pop bean. The listener receives
            // the gateway bean, which may be null.
            PopType.RGB_CW -> {
                val bottomUiBean = RgbcwBottomUiBean().apply {
                    modelId = item.entity.hardwareId
                    imageResOn = item.onResId
                    name = item.name
                    isOn = item.isOn
                    ColorTemperature = item.ColorTemperature
                    Supports = item.Supports
                    Red = item.Red
                    Green = item.Green
                    Blue = item.Blue
                    Level = item.Level
                    this.speedSb = item.speedSb
                }
                val rgbcwBottomPop = RgbcwBottomPop(activity, bottomUiBean).apply {
                    setSaveText(R.string.save_cap)
                }
                rgbcwBottomPop.setListener(DeviceDialogListener(this@SceneAddFragment, item, rgbcwBottomPop, device))
            }
            // Same bean fields as RGB_CW, but shown in CctDownlightBottomPop with
            // SceneAddFragmentDeviceDialogListener.
            PopType.CCT_DOWN_LIGHT -> {
                val bottomUiBean = RgbcwBottomUiBean().apply {
                    modelId = item.entity.hardwareId
                    imageResOn = item.onResId
                    name = item.name
                    isOn = item.isOn
                    ColorTemperature = item.ColorTemperature
                    Supports = item.Supports
                    Red = item.Red
                    Green = item.Green
                    Blue = item.Blue
                    Level = item.Level
                    speedSb = item.speedSb
                }
                val bottomPop = CctDownlightBottomPop(activity, bottomUiBean).apply {
                    setSaveText(R.string.save_cap)
                }
                bottomPop.setListener(SceneAddFragmentDeviceDialogListener(this@SceneAddFragment, item, bottomPop, device))
            }
            // The fan pop starts from the entity's stored lamp, fan and speed values.
            // lampFootLayoutIsEnabled is true only when getFanIsFristSet() returns non-zero.
            PopType.FAN -> {
                currentDeviceEntity = item.entity
                val dialog = FanControlItemBean().apply {
                    modelId = item.entity.hardwareId
                    isOn = item.entity.isLampSwitch()
                    hardwareId = item.entity.hardwareId
                    name = item.entity.name
                    lampSwitchIsEnabled = item.entity.isLampIsEnabled
                    imageResOn = item.onResId
                    funSwitch = item.entity.isFanSwitch()
                    speedVlaue = item.entity.getFanLastSwitch()
                    lampFootLayoutIsEnabled = (0 != item.entity.getFanIsFristSet())
                }

                // funControlDialog must be assigned before isFirstSetFunControl, because that
                // dialog's OK and cancel handlers call funControlDialog?.showControlView.
                funControlDialog = FanControlPop(activity, dialog).apply {
                    setSaveText(R.string.save_cap)
                }
                //Kotlin使用set调用java的set
                if (item.entity.getFanIsFristSet() == 0) {
                    // The flag is set to 1 before the confirm dialog opens, and
                    // isFirstSetFunControl sets it again and persists it. A second tap on the same
                    // device skips the prompt even if it was never answered.
                    item.entity.setFanIsFristSet(1)
                    isFirstSetFunControl(item.entity as DeviceEntity)
                }
                funControlDialog?.setFanControlSwitchListener(
                    ShowDeviceDialogFanListener(this@SceneAddFragment, dialog, item, device)
                )
                // Asks the mesh for the fan's state. The LIGHT_STATE reply reaches
                // fanControlPowerState through onEvent, because currentDeviceEntity now points at
                // this fan.
                LightModel.getState(dialog.hardwareId)
            }
            // SWITCH, SLIMRELAY and DRY_CONTACT share one pop. Only DRY_CONTACT adds a mode name,
            // chosen from dryType.
            PopType.SWITCH, PopType.SLIMRELAY, PopType.DRY_CONTACT -> {
                val switchBottomUiBean = SwitchBottomUiBean().apply {
                    modelId = item.entity.hardwareId
                    isOn = item.isOn
                    isLeftVisiable = false
                    name = item.name
                    imageResOn = item.onResId //弹出框左边图标显示
                }
                if (ProductType.DRY_CONTACT == ProductType.getByName(item.entity.hardwareName)) {
                    switchBottomUiBean.dryModeNameRes =
                        DryContactBottomUiBean.state2NameRes(item.entity.dryType)
                }
                // Kept in a field so that S10IHBHPowerState and S10IHBHState can call setPower on
                // it when a dry-contact reply arrives.
                switchBottomPop = SwitchBottomPop(requireActivity(), switchBottomUiBean).apply {
                    setSaveText(R.string.save_cap)
                }
                switchBottomPop?.setSwitchBottomListener(ShowDeviceDialogSwitchListener(this@SceneAddFragment, item, switchBottomUiBean, device))
                // Requests the current state. updateStateUI only pushes the reply into
                // switchBottomPop when the current device is a DRY_CONTACT.
                LightModel.getState(item.entity.hardwareId)
            }
            // The dimmer pop is seeded with the bean's on state and Level. Its listener also
            // receives the pop itself.
            PopType.DIMMER -> {
                val dimmerBottomUiBean = DimmerBottomUiBean().apply {
                    modelId = item.entity.hardwareId
                    isOn = item.isOn
                    imageResOn = item.onResId
                    isLeftVisiable = false
                    name = item.name
                    Level = item.Level
                }
                val dimmerBottomPop = DimmerBottomPop(activity, dimmerBottomUiBean).apply {
                    setSaveText(R.string.save_cap)
                }
                dimmerBottomPop.setDimmerBottomListener(ShowDeviceDialogDimmerListener(this@SceneAddFragment, item, dimmerBottomUiBean, device, dimmerBottomPop))
            }
            // Mutable flags shared with the listener so it can record lock and power-select
            // choices across callbacks. Both start false.
            PopType.PPT -> {
                val clientCurrentPowerSelect = Ref.BooleanRef()
                val isLock = Ref.BooleanRef()
                val powerpointBottomUiBean = PowerpointBottomUiBean().apply {
                    modelId = item.entity.hardwareId
                    imageResOn = item.onResId
                    name = item.name
                    isNeedShowLockUi = true
                    isNeedShowSelectUi = true
                    isLockCanSelectPower = true
                    leftLockOn = item.powerpointLeftLockOnOff
                    leftPowerOn = item.powerpointLeftPowerOnOff
                    rightLockOn = item.powerpointRightLockOnOff
                    rightPowerOn = item.powerpointRightPowerOnOff
                }
                val powerPop = PowerpointPop(activity, powerpointBottomUiBean).apply {
                    setSaveText(R.string.save_cap)
                }
                // SceneAddPowerpointListener takes the lock flag before the power-select flag.
                // SceneAddVerticalSocketListener below takes them in the opposite order.
                powerPop.setListener(
                    SceneAddPowerpointListener(
                        this@SceneAddFragment,
                        powerpointBottomUiBean,
                        item, isLock, clientCurrentPowerSelect,
                        device,
                        powerPop
                    )
                )
            }
            // Only the right lock and power values are copied. The left fields of the pop bean
            // keep their defaults.
            PopType.VERTICAL_SOCKET -> {
                val clientCurrentPowerSelect = Ref.BooleanRef()
                val isLock = Ref.BooleanRef()
                val powerpointBottomUiBean = PowerpointBottomUiBean().apply {
                    modelId = item.entity.hardwareId
                    imageResOn = item.onResId
                    name = item.name
                    isNeedShowLockUi = true
                    isNeedShowSelectUi = true
                    isLockCanSelectPower = true
                    rightLockOn = item.powerpointRightLockOnOff
                    rightPowerOn = item.powerpointRightPowerOnOff
                }
                val powerPop = VerticalSocketPop(activity, powerpointBottomUiBean).apply {
                    setSaveText(R.string.save_cap)
                }
                powerPop.setListener(
                    SceneAddVerticalSocketListener(
                        this@SceneAddFragment,
                        powerpointBottomUiBean,
                        item, clientCurrentPowerSelect,
                        isLock,
                        device,
                        powerPop
                    )
                )
            }
            // The step starts at 4 in both branches. curtainMsg later moves it to 1, 2 or 3, or
            // back to 4, as curtain replies arrive.
            PopType.CURTAIN -> {
                currentDeviceEntity = item.entity
                curtainBottomUiBean = CurtainBottomUiBean().apply {
                    modelId = item.entity.hardwareId
                    imageResOn = item.onResId
                    name = item.name
                    isRightVisible = true
                    step = if (item.entity.isConfig()) {
                        4
                    } else {
                        4
                    }
                    rightTvResId = R.string.save_cap
                }
                // The curtain pop is stored so curtainUpdateStep can redraw it. Its listener
                // receives the item, the fragment and the gateway bean.
                curtainPpo = CurtainPop(activity, curtainBottomUiBean).apply {
                    setListener(CurtainListener(item, this@SceneAddFragment, device))
                }
            }
            // thermostatBottomUiBean is a field because both thermostatDo overloads read the
            // chosen mode, power, target temperature and fan speed from it when the listener
            // fires.
            PopType.TEMPERATURE -> {
                currentDeviceEntity = item.entity
                thermostatBottomUiBean = ThermostatBottomUiBean().apply {
                    modelId = item.entity.hardwareId
                    imageResOn = item.onResId
                    name = item.name
                    rightTvResId = R.string.save_cap
                    isOn = item.isOn
                    targetTemperature = item.targetTemperature
                    currentTemperature = item.currentTemperature
                    modeBottomSelect = item.mode
                    fanSpeedBottomSelect = item.speed
                }
                thermostatBottomPop = ThermostatBottomPop(activity, thermostatBottomUiBean).apply {
                    setListener(ThermostatListener(this@SceneAddFragment, item, device))
                }
            }
            // apply sets the three channel-enable flags to false on the object returned by
            // panelModeData before it is assigned to the pop bean. updateByData is called after
            // the listener is set.
            PopType.TDS_1, PopType.TDS_2, PopType.TDS_3 -> {
                val dimmerBottomUiBean = T3DimmerBottomUiBean().apply {
                    modelId = item.entity.hardwareId
                    isOn = item.isOn
                    imageResOn = item.onResId
                    isLeftVisiable = false
                    name = item.name
                    isSceneSchedule = true
                    panelModeData = item.entity.panelModeData.apply {
                        firstChannelEnabel = false
                        secondChannelEnabel = false
                        thirdChannelEnabel = false
                    }
                }
                val dimmerBottomPop = T3DimmerControlPop(activity, dimmerBottomUiBean, item.entity)
                dimmerBottomPop.setListener(SceneAddDimmerListener(item, this@SceneAddFragment, dimmerBottomUiBean, device))
                dimmerBottomPop.updateByData()
            }
            // Same set-up as the TDS case, using T3SwitchBottomUiBean, T3SwitchControlPop and
            // ShowDeviceDialogT3SwitchListener.
            PopType.TSS_1, PopType.TSS_2, PopType.TSS_3 -> {
                val switchBottomUiBean = T3SwitchBottomUiBean().apply {
                    modelId = item.entity.hardwareId
                    isOn = item.isOn
                    imageResOn = item.onResId
                    isLeftVisiable = false
                    name = item.name
                    isSceneSchedule = true
                    panelModeData = item.entity.panelModeData.apply {
                        firstChannelEnabel = false
                        secondChannelEnabel = false
                        thirdChannelEnabel = false
                    }
                }

                val bottomPop = T3SwitchControlPop(activity, switchBottomUiBean, item.entity)
                bottomPop.setListener(ShowDeviceDialogT3SwitchListener(this@SceneAddFragment, switchBottomUiBean, item, device))
                bottomPop.updateByData()
            }
            else -> {

            }
        }
    }

    /**
     * Unlike showDeviceDialog, there is no tap debounce here. The group's devices are loaded from
     * the database, and the pop opens in the subscriber on the main thread. In offline mode the
     * GroupBean stays empty, productId is empty and deviceEntities stays empty. Online, a group
     * whose name has no gateway GroupBean returns early and opens nothing.
     */
    fun showGroupDialog(item: SceneAddGroupUiBean) {
        addDispose(DeviceRepository.getInstance().getByGid(item.entity.gid)
            .compose(RxGenericHelper.subIoObMain())
            .subscribe { groupDevices ->
                var deviceEntities = ArrayList<DeviceEntity>()
                var groupBean = GroupBean()
                var productId = ""
                if (GlobalBean.offLineMode) {
                    groupBean.category = ""
                } else {
                    groupBean = NortazoManager.getInstance(App.get().applicationContext)
                        .getGroupBeanByName(item.entity.name) ?: return@subscribe
                    // Falls back to an empty id when the gateway group has no devices.
                    productId = groupBean.deviceBeans?.firstOrNull()?.productId ?: ""
                    // When databaseDeviceEntitys is still empty, for example before initData's
                    // device step has run, deviceEntities stays empty.
                    if (databaseDeviceEntitys.size > 0) {
                        deviceEntities = LUtils.syncDeviceGroupIndex(groupDevices, databaseDeviceEntitys, item.entity)
                    }
                }
                isSelect = false
                // Refs let the listeners share the group bean and product id objects built here.
                val groupRef = Ref.ObjectRef<GroupBean>().apply { element = groupBean }
                val pidRef = Ref.ObjectRef<String>().apply { element = productId }
                // The pop type comes from the group's member devices, not from the group's own
                // icon or name.
                when (GroupUtil.judgePopTypeByDevice(deviceEntities)) {
                    // A group fan uses the gid as both modelId and hardwareId. It starts with the
                    // lamp switch enabled, the fan off and speed 1.
                    PopType.FAN -> {
                        val fanBean = FanControlItemBean().apply {
                            modelId = item.entity.gid
                            isOn = item.isOn
                            hardwareId = item.entity.gid
                            name = item.name
                            lampSwitchIsEnabled = true
                            imageResOn = item.onResId
                            funSwitch = false
                            speedVlaue = 1
                            lampFootLayoutIsEnabled = true
                        }
                        funControlDialog = FanControlPop(activity, fanBean).apply {
                            setSaveText(R.string.save_cap)
                        }
                        funControlDialog?.setFanControlSwitchListener(
                            SceneAddFragmentFanControlListener(this@SceneAddFragment, fanBean, item, groupRef)
                        )
                        // Reloads the group's devices so getServiceDataByDeviceID can make the
                        // last one the current device and request its state. That device's reply
                        // then updates this pop.
                        compositeDisposable += DeviceRepository.getInstance().getByGid(fanBean.hardwareId)
                            .compose(RxGenericHelper.subIoObMain())
                            .subscribe { getServiceDataByDeviceID(it) }
                    }
                    // There is no DRY_CONTACT case for groups. The switch pop here gets no
                    // dryModeNameRes.
                    PopType.SWITCH, PopType.SLIMRELAY -> {
                        val switchBottomUiBean = SwitchBottomUiBean().apply {
                            modelId = item.entity.gid
                            isOn = item.isOn
                            isLeftVisiable = false
                            name = item.name
                            imageResOn = item.onResId
                        }
                        switchBottomPop = SwitchBottomPop(requireActivity(), switchBottomUiBean).apply {
                            setSaveText(R.string.save_cap)
                        }
                        switchBottomPop?.setSwitchBottomListener(
                            SceneAddFragmentSwitchBottomListener(this@SceneAddFragment, item, Ref.ObjectRef<ArrayList<DeviceEntity>>().apply { element = deviceEntities }, switchBottomUiBean, groupRef, pidRef)
                        )
                    }
                    // The group dimmer is seeded from the group bean's isOn and Level. The
                    // listener receives both refs and the pop.
                    PopType.DIMMER -> {
                        val dimmerBottomUiBean = DimmerBottomUiBean().apply {
                            modelId = item.entity.gid
                            isOn = item.isOn
                            imageResOn = item.onResId
                            name = item.name
                            isLeftVisiable = false
                            Level = item.Level
                        }
                        val dimmerBottomPop = DimmerBottomPop(activity, dimmerBottomUiBean).apply {
                            setSaveText(R.string.save_cap)
                        }
                        dimmerBottomPop.setDimmerBottomListener(
                            SceneAddFragmentDimmerBottomListener(this@SceneAddFragment, item, dimmerBottomUiBean, groupRef, pidRef, dimmerBottomPop)
                        )
                    }
                    // The colour fields come from the group list bean. RgbcwPopListener receives
                    // the group and product id refs.
                    PopType.RGB_CW -> {
                        val bottomUiBean = RgbcwBottomUiBean().apply {
                            modelId = item.entity.gid
                            imageResOn = item.onResId
                            name = item.name
                            isOn = item.isOn
                            ColorTemperature = item.ColorTemperature
                            Supports = item.Supports
                            Red = item.Red
                            Green = item.Green
                            Blue = item.Blue
                            Level = item.Level
                            speedSb = item.speedSb
                        }
                        val rgbcwBottomPop = RgbcwBottomPop(activity, bottomUiBean).apply {
                            setSaveText(R.string.save_cap)
                        }
                        rgbcwBottomPop.setListener(
                            RgbcwPopListener(this@SceneAddFragment, item, groupRef, rgbcwBottomPop, pidRef)
                        )
                    }
                    PopType.CCT_DOWN_LIGHT -> {
                        val bottomUiBean = RgbcwBottomUiBean().apply {
                            modelId = item.entity.gid
                            imageResOn = item.onResId
                            name = item.name
                            isOn = item.isOn
                            ColorTemperature = item.ColorTemperature
                            Supports = item.Supports
                            Red = item.Red
                            Green = item.Green
                            Blue = item.Blue
                            Level = item.Level
                            speedSb = item.speedSb
                        }
                        val bottomPop = CctDownlightBottomPop(activity, bottomUiBean).apply {
                            setSaveText(R.string.save_cap)
                        }
                        bottomPop.setListener(
                            CctDownlightPopListener(this@SceneAddFragment, item, groupRef, bottomPop, pidRef)
                        )
                    }
                    // Unlike the device PPT case, isLeftVisiable is set false here. No BooleanRefs
                    // are created, so the listener keeps its own flags.
                    PopType.PPT -> {
                        val powerpointBottomUiBean = PowerpointBottomUiBean().apply {
                            modelId = item.entity.gid
                            imageResOn = item.onResId
                            name = item.name
                            isLeftVisiable = false
                            isNeedShowLockUi = true
                            isNeedShowSelectUi = true
                            isLockCanSelectPower = true
                            leftLockOn = item.powerpointLeftLockOnOff
                            leftPowerOn = item.powerpointLeftPowerOnOff
                            rightLockOn = item.powerpointRightLockOnOff
                            rightPowerOn = item.powerpointRightPowerOnOff
                        }
                        val powerPop = PowerpointPop(activity, powerpointBottomUiBean).apply {
                            setSaveText(R.string.save_cap)
                        }
                        powerPop.setListener(
                            PowerpointLeftRightListener(this@SceneAddFragment, powerpointBottomUiBean, item, groupRef, pidRef, powerPop)
                        )
                    }
                    // The group vertical socket copies both left and right values, whereas the
                    // device path copies only the right ones.
                    PopType.VERTICAL_SOCKET -> {
                        val powerpointBottomUiBean = PowerpointBottomUiBean().apply {
                            modelId = item.entity.gid
                            imageResOn = item.onResId
                            name = item.name
                            isLeftVisiable = false
                            isNeedShowLockUi = true
                            isNeedShowSelectUi = true
                            isLockCanSelectPower = true
                            leftLockOn = item.powerpointLeftLockOnOff
                            leftPowerOn = item.powerpointLeftPowerOnOff
                            rightLockOn = item.powerpointRightLockOnOff
                            rightPowerOn = item.powerpointRightPowerOnOff
                        }
                        val powerPop = VerticalSocketPop(activity, powerpointBottomUiBean).apply {
                            setSaveText(R.string.save_cap)
                        }
                        powerPop.setListener(
                            VerticalSocketPowerListener(this@SceneAddFragment, powerpointBottomUiBean, item, groupRef, pidRef, powerPop)
                        )
                    }
                    // This pop is not stored in curtainPpo or curtainBottomUiBean, so curtainMsg
                    // and curtainUpdateStep do not affect it. The listener receives groupBean and
                    // productId directly rather than refs.
                    PopType.CURTAIN -> {
                        val groupCurtainBean = CurtainBottomUiBean().apply {
                            modelId = item.entity.gid
                            imageResOn = item.onResId
                            name = item.name
                            isRightVisible = true
                            rightTvResId = R.string.save_cap
                            step = 4
                        }
                        CurtainPop(activity, groupCurtainBean)
                            .setListener(GroupCurtainListener(item, this@SceneAddFragment, groupBean, productId))
                    }
                    // This case writes the same thermostatBottomUiBean and thermostatBottomPop
                    // fields as the device path, so opening it replaces any earlier thermostat
                    // state.
                    PopType.TEMPERATURE -> {
                        thermostatBottomUiBean = ThermostatBottomUiBean().apply {
                            modelId = item.entity.gid
                            imageResOn = item.onResId
                            name = item.name
                            rightTvResId = R.string.save_cap
                            isOn = item.isOn
                            targetTemperature = item.targetTemperature
                            currentTemperature = item.currentTemperature
                            modeBottomSelect = item.mode
                            fanSpeedBottomSelect = item.speed
                        }
                        thermostatBottomPop = ThermostatBottomPop(activity, thermostatBottomUiBean).apply {
                            setListener(SceneAddFragmentThermostatListener(item, this@SceneAddFragment, groupRef, pidRef))
                        }
                    }
                    // The pop needs the first device of deviceEntities. With an empty list, as in
                    // offline mode, deviceEntities[0] throws an IndexOutOfBoundsException.
                    PopType.TDS_1, PopType.TDS_2, PopType.TDS_3 -> {
                        val dimmerBottomUiBean = T3DimmerBottomUiBean().apply {
                            modelId = item.entity.gid
                            isOn = item.isOn
                            imageResOn = item.onResId
                            name = item.name
                            isLeftVisiable = false
                            isSceneSchedule = true
                            // Unlike the device path, the panel data comes from the group list
                            // bean, and its channel flags are cleared in place.
                            panelModeData = item.panelModeData.apply {
                                firstChannelEnabel = false
                                secondChannelEnabel = false
                                thirdChannelEnabel = false
                            }
                        }
                        // Relies on deviceEntities having at least one element.
                        val dimmerBottomPop = T3DimmerControlPop(activity, dimmerBottomUiBean, deviceEntities[0])
                        dimmerBottomPop.setListener(
                            GroupDimmerListener(item, this@SceneAddFragment, dimmerBottomUiBean, Ref.ObjectRef<GroupBean?>().apply { element = groupBean })
                        )
                        dimmerBottomPop.updateByData()
                    }
                    // Same set-up as the TDS group case, including the need for at least one
                    // device in deviceEntities.
                    PopType.TSS_1, PopType.TSS_2, PopType.TSS_3 -> {
                        val switchBottomUiBean = T3SwitchBottomUiBean().apply {
                            modelId = item.entity.gid
                            isOn = item.isOn
                            imageResOn = item.onResId
                            isLeftVisiable = false
                            isSceneSchedule = true
                            name = item.name
                            panelModeData = item.panelModeData.apply {
                                firstChannelEnabel = false
                                secondChannelEnabel = false
                                thirdChannelEnabel = false
                            }
                        }
                        // Relies on deviceEntities having at least one element.
                        val bottomPop = T3SwitchControlPop(activity, switchBottomUiBean, deviceEntities[0])
                        bottomPop.setListener(
                            SceneAddFragmentT3SwitchListener(this@SceneAddFragment, switchBottomUiBean, item, groupRef)
                        )
                        bottomPop.updateByData()
                    }
                    else -> {

                    }
                }
            })
    }

    /**
     * Fan pop currently open. isFirstSetFunControl and both fan state handlers read it, and they
     * do nothing while it is null.
     */
    private var funControlDialog: FanControlPop? = null
    /**
     * Switch pop currently open. The dry-contact handlers change entity power only while this
     * field is non-null.
     */
    internal var switchBottomPop: SwitchBottomPop? = null
    internal var thermostatBottomPop: ThermostatBottomPop? = null
    internal var thermostatBottomUiBean: ThermostatBottomUiBean? = null

    /**
     * 第一次使用风扇使用
     */
    private fun isFirstSetFunControl(deviceEntity: DeviceEntity) {
        // Shows a confirm dialog that cannot be dismissed by tapping outside, so the user must
        // choose OK or cancel. OK shows the control view and enables the lamp. Cancel hides the
        // view and disables the lamp and its switch. Each branch sends a byte array that differs
        // only in its last byte, 3 for OK and 1 for cancel, then persists the entity and uploads
        // it.
        val dialog = ConfirmDialog(activity)
        dialog.show()
        dialog.setCancelable(false)
        dialog.setConfirmTitle(R.string.fan_first_set)
        dialog.setOkListener {
            funControlDialog?.showControlView(true)
            deviceEntity.setLampIsEnabled(true)
            DataModel.sendData(deviceEntity.hardwareId, byteArrayOf(123, 2, 1, 3), false)
            // The upload uses the value emitted by the repository update, so it runs only after
            // the write finishes on the io thread.
            addDispose(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io())
                .subscribe {
                    PropertyUploadManager().startUpload(it)
                })
        }

        dialog.setCancelListener {
            funControlDialog?.showControlView(false)
            deviceEntity.setLampIsEnabled(false)
            deviceEntity.setLampSwitch(false)
            DataModel.sendData(deviceEntity.hardwareId, byteArrayOf(123, 2, 1, 1), false)
            addDispose(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io())
                .subscribe {
                    PropertyUploadManager().startUpload(it)
                })
        }
        // Runs right away, before the user answers, so the first-set flag is persisted whether or
        // not the dialog is ever answered.
        deviceEntity.setFanIsFristSet(1)
        addDispose(DeviceRepository.getInstance().update(deviceEntity).subscribeOn(Schedulers.io())
            .subscribe {
                PropertyUploadManager().startUpload(it)
            })
    }

    /** Queries the state of the last device of a group, which becomes the current device. */
    private fun getServiceDataByDeviceID(deviceEntities: ArrayList<DeviceEntity>?) {
        // A null or empty list does nothing. Otherwise the last element becomes
        // currentDeviceEntity, and its state is requested so onEvent can match the reply.
        if (deviceEntities != null && deviceEntities.size > 0) {
            val deviceEntity = deviceEntities[deviceEntities.size - 1]
            currentDeviceEntity = deviceEntity
            LightModel.getState(deviceEntity.hardwareId)
        }
    }

    /**
     * Builds one SceneEditItemUiBean per selected item, devices first and then groups, each in
     * list order. dbSceneMsg is written into both the new bean and the entity itself, so the
     * entity object is changed in place. The whole list is sent as one SceneAddDeviceReponse
     * event. Nothing is written to the database here.
     */
    fun save() {
        val addBeans: ArrayList<SceneEditItemUiBean> = ArrayList()
        devices.forEach {
            if (it.isSelect) {
                val bean = SceneEditItemUiBean()
                bean.deviceEntity = it.entity
                bean.isSelected = true
                bean.iconOnResId = it.onResId
                bean.iconOnSelectResId = it.onSelectResId
                bean.sceneMsg = it.sceneDataContent.dbSceneMsg
                bean.deviceEntity.sceneMsg = it.sceneDataContent.dbSceneMsg
                bean.name = it.name
                bean.powerpointLeftPowerOnOff = it.powerpointLeftPowerOnOff
                bean.powerpointRightPowerOnOff = it.powerpointRightPowerOnOff
                bean.isLeftPowerSelect = it.isLeftPowerSelect
                bean.isRightPowerSelect = it.isRightPowerSelect
                bean.curtainAction = it.curtainAction
                bean.fanLightPower = it.fanLightPower
                bean.fanSwitch = it.fanSwitch
                bean.fanSpeedVlaue = it.fanSpeedVlaue
                bean.isFanCheckLocalSpeedValue = it.isFanCheckLocalSpeedValue
                bean.mode = it.mode
                bean.speed = it.speed
                bean.targetTemperature = it.targetTemperature
                bean.currentTemperature = it.currentTemperature
                bean.panelModeData = it.panelModeData
                // The Nortazo lookup uses the node id derived from did, the same key used in
                // showDeviceDialog.
                val deviceId = LUtils.getNodeIdWithDeviceId(it.entity.did)
                val device = NortazoManager.allDeviceByNodeID[deviceId]
                // For devices, taskMap is keyed by the Nortazo devId. It stays unset when the device
                // has no Nortazo entry.
                device?.let { a -> bean.taskMap = it.taskMap[a.devId] }
                // Power is reduced to 1 or 0 from the bean's isOn.
                bean.power = if (it.isOn) 1 else 0
                addBeans.add(bean)
            }
        }
        groups.forEach {
            if (it.isSelect) {
                val bean = SceneEditItemUiBean()
                bean.groupEntity = it.entity
                bean.isSelected = true
                bean.iconOnResId = it.onResId
                bean.iconOnSelectResId = it.onSelectResId
                bean.sceneMsg = it.sceneDataContent.dbSceneMsg
                bean.groupEntity.sceneMsg = it.sceneDataContent.dbSceneMsg
                bean.name = it.name
                bean.powerpointLeftPowerOnOff = it.powerpointLeftPowerOnOff
                bean.powerpointRightPowerOnOff = it.powerpointRightPowerOnOff
                bean.isLeftPowerSelect = it.isLeftPowerSelect
                bean.isRightPowerSelect = it.isRightPowerSelect
                bean.curtainAction = it.curtainAction
                bean.fanLightPower = it.fanLightPower
                bean.fanSwitch = it.fanSwitch
                bean.fanSpeedVlaue = it.fanSpeedVlaue
                bean.isFanCheckLocalSpeedValue = it.isFanCheckLocalSpeedValue
                bean.mode = it.mode
                bean.speed = it.speed
                bean.targetTemperature = it.targetTemperature
                bean.currentTemperature = it.currentTemperature
                bean.sceneSelectGroupType = it.sceneSelectGroupType
                bean.panelModeData = it.panelModeData
                // Looks the group up by name. When nothing matches, taskMap stays at the new
                // bean's default.
                val device = NortazoManager.getInstance(App.get().applicationContext)
                    .getGroupBeanByName(it.entity.name)
                // For groups, taskMap is keyed by the GroupBean's category. For devices it is
                // keyed by devId.
                if (device != null) bean.taskMap = it.taskMap[device.category]
                bean.power = if (it.isOn) 1 else 0
                addBeans.add(bean)
            }
        }
        // The event is sent before pop(), so the list goes out even though this fragment closes
        // right after.
        RxBus.get().send(RxEvents.SceneAddDeviceReponse(addBeans))
        pop()
    }

    /**
     * Redraws all items in both grids. Used once the group step of initData has filled the lists.
     */
    fun updateUI() {
        deviceAdapter.notifyDataSetChanged()
        groupAdapter.notifyDataSetChanged()
    }

    /**
     * Created when the fragment is constructed, with the fragment itself passed in. It exists
     * before onViewCreated assigns it to the grid.
     */
    val deviceAdapter: RecyclerView.Adapter<SceneEditNewFragment.MyViewHolder> = SceneAddFragmentDeviceAdapter(this)
    private val devicePListener = SceneAddFragmentDevicePListener(this)
    /**
     * Sets up the device grid with a paging layout manager, a snap helper and a page indicator.
     * The indicator's row and column counts, 2 and 4, are the same two numbers passed first to
     * PagerGridLayoutManager, so a change to the grid shape should change both.
     */
    fun initDeviceGridView() {
        val pagerGridLayoutManager =
            PagerGridLayoutManager(2, 4, 1)
        pagerGridLayoutManager.setAllowContinuousScroll(false)
        requireView().findViewById<RecyclerView>(R.id.deviceViewPage).layoutManager = pagerGridLayoutManager
        //设置滚动辅助工具
        val pagerGridSnapHelper = PagerGridSnapHelper()
        // The snap helper is attached to the same RecyclerView that gets the layout manager and
        // adapter.
        pagerGridSnapHelper.attachToRecyclerView(requireView().findViewById(R.id.deviceViewPage))
        requireView().findViewById<RecyclerView>(R.id.deviceViewPage).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.deviceViewPage).adapter = deviceAdapter

        // devicePListener is created with the fragment, so the page callbacks can reach the
        // fragment's state.
        pagerGridLayoutManager.setPageListener(devicePListener)

        requireView().findViewById<MyCirclePageIndicator>(R.id.deviceIndicator).setMyRow(2)
        requireView().findViewById<MyCirclePageIndicator>(R.id.deviceIndicator).setMyColumn(4)
        requireView().findViewById<MyCirclePageIndicator>(R.id.deviceIndicator).setRecyclerView(requireView().findViewById<RecyclerView>(R.id.deviceViewPage))
    }

    /**
     * Like deviceAdapter, it is created at construction, so it already exists when
     * initGroupGridView runs.
     */
    val groupAdapter: RecyclerView.Adapter<SceneEditNewFragment.MyViewHolder> = SceneAddFragmentGroupAdapter(this)
    /**
     * Mirror of initDeviceGridView for the group grid, using groupPListener and the group
     * indicator.
     */
    fun initGroupGridView() {
        val pagerGridLayoutManager =
            PagerGridLayoutManager(2, 4, 1)
        pagerGridLayoutManager.setAllowContinuousScroll(false)
        requireView().findViewById<RecyclerView>(R.id.groupViewPage).layoutManager = pagerGridLayoutManager
        //设置滚动辅助工具
        val pagerGridSnapHelper = PagerGridSnapHelper()
        pagerGridSnapHelper.attachToRecyclerView(requireView().findViewById(R.id.groupViewPage))
        requireView().findViewById<RecyclerView>(R.id.groupViewPage).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.groupViewPage).adapter = groupAdapter

        pagerGridLayoutManager.setPageListener(groupPListener)

        requireView().findViewById<MyCirclePageIndicator>(R.id.groupIndicator).setMyRow(2)
        requireView().findViewById<MyCirclePageIndicator>(R.id.groupIndicator).setMyColumn(4)
        requireView().findViewById<MyCirclePageIndicator>(R.id.groupIndicator).setRecyclerView(requireView().findViewById<RecyclerView>(R.id.groupViewPage))
    }

    /**
     * Declared after initGroupGridView in the source, but initialised at construction like the
     * other fields, so it is non-null by the time onViewCreated runs.
     */
    val groupPListener: PagerGridLayoutManager.PageListener = SceneAddFragmentGroupPListener(this)

    /**
     * Receives mesh replies through the Otto bus between onViewCreated and onDestroyView.
     * LIGHT_STATE may update a fan and then a dry contact. DATA_RECEIVE_BLOCK may update a fan, a
     * dry contact and a curtain, in that order. Each handler checks the source hardwareId against
     * currentDeviceEntity, so replies for other devices leave the UI as it is.
     */
    @Subscribe
    fun onEvent(meshResponse: MeshResponseEvent) {
        val data = meshResponse.data

        when (meshResponse.what) {
            MeshResponseEvent.ResponseEvent.LIGHT_STATE -> {
                val hardwareId = data.getInt("DeviceIdSrc")
                if (currentDeviceEntity != null && currentDeviceEntity!!.hardwareId == hardwareId
                    && ProductType.FAN == ProductType.getByName(currentDeviceEntity?.hardwareName)
                ) {
                    fanControlPowerState(data)
                }
                updateStateUI(meshResponse)
            }
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK -> {
                val hardwareId = meshResponse.data.getInt("DeviceIdSrc")
                val data1 = meshResponse.data.getByteArray("DatagramOctets")
                // && evaluates left to right, so data1!! is only reached when the current device's
                // hardwareId matches. A matching reply without DatagramOctets throws there.
                if (currentDeviceEntity != null && currentDeviceEntity!!.hardwareId == hardwareId
                    && data1!![0].toInt() == -99
                    && ProductType.FAN == ProductType.getByName(currentDeviceEntity?.hardwareName)
                ) {
                    fanControlStateMsg(data)
                }
                updateStateUI(meshResponse)
                // Runs for every data block. curtainMsg does its own matching against the current
                // curtain.
                curtainMsg(data)
            }
            else -> {
            }
        }
    }

    /**
     * Acts only when octets 1 and 2 equal 2 and 5 and the current device is the curtain with the
     * same hardwareId. Octet 3 values 1, 2 and 3 set that step. A value of -1 sets step 4, marks
     * the entity configured and saves it. Any other value is ignored. An array shorter than three
     * bytes throws at the first index check.
     */
    fun curtainMsg(data: Bundle) {
        val datagramOctets = data.getByteArray("DatagramOctets")
        val hardwareId = data.getInt("DeviceIdSrc")
        if (datagramOctets != null) {
            if (datagramOctets[1].compareTo(2) == 0 && datagramOctets[2].compareTo(5) == 0 &&
                curtainBottomUiBean != null && ProductType.CURTAIN == ProductType.getByName(
                    currentDeviceEntity?.hardwareName
                ) &&
                currentDeviceEntity != null && hardwareId == currentDeviceEntity!!.hardwareId
            ) {
                // Kotlin's Byte.compareTo(Int) compares the numbers, so each test means octet 3
                // equals that value.
                if (datagramOctets[3].compareTo(1) == 0) {
                    curtainBottomUiBean?.step = 1
                    curtainUpdateStep()
                } else if (datagramOctets[3].compareTo(2) == 0) {
                    curtainBottomUiBean?.step = 2
                    curtainUpdateStep()
                } else if (datagramOctets[3].compareTo(3) == 0) {
                    curtainBottomUiBean?.step = 3
                    curtainUpdateStep()
                } else if (datagramOctets[3].compareTo(-1) == 0) {
                    curtainBottomUiBean?.step = 4
                    currentDeviceEntity?.isConfig = true
                    curtainUpdateStep()
                    if (currentDeviceEntity != null) {
                        compositeDisposable += DeviceRepository.getInstance().createOrUpdate(currentDeviceEntity!!)
                            .subscribe()
                    }
                }
            }
        }
    }

    /**
     * Redraws the curtain pop on the UI thread. It does nothing when the fragment has no activity
     * or no curtain pop is open.
     */
    fun curtainUpdateStep() {
        activity?.runOnUiThread { curtainPpo?.showUiByStep() }
    }

    /** 当数据接收并且是灯的状态的结果的时候的处理  */
    fun updateStateUI(meshResponse: MeshResponseEvent) {
        when (meshResponse.what) {
            MeshResponseEvent.ResponseEvent.LIGHT_STATE -> {
                val hardwareId = meshResponse.data.getInt("DeviceIdSrc")
                if (currentDeviceEntity != null && currentDeviceEntity!!.hardwareId == hardwareId && ProductType.DRY_CONTACT == ProductType.getByName(
                        currentDeviceEntity?.hardwareName
                    )
                ) {
                    S10IHBHPowerState(meshResponse.data)
                }
            }
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK -> {
                val hardwareId = meshResponse.data.getInt("DeviceIdSrc")
                if (currentDeviceEntity != null && currentDeviceEntity!!.hardwareId == hardwareId && ProductType.DRY_CONTACT == ProductType.getByName(
                        currentDeviceEntity?.hardwareName
                    )
                ) {
                    S10IHBHState(meshResponse.data)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Power 1 counts as on and any other value as off. The entity's power field and the switch pop
     * change only inside the UI-thread block, and only when switchBottomPop exists. createOrUpdate
     * is called whether or not that block ran.
     */
    fun S10IHBHPowerState(data: Bundle) {
        val power: Int = data.getInt("Power")
        val isPowerOn = power == 1
        val deviceEntity: DeviceEntity? = currentDeviceEntity
        if (deviceEntity != null) {
            activity?.runOnUiThread {
                if (switchBottomPop != null) {
                    if (isPowerOn) {
                        deviceEntity.power = 1
                        switchBottomPop?.setPower(true)
                    } else {
                        deviceEntity.power = 0
                        switchBottomPop?.setPower(false)
                    }
                }
            }
            compositeDisposable += DeviceRepository.getInstance().createOrUpdate(deviceEntity).subscribe()
        }
    }

    /**
     * Reads power from octet 4. An array of 4 bytes or fewer, or a missing array, counts as off.
     * The rest follows S10IHBHPowerState: the UI and entity power update only when switchBottomPop
     * exists, and the entity is saved either way.
     */
    fun S10IHBHState(data: Bundle) {
        val datagramOctets = data.getByteArray("DatagramOctets")
        var isPowerOn = false
        if (datagramOctets != null && datagramOctets.size > 4) {
            isPowerOn = datagramOctets[4].toInt() == 1
        }
        val deviceEntity: DeviceEntity? = currentDeviceEntity
        if (deviceEntity != null) {
            activity?.runOnUiThread {
                if (switchBottomPop != null) {
                    if (isPowerOn) {
                        deviceEntity.power = 1
                        switchBottomPop?.setPower(true)
                    } else {
                        deviceEntity.power = 0
                        switchBottomPop?.setPower(false)
                    }
                }
            }
            compositeDisposable += DeviceRepository.getInstance().createOrUpdate(deviceEntity).subscribe()
        }
    }

    /**
     * Needs at least six octets, or everything reads as off. When octet 2 is 1, octet 3 values 0,
     * 1 and 2 give fan speed 1, 2 and 3, and any other value turns the fan off. Octet 4 equal to 1
     * turns the lamp on. For example, octets 2, 3 and 4 of 1, 1, 1 give speed 2 with fan and lamp
     * on. The stored last speed is kept whenever the fan reads off.
     */
    fun fanControlStateMsg(data: Bundle) {
        val datagramOctets = data.getByteArray("DatagramOctets")
        var isPowerOn = false
        var isFanSwitchOn: Boolean
        var speed = 0
        if (datagramOctets != null && datagramOctets.size > 5) {
            if (datagramOctets[2].toInt() == 1) {
                when (datagramOctets[3].toInt()) {
                    0 -> {
                        speed = 1
                        isFanSwitchOn = true
                    }
                    1 -> {
                        speed = 2
                        isFanSwitchOn = true
                    }
                    2 -> {
                        speed = 3
                        isFanSwitchOn = true
                    }
                    else -> isFanSwitchOn = false
                }
            } else {
                isFanSwitchOn = false
            }
            // The lamp state is read from octet 4 even when octet 2 marks the fan as off.
            isPowerOn = datagramOctets[4].toInt() == 1
        } else {
            isFanSwitchOn = false
        }
        val hardwareId = data.getInt("DeviceIdSrc")
        val deviceEntity: DeviceEntity? = currentDeviceEntity
        if (deviceEntity != null && deviceEntity.hardwareId == hardwareId && ProductType.FAN == ProductType.getByName(
                deviceEntity.hardwareName
            )
        ) {
            deviceEntity.setLampSwitch(isPowerOn)
            deviceEntity.setFanSwitch(isFanSwitchOn)
            if (isFanSwitchOn) {
                deviceEntity.setFanLastSwitch(speed)
            }
            activity?.runOnUiThread {
                funControlDialog?.observeDeviceUpdates(deviceEntity)
            }
            compositeDisposable += DeviceRepository.getInstance().createOrUpdate(deviceEntity).subscribe()
        }
    }

    /**
     * Maps a LIGHT_STATE reply to fan state. With Power 1, Level 1, 127 and 255 give speeds 1, 2
     * and 3, and any other level leaves the fan off. The lamp follows Supports equal to 1. For
     * example, Power 1, Level 127 and Supports 0 gives fan on at speed 2 with the lamp off.
     */
    fun fanControlPowerState(data: Bundle) {
        val support: Int = data.getInt("Supports")
        val level: Int = data.getInt("Level")
        val power: Int = data.getInt("Power")
        var speed = 0
        var isFanSwitchOn = false
        if (power == 1) {
            when (level) {
                1 -> {
                    speed = 1
                    isFanSwitchOn = true
                }
                127 -> {
                    speed = 2
                    isFanSwitchOn = true
                }
                255 -> {
                    speed = 3
                    isFanSwitchOn = true
                }
            }
        }
        val isPowerOn = support == 1
        val hardwareId = data.getInt("DeviceIdSrc")
        val deviceEntity: DeviceEntity? = currentDeviceEntity
        if (deviceEntity != null && deviceEntity.hardwareId == hardwareId && ProductType.FAN == ProductType.getByName(
                deviceEntity.hardwareName
            )
        ) {
            deviceEntity.setLampSwitch(isPowerOn)
            deviceEntity.setFanSwitch(isFanSwitchOn)
            if (isFanSwitchOn) {
                deviceEntity.setFanLastSwitch(speed)
            }
            // The UI block refreshes the pop from currentDeviceEntity as it is when the block
            // runs, not from the local deviceEntity captured above.
            activity?.runOnUiThread {
                funControlDialog?.observeDeviceUpdates(
                    currentDeviceEntity
                )
            }
            compositeDisposable += DeviceRepository.getInstance().createOrUpdate(deviceEntity).subscribe()
        }
    }

    /**
     * Sends the level over the mesh, raising 0 to 1 so the slider minimum never sends 0. For
     * example, 0 becomes 1 and 50 stays 50.
     */
    fun onLightsb(hardwareId: Int, progress: Int) {
        LightModel.setLevel(hardwareId, if (progress == 0) 1 else progress, true)
    }

    /**
     * Only sends when NortazoManager is online with a gateway. type 0 targets the device and type
     * 1 the group, and any other type sends nothing. The level, with 0 raised to 1, is written to
     * DPS 104 as upper-case hex of at least two digits. For example, 5 becomes 05, 200 becomes C8
     * and 300 becomes 12C.
     */
    fun onLightsb(deviceEntity: DeviceEntity?, groupEntity: GroupEntity?, type: Int, progress: Int) {
        val brightness = if (progress == 0) 1 else progress


        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            if (type == 0 && deviceEntity != null) {
                // A device with no entry in allDeviceByNodeID sends nothing.
                val devicesBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                devicesBean?.let {
                    var brightness = String.format("%02x", brightness).uppercase()
                    val commands = KxDevice.getCommandsByDps(
                        ProductKey.getInstance().getProductKey(deviceEntity.hardwareName),
                        "104", brightness
                    )

                    NortazoManager.getInstance(context).publishDpsByDevice(
                        it.devId,
                        commands,
                        SceneAddFragmentLightsbCallback()
                    )
                }
            } else if (type == 1 && groupEntity != null) {
                var groupBean: GroupBean? = null
                var productId = ""
                val groupBeans = NortazoManager.homeBean.groupList
                // The first group with the same name ends the search. If it has no devices,
                // groupBean stays null and nothing is sent, even when a later group has the same
                // name.
                for (i in groupBeans) {
                    if (i.name == groupEntity.name) {
                        if (i.deviceBeans != null && i.deviceBeans.size > 0) {
                            productId = i.deviceBeans[0].productId
                            groupBean = i
                        }
                        break
                    }
                }
                if (groupBean != null) {
                    var brightness = String.format("%02x", brightness).uppercase()

                    // The group command uses the product id of the group's first device.
                    val commands = KxDevice.getCommandsByDps(productId, "104", brightness)

                    NortazoManager.getInstance(context).publishDps(
                        NortazoManager.sigMeshBean.meshId,
                        groupBean,
                        commands,
                        SceneAddFragmentLightsbResultCallback()
                    )
                }
            }
        }
    }

    /**
     * Builds a seven-byte payload. postion, valid and level are cut to their low 8 bits by toByte,
     * so a level of 300 is sent as 44. isOpen becomes 1 or 0.
     */
    fun onT3Lightsb(hardwareId: Int, postion: Int, isOpen: Boolean, level: Int, valid: Int) {
        DataModel.sendData(
            hardwareId, byteArrayOf(
                0x51.toByte(),
                0x05.toByte(),
                postion.toByte(),
                0x01.toByte(),
                valid.toByte(),
                (if (isOpen) 1 else 0).toByte(),
                level.toByte()
            ), false
        )
    }

    /**
     * progress is cut to a byte, so values above 255 wrap. For example, 256 is sent as 0.
     */
    fun onSpeedSb(hardwareId: Int, progress: Int) {
        DataModel.sendData(hardwareId, byteArrayOf(0x92.toByte(), 0x01.toByte(), progress.toByte()), false)
    }

    /**
     * Same online, gateway and type rules as onLightsb, but writes DPS 107. progress is formatted
     * as upper-case hex of at least two digits, and 0 is not raised to 1.
     */
    fun onSpeedSb(deviceEntity: DeviceEntity?, groupEntity: GroupEntity?, type: Int, progress: Int) {

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            if (type == 0 && deviceEntity != null) {
                val devicesBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                devicesBean?.let {
                    var brightness = String.format("%02x", progress).uppercase()
                    val commands = KxDevice.getCommandsByDps(
                        ProductKey.getInstance().getProductKey(deviceEntity.hardwareName),
                        "107", brightness
                    )
                    NortazoManager.getInstance(context).publishDpsByDevice(
                        it.devId,
                        commands,
                        SceneAddFragmentSpeedSbCallback()
                    )
                }
            } else if (type == 1 && groupEntity != null) {
                var groupBean: GroupBean? = null
                var productId = ""
                val groupBeans = NortazoManager.homeBean.groupList
                for (i in groupBeans) {
                    if (i.name == groupEntity.name) {
                        if (i.deviceBeans != null && i.deviceBeans.size > 0) {
                            productId = i.deviceBeans[0].productId
                            groupBean = i
                        }
                        break
                    }
                }
                if (groupBean != null) {
                    val commands = KxDevice.getCommandsByDps(productId, "107", String.format("%02x", progress).uppercase())
                    NortazoManager.getInstance(context).publishDps(
                        NortazoManager.sigMeshBean.meshId,
                        groupBean,
                        commands,
                        SceneAddFragmentSpeedSbResultCallback()
                    )
                }
            }
        }
    }

    /**
     * Sends the colour temperature value over the mesh unchanged.
     */
    fun onWhitePicker(hardwareId: Int, value: Int) {
        LightModel.setColorTemperature(hardwareId, value, 0)
    }

    /**
     * Same rules as onLightsb but writes DPS 105. The value, with 0 raised to 1, is padded to at
     * least four hex digits. For example, 2700 becomes 0A8C and 0 becomes 0001.
     */
    fun onWhitePicker(deviceEntity: DeviceEntity?, groupEntity: GroupEntity?, type: Int, progress: Int) {
        val brightness = if (progress == 0) 1 else progress

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            if (type == 0 && deviceEntity != null) {
                val devicesBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                devicesBean?.let {
                    var brightness = String.format("%04x", brightness).uppercase()

                    val commands = KxDevice.getCommandsByDps(
                        ProductKey.getInstance().getProductKey(deviceEntity.hardwareName),
                        "105", brightness
                    )
                    NortazoManager.getInstance(context).publishDpsByDevice(
                        it.devId,
                        commands,
                        SceneAddFragmentWhitePickerCallback()
                    )
                }
            } else if (type == 1 && groupEntity != null) {
                var groupBean: GroupBean? = null
                var productId = ""
                val groupBeans = NortazoManager.homeBean.groupList
                for (i in groupBeans) {
                    if (i.name == groupEntity.name) {
                        if (i.deviceBeans != null && i.deviceBeans.size > 0) {
                            productId = i.deviceBeans[0].productId
                            groupBean = i
                        }
                        break
                    }
                }
                if (groupBean != null) {
                    var brightness = String.format("%04x", brightness).uppercase()
                    val commands = KxDevice.getCommandsByDps(productId, "105", brightness)
                    NortazoManager.getInstance(context).publishDps(
                        NortazoManager.sigMeshBean.meshId,
                        groupBean,
                        commands,
                        SceneAddFragmentWhitePickerResultCallback()
                    )
                }
            }
        }
    }

    /**
     * Sends the packed colour int over the mesh through LightModel.setRgb.
     */
    fun onColorPick(hardwareId: Int, rgbPixel: Int) {
        LightModel.setRgb(hardwareId, rgbPixel, 1, false)
    }

    /**
     * Splits the colour int into red, green and blue with android.graphics.Color. Each part is
     * written as two upper-case hex digits and the three are joined, so 0xFF8000 gives FF8000. The
     * result goes to DPS 105 for the device or the first group with the same name.
     */
    fun onColorPick(deviceEntity: DeviceEntity?, groupEntity: GroupEntity?, type: Int, rgbPixel: Int) {
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            if (type == 0 && deviceEntity != null) {
                val devicesBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                devicesBean?.let {
                    var red = String.format("%02x", Color.red(rgbPixel)).uppercase()
                    var green = String.format("%02x", Color.green(rgbPixel)).uppercase()
                    var blue = String.format("%02x", Color.blue(rgbPixel)).uppercase()
                    val result = "${red}${green}${blue}"
                    val commands = KxDevice.getCommandsByDps(
                        ProductKey.getInstance().getProductKey(deviceEntity.hardwareName),
                        "105", result
                    )
                    NortazoManager.getInstance(context).publishDpsByDevice(
                        it.devId,
                        commands,
                        SceneAddFragmentColorPickCallback()
                    )
                }
            } else if (type == 1 && groupEntity != null) {
                var groupBean: GroupBean? = null
                var productId = ""
                val groupBeans = NortazoManager.homeBean.groupList
                for (i in groupBeans) {
                    if (i.name == groupEntity.name) {
                        if (i.deviceBeans != null && i.deviceBeans.size > 0) {
                            productId = i.deviceBeans[0].productId
                            groupBean = i
                        }
                        break
                    }
                }
                if (groupBean != null) {
                    var red = String.format("%02x", Color.red(rgbPixel)).uppercase()
                    var green = String.format("%02x", Color.green(rgbPixel)).uppercase()
                    var blue = String.format("%02x", Color.blue(rgbPixel)).uppercase()
                    val result = "$red$green$blue"
                    val commands = KxDevice.getCommandsByDps(productId, "105", result)
                    NortazoManager.getInstance(context).publishDps(
                        NortazoManager.sigMeshBean.meshId,
                        groupBean,
                        commands,
                        SceneAddFragmentColorPickResultCallback()
                    )
                }
            }
        }
    }

    /**
     * Maps the boolean to PowerState.ON or OFF and sends it over the mesh.
     */
    fun onPower(hardwareId: Int, isOn: Boolean) {
        PowerModel.setState(hardwareId, if (isOn) PowerState.ON else PowerState.OFF, false)
    }

    /**
     * Writes the boolean itself to DPS 1, with the same online, gateway and type rules as the
     * other gateway overloads.
     */
    fun onPower(deviceEntity: DeviceEntity?, groupEntity: GroupEntity?, type: Int, isOn: Boolean) {


        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            if (type == 0 && deviceEntity != null) {
                val devicesBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                devicesBean?.let {
                    val commands = KxDevice.getCommandsByDps(
                        ProductKey.getInstance().getProductKey(deviceEntity.hardwareName),
                        "1", isOn
                    )
                    NortazoManager.getInstance(context).publishDpsByDevice(
                        it.devId,
                        commands,
                        SceneAddFragmentPowerCallback()
                    )
                }
            } else if (type == 1 && groupEntity != null) {
                var groupBean: GroupBean? = null
                var productId = ""
                val groupBeans = NortazoManager.homeBean.groupList
                for (i in groupBeans) {
                    if (i.name == groupEntity.name) {
                        if (i.deviceBeans != null && i.deviceBeans.size > 0) {
                            productId = i.deviceBeans[0].productId
                            groupBean = i
                        }
                        break
                    }
                }
                if (groupBean != null) {
                    // The group command is built from a fixed product key literal.
                    val commands = KxDevice.getCommandsByDps("clniiasn", "1", isOn)
                    NortazoManager.getInstance(context).publishDps(
                        NortazoManager.sigMeshBean.meshId,
                        groupBean,
                        commands,
                        SceneAddFragmentPowerResultCallback()
                    )
                }
            }


        }
    }

    /** 当某一个温控器状态改变时候回调  */
    fun thermostatDo(hardwareId: Int) {
        // Does nothing until a thermostat pop has set thermostatBottomUiBean.
        val ui = thermostatBottomUiBean ?: return
        var mod = ui.modeBottomSelect
        // Modes 1 and 2 are swapped on the wire
        when (mod) {
            1 -> mod = 2
            2 -> mod = 1
        }
        // Byte 4 packs mode and power as mode times 2 plus 1 when on. Bytes 5 and 6 hold the
        // target temperature high byte and low byte. For example, mode 1 switched on with a target
        // of 250 and fan speed 2 gives mode 2, so byte 4 is 5, bytes 5 and 6 are 0 and 250, and
        // byte 7 is 2.
        val data = byteArrayOf(
            0x9E.toByte(),
            0x07.toByte(),
            0x01.toByte(),
            0x01.toByte(),
            (mod * 2 + if (ui.isOn) 1 else 0).toByte(),
            (ui.targetTemperature shr 8).toByte(),
            (ui.targetTemperature and 0xff).toByte(),
            ui.fanSpeedBottomSelect.toByte(),
            0x00.toByte()
        )

        DataModel.sendData(hardwareId, data, false)
    }

    /**
     * Builds the same nine-byte array as the mesh overload, but only bytes 4 to 7 are published,
     * as a hex string on DPS 104. The device path keeps them in order 4, 5, 6, 7. The group path
     * uses order 4, 7, 5, 6, putting fan speed before the temperature. With the example above, the
     * device gets the bytes 05 00 FA 02 and the group gets 05 02 00 FA.
     */
    fun thermostatDo(deviceEntity: DeviceEntity?, groupEntity: GroupEntity?, type: Int) {
        // Without an open thermostat bean, no command is built or published.
        val ui = thermostatBottomUiBean ?: return
        var mod = ui.modeBottomSelect
        // Modes 1 and 2 are swapped on the wire
        when (mod) {
            1 -> mod = 2
            2 -> mod = 1
        }
        val data = byteArrayOf(
            0x9E.toByte(),
            0x07.toByte(),
            0x01.toByte(),
            0x01.toByte(),
            (mod * 2 + if (ui.isOn) 1 else 0).toByte(),
            (ui.targetTemperature shr 8).toByte(),
            (ui.targetTemperature and 0xff).toByte(),
            ui.fanSpeedBottomSelect.toByte(),
            0x00.toByte()
        )


        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            if (type == 0 && deviceEntity != null) {
                val devicesBean = NortazoManager.allDeviceByNodeID[LUtils.getNodeIdWithDeviceId(deviceEntity.did)]
                devicesBean?.let {
                    var brightness = BinaryUtils.bytesToHexString(
                        byteArrayOf(
                            data[4],
                            data[5],
                            data[6],
                            data[7]
                        )
                    )
                    val commands = KxDevice.getCommandsByDps(
                        ProductKey.getInstance().getProductKey(deviceEntity.hardwareName),
                        "104", brightness
                    )
                    NortazoManager.getInstance(context).publishDpsByDevice(
                        it.devId,
                        commands,
                        ThermostatCallBack()
                    )
                }
            } else if (type == 1 && groupEntity != null) {
                var groupBean: GroupBean? = null
                var productId = ""
                val groupBeans = NortazoManager.homeBean.groupList
                for (i in groupBeans) {
                    if (i.name == groupEntity.name) {
                        if (i.deviceBeans != null && i.deviceBeans.size > 0) {
                            productId = i.deviceBeans[0].productId
                            groupBean = i
                        }
                        break
                    }
                }
                if (groupBean != null) {
                    var commands = KxDevice.getCommandsByDps(
                        productId,
                        "104",
                        BinaryUtils.bytesToHexString(
                            byteArrayOf(
                                data[4],
                                data[7],
                                data[5],
                                data[6]
                            )
                        )
                    )
                    NortazoManager.getInstance(context).publishDps(
                        NortazoManager.sigMeshBean.meshId,
                        groupBean,
                        commands,
                        ThermostatResultCallback()
                    )
                }
            }
        }
    }

    /**
     * newInstance is the only shown way to supply the scene items. It stores them as a
     * Serializable under ARG_PARAM1, which onCreate reads back.
     */
    companion object {
        private const val ARG_PARAM1 = "param1"

        @JvmStatic
        fun newInstance(beans: ArrayList<SceneEditItemUiBean>) =
            SceneAddFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_PARAM1, beans)
                }
            }
    }

    /**
     * Lets the fragment write compositeDisposable += subscription. A null disposable is ignored
     * rather than added. It is a member extension, so it is only available inside this fragment.
     */
    operator fun CompositeDisposable.plusAssign(disposable: Disposable?) {
        disposable?.let {
            this.add(disposable)
        }
    }


}
