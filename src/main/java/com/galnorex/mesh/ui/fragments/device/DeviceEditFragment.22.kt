package com.galnorex.mesh.ui.fragments.device

import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.calterex.ixteno.PowerState
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.api.PowerModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.DeviceEditUiBean
import com.galnorex.mesh.bean.bootompop.BatteryBalanceBean
import com.galnorex.mesh.bean.bootompop.DayLightSensorConfigBottomUiBean
import com.galnorex.mesh.managers.interfaces.MeshListener
import com.galnorex.mesh.managers.manager.PropertyUploadManager
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.galnorex.mesh.view.ProgressTipDialog
import com.galnorex.mesh.view.bottompop.BatteryBalancePop
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class DeviceEditFragment : BaseImmersionFragment(), MeshListener {

    private var deviceEditUiBean : DeviceEditUiBean = DeviceEditUiBean()
    private var disposable: Disposable? = null

    private var batteryBalanceBean: BatteryBalanceBean? = null
    private var batteryBalancePop: BatteryBalancePop? = null
    private var getBatteryBalanceCount = 0;
    private var start_request: Disposable? = null
    private var click6TapsDialog: ProgressTipDialog? = null
    private val HANDLER_KEEP_GET_BATTERY_BALANCE = 0
    private lateinit var handler: Handler
    private var listH: ArrayList<Byte> = ArrayList()
    private var listL: ArrayList<Byte> = ArrayList()
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    private lateinit var dayLightSensorConfigBottomUiBean: DayLightSensorConfigBottomUiBean
    fun daylightSensorRespose(event: MeshResponseEvent) {
        val id=event.data.getInt("DeviceIdSrc")
        val datagramOctets = event.data.getByteArray("DatagramOctets")

        // Every mesh response reaches this listener, so replies from other devices and replies
        // without a payload are ignored.
        if(deviceEditUiBean.deviceEntity==null || id!=deviceEditUiBean.deviceEntity.hardwareId || datagramOctets==null){
            return;
        }

        // Bytes 0 to 2 identify the daylight-level reply. Byte 3 equal to 0x01 means success, and
        // any other value is reported as a failure.
        if(datagramOctets[0].toInt() == 0x76 && datagramOctets[1].toInt() == 0x02 && datagramOctets[2].toInt() == 0x01){
            if(datagramOctets[3].toInt() == 0x01){
                val mulBindMsg = deviceEditUiBean.deviceEntity.mulBindMsg

                // The local power flag is set to on to match the PowerState.ON sent after the
                // save.
                deviceEditUiBean.deviceEntity.power = 1
                mulBindMsg[0].daylightSensorLevel = dayLightSensorConfigBottomUiBean.realValue
                val disposable = DeviceRepository.getInstance().createOrUpdate(deviceEditUiBean.deviceEntity).compose(RxGenericHelper.subIoObMain()).subscribe{
                    // Level 0 to 255 is shown as a rounded percent. For example, 128 * 100 / 255 =
                    // 50.2, shown as "50%".
                    view!!.findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.daylightConfigTv).setText(Math.round(mulBindMsg[0].daylightSensorLevel*100.00*1.00/255).toString()+"%")
                    PowerModel.setState(deviceEditUiBean.deviceEntity.hardwareId, PowerState.ON, false)
                    PropertyUploadManager().startUpload(deviceEditUiBean.deviceEntity)
                    ToastUtils.showToast(R.string.set_success);
                }
                addDispose(disposable)
            }else{
                ToastUtils.showToast(R.string.set_fail_2);
            }
        }
    }

    private var isPirEnable:Boolean = false
    fun pirRespose(event: MeshResponseEvent) {
        val id=event.data.getInt("DeviceIdSrc")
        val datagramOctets = event.data.getByteArray("DatagramOctets")

        if(deviceEditUiBean.deviceEntity==null || id!=deviceEditUiBean.deviceEntity.hardwareId || datagramOctets==null){
            return;
        }
        // 0xEB is above 0x7F, so it is compared as the signed byte value -21. A plain 0xEB literal
        // would never match.
        if(datagramOctets[0].toInt() == 0xEB.toByte().toInt() && datagramOctets[1].toInt() == 0x50
            && datagramOctets[2].toInt() == 0x02 && datagramOctets[3].toInt() == 0x01){
            isPirEnable = if(datagramOctets[4].toInt() == 0x01) true else false
            showPirEnableBtn()

        }
    }

    /**
     * Responses may arrive off the UI thread, so the switch image is set through runOnUiThread. If
     * there is no activity, nothing is updated.
     */
    private fun showPirEnableBtn() {
        activity?.let {
            it.runOnUiThread(Runnable { // stuff that updates ui
                if (isPirEnable) {
                    view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.pirEnableIv).setImageResource(R.drawable.switch_on)
                } else {
                    view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.pirEnableIv).setImageResource(R.drawable.switch_off)

                }
            })
        }
    }

    private var isPirLinkToShow = false
    /**
     * Each click flips between expanded (arrow up) and collapsed (arrow down).
     */
    private fun pirLinkToRootClick() {
        isPirLinkToShow = !isPirLinkToShow

        if(isPirLinkToShow){
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.pirLinkToSubRoot).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.pirLinkToArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
        }else{
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.pirLinkToSubRoot).visibility = View.GONE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.pirLinkToArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
        }
    }

    private var isTouchPanelLinkToShow = false
    private fun touchPanelLinkToRootClick() {
        isTouchPanelLinkToShow = !isTouchPanelLinkToShow

        if(isTouchPanelLinkToShow){
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.touchLinkToSubRoot).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.touchLinkToArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
        }else{
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.touchLinkToSubRoot).visibility = View.GONE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.touchLinkToArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
        }
    }

    private var isR5sbhLinkToShow = false
    private fun r5sbhLinkToRootClick() {
        isR5sbhLinkToShow = !isR5sbhLinkToShow

        if(isR5sbhLinkToShow){
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.r5sbhLinkToSubRoot).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.r5sbhToArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
        }else{
            view!!.findViewById<LinearLayout>(com.calterex.csrmeshdemo2.R.id.r5sbhLinkToSubRoot).visibility = View.GONE
            view!!.findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.r5sbhToArrowIv).setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
        }
    }

    fun getBatteryBalancePop(): BatteryBalancePop? {
        return batteryBalancePop
    }

    fun setBatteryBalancePop(batteryBalancePop: BatteryBalancePop?) {
        this.batteryBalancePop = batteryBalancePop
    }

    fun getBatteryBalanceBean(): BatteryBalanceBean? {
        return batteryBalanceBean
    }

    fun setBatteryBalanceBean(batteryBalanceBean: BatteryBalanceBean?) {
        this.batteryBalanceBean = batteryBalanceBean
    }

    fun getGetBatteryBalanceCount(): Int {
        return getBatteryBalanceCount
    }

    fun setGetBatteryBalanceCount(getBatteryBalanceCount: Int) {
        this.getBatteryBalanceCount = getBatteryBalanceCount
    }

    fun getListH(): ArrayList<Byte> {
        return listH
    }

    fun setListH(listH: ArrayList<Byte>) {
        this.listH = listH
    }

    fun getListL(): ArrayList<Byte> {
        return listL
    }

    fun setListL(listL: ArrayList<Byte>) {
        this.listL = listL
    }

    /**
     * The popup starts from the values stored on the device entity, and the listener starts a new
     * measurement.
     */
    private fun clickR5sbhCheckBatteryBalance() {
        batteryBalanceBean = BatteryBalanceBean()
        batteryBalanceBean?.batteryBalanceH = deviceEditUiBean.deviceEntity.batteryBalanceH
        batteryBalanceBean?.batteryBalanceL = deviceEditUiBean.deviceEntity.batteryBalanceL
        batteryBalanceBean?.checkDate = deviceEditUiBean.deviceEntity.checkBatteryBalanceDate
        batteryBalancePop=BatteryBalancePop(context,batteryBalanceBean)

        batteryBalancePop!!.setmListener {
            println("点击了")
            // The lists and counter are reset before the request is sent, so readings from an
            // earlier run are not mixed in.
            listH.clear()
            listL.clear()
            showClick6TapsDialog()
            getBatteryBalanceCount = 0
            DataModel.sendData(
                    deviceEditUiBean.deviceEntity.hardwareId,
                    byteArrayOf(0x72.toByte(), 0x02, 0x01, 0x00), false
            )
            // The handler message is posted 2000 ms after the request.
            handler.sendEmptyMessageDelayed(HANDLER_KEEP_GET_BATTERY_BALANCE, 2000)
        }
    }

    private fun processGetBatteryBalance(event: MeshResponseEvent) {
        val receivedOctets = event.data.getByteArray("DatagramOctets")

        if(receivedOctets!=null){
            // Byte is signed, so 0xB2 must go through toByte() to compare as -78. Byte 3 of the
            // reply is the low byte and byte 4 the high byte.
            if(receivedOctets[0].toInt() == 0xB2.toByte().toInt() && receivedOctets[1].toInt() == 0x03){
                println("getBatteryBalanceCount == $getBatteryBalanceCount")
                // Post-increment: replies seen while the count is 0 to 7 are stored, so up to
                // eight readings are kept. The next reply stops the timeout and triggers the
                // summary, and that reply is not added to the lists.
                if(getBatteryBalanceCount++ < 8){
                    listH.add(receivedOctets[4])
                    listL.add(receivedOctets[3])
                }else{
                    cancelTimeOut()
                    processMixValue(receivedOctets)

                }
            }
        }
    }

    /**
     * Picks the most frequent collected reading and saves it only if no reading was stored yet or
     * if it is lower than the stored one. The check date is refreshed and the database is updated
     * either way.
     */
    private fun processMixValue(receivedOctets: ByteArray?) {

        var textList = ArrayList<Int>()
        for(i in 0 until listH.size){
            // Low byte first, then high byte, padded with two zero bytes, the same order used for
            // the stored value below.
            val bytes= byteArrayOf(listL[i],listH[i],0x00,0x00)

            val value=BinaryUtils.byteArray2Int(bytes)
            Log.i("电压0 = ",value.toString())
            textList.add(value)
        }
        println("电压 int 集合长度 == " + textList.size)
        println("电压 listH 集合长度 == " + listH.size)
        // countLists[k] is how many times textList[k] occurs. For example, readings [300, 305,
        // 300, 310] give [2, 1, 2, 1].
        val countLists: ArrayList<Int> = ArrayList<Int>()
        for (i in textList) {
            var count = 0
            for (j in textList) {
                if (i == j) {
                    count++
                }
            }
            countLists.add(count)
        }
        println("电压 countLists 集合长度 == " + countLists.size)
        // 统计出出现次数最多的值
        var maxCount = 0
        var index = 0
        for (k in 0 until countLists.size) {
            // Strict ">" keeps the first index among ties, so [2, 1, 2, 1] selects index 0, value
            // 300.
            if (countLists[k] > maxCount) {
                maxCount = countLists[k]
                index = k
            }
        }
        // When nothing was collected, the reply that triggered this call is used as the only
        // reading.
        if(listH.size>0){
            // Both stored bytes being zero counts as "no stored reading", and the new value is
            // taken as is.
            if(deviceEditUiBean.deviceEntity.batteryBalanceH.toInt() == 0 && deviceEditUiBean.deviceEntity.batteryBalanceL.toInt() == 0){
                deviceEditUiBean.deviceEntity.batteryBalanceH = listH[index]
                deviceEditUiBean.deviceEntity.batteryBalanceL = listL[index]
            }else{
                val valueNew = BinaryUtils.byteArray2Int(byteArrayOf(listL[index],listH[index],0x00,0x00))
                val valueOld = BinaryUtils.byteArray2Int(byteArrayOf(deviceEditUiBean.deviceEntity.batteryBalanceL,deviceEditUiBean.deviceEntity.batteryBalanceH,0x00,0x00))
                // Only a lower reading replaces the stored one, so the stored value can only
                // decrease.
                if(valueNew<valueOld){
                    deviceEditUiBean.deviceEntity.batteryBalanceH = listH[index]
                    deviceEditUiBean.deviceEntity.batteryBalanceL = listL[index]
                }
            }
        }else{
            if(deviceEditUiBean.deviceEntity.batteryBalanceH.toInt() == 0 && deviceEditUiBean.deviceEntity.batteryBalanceL.toInt() == 0){//数据库原没有数据，可以取这一次
                if (receivedOctets != null) {
                    deviceEditUiBean.deviceEntity.batteryBalanceH = receivedOctets[4]
                    deviceEditUiBean.deviceEntity.batteryBalanceL = receivedOctets[3]
                }
            }else{//数据库颗粒有数据，需取更小的数值
                if (receivedOctets != null) {
                    val valueNew = BinaryUtils.byteArray2Int(byteArrayOf(receivedOctets[3],receivedOctets[4],0x00,0x00))
                    val valueOld = BinaryUtils.byteArray2Int(byteArrayOf(deviceEditUiBean.deviceEntity.batteryBalanceL,deviceEditUiBean.deviceEntity.batteryBalanceH,0x00,0x00))

                    if(valueNew<valueOld){
                        deviceEditUiBean.deviceEntity.batteryBalanceH = receivedOctets[4] as Byte
                        deviceEditUiBean.deviceEntity.batteryBalanceL = receivedOctets[3] as Byte
                    }
                }
            }
        }

        // Local time in the default locale. This string is what the popup shows as the check date.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = Date()
        val str = formatter.format(date)
        deviceEditUiBean.deviceEntity.checkBatteryBalanceDate = str
        batteryBalanceBean?.batteryBalanceH = deviceEditUiBean.deviceEntity.batteryBalanceH
        batteryBalanceBean?.batteryBalanceL = deviceEditUiBean.deviceEntity.batteryBalanceL
        batteryBalanceBean?.checkDate = deviceEditUiBean.deviceEntity.checkBatteryBalanceDate
        // The popup and dialog are updated only after the save completes, on the main thread.
        compositeDisposable.add(
                DeviceRepository.getInstance().update(deviceEditUiBean.deviceEntity)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe {
                            batteryBalancePop?.setItemData(batteryBalanceBean)
                            batteryBalancePop?.updateByData()
                            click6TapsDialog?.dismiss()
                        })
    }

    fun getClick6TapsDialog(): ProgressTipDialog? {
        return click6TapsDialog
    }

    fun setClick6TapsDialog(click6TapsDialog: ProgressTipDialog?) {
        this.click6TapsDialog = click6TapsDialog
    }

    /**
     * Starts the 30-second timeout and opens a new prompt dialog on the UI thread.
     */
    fun showClick6TapsDialog() {
        activity?.let {
            it.runOnUiThread(Runnable { // stuff that updates ui
                startTimeOut()
                click6TapsDialog = ProgressTipDialog(it)
                click6TapsDialog?.let {
                    if (!it.isShowing) {
                        it.show()
                    }
                    it.setContentTv(R.string.please_click_rb02_6)
                }
            })
        }
    }

    fun getStart_request(): Disposable? {
        return start_request
    }

    fun setStart_request(start_request: Disposable?) {
        this.start_request = start_request
    }

    /**
     * onStartTimeOut runs on the main thread 30 seconds later unless this disposable is disposed
     * first. It is also held in compositeDisposable so clearing that cancels it.
     */
    private fun startTimeOut() {
        start_request = Observable.just("start requst")
            .subscribeOn(Schedulers.io())
            .delay(30, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                    s -> onStartTimeOut(s)
            }
        compositeDisposable.add(start_request!!)
    }

}
