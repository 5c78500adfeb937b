/*
 * Lists the user's mesh networks, marks each as owned or guest and highlights the selected one,
 * and opens a detail screen for it or offers a cloud upload when its upload failed. On resume the
 * screen first runs an invite check through TuyaHomeMonitorManager; an empty or failed check
 * reloads the list directly, while a pending invite shows a dialog whose accept or reject step
 * reloads it afterwards. Reloading goes through NetworkListManager.startSync, whose callbacks
 * replace the contents of datas on the UI thread and notify the adapter. datas is the one list
 * that binding, click handling and reloads all read, so positions always index into it.
 */
package com.galnorex.mesh.ui.activitys.network

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.base.BaseHolder
import com.galnorex.mesh.base.DefaultAdapter
import com.galnorex.mesh.bean.GlobalBean
import com.galnorex.mesh.common.lunchActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.managers.bean.NetworkListBean
import com.galnorex.mesh.managers.interfaces.NetworkListListener
import com.galnorex.mesh.managers.interfaces.OperationListener
import com.galnorex.mesh.managers.manager.SyncAllMeshLocal2CloudManager
import com.galnorex.mesh.managers.manager.listener.SyncListener
import com.galnorex.mesh.managers.sync.NetworkListManager
import com.galnorex.mesh.managers.sync.TuyaHomeMonitorManager
import com.galnorex.mesh.roomdb.entitys.PlaceEntity
import com.galnorex.mesh.ui.activitys.AddNetworkActivity
import com.galnorex.mesh.ui.adapter.itemdecoration.SimpleItemDecoration
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.AlertTipDialog
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.SimpleDialog

import kotlinx.android.synthetic.main.activity_tuya_network_list.*

class NetWorkListActivity : BaseActivity() {

    val places:ArrayList<PlaceEntity> = ArrayList()
    // Backing list for the adapter and for processItemClick. It is only replaced inside
    // runOnUiThread blocks, and always as clear plus addAll followed by notifyDataSetChanged, so
    // adapter positions stay valid.
    val datas:ArrayList<NetworkListBean> = ArrayList()
    private var isFirstIn:Boolean = true

    // Built when the activity is constructed and released in onDestroy; each initData call starts
    // a new sync on this same instance.
    private var networkListManager = NetworkListManager(this)
    private inner class NetworkListAdapter(data: ArrayList<NetworkListBean>) : DefaultAdapter<NetworkListBean>(data) {

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.item_network_list
        }

