/*
 * Shows a device's energy alert history as a list. onCreate reads the device from the arguments,
 * loads its stored record and starts sending a request frame to the device every 10 seconds,
 * beginning at once. The list itself is built only from the record in the local device repository.
 * initData turns the record's powerLimitExceptionBeans into EnergyAlertLogBean rows in datas,
 * which initView gives to the adapter. An RxBus FreshEnergeyLog event triggers a reload, and
 * clearLogs empties both the stored list and the on-screen list after the user confirms.
 */
package com.galnorex.mesh.ui.fragments.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calterex.csrmeshdemo2.api.DataModel
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.EnergyAlertLogBean
import com.galnorex.mesh.common.rxbusevent.RxEvents
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.ui.adapter.EnergyAlertLogAdapter
import com.galnorex.mesh.ui.adapter.itemdecoration.SimpleItemDecoration
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.ConfirmDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import me.yokeyword.fragmentation.ISupportFragment

/**
 * Use the [DeviceEnergyAlertLogFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
//能耗报警
class DeviceEnergyAlertLogFragment : BaseImmersionFragment() {
    /**
     * Set from the arguments in onCreate and replaced by the freshly loaded record in each
     * initData result; as a lateinit it throws if read before onCreate has assigned it.
     */
    lateinit var deviceEntity: DeviceEntity
    val adapter = EnergyAlertLogAdapter()
    /**
     * Row list filled by initData and emptied by clearLogs; initData rebuilds it inside a
     * synchronized block before notifying the adapter.
     */
    val  datas = ArrayList<EnergyAlertLogBean>()


    companion object {
        @JvmStatic
        fun newInstance(deviceEntity: DeviceEntity) =
            DeviceEnergyAlertLogFragment().apply {
                arguments = Bundle().apply {
                    // This key must match the one read back in onCreate.
                    putSerializable("arg_device_entity", deviceEntity)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // The fragment has to be created through newInstance; without arguments deviceEntity is
        // never set, no load or polling starts, and initData or clearLogs would throw when they
        // read it.
        arguments?.let {
            deviceEntity = it.getSerializable("arg_device_entity") as DeviceEntity
            initData()
            // Poll the device for its energy alert log every 10 seconds
            val disposable =Observable.interval(0,10,TimeUnit.SECONDS).subscribe {
                DataModel.sendData(
                    deviceEntity.hardwareId,
                    byteArrayOf(0xEA.toByte(), 0x44.toByte(), 0x03.toByte()),
                    false
                )
            }
            addDispose(disposable)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView =  inflater.inflate(R.layout.fragment_device_energy_alert_log, container, false)
        initBySubAfterBindView(rootView.findViewById(R.id.toolbar))
        return rootView
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        initEvent()

        // Each FreshEnergeyLog event reloads the record from the repository, so the list shows
        // whatever was last stored.
        val disposable = RxBus.get().toObservable(RxEvents.FreshEnergeyLog::class.java).subscribe {
        initData()
        }
        addDispose(disposable)
    }


    fun initView() {
        (requireView().findViewById(com.calterex.csrmeshdemo2.R.id.mainTitleTv) as TextView).setText(R.string.device_edit_energy_alert_log)
        (requireView().findViewById(com.calterex.csrmeshdemo2.R.id.leftIv) as ImageView).visibility = View.VISIBLE
        (requireView().findViewById(com.calterex.csrmeshdemo2.R.id.rightIv) as ImageView).visibility = View.VISIBLE
        (requireView().findViewById(com.calterex.csrmeshdemo2.R.id.leftIv) as ImageView).setImageResource(R.drawable.galnorex_navigation_back)
        (requireView().findViewById(com.calterex.csrmeshdemo2.R.id.rightIv) as ImageView).setImageResource(R.drawable.navigation_home)
        (requireView().findViewById(com.calterex.csrmeshdemo2.R.id.recyclerView) as RecyclerView).setHasFixedSize(true)
        (requireView().findViewById(com.calterex.csrmeshdemo2.R.id.recyclerView) as RecyclerView).addItemDecoration(SimpleItemDecoration(activity,RecyclerView.VERTICAL))
        (requireView().findViewById(com.calterex.csrmeshdemo2.R.id.recyclerView) as RecyclerView).layoutManager = LinearLayoutManager(activity)
        (requireView().findViewById(com.calterex.csrmeshdemo2.R.id.recyclerView) as RecyclerView).adapter = adapter
        adapter.setDatas(datas)
    }

    fun initEvent() {
        (requireView().findViewById(com.calterex.csrmeshdemo2.R.id.leftIv) as ImageView).setOnClickListener { pop() }
        (requireView().findViewById(com.calterex.csrmeshdemo2.R.id.rightIv) as ImageView).setOnClickListener {
            // Home closes the whole activity rather than popping only this fragment.
            activity?.finish()
        }

        (requireView().findViewById(com.calterex.csrmeshdemo2.R.id.clearTv) as TextView).setOnClickListener { clearLogs() }
    }

    /**
     * With an empty tag the target starts with the slide animations; with a tag it starts tagged
     * and without custom animations.
     */
    fun mStartFragment(toFragment: ISupportFragment?, tag:String?){
        if (StringUtils.isEmpty(tag)){
            extraTransaction().setCustomAnimations(
                R.anim.left_in,
                R.anim.translate_x_0_negative_100,
                R.anim.right_in,
                R.anim.left_out
            )
                .start(toFragment)
        }else {
            extraTransaction()
                .setTag(tag)
                .start(toFragment)
        }

    }


    fun initData() {
        // The lookup runs on the IO scheduler and its result is delivered on the main thread,
        // where datas and the adapter are touched.
        val disposable = DeviceRepository.getInstance().getById(deviceEntity.hardwareId)
                .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe { item ->
                    deviceEntity = item
                    // A null list leaves datas untouched, so the rows already on screen stay.
                    if (deviceEntity.powerLimitExceptionBeans != null) {

                        // Show the newest entries first
                        deviceEntity.powerLimitExceptionBeans.reverse()
                        // Because reverse() ran in place on the loaded list, stored entries [A, B,
                        // C] become rows C, B, A; an entry whose code errodeToShow does not know
                        // gets an empty message.
                        synchronized(datas){
                            datas.clear()
                            deviceEntity.powerLimitExceptionBeans.forEach {
                                val bean = EnergyAlertLogBean()
                                datas.add(bean)
                                bean.time = it.time
                                bean.msg = errodeToShow(it.errorCode,it.pValue)
                            }
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
        addDispose(disposable)
    }


    /**
     * Maps a stored error code to display text; only code 80 uses pValue. Example: (80, 1500)
     * gives Alert Threshold was configured to 1500W, while an unlisted code such as 5 gives an
     * empty string.
     */
    fun errodeToShow(errorCode: Int, pValue: Int) = when (errorCode) {
        81 -> {
                "Energy Alert was enabled"
        }
        80 -> {
            "Alert Threshold was configured to ${pValue}W"
        }
        82 -> {
                "Energy Alert was disabled"
        }
        1 -> {
                 "Energy Alert exceeded threshold was detected"
        }

        0 -> {
            "Energy value reduced to 0"
        }

        else -> {
          ""
        }
    }



    fun clearLogs() {
        // On OK the stored device is reloaded, its list replaced by an empty one and written back
        // on the IO scheduler; the on-screen list is cleared right away, without waiting for that
        // write to finish.
        val dialog = ConfirmDialog(activity)
        dialog.show()
        dialog.setConfirmTitle(R.string.clear_energy_log_tip)
        dialog.setOkListener {
            val disposable = DeviceRepository.getInstance().getById(deviceEntity.hardwareId)
                .subscribeOn(Schedulers.io())
                .flatMap {
                    it.powerLimitExceptionBeans = ArrayList()
                    DeviceRepository.getInstance().update(it)
                }
                .subscribe()
            addDispose(disposable)
            datas.clear()
            adapter.notifyDataSetChanged()
        }
    }


}
