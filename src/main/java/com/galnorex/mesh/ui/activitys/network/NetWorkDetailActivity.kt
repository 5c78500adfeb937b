/*
 * Shows one mesh network (a local place record, optionally backed by a cloud home) and lets the
 * user rename it, change its pin, connect to it, delete it, leave it, manage members or upload an
 * offline network to the cloud. Intent extras decide the mode and which buttons appear. The place
 * row loaded in onCreate is the shared state that every edit, connect, delete and upload path
 * mutates and saves. Cloud homes are matched by a name made of the network name, "+", and the pin.
 * Separate paths handle offline and cloud networks, and each path ends by saving the place,
 * switching the current network or closing the screen.
 */
package com.galnorex.mesh.ui.activitys.network

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.base.BaseHolder
import com.galnorex.mesh.base.DefaultAdapter
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.managers.manager.TuyaQrUploadManager
import com.galnorex.mesh.managers.manager.listener.UploadListener
import com.galnorex.mesh.managers.mesh.BleMeshManager
import com.galnorex.mesh.managers.sync.tuya.SyncTuyaAllEntryManager
import com.galnorex.mesh.roomdb.entitys.PlaceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.PlaceRepository
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository
import com.galnorex.mesh.roomdb.resposity.TimerRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.Utils
import com.galnorex.mesh.utils.project.BroadTime
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.EditTextDialog
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.bean.MemberBean
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback
import com.tuya.smart.home.sdk.callback.ITuyaGetMemberListCallback
import com.tuya.smart.sdk.api.IResultCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_tuya_network_detail.*

class NetWorkDetailActivity : BaseActivity() {
    // Local record for this network, assigned asynchronously by the repository query in onCreate.
    // Renaming, pin changes, connecting, deleting and uploading all read or change it, so they
    // depend on that query having emitted first.
    private lateinit var placeEntity: PlaceEntity
    // Network name and pin from the launching intent. Joined as name + "+" + pin, they give the
    // cloud home name that requestHomeList looks for.
    var extraName = ""
    var extraPin = ""
    // True for a network kept only on this device. It skips the member query, shows the upload
    // row, and sends renames and deletes down local-only paths. It is cleared after a successful
    // upload.
    private var extraIsOffLine: Boolean = false
    private var extraIsAdmin: Boolean = false
    // Defaults to 2 when the extra is absent. judgeShowButtons treats 2 as owner, matching the
    // member list, where 2, 1 and 0 are owner, administrator and guest.
    private var extraRole = 0
    // Whether this network is the one in use. Connect and delete refuse to run when it is set.
    private var isSelected = false
    // Time of the last accepted tap, shared by rename, connect, delete and leave. Any of them
    // within 2000 ms of an earlier accepted tap returns without acting.
    var lastTime: Long = 0
    // Cloud home id, or 0 when the extra is missing. After a successful upload, a value of 0 makes
    // processTuyaUpload look the id up by name.
    var extraHomeId: Long = 0
    // Set only by the adapter, when the signed-in user is listed with role 2. It is passed to the
    // member edit screen as EXTRA_ADD_MEMBER_CAN_MODIFY_OWNER.
    var canModify = false
    // Set after the upload failure handler has rolled back, so later onFail calls for the same
    // upload return at once.
    var isProcessUndo = false
    // Subscription created by meshOperationBackSettings. Its own event handler disposes it, so the
    // handler runs for one event only.
    lateinit var subscribeAddTo: Disposable

    // The name and pin extras are required: the !! throws if either is missing. The other extras
    // fall back to defaults.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        extraName = intent.getStringExtra("EXTRA_NETWORK_NAME")!!
        extraPin = intent.getStringExtra("EXTRA_NETWORK_PIN")!!
        extraHomeId = intent.getLongExtra("EXTRA_HOME_ID", 0)
        extraRole = intent.getIntExtra("EXTRA_ROLE", 2 )
        extraIsAdmin = intent.getBooleanExtra("EXTRA_IS_ADMIN", false)
        extraIsOffLine = intent.getBooleanExtra("EXTRA_OFF_LINE", false)
        isSelected = intent.getBooleanExtra("EXTRA_IS_SELECTED",false)
        setContentView(R.layout.activity_tuya_network_detail)
        initImmersionBar()
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        leftIv.visibility = View.VISIBLE
        mainTitleTv.isAllCaps = false
        locationContentTv.text = "Sydney"
        // Both calls bind synthetic view properties, so they have to run after setContentView.
        initEvent()
        initRec()
        ssidContentTv.text = extraName
        tvNetworkPin.text = extraPin

        // Finds the place by the user's uid and this pin on the io thread and keeps the first row.
        // Until this emits, placeEntity is uninitialised.
        val placeDisposable = PlaceRepository.getInstance().getByUidMesh(App.get().getCurrentUser().uid, extraPin)
                .subscribeOn(Schedulers.io())
                .subscribe {
                    placeEntity = it[0]
                }
        addDispose(placeDisposable)


