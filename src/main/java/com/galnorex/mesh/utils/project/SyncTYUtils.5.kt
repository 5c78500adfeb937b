package com.galnorex.mesh.utils.project

import android.app.Activity
import android.content.Intent
import android.util.Log
import au.com.nortazo.www.NortazoManager
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.MeshLibraryManager
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.mesh.roomdb.entitys.PlaceEntity
import com.galnorex.mesh.roomdb.entitys.UserEntity
import com.galnorex.mesh.roomdb.resposity.PlaceRepository
import com.galnorex.mesh.ui.activitys.LoginActivity
import com.galnorex.mesh.utils.LUtils
import com.tencent.bugly.Bugly
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.bean.GroupBean
import com.tuya.smart.sdk.bean.SigMeshBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Collections

/**
 * Sets up the cloud side for the current place. It finds or creates a home, then finds or creates
 * its sig mesh, then loads devices and groups into the NortazoManager maps. When isJump is true, a
 * failure opens LoginActivity and finishes the activity.
 */
class SyncTYUtils(val activity: Activity) {
    var isJump = false
    private var disposable: Disposable? = null
    var deviceList = ArrayList<DeviceBean>()
    var groupList = ArrayList<GroupBean>()

    /**
     * Handles creation of a new home. On success it marks the current place as the active network
     * and moves on to the mesh step.
     */
    class HomeCreateCallback(val synTYUtils: SyncTYUtils, val isJump: Boolean) :
        ITuyaHomeResultCallback {
        override fun onSuccess(bean: HomeBean?) {
            synTYUtils.runCatching {
                Log.e("创建home", "成功")
                NortazoManager.homeBean = bean
                // A null bean throws here. runCatching swallows it, so no place is saved and no
                // mesh step follows.
                NortazoManager.homeID = bean?.homeId!!
                App.get().currentPlace.setIsCurrentNetwork(true)
                // A home created from scratch gets a fresh random passphrase for the current
                // place. The place is saved before the mesh step runs.
                App.get().currentPlace.passphrase = LUtils.getRandom()
                PlaceRepository.getInstance().createOrUpdate(App.get().currentPlace)
                    .subscribeOn(Schedulers.io()).subscribe({
                        // The saved entity replaces currentPlace, so createNewMesh and later steps
                        // see the stored copy.
                        App.get().currentPlace = it
                        createNewMesh()
                    }, {
                        it.message?.let { it1 -> ToastUtils.showToast(it1) }
                    })
            }
        }

        override fun onError(errorCode: String?, errorMsg: String?) {
            if (isJump) {
                synTYUtils.activity.startActivity(
                    Intent(
                        synTYUtils.activity.applicationContext,
                        LoginActivity::class.java
                    )
                )
                synTYUtils.activity.finish()
            }
            Log.e("创建home", errorMsg!!)
            ToastUtils.showToast(errorMsg)
        }
    }

    /**
     * After a new mesh is created, it goes straight to loading all home data.
     */
    class NewMeshCallback(val synTYUtils: SyncTYUtils) : ITuyaResultCallback<SigMeshBean> {
        override fun onSuccess(result: SigMeshBean?) {
            synTYUtils.queryAllData()
        }

        override fun onError(errorCode: String?, errorMsg: String?) {
            Log.e("创建mesh", "失败")
            ToastUtils.showToast(errorMsg)
        }
    }

