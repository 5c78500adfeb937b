/*
 * Lists the current user's mesh networks (stored places), lets the user switch the active one or
 * delete one, and keeps local storage, the app's current place and the mesh library's passphrase
 * in step. The datas and places lists are filled together by initData on every resume, and each
 * index in one must refer to the same network as that index in the other, so every switch or
 * removal edits both. Switching sets the passphrase, saves the place and then looks for a cloud
 * home named from the network's name and pin, keeping a blocking progress dialog up until a
 * SplasRefreshDb event arrives over RxBus. Deleting first queries the cloud homes and deletes a
 * matching one, then removes the place and every stored record tied to it.
 */
package com.galnorex.mesh.ui.activitys

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import au.com.nortazo.www.NortazoManager

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.calterex.csrmeshdemo2.events.MeshSystemEvent
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.bean.ItemNetworkBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.entitys.PlaceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.roomdb.resposity.GroupRepository
import com.galnorex.mesh.roomdb.resposity.PlaceRepository
import com.galnorex.mesh.roomdb.resposity.RoomRepository
import com.galnorex.mesh.roomdb.resposity.SceneRepository
import com.galnorex.mesh.roomdb.resposity.ScheduleRepository
import com.galnorex.mesh.roomdb.resposity.TimerRepository
import com.galnorex.mesh.ui.adapter.NetworkAdapter
import com.galnorex.mesh.utils.project.BroadTime
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.squareup.otto.Subscribe
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback
import com.tuya.smart.sdk.api.IResultCallback

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import com.galnorex.mesh.utils.project.SyncTYUtils