        override fun getHolder(v: View?, viewType: Int): BaseHolder<NetworkListBean> {
            return object : BaseHolder<NetworkListBean>(v) {
                /**
                 * Admin and offline-mode entries both read as owner. A null item falls through to
                 * the guest text.
                 */
                override fun setData(data: NetworkListBean?, position: Int) {
                    val titleTv  = v?.findViewById<TextView>(com.galnorex.ble.R.id.titleTv)
                    val contentTv = v?.findViewById<TextView>(com.galnorex.ble.R.id.tvItemContent)

                    if (data?.isAdmin == true || data?.isOffLineMode == true) {
                        contentTv?.text = getString(R.string.tv_mesh_you_are_owner)
                    } else {
                        contentTv?.text = getString(R.string.tv_mesh_you_are_guest)
                    }

                    // The title comes from datas at the same position, not from data; the bounds
                    // check guards against a bind that runs after datas has shrunk. A null name
                    // leaves the title text unchanged.
                    if (position < datas.size && datas?.get(position) != null) {
                        if (datas[position]?.name != null) {
                            titleTv?.text = datas[position]?.name
                        }
                    }
                    // Selected entries get the highlight colour. A null item keeps whatever colour
                    // the reused view already had.
                    if (data?.isSelected == true) {
                        val color = ContextCompat.getColor(v!!.context, R.color.color_fbcd0b)
                        titleTv?.setTextColor(color)
                    } else if (data != null) {
                        val color = ContextCompat.getColor(v!!.context, R.color.color_28292a)
                        titleTv?.setTextColor(color)
                    }

                    // The listener is set again on every bind, so it captures the position of the
                    // current bind.
                    itemView.setOnClickListener {
                        processItemClick(position)
                    }
                }
            }
        }

    }

    // Entries whose upload failed cannot be opened; they lead to the upload prompt instead. The
    // other entries pass their fields as extras under these literal keys, so the detail screen has
    // to read the same strings.
    internal fun processItemClick(position: Int) {
        if (datas[position].isUploadFail) {
            showNeedSyncDialog()
        } else {
            val intent = Intent(this@NetWorkListActivity, NetWorkDetailActivity::class.java)
            intent.putExtra("EXTRA_NETWORK_NAME", datas[position].name)
            intent.putExtra("EXTRA_NETWORK_PIN", datas[position].pin)
            intent.putExtra("EXTRA_IS_SELECTED", datas[position].isSelected)
            intent.putExtra("EXTRA_HOME_ID", datas[position].homeID)
            intent.putExtra("EXTRA_IS_ADMIN", datas[position].isAdmin)
            intent.putExtra("EXTRA_ROLE", datas[position].role)
            intent.putExtra("EXTRA_OFF_LINE", datas[position].isOffLineMode)

            startActivity(intent)
        }
    }

    // The adapter is built on the datas instance itself, which is why changing datas and then
    // notifying is enough to refresh the list.
    val adapter: DefaultAdapter<NetworkListBean> = NetworkListAdapter(datas)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tuya_network_list)
        initView()
        initRefreshLayout()

        // When a MeshOperationBackSettings event is posted on the bus, this screen closes. The
        // subscription is handed to addDispose.
        val disOpr = RxBus.get().toObservable(RxEvents.MeshOperationBackSettings::class.java)
            .subscribe {
                finish()
            }
        addDispose(disOpr)
    }

    private fun initRefreshLayout() {
        // Pull-to-refresh runs the full invite check again. The spinner is cleared at once, and
        // the loading dialog from showLoading shows progress instead.
        refreshLayout.setOnRefreshListener {
            checkInvite()
            refreshLayout.isRefreshing = false
        }
    }

    /**
     * 同步所有本地环境
     */
    internal fun syncAllLocal() {
        // Uploads all local meshes to the cloud. The first progress callback swaps the loading
        // indicator for a progress dialog. Only onSuccess reloads the list; failure and
        // onShowDialog only show the fail tip.
        showLoading()
        GlobalBean.isSplashIn = false
        val manager = SyncAllMeshLocal2CloudManager(this)
        manager.startSync(object : SyncListener {
            override fun onShowDialog() {
                dismissLoading()
                SimpleDialog.getInstance().dismiss()
                AlertTipDialog.getInstance().show(this@NetWorkListActivity, getString(R.string.fail))
            }

            override fun onProgress(current: Int, total: Int) {
                dismissLoading()
                Log.e(TAG, "当前上云：$current / 共$total")
                AlertTipDialog.getInstance().dismiss()
                // With several meshes the message is formatted with the current and total counts,
                // for example 2 and 3; with one mesh a fixed message is used. The title is blanked
                // in both cases.
                if (total > 1) {
                    SimpleDialog.getInstance().show(this@NetWorkListActivity,
                        String.format(getString(R.string.dialog_title_uploading_mesh_progress_multi), current, total)
                    )
                    SimpleDialog.getInstance().setTitle("")
                } else {
                    SimpleDialog.getInstance().show(this@NetWorkListActivity,
                        getString(R.string.dialog_title_uploading_mesh_progress_single)
                    )
                    SimpleDialog.getInstance().setTitle("")
                }
            }

            override fun onFail(code: String?, msg: String?) {
                dismissLoading()
                SimpleDialog.getInstance().dismiss()
                AlertTipDialog.getInstance().show(this@NetWorkListActivity, getString(R.string.fail))
            }

            override fun onSuccess() {
                dismissLoading()
                SimpleDialog.getInstance().dismiss()
                AlertTipDialog.getInstance().show(this@NetWorkListActivity, getString(R.string.success))
                initData()
            }
        })
    }
    private fun showNeedSyncDialog() {
        // Closes any progress dialog first and then asks for confirmation. Cancel does nothing,
        // and OK starts syncAllLocal.
        runOnUiThread {
            SimpleDialog.getInstance().dismiss()
            val dialog = ConfirmDialog(this@NetWorkListActivity)
            dialog.show()
            dialog.setConfirmTitle(R.string.dialog_title_need_upload_mesh)
            dialog.setCancel(R.string.dialog_action_cancel)
            dialog.setOk(R.string.sync)
            dialog.setOnItemListener(object : ConfirmDialog.OnDialogItemClickListener {
                override fun onCancel() { }
                override fun onOk() {
                    syncAllLocal()
                }
            })
        }
    }
    private fun initView() {
        initImmersionBar()

        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        leftIv.visibility = View.VISIBLE

        rightIv.setImageResource(R.drawable.navigation_add)
        mainTitleTv.setText(R.string.network)
        mainTitleTv.setAllCaps(true)

        leftIv.setOnClickListener {
            finish()
        }
        rightIv.setOnClickListener {
            clickAddNew()
        }

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val simpleItemDecoration = SimpleItemDecoration(this)
        simpleItemDecoration.setColor(R.color.transparent)
        recyclerView.adapter = adapter
    }

    private fun clickAddNew() {
        lunchActivity(this, AddNetworkActivity::class.java)
    }

    // The dialog singletons get the resume and pause calls from here. While isFirstIn is true,
    // resuming goes through checkInvite, which reloads the list itself; otherwise it reloads the
    // list directly.
    override fun onResume() {
        super.onResume()
        SimpleDialog.getInstance().onResume()
        AlertTipDialog.getInstance().onResume()

        if (isFirstIn) {
            checkInvite()
        } else {
            initData()
        }
    }

    override fun onPause() {
        super.onPause()
        AlertTipDialog.getInstance().onPause()
        SimpleDialog.getInstance().onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        networkListManager.onDestroy()
    }

    // localLists collects what onLocalReady delivers and is used only when onFail runs in offline
    // mode. The successful path uses the list from onAllReady instead.
    private fun initData() {
        showLoading()
        val localLists = arrayListOf<NetworkListBean>()
        networkListManager.startSync(object : NetworkListListener {
            override fun onLocalReady(lists: List<NetworkListBean>?) {
                if (lists != null) {
                    localLists.addAll(lists)
                }
            }

            override fun onAllReady(lists: List<NetworkListBean>?) {
                runOnUiThread {
                    dismissLoading()
                    // datas is cleared even when lists is null, and the adapter is notified
                    // either way.
                    datas.clear()
                    if (lists != null) {
                        // Offline meshes and meshes with default names are moved to the end before
                        // they are shown.
                        datas.addAll(processOffLineMeshOrder(lists))
                    }
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onFail(code: String?, msg: String?) {
                runOnUiThread {
                    // In offline mode the local lists are shown as delivered, without the
                    // reordering, and the error message gets a note added saying only local meshes
                    // are shown. Otherwise only the message appears, and datas keeps its earlier
                    // contents.
                    if (GlobalBean.offLineMode) {
                        dismissLoading()
                        datas.clear()
                        datas.addAll(localLists)
                        adapter.notifyDataSetChanged()
                        AlertTipDialog.getInstance()
                            .show(
                                this@NetWorkListActivity,
                                msg + this@NetWorkListActivity.getString(R.string.error_message_only_show_local_mesh)
                            )
                    } else {
                        dismissLoading()
                        AlertTipDialog.getInstance().show(this@NetWorkListActivity, msg)
                    }
                }
            }
        })
    }

    // Stable partition: offline-mode items and items named GlobalBean.MESH_DEFAULT or "iOS House"
    // move to the end, and both groups keep their relative order. For example, [A(offline), B,
    // default, C] becomes [B, C, A, default]. Because remove takes out the first equal element,
    // items that compare equal can be moved in place of one another.
    private fun processOffLineMeshOrder(src: List<NetworkListBean>): List<NetworkListBean> {
        val list = ArrayList<NetworkListBean>()
        val lastNetworks = ArrayList<NetworkListBean>()
        list.addAll(src)

        for (item in src) {
            if (item?.isOffLineMode == true) {
                list.remove(item)
                lastNetworks.add(item)
            } else if (item.name != null && (item.name.equals(GlobalBean.MESH_DEFAULT) || item.name.equals(
                    "iOS House"
                ))
            ) {
                list.remove(item)
                lastNetworks.add(item)
            }
        }

        list.addAll(lastNetworks)
        return list
    }

    // Each outcome dismisses the loading dialog. onNone and onFail reload the list right away,
    // while onNeedUpdate defers the reload until the invite dialog is answered.
    private fun checkInvite() {
        showLoading()
        TuyaHomeMonitorManager.getInstance().checkInvite(object :
            TuyaHomeMonitorManager.CheckInviteListener {

            override fun onFail(code: String?, msg: String?) {
                Log.e(TAG, "处理邀请更新出错 error = $msg")
                dismissLoading()
                initData()
                Toast.makeText(this@NetWorkListActivity, msg, Toast.LENGTH_LONG).show()
            }

            override fun onNone() {
                dismissLoading()
                initData()
                Log.e(TAG, "没有需要处理邀请更新")
            }

            override fun onNeedUpdate(isNeedOverWrite: Boolean) {
                Log.e(TAG, "有需要更新，是否覆盖 = $isNeedOverWrite")
                dismissLoading()
                showInviteDialog()
            }
        })
    }

    private fun showInviteDialog() {
        // Cancel maps to rejecting the invite and OK to accepting it.
        TuyaHomeMonitorManager.getInstance()
            .showInviteDialog(this@NetWorkListActivity, object : ConfirmDialog.OnDialogItemClickListener{
                override fun onCancel() {
                    clickReject()
                }

                override fun onOk() {
                    clickAccept()
                }

            })
    }

    // The list is reloaded whether or not accepting succeeds; a failure also shows its message in
    // a long toast.
    private fun clickAccept() {
        showLoading()
        TuyaHomeMonitorManager.getInstance().acceptInvite(object : OperationListener{
            override fun onFail(code: String?, msg: String?) {
                dismissLoading()
                initData()
                Toast.makeText(this@NetWorkListActivity, msg, Toast.LENGTH_LONG).show()
            }

            override fun onSuccess() {
                dismissLoading()
                initData()
            }
        })
    }

    // Same flow as clickAccept, but for rejecting: the list reloads on both outcomes, and a
    // failure toasts its message.
    private fun clickReject() {
        showLoading()
        TuyaHomeMonitorManager.getInstance().rejectInvite(object : OperationListener{
            override fun onFail(code: String?, msg: String?) {
                dismissLoading()
                initData()
                Toast.makeText(this@NetWorkListActivity, msg, Toast.LENGTH_LONG).show()
            }

            override fun onSuccess() {
                dismissLoading()
                initData()
            }
        })
    }



}
