package com.galnorex.mesh.ui.fragments.scene

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.events.TYResult
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.CmdTimeOutFlagBean
import com.galnorex.mesh.bean.SceneTypeProvider
import com.galnorex.mesh.bean.scene.SceneEditItemUiBean
import com.galnorex.mesh.bean.uimap.DeviceUiMap
import com.galnorex.mesh.bean.uimap.GroupUiMap
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.entitys.GroupEntity
import com.galnorex.mesh.roomdb.entitys.SceneEntity
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.MipsRepository
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository
import com.galnorex.mesh.ui.fragments.device.DeviceEditSelectTypeFragment
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.Utils
import com.galnorex.mesh.utils.project.DeviceBlackList
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.EditTextDialog
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.yokeyword.fragmentation.ISupportFragment
import java.util.ArrayList
import java.util.HashMap

class SceneEditNewFragment : BaseImmersionFragment() {
    private val initBeans = ArrayList<SceneEditItemUiBean>() //所有设备和组的数据
    private val canChangeBeans = ArrayList<SceneEditItemUiBean>() //可以被修改的数据，选择哪些设备和组都以这个为准
    private val allDeviceEntitys = ArrayList<DeviceEntity>() //数据库中所有的设备
    private lateinit var deviceEntity: DeviceEntity
    private lateinit var groupEntity: GroupEntity
    private var sceneEntity = SceneEntity()
    var iconIndex: Int = 0
    private var cmdFlags = ArrayList<CmdTimeOutFlagBean>()
    /**
     * -1 marks a new scene. Any non-negative value is the sid of the scene being edited.
     */
    private var mSid = -1
    private var isDeleteScene = false
    private var oldName = ""
    private var oldIcon = ""
    private var lastTime = 0L
    private var isAdding = false
    private var isLimits = false
    private var isSingle = false
    private var existsString = ""
    private val existsSchedules = ArrayList<String>()

