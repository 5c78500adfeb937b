/*
 * Runs a login screen that checks the typed name and password against a stored user, then resolves
 * which place (network) that user works in before opening SplashActivity. login checks the fields
 * and looks up the user off the main thread, then userResult compares the password, marks the user
 * logged in and runs the place chain. checkLoginState takes the same place path for a user already
 * stored as logged in. Both paths write App.get().currentUser and currentPlace, which later
 * screens read, and a RegisterSuccess event on RxBus closes this screen.
 */
package com.galnorex.mesh.ui.activitys

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.LoginFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.entitys.PlaceEntity
import com.galnorex.mesh.roomdb.entitys.UserEntity
import com.galnorex.mesh.roomdb.resposity.PlaceRepository
import com.galnorex.mesh.roomdb.resposity.UserRepository
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.security.SecureRandom

class LoginOldActivity : BaseActivity() {

    /**
     * Holds only the RegisterSuccess subscription; it is set in onCreate and disposed in
     * onDestroy, so onDestroy needs onCreate to have run first.
     */
    lateinit var subscribeAddTo: Disposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_scroll_old)
        initImmersionBar()
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.login_title)
        val rxBus = RxBus.get().toObservable(RxEvents.RegisterSuccess::class.java)
                .subscribe { finish() }
        subscribeAddTo = rxBus
        // The user name takes only characters that LoginFilter's Gmail username filter allows, and
        // at most 20 of them.
        findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.userEt).filters = arrayOf<InputFilter>(LoginFilter.UsernameFilterGMail(), InputFilter.LengthFilter(20))
        // The password is limited the same way by the Gmail password filter and the same
        // 20-character cap, so both checks in login run on text already filtered.
        findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.pwdEt).filters = arrayOf<InputFilter>(LoginFilter.PasswordFilterGMail(), InputFilter.LengthFilter(20))

    }

    override fun onDestroy() {
        super.onDestroy()
        subscribeAddTo.dispose()
    }

    fun login(v: View) {
        val name = findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.userEt).text.toString()
        val pwd = findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.pwdEt).text.toString()

        // when(true) runs the first branch whose condition is true, so an empty name is reported
        // before any password problem.
        when (true) {
            name.isEmpty() -> {
                ToastUtils.showToast(R.string.user_name_empty)
                return
            }
            // An empty password also fails the length test, so this branch rejects any password
            // shorter than 6; for example, "abc" (length 3) shows the minimum-length toast.
            pwd.isEmpty() or (pwd.length < 6) -> {
                ToastUtils.showToast(R.string.pwd_less_min_length)
                return
            }

            else -> {}
        }
        // The lookup runs off the main thread and its result comes back on the main thread, where
        // userResult reads the password field and shows toasts.
        val disposable = UserRepository.getInstance().getByName(name)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe(this::userResult, { e -> e.printStackTrace() })
        addDispose(disposable)
    }

    fun register(v: View) {
        startActivity(Intent(this, RegisterOldActivity::class.java))
    }

    fun forgetPwd(v: View) {
        startActivity(Intent(this, ForgetPwdActivity::class.java))
    }

    fun userResult(resultList: UserEntity) {
        // A uid of -1 is taken to mean that no user has this name.
        if (resultList.uid == -1) {
            ToastUtils.showToast(R.string.user_no_exist)
            return
        }

        val pwd = findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.pwdEt).text.toString()
        // The password is read from the field again here, so it is the text present when the
        // lookup returns.
        if (pwd != resultList.password) {
            ToastUtils.showToast(R.string.pwd_incorrect)
            return
        }
        resultList.isLogin = true
        App.get().currentUser = resultList
        // The user is saved as logged in, which also clears the logged-in flag of other users,
        // before their current place is looked up on the io scheduler.
        val disposable = UserRepository.getInstance().setLoginAndClearOther(resultList)
                .subscribeOn(Schedulers.io())