        initTextView()
        // Runs after all extras are read, because the button layout depends on the role, admin,
        // offline and selected flags.
        judgeShowButtons()


    }

    private fun initTextView() {
        // An empty name extra falls back to the generic network title string.
        if (extraName.isNotEmpty()) mainTitleTv.text = extraName else mainTitleTv.setText(R.string.network)

        if (isSelected) heartBeanRoot.visibility = View.GONE  else heartBeanRoot.visibility = View.GONE

    }

    // For cloud networks the member list is queried again on each resume, so changes made in
    // AddMemberActivity appear on return. canModify is reset after the request starts but before
    // its callback rebinds rows, so the adapter works it out again from the fresh list.
    override fun onResume() {
        super.onResume()
        AlertTipDialog.getInstance().onResume()
        if (!extraIsOffLine) requestGetMemberList(extraHomeId)
        // Upload may have cleared extraIsOffLine, so the upload row's visibility is checked again
        // here.
        initUploadRootVisible()
        canModify = false
    }

    override fun onPause() {
        super.onPause()
        AlertTipDialog.getInstance().onPause()
    }


    // Backing list for the adapter. requestGetMemberList replaces its whole contents with each
    // response.
    val datas = ArrayList<MemberBean>()
    // Binds each MemberBean to a row. The title shows the role, using the "self" variants when the
    // member's account equals the current user's name. The content shows the nickname or, failing
    // that, the account.
    val adapter = object : DefaultAdapter<MemberBean>(datas) {
        override fun getHolder(v: View?, viewType: Int): BaseHolder<MemberBean> {
            return object : BaseHolder<MemberBean>(v) {
                override fun setData(data: MemberBean?, position: Int) {
                    if (data != null && data.account != null) {
                        // Role 2 is owner, 1 administrator and 0 guest. Any other role value
                        // leaves the title text as the recycled view last had it.
                        if (data.account == App.get().currentUser.name) {
                            if (data.role == 2) {
                                v!!.findViewById<TextView>(R.id.titleTv).setText(R.string.tv_member_type_owner_self)
                                // The only place canModify becomes true: the signed-in user's own
                                // row carries the owner role.
                                canModify = true
                            } else if (data.role == 1) v!!.findViewById<TextView>(R.id.titleTv).text = getString(R.string.tv_member_type_administrator_you)
                            else if (data.role == 0) v!!.findViewById<TextView>(R.id.titleTv).setText(R.string.tv_member_type_guest_self)
                        } else {
                            if (data.role == 2) v!!.findViewById<TextView>(R.id.titleTv).setText(R.string.tv_member_type_owner)
                            else if (data.role == 1) v!!.findViewById<TextView>(R.id.titleTv).text = getString(R.string.tv_member_type_administrator)
                            else if (data.role == 0) v!!.findViewById<TextView>(R.id.titleTv).setText(R.string.tv_member_type_guest)
                        }
                    }

                    // Nickname takes priority and account is the fallback. If both are null or
                    // empty, contentTv keeps whatever text it had before.
                    if (data?.nickName != null && data.nickName.isNotEmpty()) {
                        v!!.findViewById<TextView>(R.id.contentTv).text = data.nickName
                    } else {
                        if (data?.account != null && data.account.isNotEmpty()) {
                            v!!.findViewById<TextView>(R.id.contentTv).text = data.account
                        }
                    }
                    v!!.findViewById<ImageView>(R.id.arrowIv).visibility = View.VISIBLE
                    // Tapping any row opens AddMemberActivity in edit mode with that member's
                    // nickname, account, role and id. It also passes whether the row is the user's
                    // own and whether the owner may be changed.
                    itemView.setOnClickListener {

                        val intent = Intent(this@NetWorkDetailActivity, AddMemberActivity::class.java)
                        intent.putExtra("EXTRA_HOME_ID", extraHomeId)
                        intent.putExtra("EXTRA_ADD_MEMBER_EDIT", true)
                        intent.putExtra("EXTRA_ADD_MEMBER_NICKNAME", data?.nickName)
                        intent.putExtra("EXTRA_ADD_MEMBER_ACCOUNT", data?.account)
                        intent.putExtra("EXTRA_ADD_MEMBER_ROLE", data?.role)
                        intent.putExtra("EXTRA_ADD_MEMBER_MEMBER_ID", data?.memberId)
                        intent.putExtra("EXTRA_ADD_MEMBER_HOME_NAME", extraName)
                        intent.putExtra("EXTRA_NETWORK_PIN", extraPin)
                        intent.putExtra("EXTRA_ADD_MEMBER_IS_CLICK_SELF", (data?.account == App.get().currentUser.name))
                        intent.putExtra("EXTRA_ADD_MEMBER_CAN_MODIFY_OWNER", canModify)
                        startActivity(intent)
                    }
                }
            }
        }

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_simple_item_white_top
        }
    }
    fun initRec() {
        // Rows all come from one fixed layout, so the list is marked fixed-size.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    // Created on the main thread with the activity, so posts run on the UI thread.
    // meshOperationBackSettings posts its close sequence here.
    private var handler: Handler = Handler()

    // One dialog serves both edits: isName true renames the network, false changes its pin. A
    // cloud network needs connectivity first. Taps within 2000 ms of the last accepted one are
    // ignored.
    fun showNameDialog(isName: Boolean) {
        if (!Utils.netWorkCheck(App.get().applicationContext) && !extraIsOffLine) {
            ToastUtils.showToast(R.string.network_error)
            return
        }
        if (System.currentTimeMillis() - lastTime < 2000) return
        lastTime = System.currentTimeMillis()
        val dialog = EditTextDialog(this)
        dialog.show()
        dialog.setOkTv(R.string.next)
        dialog.isAutoHideOkButton(true)
        if (isName) {
            dialog.setNameTv(R.string.dialog_title_name_mesh)

        } else {
            dialog.setNameTv(R.string.dialog_title_name_pin)
            dialog.setSubTitleTv(R.string.dialog_title_name_pin_des)
        }

        // A name must be non-empty. A pin needs at least 6 characters and is refused when
        // LUtils.isMatchPinFormat returns true. Accepted values go straight into the text view and
        // placeEntity, then updateMesh stores them.
        dialog.setOkListener { et ->
            if (isName) {
                if (StringUtils.isEmpty(et)) {
                    ToastUtils.showToast(R.string.name_can_not_be_empty)
                } else {
                    this.ssidContentTv.text = et
                    placeEntity.name = et
                    updateMesh(isName)
                }
            } else {
                if (et.length < 6) {
                    ToastUtils.showToast(R.string.pin_min_6)
                } else if (LUtils.isMatchPinFormat(et)) {
                    ToastUtils.showToast(R.string.pin_format_error)
                } else {
                    this.tvNetworkPin.text = et
                    placeEntity.passphrase = et
                    updateMesh(isName)
                }
            }
        }

    }

    // Stores placeEntity after a rename or pin change. For a pin change (isSsid false), the place
    // also becomes the current network and its passphrase is pushed to MeshLibraryManager.
    fun updateMesh(isSsid: Boolean) {
        if (extraIsOffLine){
            val disposable = PlaceRepository.getInstance().getPlaceByUid(App.get().currentUser.uid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { places: List<PlaceEntity> ->
                        var isExist = false
                        // Example: if another place with a different pid is already called "Home",
                        // renaming this one to "Home" shows the already-exists dialog and nothing
                        // is saved.
                        for (pe in places) {
                            // Saving is refused when any other of the user's places already
                            // carries placeEntity's name.
                            if (pe.pid != placeEntity.pid && pe.name == placeEntity.name) {
                                AlertTipDialog.getInstance().show(this, getString(R.string.already_exists))
                                isExist = true
                                break
                            }
                        }
                        if (!isExist) {
                            val disposable2 = PlaceRepository.getInstance().createOrUpdate(placeEntity)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe { ToastUtils.showToast(R.string.sync_success) }
                            addDispose(disposable2)
                        }

                    }
            addDispose(disposable)
            if (!isSsid) {
                placeEntity.isCurrentNetwork = true
                App.get().currentPlace = placeEntity
                MeshLibraryManager.getInstance()
                        .setNetworkPassPhrase(App.get().getCurrentPlace().getPassphrase())
            }
        }else{
            // Cloud path: the remote home is updated by id with the new name and passphrase. The
            // local row is written only in onSuccess, so an error leaves the database unchanged.
            NortazoManager.getInstance(applicationContext).updateMesh(extraHomeId,placeEntity.name,placeEntity.passphrase, object : IResultCallback {
                override fun onError(code: String, error: String) {
                    dismissLoading()
                    ToastUtils.showToast(error)
                }

                override fun onSuccess() {
                    val disposable3 = PlaceRepository.getInstance().createOrUpdate(placeEntity)
                            .subscribeOn(Schedulers.io())
                            .subscribe { ToastUtils.showToast(R.string.sync_success) }
                    addDispose(disposable3)
                    if (!isSsid) {
                        placeEntity.isCurrentNetwork = true
                        App.get().currentPlace = placeEntity
                        MeshLibraryManager.getInstance()
                                .setNetworkPassPhrase(App.get().getCurrentPlace().getPassphrase())
                    }
                }

            })
        }
    }


    // Fetches the home's members through the Tuya SDK and replaces datas with the result. The
    // refresh is posted with runOnUiThread, so it reaches the main thread whichever thread
    // delivers the callback.
    private fun requestGetMemberList(mHomeId: Long) {
        showLoading()
        TuyaHomeSdk.getMemberInstance().queryMemberList(mHomeId, object : ITuyaGetMemberListCallback {
            override fun onSuccess(memberBeans: List<MemberBean>) {
                dismissLoading()
                datas.clear()
                datas.addAll(memberBeans)
                runOnUiThread { adapter.notifyDataSetChanged() }
            }

            override fun onError(errorCode: String, error: String) {
                dismissLoading()
                // The SDK's error text is appended to the localised failure message.
                ToastUtils.showToast(getString(R.string.toast_error_get_member_list_fail) + error)
            }
        })
    }

    // Guards run in this order: active network, 2000 ms throttle, Tuya sync in progress, then
    // connectivity (cloud only). Then this place becomes the current one, its passphrase is
    // applied and BroadTime runs, before the stored selection is rewritten.
    fun clickConnectNetwork(view: View) {
        if (isSelected) {
            AlertTipDialog.getInstance().show(this, getString(R.string.dialog_mesh_is_connected))
            return
        }
        if (System.currentTimeMillis() - lastTime < 2000) return
        lastTime = System.currentTimeMillis()
        if (LUtils.isTuyaSyncing()) {
            val syncTip = getString(R.string.dialog_title_date_syncing)
            showDialog(syncTip)
            return
        }
        if (!Utils.netWorkCheck(App.get().applicationContext) && !extraIsOffLine) {
            ToastUtils.showToast(R.string.network_error)
            return
        }
        placeEntity.isCurrentNetwork = true
        App.get().currentPlace = placeEntity
        MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().getCurrentPlace().getPassphrase())
        BroadTime.run()
        // Inside the io subscription, each previously selected place is saved synchronously with
        // its current flag cleared. Only then is placeEntity saved, so the database ends with this
        // place as the selected one.
        val disposable = PlaceRepository.getInstance().getAllSelectedByUid(App.get().getCurrentUser().getUid())
                .subscribeOn(Schedulers.io())
                .subscribe { selectPlace ->
                    for (pe in selectPlace) {
                        pe.isCurrentNetwork = false
                        PlaceRepository.getInstance().createOrUpdateSync(pe)
                    }
                    PlaceRepository.getInstance().createOrUpdateSync(placeEntity)
                    // connectTYMesh shows loading and dialogs, so it is posted back to the main
                    // thread.
                    runOnUiThread { connectTYMesh(placeEntity) }
                }
        addDispose(disposable)
    }

    // Guards run in order: active network, last owned home, connectivity (cloud only), 2000 ms
    // throttle, and Tuya sync in progress. Only after all of them pass is the confirm dialog
    // shown.
    fun clickDeleteNetwork(view: View) {
        Log.e(TAG, "删除点击")
        if (isSelected) {
            AlertTipDialog.getInstance().show(this, getString(R.string.dialog_title_you_can_not_del_active_network))
            return
        }
        if (checkIsLastHomeBean()) {
            AlertTipDialog.getInstance().show(this, getString(R.string.dialog_title_you_can_not_del_last_owner_network))
            return
        }

        if (!Utils.netWorkCheck(App.get().applicationContext) && !extraIsOffLine) {
            ToastUtils.showToast(R.string.network_error)
            return
        }
        if (System.currentTimeMillis() - lastTime < 2000) return
        lastTime = System.currentTimeMillis()
        if (LUtils.isTuyaSyncing()) {
            val syncTip = getString(R.string.dialog_title_date_syncing)
            showDialog(syncTip)
            return

        }

        showDeleteHomeDialog()


    }

    // Counts homes in NortazoManager.homeBeans whose homeStatus and role are both 2. Example: two
    // such homes give a count of 2, so it returns false and deletion may go ahead; one or none
    // returns true and blocks it.
    private fun checkIsLastHomeBean(): Boolean {
        var cout=0
        for (hb in NortazoManager.homeBeans) {
            if (hb.homeStatus == 2) {
                if (hb.role == 2) cout++
            }
        }
        if (cout>1) return false
        return true
    }

    private fun showDeleteHomeDialog() {
        val dialog = ConfirmDialog(this)
        dialog.show()
        dialog.setConfirmTitle(String.format(getString(R.string.dialog_title_delete_mesh), mainTitleTv.text.toString()))
        dialog.setOk(R.string.dialog_action_yes_delete)
        // Offline networks go straight to local deletion. Cloud networks first look up the
        // matching home.
        dialog.setOkListener { if (extraIsOffLine) deleteLocalMesh() else requestDelHomeList() }
    }

    private fun showLeaveHomeDialog() {
        val dialog = ConfirmDialog(this)
        dialog.show()
        dialog.setConfirmTitle(String.format(getString(R.string.dialog_title_leave_mesh), mainTitleTv.text.toString()))
        dialog.setOk(R.string.dialog_action_yes)
        // Finds the signed-in user's own entry in datas by account name and removes that
        // membership. If no entry matches, confirming does nothing.
        dialog.setOkListener {
            val bean = datas
            for (mb in bean) {
                if (mb.getAccount() == App.get().getCurrentUser().getName()) {
                    removeMember(mb.getMemberId())
                    return@setOkListener
                }
            }
        }
    }

    // Refreshes NortazoManager.homeBeans and looks for the home named after the displayed name and
    // pin, e.g. "Kitchen" and "123456" match "Kitchen+123456". If no home matches, only local data
    // is deleted. A null or empty list ends the flow with nothing deleted.
    private fun requestDelHomeList() {
        showLoading()
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(object : ITuyaGetHomeListCallback {
            override fun onSuccess(homeBeans: List<HomeBean>?) {
                if (homeBeans == null || homeBeans.isEmpty()) {
                    dismissLoading()
                    return
                }
                var isDeleteFinish = false
                NortazoManager.homeBeans = homeBeans
                for (hb in homeBeans) {
                    if (hb.name == ssidContentTv.text.toString() + "+" + tvNetworkPin.text.toString()) {
                        // Only an admin deletes the cloud home. The match ends the search either
                        // way.
                        if (extraIsAdmin) deleteCloudMesh(hb)
                        isDeleteFinish = true
                        break
                    }
                }
                if (!isDeleteFinish) deleteLocalMesh()
            }

            override fun onError(errorCode: String, error: String) {
                Log.e(TAG, "删除请求HomeList失败:" + error)
                dismissLoading()
            }
        })
    }

    // Local data is removed only after the cloud home has been deleted. On error everything local
    // stays and the message is shown.
    private fun deleteCloudMesh(homeBean: HomeBean) {
        NortazoManager.getInstance(applicationContext).delHome(homeBean.homeId, object : IResultCallback {
            override fun onError(code: String, error: String) {
                dismissLoading()
                ToastUtils.showToast(error)
                Log.e(TAG, "删除MESH失败:" + error)
            }

            override fun onSuccess() {
                deleteLocalMesh()
            }

        })
    }

    // Removes a membership through the Tuya SDK. On success the local copy of the network is
    // deleted as well.
    private fun removeMember(memberId: Long) {
        Log.e(TAG, "移除云端成员id = $memberId")
        showLoading()
        TuyaHomeSdk.getMemberInstance().removeMember(memberId, object : IResultCallback {
            override fun onSuccess() {
                deleteLocalMesh()

            }

            override fun onError(code: String?, error: String?) {
                dismissLoading()
                ToastUtils.showToast(error)
                Log.e(TAG, "删除MESH失败:" + error)
            }
        })
    }

    // The place row is deleted first. Its callback then starts the deletes for this place's
    // devices, groups, rooms, scenes, schedules and timers, and at the same time fetches the
    // user's first remaining place.
    private fun deleteLocalMesh() {
        Log.e(TAG, "删除本地MESH")
        val disposable = PlaceRepository.getInstance().deleteByPlace(placeEntity)
                .subscribeOn(Schedulers.io())
                .subscribe {

                    val disposable0 = DeviceRepository.getInstance().deleteByPlace(placeEntity)
                            .subscribeOn(Schedulers.io())
                            .subscribe()
                    addDispose(disposable0)
                    val disposable1 = GroupRepository.getInstance().deleteByPlace(placeEntity)
                            .subscribeOn(Schedulers.io())
                            .subscribe()
                    addDispose(disposable1)
                    val disposable2 = RoomRepository.getInstance().deleteByPlace(placeEntity)
                            .subscribeOn(Schedulers.io())
                            .subscribe()
                    addDispose(disposable2)
                    val disposable3 = SceneRepository.getInstance().deleteByPlace(placeEntity)
                            .subscribeOn(Schedulers.io())
                            .subscribe()
                    addDispose(disposable3)
                    val disposable4 = ScheduleRepository.getInstance().deleteByPlace(placeEntity)
                            .subscribeOn(Schedulers.io())
                            .subscribe()
                    addDispose(disposable4)
                    val disposable5 = TimerRepository.getInstance().deleteByPlace(placeEntity)
                            .subscribeOn(Schedulers.io())
                            .subscribe()
                    addDispose(disposable5)
                    val disposable6 = PlaceRepository.getInstance().getFirstPlaceByUid(App.get().getCurrentUser().getUid())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { placeEntity1 ->
                                if(placeEntity1.pid != -1){
                                    placeEntity1.isCurrentNetwork = true
                                    App.get().currentPlace = placeEntity1
                                    dismissLoading()
                                    connectTYMesh(placeEntity1)
                                    MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().getCurrentPlace().getPassphrase())
                                    val disposable7 = PlaceRepository.getInstance().createOrUpdate(placeEntity1)
                                            .subscribeOn(Schedulers.io())
                                            .subscribe()
                                    addDispose(disposable7)
                                }else{
                                    RxBus.get().send(RxEvents.MeshOperationBackSettings())
                                    dismissLoading()
                                    finish()
                                }

                            }
                    addDispose(disposable6)

                }
        addDispose(disposable)

    }

    // Pulls the full data set of the given cloud home. On success it notifies settings over RxBus,
    // closes the screen and clears the kicked flag. On failure it shows the message and stays
    // open.
    fun syncTuyaHomeBean(mHomeBean: HomeBean) {
        SyncTuyaAllEntryManager.getInstance().startSyncFromNetworkList(mHomeBean, object : OperationListener {
            override fun onSuccess() {
                Log.e(TAG, "基础数据成功")
                dismissLoading()
                RxBus.get().send(RxEvents.MeshOperationBackSettings())
                finish()
                GlobalBean.getInstance().setKicked(false) }

            override fun onFail(code: String?, msg: String?) {

                dismissLoading()
                AlertTipDialog.getInstance().show(baseContext, msg)
            }
        })
    }

    // Offline places are connected locally. For cloud places, the home list is queried and the
    // home named name + "+" + passphrase is looked for.
    private fun connectTYMesh(placeEntity: PlaceEntity) {
        if (placeEntity.isOffLineMode()) {
            connectOffLinePlaceEntity(placeEntity)
        } else {

            showLoading()
            NortazoManager.getInstance(applicationContext).queryHomeList(object : ITuyaGetHomeListCallback {
                override fun onSuccess(homeBeans: List<HomeBean>?) {
                    var isNoticeNetDisable = false
                    if (homeBeans != null && homeBeans.isNotEmpty()) {
                        // NortazoManager state and homeID are reset before the search, so if
                        // nothing matches, homeID stays at -1.
                        NortazoManager.homeID = -1L
                        NortazoManager.getInstance(App.get().applicationContext).resetAllData()
                        homeBeans.let {
                          var hb = homeBeans.firstOrNull { it.name == placeEntity.name+"+"+ placeEntity.passphrase }
                            if (hb != null) {
                                NortazoManager.homeBean = hb
                                NortazoManager.homeID = hb.homeId
                                // A match becomes NortazoManager's current home and starts a full
                                // sync. It also turns offline mode off and suppresses the timeout
                                // dialog.
                                syncTuyaHomeBean(hb)
                                GlobalBean.offLineMode = false
                                isNoticeNetDisable = true
                            }
                        }

                    }
                    // An empty list and a missing match end in the same timeout dialog.
                    if (!isNoticeNetDisable) {
                        dismissLoading()
                        AlertTipDialog.getInstance().show(this@NetWorkDetailActivity, getString(R.string.operation_timeout))
                    }

                }

                override fun onError(errorCode: String, error: String) {
                    dismissLoading()
                    AlertTipDialog.getInstance().show(baseContext, error)
                    Log.e(TAG, "连接TYMEsh失败:" + error)
                }
            })
        }

    }

    // Connects an offline place without any cloud call. Selected places with a different
    // passphrase lose their current flag; places sharing this passphrase keep it.
    private fun connectOffLinePlaceEntity(placeEntity: PlaceEntity) {
        showLoading()
        val disposable = PlaceRepository.getInstance().getAllSelectedByUid(App.get().getCurrentUser().getUid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { selectPlace: List<PlaceEntity> ->
                    for (pe in selectPlace) {
                        if (pe.getPassphrase() != placeEntity.getPassphrase()) {
                            pe.isCurrentNetwork = false
                            val disposable1 = PlaceRepository.getInstance()
                                    .createOrUpdate(pe)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe()
                            addDispose(disposable1)
                        }
                    }
                    placeEntity.isCurrentNetwork = true
                    MeshLibraryManager.getInstance().setNetworkPassPhrase(placeEntity.getPassphrase())
                    // Once the save completes, the app's current place is set and BleMeshManager
                    // is notified. The screen then reports back to settings and closes. Offline
                    // mode is turned on and the cloud home state is reset to homeID -1.
                    val disposable2 = PlaceRepository.getInstance().createOrUpdate(placeEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                App.get().currentPlace = placeEntity
                                BleMeshManager.getInstance().notifyPlace()
                                dismissLoading()
                                RxBus.get().send(RxEvents.MeshOperationBackSettings())
                                finish()
                                GlobalBean.offLineMode = true
                                GlobalBean.getInstance().setKicked(false)
                                NortazoManager.getInstance(applicationContext).resetAllData()
                                NortazoManager.homeID = -1L
                            }
                    addDispose(disposable2)
                }
        addDispose(disposable)

    }


    // Waits for an RxBus SplasRefreshDb event. On the first one it disposes its own subscription
    // and posts the close sequence to handler.
    fun meshOperationBackSettings() {
        val disposable = RxBus.get().toObservable(RxEvents.SplasRefreshDb::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    subscribeAddTo.dispose()
                    handler.post {
                        dismissLoading()
                        RxBus.get().send(RxEvents.MeshOperationBackSettings())
                        finish()
                        GlobalBean.getInstance().setKicked(false)
                    }

                }
        subscribeAddTo = disposable

    }

    // meshOperationBackSettings posts to whichever handler is set when its event arrives, so
    // setHandler changes where that close sequence runs.
    fun getHandler(): Handler {
        return handler
    }

    fun setHandler(handler: Handler) {
        this.handler = handler
    }

    // Unlike connect and delete, this demands connectivity even for offline networks, because
    // leaving goes through removeMember, a cloud call.
    fun clickLeaveNetwork(view: View) {
        Log.e(TAG, "离开点击")
        if (!Utils.netWorkCheck(App.get().applicationContext)) {
            ToastUtils.showToast(R.string.network_error)
            return
        }
        if (System.currentTimeMillis() - lastTime < 2000) return
        lastTime = System.currentTimeMillis()
        if (LUtils.isTuyaSyncing()) {
            val syncTip = getString(R.string.dialog_title_date_syncing)
            showDialog(syncTip)
            return
        }

        showLeaveHomeDialog()
    }

    // Shows the two-line bar. Unlike showDeleteLeave, it leaves btnTwoLinesConnect at whatever
    // visibility it already has.
    private fun show3Buttons() {
        llBottomTwoLines.visibility = View.VISIBLE
        llBottomOneLine.visibility = View.GONE
    }

    private fun showDeleteLeave() {
        llBottomTwoLines.visibility = View.VISIBLE
        llBottomOneLine.visibility = View.GONE
        btnTwoLinesConnect.visibility = View.GONE
    }

    // Single-line bar with leave beside connect. showDeleteConnect is the same with delete in
    // place of leave.
    private fun showLeaveConnect() {
        llBottomTwoLines.visibility = View.GONE
        llBottomOneLine.visibility = View.VISIBLE
        btn_single_line_leave_network_left.visibility = View.VISIBLE
        deleteTv.visibility = View.GONE
    }

    private fun showDeleteConnect() {
        llBottomTwoLines.visibility = View.GONE
        llBottomOneLine.visibility = View.VISIBLE
        btn_single_line_leave_network_left.visibility = View.GONE
        deleteTv.visibility = View.VISIBLE
    }

    // Hides connect and the divider. The leave button gets weight 0 and a fixed width of 150 dp,
    // so it no longer stretches to fill the row.
    private fun showLeaveOnly() {
        llBottomTwoLines.visibility = View.GONE
        llBottomOneLine.visibility = View.VISIBLE
        btn_single_line_leave_network_left.visibility = View.VISIBLE
        deleteTv.visibility = View.GONE
        lineBtnS.visibility = View.GONE
        connectTv.visibility = View.GONE
        val params = btn_single_line_leave_network_left.layoutParams as LinearLayout.LayoutParams
        params.weight = 0f
        params.width = LUtils.dipToPx(this, 150f)
        btn_single_line_leave_network_left.layoutParams = params
    }

    // Same single-button layout as showLeaveOnly, with delete at 150 dp and the leave button
    // hidden.
    private fun showDeleteOnly() {
        llBottomTwoLines.visibility = View.GONE
        llBottomOneLine.visibility = View.VISIBLE
        btn_single_line_leave_network_left.visibility = View.VISIBLE
        deleteTv.visibility = View.VISIBLE
        lineBtnS.visibility = View.GONE
        connectTv.visibility = View.GONE
        btn_single_line_leave_network_left.visibility = View.GONE
        val params = deleteTv.layoutParams as LinearLayout.LayoutParams
        params.weight = 0f
        params.width = LUtils.dipToPx(this, 150f)
        deleteTv.layoutParams = params
    }

    // The first matching case wins. Examples: offline and not selected gives delete and connect;
    // role 2 or offline while selected gives delete only; a non-owner admin not selected gets the
    // two-line bar; a guest who is selected gets leave only.
    private fun judgeShowButtons() {
        if (extraIsOffLine && !isSelected) {//本地mesh，未选中，只能删除和连接
            showDeleteConnect()
        } else if (extraRole == 2 && isSelected || extraIsOffLine && isSelected) {//云端mesh，owner，已选中，只能删除
            showDeleteOnly()
        } else if (extraRole == 2 && !isSelected) {//云端mesh，owner，未选中，可以连接和删除
            showDeleteConnect()
        } else if (isSelected && extraIsAdmin) {//云端mesh，admin，已选中，可以删和离开
            showDeleteLeave()
        } else if (!isSelected && extraIsAdmin) {//云端mesh，admin，未选中
            show3Buttons()
        } else if (isSelected && !extraIsAdmin) {//云端mesh，guest，已选中
            showLeaveOnly()
        } else if (!isSelected && !extraIsAdmin) {//云端mesh guest
            showLeaveConnect()
        } else {
            showDeleteConnect()
        }
    }

    private fun clickUploadOffLine() {
        showUploadDialog()
    }

    private fun showUploadDialog() {
        val dialog = ConfirmDialog(this)
        dialog.show()
        dialog.setConfirmTitle(getString(R.string.title_offline_upload))
        dialog.setOkListener { processTuyaUpload() }
    }

    // Uploads this offline network to the cloud. If another place is current, this one is swapped
    // in temporarily and isNeedRestore is set. Offline mode is turned off and removeMeshSelf set
    // while the upload runs.
    private fun processTuyaUpload() {
        var currentPlaceEntity = App.get().currentPlace
        var currentOffLineState = GlobalBean.offLineMode
        var isNeedRestore=false
        // Places are compared by passphrase, not by pid.
        if (currentPlaceEntity.passphrase != placeEntity.passphrase) {
            App.get().currentPlace = placeEntity
            isNeedRestore = true
        }
        GlobalBean.offLineMode=false




        showLoading()
        isProcessUndo = false
        val manager = TuyaQrUploadManager(this)
        GlobalBean.getInstance().setRemoveMeshSelf(true)
        manager.startUpload(object : UploadListener {
            // On success the place is saved as online and the upload row is hidden. Then either
            // the previous current place and offline mode are restored, or this place stays
            // current.
            override fun onSuccess() {
                extraIsOffLine=false
                GlobalBean.getInstance().setRemoveMeshSelf(false)
                updateLocal()
                initUploadRootVisible()
                if(isNeedRestore) {
                    App.get().currentPlace=currentPlaceEntity
                    GlobalBean.offLineMode=currentOffLineState
                }else{
                    App.get().currentPlace=placeEntity
                }
                // With no home id from the intent, the new home's id is looked up by name.
                if (extraHomeId == 0L) requestHomeList()
            }
            // On failure the previous offline mode is restored and removeMeshSelf cleared. The
            // manager is then asked to undo while keeping local data. isProcessUndo makes this run
            // once per upload.
            override fun onFail(code: String?, msg: String?) {
                if (isProcessUndo) return
                GlobalBean.offLineMode=currentOffLineState
                GlobalBean.getInstance().setRemoveMeshSelf(false)
                dismissLoading()
                showDialog(msg!!)
                manager.undoAndKeepLocal()
                Log.e(TAG, "上云失败, msg = $msg")
                isProcessUndo = true
                if(isNeedRestore) {
                    App.get().currentPlace=currentPlaceEntity

                }
            }
        })
    }

    // Builds name + "+" + pin, e.g. "Home+654321", and takes the id of any home with exactly that
    // name. Both callbacks show success because this only runs after an upload has succeeded. A
    // failed lookup leaves extraHomeId at 0.
    private fun requestHomeList() {
        val sb = StringBuilder()
        sb.append(extraName).append("+").append(extraPin)
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(object : ITuyaGetHomeListCallback {
            override fun onSuccess(homeBeans: List<HomeBean>?) {
                Log.e(TAG, "请求Home成功")
                homeBeans?.forEach {
                    if (it.name == sb.toString()) extraHomeId = it.homeId
                }
                showDialog(getString(R.string.success))
                dismissLoading()
            }

            override fun onError(errorCode: String?, error: String?) {
                showDialog(getString(R.string.success))
                dismissLoading()
            }
        })
    }

    // Marks the place as online and saves it on the io thread, without waiting for the result.
    private fun updateLocal() {
        placeEntity.isOffLineMode = false
        val disposable = PlaceRepository.getInstance().createOrUpdate(placeEntity)
                .subscribeOn(Schedulers.io())
                .subscribe()
        addDispose(disposable)
    }

    // Called from upload callbacks as well as onResume, so the visibility change is posted to the
    // UI thread.
    private fun initUploadRootVisible() {
        runOnUiThread {
            if (extraIsOffLine) uploadRoot.visibility = View.VISIBLE
            else uploadRoot.visibility = View.GONE
        }
    }

    // Tapping the name or pin text opens the matching edit dialog. The back arrow just closes the
    // screen.
    fun initEvent(){
         uploadRoot.setOnClickListener { clickUploadOffLine() }
        heartBeanRoot.setOnClickListener { clickStartHeartBeatActivity() }
         leftIv.setOnClickListener { finish() }
        addMemberContentTv.setOnClickListener{  clickAddMember() }
        ssidContentTv.setOnClickListener { showNameDialog(true) }
        tvNetworkPin.setOnClickListener { showNameDialog(false) }
    }

    private fun clickStartHeartBeatActivity() {
        val intent = Intent(this, HeartBeatActivity::class.java)
        startActivity(intent)
    }

    // An offline network has no cloud home to add members to, so the upload dialog is offered
    // instead. Otherwise AddMemberActivity opens in add mode.
    private fun clickAddMember() {
        if (extraIsOffLine) {
            showUploadDialog()
        } else {
            val intent = Intent(this, AddMemberActivity::class.java)
            intent.putExtra("EXTRA_HOME_ID", extraHomeId)
            intent.putExtra("EXTRA_ADD_MEMBER_HOME_NAME", extraName)
            intent.putExtra("EXTRA_NETWORK_PIN", extraPin)
            intent.putExtra("EXTRA_ADD_MEMBER_EDIT", false)
            startActivity(intent)
        }
    }



}