    /**
     * mSid below zero means a new scene, so nothing is preselected. Otherwise a device is selected
     * when one of its sceneItemStates carries mSid.
     */
    private fun showBeanDataLambda15(SceneEditNewFragment: SceneEditNewFragment, list: List<DeviceEntity>) {
        if (SceneEditNewFragment.mSid < 0) {
            for (item in list) {
                val uiBean = SceneEditItemUiBean()
                uiBean.name = item.name
                uiBean.sId = mSid
                uiBean.iconOnResId = DeviceUiMap.getDeviceUiMapWithEmptyCheck(item.icon).onResId
                uiBean.iconOnSelectResId = DeviceUiMap.getDeviceUiMapWithEmptyCheck(item.icon).selectedResId
                uiBean.deviceEntity = item
                SceneEditNewFragment.initBeans.add(uiBean)
                // allDeviceEntitys keeps every device, including ones removed from initBeans by
                // the blacklist below.
                SceneEditNewFragment.allDeviceEntitys.add(item)
            }
        } else {
            for (item in list) {
                val uiBean = SceneEditItemUiBean()
                uiBean.name = item.name
                uiBean.sId = mSid
                uiBean.iconOnResId = DeviceUiMap.getDeviceUiMapWithEmptyCheck(item.icon).onResId
                uiBean.iconOnSelectResId = DeviceUiMap.getDeviceUiMapWithEmptyCheck(item.icon).selectedResId
                uiBean.deviceEntity = item
                if (item.sceneId.contains(mSid)) {
                    for (sceneItemState in item.sceneItemStates) {
                        if (sceneItemState.sid == mSid) {
                            uiBean.isSelected = true
                            LUtils.getSceneUIBeanFromSceneItemState(SceneEditNewFragment.sceneEntity.sid, uiBean, sceneItemState)
                        }
                    }
                }
                SceneEditNewFragment.initBeans.add(uiBean)
                SceneEditNewFragment.allDeviceEntitys.add(item)
            }
        }
        // Removal goes through the iterator because removing from the list inside a for-loop would
        // throw ConcurrentModificationException.
        var iterator = SceneEditNewFragment.initBeans.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (DeviceBlackList.isShowBlackList(next.deviceEntity.hardwareName)) {
                iterator.remove()
            }

        }
    }

    /**
     * The device list is ignored. This only switches the chain over to the group stream.
     */
    private fun showBeanDataLambda16(list: List<*>): ObservableSource<*> {
        return GroupRepository.getInstance().all
    }

    private fun showBeanDataLambda20(SceneEditNewFragment: SceneEditNewFragment, list: List<GroupEntity>) {

        if (SceneEditNewFragment.mSid < 0) {
            //添加场景
            for (item in list) {
                val uiBean = SceneEditItemUiBean()
                uiBean.name = item.name
                uiBean.iconOnResId = GroupUiMap.getUiMapWithEmptyCheck(item.icon).onResId
                uiBean.iconOnSelectResId = GroupUiMap.getUiMapWithEmptyCheck(item.icon).selectedResId
                uiBean.groupEntity = item
                SceneEditNewFragment.initBeans.add(uiBean)
            }
        } else {
            // 编辑场景
            for (item in list) {
                val uiBean = SceneEditItemUiBean()
                uiBean.iconOnResId = GroupUiMap.getUiMapWithEmptyCheck(item.icon).onResId
                uiBean.iconOnSelectResId = GroupUiMap.getUiMapWithEmptyCheck(item.icon).selectedResId
                uiBean.name = item.name
                uiBean.groupEntity = item
                if (item.sceneId.contains(mSid)) {
                    for (sceneItemState in item.sceneItemStates) {
                        if (sceneItemState.sid == mSid) {
                            uiBean.isSelected = true
                            LUtils.getSceneUIBeanFromSceneItemState(SceneEditNewFragment.sceneEntity.sid, uiBean, sceneItemState)
                        }
                    }
                }
                SceneEditNewFragment.initBeans.add(uiBean)
            }
        }
        // The editable selection starts as every preselected device and group. It is built after
        // both lists are loaded and after blacklisted devices are filtered out.
        for (item in SceneEditNewFragment.initBeans) {
            if (item.isSelected) {
                SceneEditNewFragment.canChangeBeans.add(item)
            }
        }
        SceneEditNewFragment.updateUI()
    }


    fun getDataBySceneID(scene: SceneEntity) {
        val rxDisposable = ScheduleRepository.getInstance().all
                .subscribeOn(Schedulers.io())
                .doOnNext { scheduleEntities ->
                    if (scene.scheduleId == null || scene.scheduleId.size <= 0) {
                        return@doOnNext
                    }
                    if (scheduleEntities == null || scheduleEntities.size <= 0) {
                        return@doOnNext
                    }
                    // Each scene schedule id is matched against every schedule's sid. A name is
                    // added once per matching pair, so repeated ids add repeated names.
                    for (schedule in scene.scheduleId) {
                        for (item in scheduleEntities) {
                            if (schedule == item.sid) {
                                existsSchedules.add(item.name)
                            }
                        }
                    }
                }
                .subscribe { it ->
                    existsString = ""
                    if (existsSchedules.size > 0) {
                        for (value in existsSchedules) {
                            existsString += ("$value,")
                        }
                        // This is only set when at least one schedule matched, so an emission with
                        // no matches keeps the previous isSingle value.
                        isSingle = existsSchedules.size == 1
                    }
                    // The check runs on the joined text, trailing commas included.
                    // "Morning,Evening,Weekend," is 24 characters and is kept; one more character
                    // and the list collapses to the single word "schedule,".
                    isLimits = existsString.length > 25
                    if (isLimits) {
                        existsString = ""
                        if (existsSchedules.size > 0) {
                            existsString += "schedule,"
                        }
                    }
                }
        addDispose(rxDisposable)
    }

    /**
     * 命名场景
     */
    fun showNameDialog() {
        val editTextDialog = EditTextDialog(activity!!)
        editTextDialog.show()
        editTextDialog.setNameTv(R.string.name_your_scene)
        editTextDialog.setOkListener { s ->
            if (StringUtils.isEmpty(s)) {
                ToastUtils.showToast(R.string.input_name_please)
            } else {
                val rxDisposable = MipsRepository.getAllNames()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { strings ->
                            if (strings.contains(s)) {
                                ToastUtils.showToast(R.string.name_already_exists)
                            } else {
                                getView()!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.groupNameTv).text = s
                                sceneEntity.name = s
                            }
                        }
                addDispose(rxDisposable)
            }
        }
    }

    fun initRxbus() {
        registerAppBus()
        //选择好图标后的回调
        val rxDisposable2 = RxBus.get().toObservable(RxEvents.IconSceneTypeSelect::class.java)
                .subscribe { iconSceneTypeSelect ->
                    iconIndex = iconSceneTypeSelect.index
                    val sceneTypeProvider = SceneTypeProvider()
                    // The icon string and the big icon array are both looked up with the same
                    // index, so the stored icon and the displayed image stay matched.
                    sceneEntity.icon = sceneTypeProvider.providerIconStrByIndex(iconIndex)
                    (view!!.findViewById<View>(com.calterex.csrmeshdemo2.R.id.deviceIconIv) as ImageView).setImageResource(sceneTypeProvider.providerIconsBig()[iconIndex])
                }
        addDispose(rxDisposable2)

        //返回来的所有设备信息
        val rxDisposable5 = RxBus.get().toObservable(RxEvents.SceneAddDeviceReponse::class.java)
                .subscribe { sceneAddDeviceReponse ->
                    canChangeBeans.clear()
                    // The returned selection replaces the current one completely instead of being
                    // merged into it.
                    canChangeBeans.addAll(sceneAddDeviceReponse.datas)
                    updateUI()
                }
        addDispose(rxDisposable5)

        val rxDisposable16 = RxBus.get().toObservable(TYResult::class.java)
                .subscribe { tyResult -> tyResponse(tyResult) }
        addDispose(rxDisposable16)
    }

    fun modify() {
        // canChangeBeans is handed to SceneAddFragment, and the edited selection comes back
        // through SceneAddDeviceReponse.
        extraTransaction().setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out).start(SceneAddFragment.newInstance(canChangeBeans) as ISupportFragment)
    }


    fun selectIcon() {
        val sceneIconSelectFrag = RxEvents.SceneIconSelectFrag()
        val sceneTypeProvider = SceneTypeProvider()
        // The current icon string is mapped back to its index so the picker opens with it
        // preselected.
        sceneIconSelectFrag.iconIndex = sceneTypeProvider.providerIconIndexByIconStr(sceneEntity.icon)
        extraTransaction().setCustomAnimations(R.anim.left_in, R.anim.translate_x_0_negative_100, R.anim.right_in, R.anim.left_out)
                .setTag("scene select icon").start(DeviceEditSelectTypeFragment.newInstance("fragment_type_scene", sceneIconSelectFrag.iconIndex) as ISupportFragment)
    }

    fun updateUI() {
        adapter.notifyDataSetChanged()

    }

    /**
     * 保存场景
     */
    fun save() {
        // Taps within 500 ms of the last one are ignored. lastTime is set before validation, so a
        // tap rejected by a later check still starts a new window.
        if (System.currentTimeMillis() - lastTime < 500) {
            return
        }
        lastTime = System.currentTimeMillis()
        //有网关但没有网络时，提示网络错误
        if (!Utils.netWorkCheck(App.get().applicationContext) && NortazoManager.gatewayBean != null) {
            ToastUtils.showToast(R.string.network_error)
            return
        }
        if (StringUtils.isEmpty(sceneEntity.name)) {
            ToastUtils.showToast(R.string.scene_name_can_not_be_empty)
            return
        }
        if (canChangeBeans.isEmpty()) {
            ToastUtils.showToast(R.string.device_can_not_be_empty)
            return
        }
        if (!LUtils.checkEnableBleDialogCanNext()) {
            return
        }
        // These flags and the cleared cmdFlags must be reset before testSave, which sends the
        // commands.
        isAdding = true
        isDeleteScene = false
        cmdFlags.clear()

        testSave()
    }

    private fun isModifyContents(initBeans: ArrayList<SceneEditItemUiBean>, canChangeBeans: ArrayList<SceneEditItemUiBean>): Boolean {
        // Both empty means nothing changed. An empty initBeans with a non-empty selection is
        // always a change. A non-empty initBeans with an empty selection falls through and differs
        // by map size.
        if (initBeans.size == 0 && canChangeBeans.size != 0) {
            return true
        } else if (initBeans.size == 0 && canChangeBeans.size == 0) {
            return false
        }
        // Items are keyed by did or gid, so two beans with the same key collapse into one entry.
        // Beans with neither entity are left out of the comparison.
        val initmaps = HashMap<Any, SceneEditItemUiBean>()
        val changemaps = HashMap<Any, SceneEditItemUiBean>()
        for (item in initBeans) {
            if (item.deviceEntity != null) {
                initmaps[item.deviceEntity.did] = item
            } else if (item.groupEntity != null) {
                initmaps[item.groupEntity.gid as Any] = item
            }
        }

        for (item in canChangeBeans) {
            if (item.deviceEntity != null) {
                changemaps[item.deviceEntity.did] = item
            } else if (item.groupEntity != null) {
                changemaps[item.groupEntity.gid as Any] = item
            }
        }

        // Equal sizes plus every old key being present in the new map means the key sets are
        // identical. Only then are the per-item fields compared.
        if (initmaps.size != changemaps.size) {
            return true
        }

        for ((key, value) in initmaps) {
            if (changemaps.containsKey(key)) {
                val isNotSame = isNotSameSceneType(value, changemaps[key]!!)
                if (isNotSame) {
                    return true
                }
            } else {
                return true
            }
        }

        return false
    }

    /**
     * 是否不是一样的设备
     *
     * @return 如果新数据和旧数据发生了变化，则true
     */
    private fun isNotSameSceneType(oldItem: SceneEditItemUiBean, newItem: SceneEditItemUiBean): Boolean {
        // Any single field difference makes the item count as changed. The order of the checks
        // does not matter.
        if (oldItem.sceneMsg != newItem.sceneMsg) {
            return true
        }
        if (oldItem.powerpointLeftLockOnOff != newItem.powerpointLeftLockOnOff) {
            return true
        }
        if (oldItem.powerpointLeftPowerOnOff != newItem.powerpointLeftPowerOnOff) {
            return true
        }
        if (oldItem.powerpointRightLockOnOff != newItem.powerpointRightLockOnOff) {
            return true
        }
        if (oldItem.powerpointRightPowerOnOff != newItem.powerpointRightPowerOnOff) {
            return true
        }
        if (oldItem.isLeftPowerSelect != newItem.isLeftPowerSelect) {
            return true
        }
        if (oldItem.isRightPowerSelect != newItem.isRightPowerSelect) {
            return true
        }
        if (oldItem.curtainAction != newItem.curtainAction) {
            return true
        }
        if (oldItem.fanSwitch != newItem.fanSwitch) {
            return true
        }
        if (oldItem.fanSpeedVlaue != newItem.fanSpeedVlaue) {
            return true
        }
        if (oldItem.fanLightPower != newItem.fanLightPower) {
            return true
        }
        if (oldItem.mode != newItem.mode) {
            return true
        }
        if (oldItem.speed != newItem.speed) {
            return true
        }
        if (oldItem.targetTemperature != newItem.targetTemperature) {
            return true
        }
        if (oldItem.currentTemperature != newItem.currentTemperature) {
            return true
        }
        if (oldItem.panelModeData.powerStateFirst != newItem.panelModeData.powerStateFirst) {
            return true
        }
        if (oldItem.panelModeData.powerStateSecond != newItem.panelModeData.powerStateSecond) {
            return true
        }
        if (oldItem.panelModeData.powerStateThird != newItem.panelModeData.powerStateThird) {
            return true
        }
        if (oldItem.panelModeData.firstChannelEnabel != newItem.panelModeData.firstChannelEnabel) {
            return true
        }
        if (oldItem.panelModeData.secondChannelEnabel != newItem.panelModeData.secondChannelEnabel) {
            return true
        }
        return oldItem.panelModeData.thirdChannelEnabel != newItem.panelModeData.thirdChannelEnabel

    }

    /**
     * 判断名字或者icon是否发生了变化
     */
    private fun isModifyNameOrIcon(): Boolean {
        // && binds tighter than ||, so an icon change counts only when oldIcon is non-empty, while
        // any name change always counts. With oldIcon "" and a new icon picked, the result depends
        // on the name alone.
        return oldIcon != sceneEntity.icon && oldIcon.isNotEmpty() || oldName != sceneEntity.name
    }

}