//    没有当前网络时初始化当前网络
                .flatMap { entity ->
                    PlaceRepository.getInstance().getCurrentPlaceByUid(entity.uid)
                }
                .flatMap { place ->
                    if (place.pid < 0) {
                        // A negative pid means the user has no current place, so the first of the
                        // user's places is made current. This relies on the user owning at least
                        // one place row.
                        var list = PlaceRepository.getInstance().getPlaceByUidSync(App.get().currentUser.uid)
                        list[0].setIsCurrentNetwork(true)
                        if (StringUtils.isEmpty(list[0].passphrase)) {
                            // A missing passphrase becomes the text of a random double in [0,
                            // 100000); for example, 0.5 from nextDouble gives "50000.0".
                            list[0].passphrase = "" + SecureRandom().nextDouble() * 100000
                        }
                        // The chosen place is written back, so the next lookup finds a current
                        // place with a passphrase.
                        PlaceRepository.getInstance().createOrUpdateSync(list[0])
                        Observable.create<PlaceEntity> { emitter: ObservableEmitter<PlaceEntity> ->
                            emitter.onNext(list[0])
                        }
                    } else {
                        // An existing current place is written only when it still needs a
                        // passphrase.
                        if (StringUtils.isEmpty(place.passphrase)) {
                            place.passphrase = "" + SecureRandom().nextDouble() * 100000
                            PlaceRepository.getInstance().createOrUpdateSync(place)
                        }
                        Observable.create { emitter: ObservableEmitter<PlaceEntity> ->
                            emitter.onNext(place)
                        }
                    }

                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe { placeEntity ->
                    if (placeEntity.pid == -1) {
                        RuntimeException("user place does not init")
                    }
                    // Stored on the main thread before the next screen opens, so SplashActivity
                    // can read the current place.
                    App.get().currentPlace = placeEntity
                    lunchHome()
                }
        addDispose(disposable)

    }

    /**
     * 检查用户是否曾经登陆
     */
    fun checkLoginState() {
        // A user already in App skips the database and goes straight on.
        if (App.get().currentUser != null) {
            lunchHome()
            return
        }
        // The filter drops the uid -1 result, so when no one is stored as logged in nothing is
        // emitted and the screen stays open.
        val disposable = UserRepository.getInstance().login
                .subscribeOn(Schedulers.io())
                .filter({ s -> s.uid != -1 })
                .doOnNext { entity -> App.get().currentUser = entity }
                //    没有当前网络时初始化当前网络
                .flatMap { user ->
                    PlaceRepository.getInstance().getCurrentPlaceByUid(user.uid)
                }
                .flatMap { place ->
                    if (place.pid < 0) {
                        // Reads App's current user, set by the doOnNext above, to pick the first
                        // place as in userResult.
                        var list = PlaceRepository.getInstance().getPlaceByUidSync(App.get().currentUser.uid)
                        list[0].setIsCurrentNetwork(true)
                        if (StringUtils.isEmpty(list[0].passphrase)) {
                            list[0].passphrase = "" + SecureRandom().nextDouble() * 100000
                        }
                        PlaceRepository.getInstance().createOrUpdateSync(list[0])
                        Observable.create<PlaceEntity> { emitter: ObservableEmitter<PlaceEntity> ->
                            emitter.onNext(list[0])
                        }
                    } else {
                        if (StringUtils.isEmpty(place.passphrase)) {
                            place.passphrase = "" + SecureRandom().nextDouble() * 100000
                            PlaceRepository.getInstance().createOrUpdateSync(place)
                        }
                        Observable.create { emitter: ObservableEmitter<PlaceEntity> ->
                            emitter.onNext(place)
                        }
                    }

                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe { placeEntity ->
                    if (placeEntity.pid == -1) {
                        RuntimeException("user place does not init")
                    }
                    App.get().currentPlace = placeEntity
                    lunchHome()
                }
        addDispose(disposable)

    }

    /**
     * finish removes this screen, so Back from the next screen does not return to the login form.
     */
    fun lunchHome() {
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }


}