    fun createHome(isJump: Boolean) {
        this.isJump = isJump
        val homeManager = NortazoManager.getInstance(activity.applicationContext)
        // Entry step. All later steps depend on NortazoManager.homeID being set along one of these
        // branches.
        homeManager.queryHomeList(object : ITuyaGetHomeListCallback {
            override fun onSuccess(homeBeanList: MutableList<HomeBean>?) {
                NortazoManager.homeBeans = homeBeanList
                if (homeBeanList != null && homeBeanList.size > 0) {
//                    we try to find the mesh network depend place
                    var isHaveCurrentPlaceMesh = false
                    for (home in homeBeanList) {
                        val name = home.name
                        println("SyncTYUtils-> CreateHome -> name = $name")
                        if (name == null) continue
                        // Remote home names are read as "name+passphrase". A name with no "+" (-1)
                        // or one that starts with "+" (0) is skipped. "Office+ab12" gives
                        // passphrase "ab12". Only the first "+" splits, so "A+b+c" gives "b+c".
                        if (name.indexOf("+") <= 0) continue
                        var passphrase = name.substring(name.indexOf("+") + 1, name.length)
                        println("CreateHome() -> passphrase = $passphrase")
                        // Only the current place's passphrase is matched here. Local places of the
                        // user are tried in the else branch.
                        if (App.get().currentPlace != null && App.get().currentPlace.passphrase != null && passphrase.equals(
                                App.get().currentPlace.passphrase
                            )
                        ) {
                            println("CreateHome() -> App.get().currentPlace.passphrase = ${App.get().currentPlace.passphrase}")
                            NortazoManager.homeID = home.homeId
                            println("CreateHome() -> home.homeId = ${home.homeId}")
                            isHaveCurrentPlaceMesh = true
                            break
                        }
                    }
                    // A remote home whose passphrase equals the current place's is reused. The
                    // mesh library gets that passphrase before the mesh lookup.
                    if (isHaveCurrentPlaceMesh) {
                        MeshLibraryManager.getInstance()
                            .setNetworkPassPhrase(App.get().currentPlace.passphrase)
                        createNewMesh()
                    } else {
                        //we check place is not have mesh if yes then use it is not create new mesh
                        CompositeDisposable()
                            .add(
                                PlaceRepository.getInstance().getPlaceByUid(App.get().currentUser.uid)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe { localHomeBeans ->
                                        var isUseHaveMesh = false
                                        var homeName = "nortazo_home"
                                        var passphrase = "nortazoHo"
                                        if (localHomeBeans.size > 0) {
                                            for (localHome in localHomeBeans) {
                                                for (home in homeBeanList) {
                                                    val name = home.name
                                                    if (name == null) continue
                                                    if (name.indexOf("+") <= 0) continue
                                                    // The loop overwrites homeName and passphrase with
                                                    // every "+"-named remote home it parses, so when no
                                                    // local place matches, the new place takes the name
                                                    // and passphrase of the last such home scanned. The
                                                    // defaults above survive only when there are no
                                                    // local places or no remote name contains a "+"
                                                    // after its first character.
                                                    homeName = name.substring(0, name.indexOf("+"))
                                                    passphrase = name.substring(
                                                        name.indexOf("+") + 1,
                                                        name.length
                                                    )
                                                    if (localHome.passphrase.equals(passphrase)) {
                                                        NortazoManager.homeID = home.homeId
                                                        localHome.setIsCurrentNetwork(true)
                                                        CompositeDisposable()
                                                            .add(
                                                                PlaceRepository.getInstance()
                                                                    .createOrUpdate(localHome)
                                                                    .subscribeOn(Schedulers.io())
                                                                    .subscribe {
                                                                        App.get().currentPlace = it
                                                                        MeshLibraryManager.getInstance()
                                                                            .setNetworkPassPhrase(
                                                                                App.get().currentPlace.passphrase
                                                                            )
                                                                        createNewMesh()
                                                                    })
                                                        // This is set straight away, while the save and
                                                        // createNewMesh finish later on the io thread.
                                                        isUseHaveMesh = true
                                                        break
                                                    }
                                                }
                                                // Stops the outer scan once a local place has been
                                                // matched to a remote home.
                                                if (isUseHaveMesh) break
                                            }
                                        }

                                        if (!isUseHaveMesh) {
                                            val placeEntity = PlaceEntity()
                                            placeEntity.name = homeName
                                            placeEntity.passphrase = passphrase
                                            placeEntity.uid = App.get().currentUser.uid
                                            placeEntity.setIsCurrentNetwork(true)
                                            CompositeDisposable()
                                                .add(
                                                    PlaceRepository.getInstance()
                                                        .createOrUpdate(placeEntity)
                                                        .subscribeOn(Schedulers.io())
                                                        .subscribe {
                                                            App.get().currentPlace = it
                                                            MeshLibraryManager.getInstance()
                                                                .setNetworkPassPhrase(
                                                                    App.get().currentPlace.passphrase
                                                                )
                                                            createNewMesh()
                                                        })

                                        }
                                    })
                    }
                } else {
                    // When the account has no homes, one is created under the current place's
                    // name, falling back to "nortazo_home".
                    val createHomeName: String
                    if (App.get().currentPlace != null && App.get().currentPlace.name != null) {
                        createHomeName = App.get().currentPlace.name
                    } else {
                        createHomeName = "nortazo_home"
                    }
                    val cb = HomeCreateCallback(this@SyncTYUtils, isJump)
                    NortazoManager.getInstance(Bugly.applicationContext)
                        .createNewHome(createHomeName, cb)
                }
            }

            override fun onError(errorCode: String, errorMsg: String) {
                if (isJump) {
                    activity.startActivity(
                        Intent(
                            activity.applicationContext,
                            LoginActivity::class.java
                        )
                    )
                    activity.finish()
                }
                Log.e("createHome", errorMsg)
                ToastUtils.showToast("$errorMsg")
            }
        })
    }

