/*
 * Builds the list of mesh networks (places) shown to the user and picks which one becomes current.
 * startSync first reports the stored places through onLocalReady, then runs a cloud sync. On
 * success it tries, in order: a selected offline place, a selected place matched to a cloud home,
 * any place matched to a cloud home, and finally a pull of a new mesh from the sync result that
 * waits up to two minutes for a refresh event. Each path that succeeds sets App's current place,
 * calls BleMeshManager when the mesh library holds a different passphrase, and reports the full
 * list through onAllReady; sync failures, a missing pulled mesh and the timeout go to onFail. The
 * steps chain repository queries on the io scheduler, and the placeEntities list and the
 * disposable field carry state between the pull steps.
 */
package com.galnorex.mesh.managers.sync;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.managers.bean.NetworkListBean;
import com.galnorex.mesh.managers.common.UploadFailMeshManager;
import com.galnorex.mesh.managers.interfaces.NetworkListListener;
import com.galnorex.mesh.managers.interfaces.SyncNetworkListListener;
import com.galnorex.mesh.managers.manager.BaseManager;
import com.galnorex.mesh.managers.manager.SyncNetworkListManger;
import com.galnorex.mesh.managers.mesh.BleMeshManager;
import com.galnorex.mesh.roomdb.entitys.PlaceEntity;
import com.galnorex.mesh.roomdb.resposity.PlaceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.galnorex.mesh.utils.project.SyncTYUtils;
import com.galnorex.mesh.utils.rxfamily.RxBus;
import com.tuya.smart.home.sdk.bean.HomeBean;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class NetworkListManager extends BaseManager {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Asked once per passphrase whether an upload of that mesh failed; the answer becomes each
     * bean's uploadFail flag.
     */
    private UploadFailMeshManager uploadFailMeshManager = new UploadFailMeshManager();
    /**
     * Receives onLocalReady, onAllReady and onFail. Each call site checks it for null, so results
     * produced while it is unset are dropped.
     */
    private NetworkListListener listListener;
    private Activity activity;
    /**
     * Holds only the refresh-event subscription from pullDataListener, so the event handler and
     * timeoutRunnable can dispose it directly; it is also passed to addDispose.
     */
    private Disposable disposable;
    public NetworkListManager(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * The listener is stored before init because processLocal reports through it from the first
     * query's callback.
     */
    public void startSync(NetworkListListener listListener) {
        this.listListener = listListener;
        init();
    }

    /**
     * Stops a pull still waiting for the refresh event, with its timeout, when the screen goes.
     */
    public void onDestroy() {
        unDispose();
    }

    private void init() {
        // The cloud sync is started from inside this callback, after the local list, so it never
        // begins before onLocalReady has been sent. No observeOn is applied, so listener callbacks
        // run on the thread that emits the query result and are not switched to the main thread.
        addDispose(PlaceRepository.getInstance().getPlaceByUid(App.get().getCurrentUser().getUid())
                .subscribeOn(Schedulers.io())
                .subscribe(lists -> {
                    // In offline mode only places flagged offline are listed: stored places [P1
                    // online, P2 offline] give a one-entry list [P2]. The cloud sync below runs in
                    // either mode.
                    if (GlobalBean.offLineMode) {
                        List<PlaceEntity> offLineModelists = new ArrayList<>();
                        for (PlaceEntity placeEntity : lists){
                            if (placeEntity.isOffLineMode()){
                                offLineModelists.add(placeEntity);
                            }
                        }
                        processLocal(offLineModelists);
                    }else {
                        processLocal(lists);
                    }
                    syncNetworkList();
                }));
    }

    private void syncNetworkList() {
        // On success only belongSync is used. It holds passphrases, since the later steps compare
        // it with PlaceEntity passphrases.
        new SyncNetworkListManger(activity).startCreate(new SyncNetworkListListener() {
            @Override
            public void onSuccess(HashSet<String> belongSync, HashSet<String> recieveSync) {
                processAll(belongSync);
            }

            @Override
            public void onFail(String code, String msg) {
                onLocalFail(code,msg);
            }
        });
    }

    private void processAll(HashSet<String> belongSet) {
        selectOfflinePlace(belongSet);
    }
    private void selectOfflinePlace(HashSet<String> belongSet) {
        // Case 0: among the user's selected places, the first one flagged offline wins, and the
        // cloud homes are not consulted.
        Log.e(TAG,"处理情况0，找当前选择是offLine的");
        addDispose(PlaceRepository.getInstance().getAllSelectedByUid(App.get().getCurrentUser().getUid())
                .subscribeOn(Schedulers.io())
                .subscribe(lists -> {
                    PlaceEntity tempEntity = null;
                    boolean offLine = false;
                    for (PlaceEntity pe : lists){
                        if (pe.isOffLineMode()){
                            offLine = true;
                            tempEntity = pe;
                            break;
                        }
                    }
                    if (offLine){
                        PlaceEntity finalTempEntity = tempEntity;
                        App.get().setCurrentPlace(tempEntity);
                        // notifyPlace is only called when the mesh library's passphrase differs
                        // from the chosen place, so selecting the mesh that is already loaded does
                        // not trigger it.
                        if (!MeshLibraryManager.getInstance().getPassPhrase().equals(App.get().getCurrentPlace().getPassphrase())){
                            Log.e(TAG,"MESH不一样了，切换了 + " + MeshLibraryManager.getInstance().getMeshId());
                            BleMeshManager.getInstance().notifyPlace();
                        }
                        // All places are reloaded so the reported list holds every network, not
                        // just the selected ones.
                        addDispose(PlaceRepository.getInstance().getPlaceByUid(App.get().getCurrentUser().getUid())
                                .subscribeOn(Schedulers.io())
                                .subscribe(ps-> {
                                    List<NetworkListBean> networkListBeans = new ArrayList<>();
                                    for (PlaceEntity placeEntity : ps){
                                        NetworkListBean networkListBean = new NetworkListBean();
                                        networkListBeans.add(networkListBean);
                                        networkListBean.setName(placeEntity.getName());
                                        networkListBean.setPin(placeEntity.getPassphrase());
                                        networkListBean.setUploadFail(uploadFailMeshManager.judgeIsFail(placeEntity.getPassphrase()));
                                        networkListBean.setOffLineMode(placeEntity.isOffLineMode());
                                        if (placeEntity.getPassphrase().equals(finalTempEntity.getPassphrase())){
                                            networkListBean.setSelected(true);
                                        }else {
                                            networkListBean.setSelected(false);
                                            // Only the places not chosen are written back, with
                                            // the current flag cleared; the chosen place keeps the
                                            // isCurrentNetwork value already stored.
                                            placeEntity.setIsCurrentNetwork(false);
                                            PlaceRepository.getInstance().createOrUpdateSync(placeEntity);
                                        }

                                        // Home id, role and admin come from the cloud home that
                                        // LUtils matches to this place.
                                        HomeBean homeBean= LUtils.getHomeBeanByMesh(placeEntity);
                                        networkListBean.setHomeID(homeBean.getHomeId());
                                        networkListBean.setRole(homeBean.getRole());
                                        networkListBean.setAdmin(homeBean.isAdmin());
                                    }
                                    Log.e(TAG,"找到了一个offLine的Mesh");
                                    onLocalOnAllReady(networkListBeans);
                                }));
                    }else {
                        selectCurrentPlaceInCloud(lists, belongSet);
                    }
                }));
    }

    private void onLocalOnAllReady(List<NetworkListBean> results) {
        // With no cloud homes loaded the list passes through unchanged. Otherwise beans with home
        // id 0 stay at the front in their order, and the rest follow the order of
        // NortazoManager.homeBeans: results [A(0), B(5), C(7)] with homes [7, 5] give [A, C, B]. A
        // bean whose home id matches no home is left out. When two beans share a home id, only the
        // later one is kept, because the map overwrites by key.
        if (NortazoManager.homeBeans !=null && NortazoManager.homeBeans.size()>0){
            // Networks with a home id are reordered to follow the order of NortazoManager.homeBeans
            List<NetworkListBean> temp = new ArrayList<>(results);
            Map<Long, NetworkListBean> tempMap = new HashMap<>();
            for (NetworkListBean networkListBean : results){
                if (networkListBean.getHomeID() != 0){
                    tempMap.put(networkListBean.getHomeID(),networkListBean);
                    temp.remove(networkListBean);
                }
            }
            for (HomeBean homeBean : NortazoManager.homeBeans){
                if (tempMap.get(homeBean.getHomeId())!=null){
                    temp.add(tempMap.get(homeBean.getHomeId()));
                }
            }
            if (NetworkListManager.this.listListener!=null){
                NetworkListManager.this.listListener.onAllReady(temp);
            }
        }else {
            if (NetworkListManager.this.listListener!=null){
                NetworkListManager.this.listListener.onAllReady(results);
            }
        }
    }

    private void selectCurrentPlaceInCloud(List<PlaceEntity> lists, HashSet<String> belongSet) {
        // Case 1: a selected place matches when some cloud home is named exactly name + "+" +
        // passphrase, has status 2, and the passphrase is not in belongSet. A place named Home
        // with passphrase abc matches only a home named "Home+abc".
        Log.e(TAG,"处理情况1，找一个上下都有的");
        boolean bothHas = false;
        PlaceEntity tempEntity = null;
        for (PlaceEntity pe : lists) {
            for (HomeBean homeBean : NortazoManager.homeBeans){
                // This uses the same matching rule as selectPlaceInCloud, but only over the currently
                // selected places, and the first match wins.
                if ((pe.getName()+"+"+pe.getPassphrase()).equals(homeBean.getName())
                && !belongSet.contains(pe.getPassphrase())
                && homeBean.getHomeStatus() ==2){
                    bothHas = true;
                    tempEntity = pe;
                    break;
                }
            }
            // The flag also ends the outer loop, so the earliest selected place with a match is
            // kept.
            if (bothHas)
                break;
        }
        if (bothHas) {
            PlaceEntity finalTempEntity = tempEntity;
            App.get().setCurrentPlace(tempEntity);
            if (!MeshLibraryManager.getInstance().getPassPhrase().equals(App.get().getCurrentPlace().getPassphrase())){
                Log.e(TAG,"MESH不一样了，切换了 + " + MeshLibraryManager.getInstance().getMeshId());
                BleMeshManager.getInstance().notifyPlace();
            }
            addDispose(PlaceRepository.getInstance().getPlaceByUid(App.get().getCurrentUser().getUid())
                    .subscribeOn(Schedulers.io())
                    .subscribe(ps-> {
                        List<NetworkListBean> networkListBeans = new ArrayList<>();
                        for (PlaceEntity placeEntity : ps){
                            NetworkListBean networkListBean = new NetworkListBean();
                            networkListBeans.add(networkListBean);
                            networkListBean.setName(placeEntity.getName());
                            networkListBean.setPin(placeEntity.getPassphrase());
                            networkListBean.setUploadFail(uploadFailMeshManager.judgeIsFail(placeEntity.getPassphrase()));
                            HomeBean homeBean= LUtils.getHomeBeanByMesh(placeEntity);
                            networkListBean.setHomeID(homeBean.getHomeId());
                            networkListBean.setRole(homeBean.getRole());
                            networkListBean.setAdmin(homeBean.isAdmin());
                            networkListBean.setOffLineMode(placeEntity.isOffLineMode());
                            // As in case 0, only the places other than the chosen one are
                            // rewritten.
                            if (placeEntity.getPassphrase().equals(finalTempEntity.getPassphrase())){
                                networkListBean.setSelected(true);
                            }else {
                                networkListBean.setSelected(false);
                                placeEntity.setIsCurrentNetwork(false);
                                PlaceRepository.getInstance().createOrUpdateSync(placeEntity);
                            }
                        }
                        Log.e(TAG,"Lucky 找到一个上下都有的");
                        onLocalOnAllReady(networkListBeans);
                    }));
        }else {
            selectPlaceInCloud( belongSet );
        }
    }

    private void selectPlaceInCloud(HashSet<String> belongSet) {
        // Case 2 uses the same matching rule over every place of the user, and it also stores the
        // chosen place as current.
        Log.e(TAG,"处理情况2，找一个上下都有但没连过的");
        addDispose(PlaceRepository.getInstance().getPlaceByUid(App.get().getCurrentUser().getUid())
                .subscribeOn(Schedulers.io())
                .subscribe(lists -> {
                    // placeEntities is refilled here because requestPullData and pullDataListener
                    // read it later. pullNewMesh must therefore only be reached through this method,
                    // after the load.
                    placeEntities.clear();
                    placeEntities.addAll(lists);
                    boolean bothHasButNotUsed = false;
                    PlaceEntity lastNetwork = null;
                    // Here the break leaves only the inner loop, so the scan goes on through the
                    // remaining places and lastNetwork ends as the last matching place in list
                    // order. If P1 and P3 both match, P3 is chosen.
                    for (PlaceEntity pe : lists) {
                        for (HomeBean homeBean : NortazoManager.homeBeans){
                            if ((pe.getName()+"+"+pe.getPassphrase()).equals(homeBean.getName())
                                    && !belongSet.contains( pe.getPassphrase())&&homeBean.getHomeStatus()==2){
                                lastNetwork = pe;
                                bothHasButNotUsed = true;
                                break;
                            }

                        }
                    }

                    if (bothHasButNotUsed){

                        List<NetworkListBean> networkListBeans = new ArrayList<>();
                        App.get().setCurrentPlace(lastNetwork);
                        if (!MeshLibraryManager.getInstance().getPassPhrase().equals(App.get().getCurrentPlace().getPassphrase())){
                            Log.e(TAG,"MESH不一样了，切换了");
                            BleMeshManager.getInstance().notifyPlace();
                        }
                        for (PlaceEntity placeEntity : lists){
                            NetworkListBean networkListBean = new NetworkListBean();
                            networkListBeans.add(networkListBean);
                            networkListBean.setName(placeEntity.getName());
                            networkListBean.setPin(placeEntity.getPassphrase());
                            networkListBean.setUploadFail(uploadFailMeshManager.judgeIsFail(placeEntity.getPassphrase()));
                            HomeBean homeBean= LUtils.getHomeBeanByMesh(placeEntity);
                            networkListBean.setHomeID(homeBean.getHomeId());
                            networkListBean.setRole(homeBean.getRole());
                            networkListBean.setAdmin(homeBean.isAdmin());
                            networkListBean.setOffLineMode(placeEntity.isOffLineMode());
                            if (placeEntity.getPassphrase().equals(lastNetwork.getPassphrase())){
                                networkListBean.setSelected(true);
                                placeEntity.setIsCurrentNetwork(true);
                            }else {
                                networkListBean.setSelected(false);
                                placeEntity.setIsCurrentNetwork(false);
                            }
                            // Every place is written back, the chosen one with isCurrentNetwork
                            // true, so only places sharing the chosen passphrase stay flagged
                            // current.
                            PlaceRepository.getInstance().createOrUpdateSync(placeEntity);
                        }
                        Log.e(TAG,"lucky找到上下都有但没连过的");
                        onLocalOnAllReady(networkListBeans);
                    }else {
                        pullNewMesh(belongSet);
                    }
                }));
    }

    private void pullNewMesh(HashSet<String> belongSet) {
        // Case 3: HashSet iteration order decides which new mesh is pulled, so with several
        // candidates the choice does not follow the order in which they were added.
        Log.e(TAG,"处理情况3，找一个新下拉的");
        if (belongSet.size()>0){
            // Only the first new mesh is pulled
            for (String mesh : belongSet) {
                requestPullData(mesh);
                break;
            }
        }else {
            // An empty set leaves nothing to pull. onAllReady then receives an empty list rather
            // than onFail being called.
            onLocalOnAllReady(new ArrayList<>());
            Log.e(TAG,"处理情况3，大结局，一个都没有");
        }
    }

    private void requestPullData(String mesh) {
        boolean hasMesh = false;
        // Searches placeEntities, which selectPlaceInCloud filled just before calling pullNewMesh.
        for (PlaceEntity place : placeEntities) {
            if (place.getPassphrase().equals(mesh)){
                hasMesh = true;
                Log.e(TAG,"下拉数据的本地MESH找到了");
                // The static home fields point at this place's home before createHome is started
                // below.
                NortazoManager.homeBean = LUtils.getHomeBeanByMesh(place);
                NortazoManager.homeID = NortazoManager.homeBean.getHomeId();
                // 2 * 60 * 1000 = 120000 ms, two minutes. The timeout is armed before the listener
                // and the home creation start, so a pull that never answers still ends in onFail.
                handler.postDelayed(timeoutRunnable,2 * 60 * 1000);
                // Wrapping the callback removal as a Disposable lets it be released together with
                // the other subscriptions collected by addDispose.
                addDispose(Disposables.fromRunnable(() -> handler.removeCallbacks(timeoutRunnable)));
                // Subscribing before createHome means a refresh event sent during the home
                // creation is not missed by a late subscription.
                pullDataListener(place);
                new SyncTYUtils(activity).createHome(false);
                break;
            }
        }
        if (!hasMesh){
            // No local place has the pulled passphrase, so the generic failure string is reported
            // at once instead of waiting for the timeout.
            onLocalFail( "",App.get().getApplicationContext().getString(R.string.fail));

        }
    }

    private void pullDataListener(PlaceEntity tempEntity) {
        // Only the first SplasRefreshDb event is acted on. The handler cancels the timeout and
        // disposes its own subscription before doing the work, so later events are ignored.
        disposable = RxBus.get().toObservable(RxEvents.SplasRefreshDb.class)
                .subscribeOn(Schedulers.io())
                .subscribe(rxEvents -> {
                    handler.removeCallbacks(timeoutRunnable);
                    if (disposable!=null){
                        disposable.dispose();
                    }
                    App.get().setCurrentPlace(tempEntity);
                    if (!MeshLibraryManager.getInstance().getPassPhrase().equals(App.get().getCurrentPlace().getPassphrase())){
                        Log.e(TAG,"MESH不一样了，切换了");
                        BleMeshManager.getInstance().notifyPlace();
                    }
                    List<NetworkListBean> networkListBeans = new ArrayList<>();
                    // The list is built from placeEntities as loaded in selectPlaceInCloud, not from a fresh
                    // query.
                    for (PlaceEntity placeEntity : placeEntities){
                        NetworkListBean networkListBean = new NetworkListBean();
                        networkListBeans.add(networkListBean);
                        networkListBean.setName(placeEntity.getName());
                        networkListBean.setPin(placeEntity.getPassphrase());
                        networkListBean.setUploadFail(uploadFailMeshManager.judgeIsFail(placeEntity.getPassphrase()));
                        HomeBean homeBean= LUtils.getHomeBeanByMesh(placeEntity);
                        networkListBean.setHomeID(homeBean.getHomeId());
                        networkListBean.setRole(homeBean.getRole());
                        networkListBean.setAdmin(homeBean.isAdmin());
                        networkListBean.setOffLineMode(placeEntity.isOffLineMode());

                        if (placeEntity.getPassphrase().equals(tempEntity.getPassphrase())){
                            networkListBean.setSelected(true);
                            placeEntity.setIsCurrentNetwork(true);
                        }else {
                            networkListBean.setSelected(false);
                            placeEntity.setIsCurrentNetwork(false);
                        }
                    // Every place is persisted with its current flag, as in case 2.
                    PlaceRepository.getInstance().createOrUpdateSync(placeEntity);
                    }
                    Log.e(TAG,"no lucky 最后下拉才切换成功");
                    onLocalOnAllReady(networkListBeans);
                });
        addDispose(disposable);
    }

    private void processLocal(List<PlaceEntity> lists) {
        // Builds the quick local list from stored flags alone: selection comes from
        // isCurrentNetwork and the home id from LUtils.getHomeIdByMesh, and role and admin are not
        // filled here.
        List<NetworkListBean> temp = new ArrayList<>();
        for (PlaceEntity placeEntity : lists){
            NetworkListBean networkListBean = new NetworkListBean();
            temp.add(networkListBean);
            networkListBean.setName(placeEntity.getName());
            networkListBean.setPin(placeEntity.getPassphrase());
            networkListBean.setUploadFail(uploadFailMeshManager.judgeIsFail(placeEntity.getPassphrase()));
            networkListBean.setSelected(placeEntity.getIsCurrentNetwork());
            networkListBean.setHomeID(LUtils.getHomeIdByMesh(placeEntity));
            // The offline flag is only set when true; otherwise the bean keeps its default value.
            if (placeEntity.isOffLineMode()){
                networkListBean.setOffLineMode(true);
            }
        }
        if (this.listListener!=null){
            this.listListener.onLocalReady(temp);
        }
    }

    /**
     * Created during construction, so it posts to the Looper of the thread that builds the
     * manager, and timeoutRunnable runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Local causes (missing pulled mesh, timeout) report an empty code; sync failures pass on the
     * sync's own code and message.
     */
    private void onLocalFail(String code,String msg) {
        if (this.listListener!=null){
            this.listListener.onFail(code,msg);
        }
    }
    // Fails the pull when no refresh event arrives in time
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onLocalFail("",App.get().getApplicationContext().getString(R.string.operation_timeout));
            // Disposing after the failure stops a late refresh event from also reporting
            // onAllReady.
            if (disposable!=null)
            disposable.dispose();
        }
    };
}