class NetworkActivity : BaseActivity() {
    /**
     * Row models for the adapter; must stay index-aligned with places.
     */
    val datas= ArrayList<ItemNetworkBean>()
    /**
     * Place entities behind each row, in the same order as datas.
     */
    val places=ArrayList<PlaceEntity>()
    lateinit var adapter:NetworkAdapter
    /**
     * Assigned in onCreate and disposed in onDestroy.
     */
    lateinit var subscribeAddTo: Disposable
    /**
     * Dialog most recently created by connectTYMesh; null until the first network switch.
     */
    var progressTip: ProgressTipDialog?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_network)
        initImmersionBar()
        initTitle()
        // initRecy has to run before onResume, because initData calls notifyDataSetChanged on the
        // lateinit adapter.
        initRecy()
        // Registers the @Subscribe handler for MeshSystemEvent; unregistered in onDestroy.
        App.bus.register(this)
        // Each SplasRefreshDb event posted on the RxBus dismisses the progress dialog, handled on
        // the main thread.
        subscribeAddTo = RxBus.get().toObservable<RxEvents.SplasRefreshDb>(
            RxEvents.SplasRefreshDb::class.java
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                Log.e("SplasRefreshDb", "hideProgressDialog")
                hideProgressDialog()
            }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume makes a network added in AddNetworkActivity appear when the
        // user comes back.
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        subscribeAddTo.dispose()
        App.bus.unregister(this)
        // Dismisses any dialog still showing before the activity goes away.
        hideProgressDialog()
    }
    /**
     * Only prints the event kind; no state changes here.
     */
    @Subscribe
    fun onEvent(event: MeshSystemEvent) {
        when(event.what){
            MeshSystemEvent.SystemEvent.BT_REQUEST->{
                println("BT_REQUEST")
            }
            MeshSystemEvent.SystemEvent.CHANNEL_READY->{
                println("CHANNEL_READY")
            }
            MeshSystemEvent.SystemEvent.CHANNEL_NOT_READY->{
                println("CHANNEL_NOT_READY")
            }
            MeshSystemEvent.SystemEvent.SERVICE_SHUTDOWN->{
                println("SERVICE_SHUTDOWN")
            }
            MeshSystemEvent.SystemEvent.AREA_CHANGED->{
                println("AREA_CHANGED")
            }
            MeshSystemEvent.SystemEvent.PLACE_CHANGED->{
                println("PLACE_CHANGED")
            }
            else->{}
        }
    }
    /**
     * Title bar ids come from the csrmeshdemo2 R class; the left arrow finishes the activity and
     * the right icon opens AddNetworkActivity.
     */
    fun initTitle(){
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.network)
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setAllCaps(true)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setVisibility(View.VISIBLE)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setImageResource(R.drawable.galnorex_navigation_back)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).setImageResource(R.drawable.navigation_add)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener { finish() }
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).setOnClickListener { startActivity(Intent(this@NetworkActivity,AddNetworkActivity::class.java)) }
    }

    fun initRecy(){
        adapter= NetworkAdapter(datas,object :NetworkAdapter.NetworkListListener{
            // Nothing happens when the tapped row's pin equals the current place's passphrase,
            // meaning it is already active. Otherwise the first selected row is cleared and saved
            // as not current, and the loop stops there.
            override fun onConnectClick(position: Int) {
                if(!(datas.get(position).pin.equals(App.get().getCurrentPlace().passphrase))){
                    for (index in datas.indices) {
                        if(datas.get(index).isSelected){
                            datas.get(index).isSelected=false
                            places.get(index).setIsCurrentNetwork(false)
                            addDispose(PlaceRepository.getInstance().createOrUpdate(places.get(index)).subscribeOn(
                                Schedulers.io()).subscribe())
                            break
                        }
                    }
                    // The tapped row becomes selected, its place flagged current and made the
                    // app's current place.
                    datas.get(position).isSelected=true
                    places.get(position).setIsCurrentNetwork(true)
                    App.get().setCurrentPlace(places.get(position))
                    // The passphrase is read back from the current place, so it must be set after
                    // setCurrentPlace.
                    MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().getCurrentPlace().passphrase) //切换网络
                    BroadTime.run()	//广播时间
                    addDispose(PlaceRepository.getInstance().createOrUpdate(places.get(position)).subscribeOn(
                        Schedulers.io()).subscribe())
                    adapter.notifyDataSetChanged()
                    // Runs last; it shows the non-cancellable progress dialog and looks up the
                    // cloud home.
                    connectTYMesh(datas.get(position))
                }
            }

            override fun onClearClick(position: Int) {
                // Refuses to delete the only network, so one always remains to be current.
                if(datas.size<=1){
                    ToastUtils.showToast(R.string.must_keep_a_network_at_lease)
                }else{
                    val netBean=datas.get(position)

                    var dialog:ConfirmDialog=ConfirmDialog(this@NetworkActivity)
                    dialog.show()
                    dialog.setConfirmTitle(R.string.confirm_clear_mesh)
                    dialog.setOkListener {
                        // Deletion starts only from the confirm dialog's OK action.
                        selectHome(netBean,position)
                    }
                }

            }
        })
        findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).adapter=adapter
        findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).layoutManager=LinearLayoutManager(this@NetworkActivity)
        findViewById<RecyclerView>(com.calterex.csrmeshdemo2.R.id.recyclerView).addItemDecoration(DividerItemDecoration(this@NetworkActivity, DividerItemDecoration.VERTICAL))
    }

    /**
     * Drops the row at position from both lists, then deletes the place and its devices, groups,
     * rooms, scenes, schedules and timers; the seven deletes are separate subscriptions on the io
     * scheduler with no order between them.
     */
    fun removeMesh(position: Int){
        datas.removeAt(position)
        var place=places.removeAt(position)
        addDispose(PlaceRepository.getInstance().deleteByPlace(place).subscribeOn(
            Schedulers.io()
        ).subscribe())
        addDispose(DeviceRepository.getInstance().deleteByPlace(place).subscribeOn(
            Schedulers.io()
        ).subscribe())
        addDispose(GroupRepository.getInstance().deleteByPlace(place).subscribeOn(
            Schedulers.io()
        ).subscribe())
        addDispose(RoomRepository.getInstance().deleteByPlace(place).subscribeOn(
            Schedulers.io()
        ).subscribe())
        addDispose(SceneRepository.getInstance().deleteByPlace(place).subscribeOn(
            Schedulers.io()
        ).subscribe())
        addDispose(ScheduleRepository.getInstance().deleteByPlace(place).subscribeOn(
            Schedulers.io()
        ).subscribe())
        addDispose(TimerRepository.getInstance().deleteByPlace(place).subscribeOn(
            Schedulers.io()
        ).subscribe())
        // No row stays selected when the removed row was the selected one; then row 0 becomes the
        // current network. Row 0 exists because onClearClick refuses when one network or fewer is
        // left.
        var isUnSelect=true
        datas.forEach {
          if(it.isSelected){
              isUnSelect=false
              return@forEach
          }
        }
        if(isUnSelect){
            datas.get(0).isSelected=true
            places.get(0).setIsCurrentNetwork(true)
            App.get().setCurrentPlace(places.get(0))
            connectTYMesh(datas.get(0))
            MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().getCurrentPlace().passphrase) //切换网络
            addDispose(PlaceRepository.getInstance().createOrUpdate(places.get(0)).subscribeOn(
                Schedulers.io()).subscribe())
        }
        adapter.notifyDataSetChanged()
    }
    /**
     * Clears both lists and refreshes at once, so the list is empty until the query emits;
     * subIoObMain keeps the results handling on the main thread.
     */
    fun initData(){
        datas.clear()
        places.clear()
        adapter.notifyDataSetChanged()
        addDispose(PlaceRepository.getInstance().getPlaceByUid(App.get().getCurrentUser().getUid()).compose(RxGenericHelper.subIoObMain()).subscribe { entitys ->
            var isFinded=false
            entitys.forEach {
                if(it.getIsCurrentNetwork()){
                    isFinded=true
                    return@forEach
                }
            }
            // Second pass builds rows. With a flagged place, selection follows the flag. Without
            // one, the first place whose passphrase equals the app's current place is selected and
            // isFinded set, so later places take the flag branch. Example: A(pin 111), B(pin 222),
            // none flagged, current passphrase 222 gives B selected.
            entitys.forEach {
                var network=ItemNetworkBean()
                network.name=(it.name)
                network.pin=(it.getPassphrase())
                if(isFinded){
                    network.isSelected=(it.getIsCurrentNetwork())
                }else{
                    if(it.getPassphrase().equals(App.get().getCurrentPlace().getPassphrase())){
                        network.isSelected=(true)
                        isFinded=true
                    }
                }
                datas.add(network)
                places.add(it)
            }
            // Fallback when nothing matched: place 0 becomes current, is saved and sets the
            // passphrase, and rows are rebuilt selecting every place whose passphrase equals place
            // 0's.
            if(!isFinded&&entitys.size>0){
                datas.clear()
                places.clear()
                entitys.get(0).setIsCurrentNetwork(true)
                App.get().setCurrentPlace(entitys.get(0))
                MeshLibraryManager.getInstance().setNetworkPassPhrase(App.get().getCurrentPlace().passphrase) //切换网络
                addDispose(PlaceRepository.getInstance().createOrUpdate(entitys.get(0)).subscribeOn(
                    Schedulers.io()).subscribe())
                var iterator=entitys.iterator()
                while(iterator.hasNext()){
                    var network=ItemNetworkBean()
                    var bean=iterator.next()
                    network.name=(bean.name)
                    network.pin=(bean.passphrase)
                    if(bean.getPassphrase().equals(App.get().getCurrentPlace().getPassphrase())){
                        network.isSelected=(true)
                    }
                    datas.add(network)
                    places.add(bean)
                }
            }
            adapter.notifyDataSetChanged()
        })
    }

    /**
     * Looks for a cloud home named name+"+"+pin; if name or pin is empty, a home named name+pin
     * also matches. Example: "Office" and "1234" match "Office+1234"; "" and "1234" match "+1234"
     * or "1234". The first match is deleted through delHome; with no match the mesh is removed
     * locally at once. A null or empty list removes nothing.
     */
    fun selectHome(netBean:ItemNetworkBean,postion:Int){
        NortazoManager.getInstance(applicationContext).queryHomeList(object : ITuyaGetHomeListCallback {
            override fun onSuccess(list: List<HomeBean>?) {
                if (list!=null&&list.size>0) {
                    // Caches the queried homes on NortazoManager.homeBeans.
                    NortazoManager.homeBeans = list
                    var isFind:Boolean=false
                     for (home in list) {
                         if(home.name.equals(netBean.name+"+"+netBean.pin)){
                             isFind=true
                             delHome(home,postion)
                             break
                         }else if(netBean.name.length==0||netBean.pin.length==0){
                             if(home.name.equals(netBean.name+netBean.pin)){
                                 isFind=true
                                 delHome(home,postion)
                                 break
                             }
                         }
                     }
                    if(!isFind){
                        removeMesh(postion)
                    }
                }
            }

            override fun onError(errorCode: String, error: String) {
                // On error only a toast is shown and the network stays in the list.
                ToastUtils.showToast(error)
            }
        })
    }

    /**
     * The local place is removed only after the cloud home is deleted; on error it stays.
     */
    fun delHome(homeBean:HomeBean, position: Int){
        NortazoManager.getInstance(applicationContext).delHome(homeBean.getHomeId(),object : IResultCallback {
            override fun onError(code: String, error: String) {
                ToastUtils.showToast(error)
            }

            override fun onSuccess() {
                removeMesh(position)
                ToastUtils.showToast("delete success")
            }
        })
    }
    /**
     * Does nothing when no dialog exists or it is already hidden, so callers can call it more than
     * once.
     */
    fun hideProgressDialog() {
        if (progressTip != null && progressTip!!.isShowing()) {
            progressTip!!.dismiss()
        }
    }

    fun connectTYMesh(netBean: ItemNetworkBean){
        // The dialog cannot be cancelled. It is dismissed when a SplasRefreshDb event arrives,
        // when no home matches or when the home query fails.
        progressTip = ProgressTipDialog(this)
        progressTip!!.setCancelable(false)
        progressTip!!.show()
        // Here a home matches only by name+"+"+pin, without the empty-field fallback used in
        // selectHome.
        NortazoManager.getInstance(applicationContext).queryHomeList(object : ITuyaGetHomeListCallback {
            override fun onSuccess(list: List<HomeBean>?) {
                var isFind:Boolean=false
                if (list!=null&&list.size>0) {
                    for (home in list) {
                        if(home.name.equals(netBean.name+"+"+netBean.pin)){
                            isFind=true
                            // The matched home and its id are stored on NortazoManager before
                            // createHome(false) is called; the dialog then stays up until a
                            // SplasRefreshDb event.
                            NortazoManager.homeBean = home
                            NortazoManager.homeID = home.homeId
                            SyncTYUtils(this@NetworkActivity).createHome(false)
                            break
                        }
                    }
                }
                if(!isFind){
                    // With no matching home no refresh event is awaited, so the dialog is hidden
                    // here.
                    hideProgressDialog()
                }
            }

            override fun onError(errorCode: String, error: String) {
                hideProgressDialog()
            }
        })
    }
}