    fun createNewMesh() {
        val homeDataManager = TuyaHomeSdk.newHomeInstance(NortazoManager.homeID)
        homeDataManager.getHomeDetail(object : ITuyaHomeResultCallback {
            override fun onSuccess(bean: HomeBean) {
                Log.e("判断是否有mesh", "")
                // The first sig mesh of the home is reused. Otherwise one is created, and
                // NewMeshCallback then loads all data.
                if (bean.sigMeshList.size > 0) {
                    NortazoManager.sigMeshBean = bean.sigMeshList[0]
                    Log.e("判断是否有mesh", "有")
                    queryAllData()
                } else {
                    Log.e("判断是否有mesh", "没有，创建一个新的mesh")
                    NortazoManager.getInstance(Bugly.applicationContext)
                        .createNewMesh(NortazoManager.homeID, NewMeshCallback(this@SyncTYUtils))
                }
            }

            override fun onError(errorCode: String, errorMsg: String) {
                if (isJump) {
                    activity.startActivity(
                        Intent(
                            activity.applicationContext,
                            LoginActivity::class.java
                        )
                    )
                    activity.finish()
                }
                Log.e("获取mesh", "失败：$errorCode")
                ToastUtils.showToast(errorMsg)
            }
        })
    }

    /**
     * Copies the cloud user profile into currentUser, then reloads the home and rebuilds the
     * device and group lookup maps.
     */
    fun queryAllData() {
        val userBean = TuyaHomeSdk.getUserInstance().user
        if (userBean != null) {
            if (App.get().currentUser != null) {
                App.get().currentUser.name = userBean.username
                App.get().currentUser.email = userBean.email
                App.get().currentUser.img = userBean.headPic
            } else {
                var tempUser = App.get().currentUser
                if (tempUser == null) tempUser = UserEntity()
                tempUser.name = userBean.username
                tempUser.email = userBean.email
                tempUser.img = userBean.headPic
                App.get().currentUser = tempUser
            }
        }
        // These are reset before the query, so they stay false when the loaded home has no gateway
        // or the query fails.
        NortazoManager.isOnline = false
        NortazoManager.isHaveGateway = false
        val nortazoManager = NortazoManager.getInstance(Bugly.applicationContext)
        nortazoManager.queryHomeListByHomeID(
            NortazoManager.homeID,
            object : ITuyaHomeResultCallback {
                override fun onSuccess(bean: HomeBean) {
                    Log.e("获取所有数据", "成功")
                    NortazoManager.homeBean = bean
                    // The cast does not copy, so sorting reorders bean.deviceList and
                    // bean.groupList themselves, and the loops below walk them in name order.
                    // Names that are null sort as "", which puts them first.
                    deviceList = bean.deviceList as ArrayList<DeviceBean>
                    groupList = bean.groupList as ArrayList<GroupBean>
                    Collections.sort(deviceList, object : Comparator<DeviceBean> {
                        override fun compare(o1: DeviceBean, o2: DeviceBean): Int {
                            return (o1.name ?: "").compareTo(o2.name ?: "")
                        }
                    })
                    Collections.sort(groupList, object : Comparator<GroupBean> {
                        override fun compare(o1: GroupBean, o2: GroupBean): Int {
                            return (o1.name ?: "").compareTo(o2.name ?: "")
                        }
                    })

                    for (group in bean.groupList) {
                        var tempAddress = group.localId
                        // Group localId is left-padded with zeros to four characters and
                        // lowercased for the key. "1A" becomes "001a". Ids of four or more
                        // characters are kept as they are.
                        while (tempAddress.length < 4) {
                            tempAddress = "0$tempAddress"
                        }
                        NortazoManager.allGroups[tempAddress.lowercase()] = group
                        NortazoManager.allGroupByName[group.name] = group
                        NortazoManager.allGroupById[group.id] = group
                        NortazoManager.allGroupByName[group.name] = group
                    }
                    for (device in bean.deviceList) {
                        // A device with this productId is the gateway. If several match, the last
                        // one decides gatewayBean and isOnline.
                        if (device.productId.equals("3sqq8siv")) {
                            device?.let { it ->
                                NortazoManager.gatewayBean = device
                                NortazoManager.isHaveGateway = true
                                NortazoManager.isOnline = device!!.isOnline
                            }
                        } else {
                            // The MAC is uppercased and its colons are removed before conversion,
                            // so "dc:23:4d:aa:bb:cc" is passed as "DC234DAABBCC". Gateway devices
                            // are left out of this map but still go into allDeviceByID.
                            NortazoManager.allDevice[LUtils.getMacFormCloud(device.mac.uppercase().replace(":", ""))] =
                                device
                        }
                        device.devId?.let { it ->
                            NortazoManager.allDeviceByID[it] = device
                        }
                        device.nodeId?.let { it ->
                            NortazoManager.allDeviceByNodeID[device.nodeId.uppercase()] = device
                        }
                    }
                    // 创建all On/off group
                    createAllOnOffGroup()
                }

                override fun onError(errorCode: String, errorMsg: String) {
                    Log.e("获取所有数据", "失败：$errorMsg")
                    ToastUtils.showToast(errorMsg)
                    if (isJump) {
                        activity.startActivity(
                            Intent(
                                activity.applicationContext,
                                LoginActivity::class.java
                            )
                        )
                        activity.finish()
                    }
                }
            })
    }
}
