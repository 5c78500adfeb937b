/*
 * Shows a device's energy usage as a chart across five time ranges and asks the device for the
 * values. initData builds one PowerCommand per range, each holding axis labels and a zeroed value
 * array, in the same order as the five date buttons. It then asks the device for its clock and,
 * three seconds later, sends the request for the selected range. Requests go out as Tuya dp 105
 * when a gateway is online, otherwise as a mesh frame through DataModel. Replies arrive either as
 * otto MeshResponseEvents or as RxBus TYResults, which tyResponse converts into the same event.
 * onEvent writes the decoded values into the current command's totalResponse and redraws through
 * updateByCommands; currentIndex ties the selected button, the request sent and the parsing of
 * replies together.
 */
package com.galnorex.mesh.ui.fragments.device

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import au.com.nortazo.www.model.KxDevice
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.events.TYResult
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseImmersionFragment
import com.galnorex.mesh.bean.database2uidata.ProductKey
import com.galnorex.mesh.bean.database2uidata.ProductType
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.StringUtils
import com.galnorex.mesh.utils.rxfamily.RxBus
import com.galnorex.mesh.view.ConfirmDialog
import com.galnorex.mesh.view.ProgressTipDialog
import com.squareup.otto.Subscribe
import com.tuya.smart.sdk.bean.DeviceBean
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_device_energy_usage.*
import me.yokeyword.fragmentation.ISupportFragment

private const val ARG_PARAM1 = "param1"

class DeviceEnergyUsageFragment : BaseImmersionFragment() {
    /**
     * Holds one chart range: the request fields plus the labels and the buffer that replies fill.
     * timeType plus channel forms the first request byte, for example 0x40 + 1 = 0x41, and head
     * and tail go out as the next two bytes. totalResponse is filled in place by onEvent at the
     * start index the reply carries.
     */
    data class PowerCommand(
        var timeType: Int, // time dimension
        var channel: Int, // 00: two plugs 01: one plug 10: three plugs
        var head: Int, // head time
        var tail: Int, // tail time
        var pointNumber: Int, // point number
        var dottedInterval: Int, // point interval
        var xNames: ArrayList<String>,
        var yNames: ArrayList<String>,
        var totalResponse: FloatArray,
    )

    /**
     * Shown while waiting for the device clock; the delayed thread in initData dismisses it.
     */
    var progressTip: ProgressTipDialog? = null
    /**
     * Index into both commands and dateSelectViews; selectView sets it before each request so that
     * replies are decoded against the same command.
     */
    var currentIndex = 0
    /**
     * Assigned in disposableTY during onViewCreated and disposed in onDestroyView.
     */
    lateinit var disposable: Disposable
    var sell_chx: Int = 0
    private var startDayOffset: Int = 0
    /**
     * Read from the arguments with a default of 1. It is the channel of every PowerCommand, the
     * byte sent in clear requests, and the PPT socket label: 2 shows Socket 1, any other value
     * shows Socket 2.
     */
    private var socketType: Int = 1
    private lateinit var entity: DeviceEntity
    /**
     * Filled by initData in the order day, week, two months, year, quarters; that order must match
     * dateSelectViews and the selectView positions.
     */
    var commands: ArrayList<PowerCommand> = ArrayList<PowerCommand>()
    val dateSelectViews: ArrayList<TextView> = ArrayList<TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            socketType = it.getInt(ARG_PARAM1, 1)
            entity = it.getSerializable(
                ARG_DEVICE_ENTITY
            ) as DeviceEntity
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_device_energy_usage, container, false).apply {
            initBySubAfterBindView(findViewById<View>(R.id.toolbar))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
        // Registering with the otto bus lets onEvent receive mesh replies; onDestroyView undoes
        // this together with the RxBus subscription.
        App.bus.register(this)
        initData()
        disposableTY()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        App.bus.unregister(this)
        unDisposableTY()
    }

    fun initView() {
        mainTitleTv.setText(R.string.device_edit_energy_usage)
        leftIv.visibility = View.VISIBLE
        rightIv.visibility = View.VISIBLE
        leftIv.setImageResource(R.drawable.galnorex_navigation_back)
        rightIv.setImageResource(R.drawable.navigation_home)
        ObjectAnimator.ofFloat(kwhTv, "rotation", 0f, -90f).start()
        if (ProductType.getByName(entity.hardwareName) == ProductType.PPT) {
            if (socketType == 2) {
                deviceNameTv.setText(entity.name + " " + "Socket 1")
            } else {
                deviceNameTv.setText(entity.name + " " + "Socket 2")
            }
        } else {
            deviceNameTv.setText(entity.name)
        }
        // Set Bottom Selectable Date Text List
        dateSelectViews.add(oneDayTv)
        dateSelectViews.add(oneWeekTv)
        dateSelectViews.add(twoMonthTv)
        dateSelectViews.add(oneYearTv)
        dateSelectViews.add(twoYearTv)
    }

    fun initEvent() {
        leftIv.setOnClickListener { pop() }
        rightIv.setOnClickListener { activity?.finish() }
        clearTv.setOnClickListener { clear() }
        // Positions 0 to 4 must follow the order of dateSelectViews and of commands built in
        // initData.
        oneDayTv.setOnClickListener { selectView(0) }
        oneWeekTv.setOnClickListener { selectView(1) }
        twoMonthTv.setOnClickListener { selectView(2) }
        oneYearTv.setOnClickListener { selectView(3) }
        twoYearTv.setOnClickListener { selectView(4) }
    }

    // Initialize data into the dataset
    val current = Calendar.getInstance().timeInMillis
    /**
     * The day labels are computed from current, which is captured once when the fragment object is
     * built, not when initData runs; oneHour is in milliseconds.
     */
    val oneHour = 3600_000L
    /**
     * Reads entity, socketType and the context, so it must run after onCreate and while the
     * fragment is attached; each call appends five more entries to commands.
     */
    fun initData() {
        val socketType: Int = this.socketType
        // Set Data into 5 instances
        // 00: 双插
        // 01: 单插
        // 10: 三插
        kotlin.run {
            /**
             * 当天数据
             * 每隔4小时一个标签
             */
            val xNames = ArrayList<String>()
            // Formats the hour with an am/pm marker, which is lowercased below, so 2PM becomes
            // 2pm.
            val sdf =
                SimpleDateFormat("ha", Locale.ENGLISH) // h: no leading zero 12-hour a=am/pm
            // Start of today; milliseconds are not reset, so the value can lie up to a second past
            // midnight.
            val zeroTime = Calendar.getInstance().apply {
                time = Date()
                this[Calendar.HOUR_OF_DAY] = 0
                this[Calendar.MINUTE] = 0
                this[Calendar.SECOND] = 0
            }.time.time
            // Seven labels, each four hours further back from current, with (-1) added to those
            // before today's midnight. Example: at 02:30 the labels are 2am, 10pm(-1), 6pm(-1) and
            // so on.
            for (i in 0..6) {
                val startTime = current - i * oneHour * 4
                val day = sdf.format(startTime).toLowerCase()
                if (zeroTime > startTime) {
                    xNames.add("${day}(-1)")
                } else {
                    xNames.add(day)
                }
            }
            val yNames = ArrayList<String>()
            // Y labels run from 0.0 to 3.5 in steps of 0.5.
            for (i in 0..7) {
                yNames.add((i * 0.5f).toString())
            }
            // Day range: timeType 0x50, head 0, tail 23, interval 4, with 25 slots.
            val powerCommand =
                PowerCommand(
                    0x50,
                    socketType,
                    0,
                    23,
                    25,
                    4,
                    xNames,
                    yNames,
                    FloatArray(25).apply { fill(0f) },
                )
            commands.add(powerCommand)
        }
        kotlin.run {
            /**
             * 本周数据
             */
            val xNames = ArrayList<String>().apply {
                // Initialize the date
                val current: Long = Calendar.getInstance().timeInMillis
                val simpleDateFormat: SimpleDateFormat =
                    if (LUtils.isZh(context)) SimpleDateFormat(
                        "E",
                        Locale.CHINA
                    ) else SimpleDateFormat("E", Locale.ENGLISH)

                for (i in 0..6) {
                    // The product is computed in Int: one day in milliseconds times i, at most 6,
                    // is 518,400,000, which fits before it is widened to Long.
                    val dateMillis: Long = current - 60 * 60 * 1000 * 24 * i
                    val dateString = simpleDateFormat.format(dateMillis)
                    add(dateString)
                }
            }
            val yNames = ArrayList<String>()
            for (i in 0..7) {
                yNames.add((i * 2).toString())
            }
            // Week range: seven labels counting back from today, head 0, tail 6 and 31 slots.
            val powerCommand =
                PowerCommand(
                    0x40,
                    socketType,
                    0,
                    6,
                    7,
                    1,
                    xNames,
                    yNames,
                    FloatArray(31).apply { fill(0f) },
                )
            commands.add(powerCommand)
        }

        /**
         * 近两个月数据 (每周一个标签)
         */
        kotlin.run {
            val xNames = ArrayList<String>().apply {
                // 初始化日期
                val calendar = Calendar.getInstance()
                val current = calendar.timeInMillis
                val simpleDateFormat =
                    if (LUtils.isZh(context))
                        SimpleDateFormat("LLLL", Locale.CHINA)
                    else
                        SimpleDateFormat("LLL", Locale.ENGLISH)
                // Eight labels seven days apart, each built from the day of the month padded to
                // two digits followed by the month name, for example 05 followed by the short
                // English month.
                val progressTime =
                    1000L * 60 * 60 * 24 * 7 // seven day
                for (i in 0..7) {
                    val dateMillis = current - i * progressTime
                    calendar.timeInMillis = dateMillis
                    val num = String.format("%02d", calendar.get(Calendar.DATE))
                    val dateString = simpleDateFormat.format(dateMillis)
                    add(num + dateString)
                }
            }
            val yNames = ArrayList<String>()
            for (i in 0..7) {
                yNames.add("${i * 12}")
            }
            // Two-month range: timeType 0x30, head 0, tail 7 and 12 slots.
            val powerCommand =
                PowerCommand(
                    0x30,
                    socketType,
                    0,
                    7,
                    8,
                    1,
                    xNames,
                    yNames,
                    FloatArray(12).apply { fill(0f) },
                )
            commands.add(powerCommand)

        }
        /**
         * 近一年数据
         */

        kotlin.run {
            val xNames = ArrayList<String>().apply {
                // 初始化日期
                val calendar = Calendar.getInstance()
                val current = calendar.timeInMillis
                val simpleDateFormat =
                    if (LUtils.isZh(context))
                        SimpleDateFormat("LLLL", Locale.CHINA)
                    else
                        SimpleDateFormat("LLL", Locale.ENGLISH)
                // calendar is moved to the same moment one year earlier. diff is a sixth of that
                // span, so the seven labels step from today back to a year ago in equal parts of
                // about two months.
                val progressTime =
                    calendar.apply {
                        time = (Date())
                        set(Calendar.YEAR, this.get(Calendar.YEAR) - 1)
                    }.timeInMillis
                val diff = (current - progressTime) / 6
                for (i in 0..6) {
                    val dateMillis = current - diff * i
                    calendar.timeInMillis = dateMillis
                    val num =
                        String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))
                    val dateString = simpleDateFormat.format(dateMillis)
                    add(num + dateString)
                }
            }
            val yNames = ArrayList<String>()
            for (i in 0..7) {
                yNames.add("${i * 50}")
            }

            // Year range: timeType 0x20, head 0, tail 11, interval 2 and 24 slots.
            val powerCommand =
                PowerCommand(
                    0x20,
                    socketType,
                    0,
                    11,
                    13,
                    2,
                    xNames,
                    yNames,
                    FloatArray(24).apply { fill(0f) },
                )
            commands.add(powerCommand)
        }

        /**
         * 历史数据 (按季度)
         */
        kotlin.run {

            val xNames = ArrayList<String>().apply {
                val calendar = Calendar.getInstance()
                // Months are counted from January 2000 so that quarters can step back across
                // years. Example: May 2024 gives year 24 and month 4 + 288 = 292. i = 0 gives
                // 24Q2; i = 2 gives 286, which is year 23 and 286 % 12 = 10, so 23Q4.
                val year = calendar[Calendar.YEAR] - 2000
                val month = calendar[Calendar.MONTH] + year * 12
                for (i in 0..7) {
                    val diffMonth = month - 3 * i
                    val dbYear = diffMonth / 12
                    val str = if (LUtils.isZh(context))
                        "${getString(R.string.year)}${diffMonth % 12 / 3 + 1}${
                            getString(
                                R.string.quarter
                            )
                        }"
                    else "Q${diffMonth % 12 / 3 + 1}"
                    add(String.format("%02d", dbYear) + str)
                }
            }

            val yNames = ArrayList<String>()
            for (i in 0..7) {
                yNames.add("${i * 150}")
            }

            // Quarter range: it uses the same timeType 0x20 as the year range, with head 0, tail
            // 23 and 24 slots.
            val powerCommand =
                PowerCommand(
                    0x20,
                    socketType,
                    0,
                    23,
                    8,
                    1,
                    xNames,
                    yNames,
                    FloatArray(24).apply { fill(0f) },
                )
            commands.add(powerCommand)
        }
        // Send 读取当前设备时间
        progressTip = ProgressTipDialog(requireContext()).apply { show() }
        // The reply is handled by the 0xA1 0x06 branch of onEvent, which writes deviceTimeTv.
        DataModel.sendData(entity.hardwareId, byteArrayOf(0x81.toByte(), 1, 0), false)

        // A plain thread waits three seconds, then on the UI thread closes the dialog and sends
        // the request for currentIndex, which is 0 unless a button was pressed in the meantime; if
        // activity is null by then, nothing runs.
        Thread {
            SystemClock.sleep(3000)
            activity?.runOnUiThread {
                progressTip?.dismiss()
                sendRequestCommand()
            }

        }.start()
    }

    fun sendRequestCommand() {
        val command = commands[currentIndex]
        // Redraws with the values already stored for the newly selected range before any reply
        // arrives.
        updateByCommands()
        // send command and set kw/o
        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {

            // With a gateway online, the request goes through Tuya dp "105" and the mesh frame
            // below is never sent. If the node is missing from the map, nothing is sent at all.
            val tuyaDeviceBeanMap: Map<String, DeviceBean> =
                NortazoManager.allDeviceByNodeID
            tuyaDeviceBeanMap[LUtils.getNodeIdWithDeviceId(entity.did)]?.apply {
                // The dp payload is three bytes before hex encoding: timeType + channel, head and
                // tail. For the week range with channel 1 these are 0x41, 0x00 and 0x06.
                val dps = BinaryUtils.bytesToHexString(
                    byteArrayOf(
                        (command.timeType + command.channel).toByte(), command.head.toByte(), command.tail.toByte()
                    )
                )
                val productKey = ProductKey.getInstance().getProductKey(entity.hardwareName)
                val commands: String = KxDevice.getCommandsByDps(productKey, "105", dps)
                NortazoManager.getInstance(context)
                    .publishDpsByDevice(this.devId, commands, object : DeviceCallBack() {
                        // Success is silent; only errors show a toast.
                        override fun onSuccess() {}

                        override fun onError(errorMessage: String) {
                            ToastUtils.showToast(errorMessage)
                        }

                    })
            }
            return
        }
        // Ten-byte mesh frame: the 0xEA 0x43 prefix, timeType + channel, 0xFF, head, tail and four
        // zero bytes.
        val byteArray: ByteArray = byteArrayOf(
            0xEA.toByte(), 0x43, (command.timeType + command.channel).toByte(), 0xFF.toByte(), command.head.toByte(), command.tail.toByte(), 0, 0, 0, 0
        )
        DataModel.sendData(entity.hardwareId, byteArray, false)
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_DEVICE_ENTITY = "arg_device_entity"

        @JvmStatic
        fun newInstance(socketType: Int, deviceEntity: DeviceEntity) =
            DeviceEnergyUsageFragment().apply {
                // These keys must match those read in onCreate; socketType falls back to 1 if it
                // is absent.
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, socketType)
                    putSerializable(ARG_DEVICE_ENTITY, deviceEntity)
                }
            }
    }

    // 启动Fragment
    fun mStartFragment(targetFragment: ISupportFragment, tag: String?) {
        // With an empty tag the target starts with the slide animations; with a tag it starts
        // tagged and without custom animations.
        if (StringUtils.isEmpty(tag)) {
            extraTransaction().setCustomAnimations(
                R.anim.left_in,
                R.anim.translate_x_0_negative_100,
                R.anim.right_in,
                R.anim.left_out
            ).start(targetFragment)
        } else {
            extraTransaction().setTag(tag).start(targetFragment)
        }
    }

    private val TAG = this.javaClass.simpleName + " / 能量Energy"

    //region Tuya linked
    private fun disposableTY() {
        // Every TYResult posted on RxBus goes to tyResponse; no scheduler is set, so the handler
        // runs on the posting thread.
        disposable =
            RxBus.get().toObservable(TYResult::class.java).subscribe { result ->
                result?.let { tyResponse(it) }
            }
    }

    private fun unDisposableTY() {
        if (
            disposable != null && !disposable.isDisposed
        ) disposable.dispose()
    }

    /**
     * Converts a Tuya reply into the MeshResponseEvent that mesh replies also use. nodeID is
     * parsed as hex into DeviceIdSrc, so 1A gives 26. The first dp present among 101, 102 and 105
     * becomes DatagramOctets. Any exception, such as a nodeID that is not hex, is logged and the
     * reply is dropped.
     */
    private fun tyResponse(tyResult: TYResult) {
        try {
            Log.e(TAG, tyResult.toString())
            val responseEvent = MeshResponseEvent(MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK)

            Bundle().also { bundle ->
                bundle.putInt(
                    "DeviceIdSrc", tyResult.nodeID.toInt(16)
                )
                if (tyResult.map["101"] != null)
                    bundle.putByteArray(
                        "DatagramOctets",
                        BinaryUtils.hexStringToBytes(tyResult.map["101"] as String)
                    )
                else if (tyResult.map["102"] != null)
                    bundle.putByteArray(
                        "DatagramOctets",
                        BinaryUtils.hexStringToBytes(tyResult.map["102"] as String)
                    )
                else if (tyResult.map["105"] != null)
                    bundle.putByteArray(
                        "DatagramOctets",
                        BinaryUtils.hexStringToBytes(tyResult.map["105"] as String)
                    )

                responseEvent.data.putAll(bundle)
            }
            // Called directly rather than through the bus, so it runs on the thread that delivered
            // the TYResult.
            onEvent(responseEvent)
        } catch (e: Exception) {
            Log.e(TAG, "Tuya解析出错")
        }

    }

    /**
     * Handles only replies from this device, where DeviceIdSrc equals entity.hardwareId, and
     * decodes them against commands[currentIndex]. A missing payload or one shorter than two bytes
     * is ignored.
     */
    @Subscribe
    public fun onEvent(event: MeshResponseEvent) {
        when (event.what) {
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK -> {
                val opcodeSrc = event.data.getInt("DeviceIdSrc")
                val byteDatagramOctets = event.data.getByteArray("DatagramOctets") ?: return
                if (byteDatagramOctets.size < 2) return
                val thisCommand = commands[currentIndex]
                if (
                    opcodeSrc == entity.hardwareId
                    && byteDatagramOctets[0] == 0xEB.toByte() // response
                    && byteDatagramOctets[1].toInt() == 0x43 // energy
                    && byteDatagramOctets.size >= 10
                ) {
                    // The reply's third byte minus the command's channel gives the dimension, for
                    // example 0x41 - 1 = 0x40; that value is then matched together with the
                    // request's timeType.
                    val channel =
                        (byteDatagramOctets[2].toInt() and 0xFF) - (thisCommand.channel)
                    val start = (byteDatagramOctets[3].toInt() and 0xFF)
                    val timeType =
                        thisCommand.timeType
                    // Instant power packs six one-byte values and every other branch packs three
                    // two-byte values. The bounds check drops replies that would run past the
                    // buffer, for example start 23 with three values against 25 slots.
                    val valueCount = if (channel == 0x50 && timeType == 0x50) 6 else 3
                    if (start + valueCount > thisCommand.totalResponse.size) return
                    if (channel == 0x20 && timeType == 0x20
                    ) {// 年的维度
                        // Each value is a big-endian 16-bit number divided by 10, so bytes 0x01
                        // 0x2C give 300, stored as 30.0.
                        thisCommand.totalResponse[start + 0] =
                            (((byteDatagramOctets[4].toInt() and 0xFF) shl 8) + (byteDatagramOctets[5].toInt() and 0xFF)) / 10f
                        thisCommand.totalResponse[start + 1] =
                            (((byteDatagramOctets[6].toInt() and 0xFF) shl 8) + (byteDatagramOctets[7].toInt() and 0xFF)) / 10f
                        thisCommand.totalResponse[start + 2] =
                            (((byteDatagramOctets[8].toInt() and 0xFF) shl 8) + (byteDatagramOctets[9].toInt() and 0xFF)) / 10f
                    } else if (channel == 0x30 && timeType == 0x30) {// 月的维度
                        thisCommand.totalResponse[start + 0] =
                            (((byteDatagramOctets[4].toInt() and 0xFF) shl 8) + (byteDatagramOctets[5].toInt() and 0xFF)) / 10f
                        thisCommand.totalResponse[start + 1] =
                            (((byteDatagramOctets[6].toInt() and 0xFF) shl 8) + (byteDatagramOctets[7].toInt() and 0xFF)) / 10f
                        thisCommand.totalResponse[start + 2] =
                            (((byteDatagramOctets[8].toInt() and 0xFF) shl 8) + (byteDatagramOctets[9].toInt() and 0xFF)) / 10f
                    } else if (channel == 0x40 && timeType == 0x40) {// 天的维度 ~ 近一周
                        thisCommand.totalResponse[start + 0] =
                            (((byteDatagramOctets[4].toInt() and 0xFF) shl 8) + (byteDatagramOctets[5].toInt() and 0xFF)) / 10f
                        thisCommand.totalResponse[start + 1] =
                            (((byteDatagramOctets[6].toInt() and 0xFF) shl 8) + (byteDatagramOctets[7].toInt() and 0xFF)) / 10f
                        thisCommand.totalResponse[start + 2] =
                            (((byteDatagramOctets[8].toInt() and 0xFF) shl 8) + (byteDatagramOctets[9].toInt() and 0xFF)) / 10f
                    } else if (channel == 0x80 && timeType == 0x40) {// 小时的维度 ~ 当天的换算天数
                        // Hourly values are divided by 100 instead, so 0x01 0x2C gives 3.0.
                        thisCommand.totalResponse[start + 0] =
                            (((byteDatagramOctets[4].toInt() and 0xFF) shl 8) + (byteDatagramOctets[5].toInt() and 0xFF)) / 100f
                        thisCommand.totalResponse[start + 1] =
                            (((byteDatagramOctets[6].toInt() and 0xFF) shl 8) + (byteDatagramOctets[7].toInt() and 0xFF)) / 100f
                        thisCommand.totalResponse[start + 2] =
                            (((byteDatagramOctets[8].toInt() and 0xFF) shl 8) + (byteDatagramOctets[9].toInt() and 0xFF)) / 100f
                    } else if (channel == 0x50 && timeType ==0x50) { // 瞬时功率
                        // Each value is a single unsigned byte divided by 10, so 0xFF gives 25.5.
                        thisCommand.totalResponse[start + 0] = (byteDatagramOctets[4].toInt() and 0xFF)/10f
                        thisCommand.totalResponse[start + 1] = (byteDatagramOctets[5].toInt() and 0xFF)/10f
                        thisCommand.totalResponse[start + 2] = (byteDatagramOctets[6].toInt() and 0xFF)/10f
                        thisCommand.totalResponse[start + 3] = (byteDatagramOctets[7].toInt() and 0xFF)/10f
                        thisCommand.totalResponse[start + 4] = (byteDatagramOctets[8].toInt() and 0xFF)/10f
                        thisCommand.totalResponse[start + 5] = (byteDatagramOctets[9].toInt() and 0xFF)/10f
                    } else if (channel == 0x90 && timeType == 0x50) {
                        thisCommand.totalResponse[start + 0] =
                            (((byteDatagramOctets[4].toInt() and 0xFF) shl 8) + (byteDatagramOctets[5].toInt() and 0xFF)) / 100f
                        thisCommand.totalResponse[start + 1] =
                            (((byteDatagramOctets[6].toInt() and 0xFF) shl 8) + (byteDatagramOctets[7].toInt() and 0xFF)) / 100f
                        thisCommand.totalResponse[start + 2] =
                            (((byteDatagramOctets[8].toInt() and 0xFF) shl 8) + (byteDatagramOctets[9].toInt() and 0xFF)) / 100f
                    }
                    // Redraws after every energy reply that passes the checks above, even when no
                    // branch matched the pair.
                    updateByCommands()
                } else if (
                    opcodeSrc == entity.hardwareId
                    && byteDatagramOctets[0] == 0xEB.toByte() // response
                    && byteDatagramOctets[1].toInt() == 0x46 // clear
                    && byteDatagramOctets.size > 2
                ) {
                    // A successful clear zeroes only the buffer of the selected range; the other
                    // ranges keep their values until they are requested again.
                    if (byteDatagramOctets[2].toInt() == 0x01) {// success
                        // 清空当前Channel的数据
                        commands[currentIndex].totalResponse.fill(0f)
                        updateByCommands()
                    } else { // 清空失败
                        ToastUtils.showToast(R.string.clear_fail)
                    }
                }

                // Device clock reply: the first field plus 2000 is the year, so 0x18 gives 2024.
                // Fields are shown without zero padding, for example 2024-3-5 9:7:2.
                if (
                    opcodeSrc == entity.hardwareId
                    && byteDatagramOctets[0] == 0xA1.toByte() // response
                    && byteDatagramOctets[1].toInt() == 0x06 // read
                    && byteDatagramOctets.size > 7
                ) {
                    val year = (byteDatagramOctets[2].toInt() and 0xFF) + 2000
                    val month = byteDatagramOctets[3].toInt() and 0xFF
                    val day = byteDatagramOctets[4].toInt() and 0xFF
                    val hour = byteDatagramOctets[5].toInt() and 0xFF
                    val minute = byteDatagramOctets[6].toInt() and 0xFF
                    val second = byteDatagramOctets[7].toInt() and 0xFF
                    activity?.runOnUiThread {
                        deviceTimeTv.setText("${getString(R.string.device_time)}:${year}-${month}-${day} ${hour}:${minute}:${second}")
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Highlights one button and then requests its range; currentIndex changes before the send so
     * that the reply parser uses the new command.
     */
    fun selectView(position: Int) {
        context?.apply {
            dateSelectViews.forEach {
                it.background = ContextCompat.getDrawable(
                    this, R.drawable.shape_date_btn_bg_unselected
                )
            }
            dateSelectViews[position].background = ContextCompat.getDrawable(
                this, R.drawable.shape_date_btn_bg_selected
            )
        }
        currentIndex = position
        sendRequestCommand()

    }

    fun updateByCommands() {
        activity?.runOnUiThread {
            // line is the chart view from the synthetic layout binding and is null when no view
            // exists, in which case the redraw is skipped.
            if (line != null) line.setData(commands[currentIndex])
        }
    }

    //    region 清除数据
    fun clear() {
        // After confirmation, with a gateway online the clear goes out as Tuya dp 106 carrying
        // socketType as two uppercase hex digits, so 1 gives 01. Otherwise it goes out as a
        // ten-byte mesh frame of 0xEA 0x46, socketType and zeros. The chart buffer is zeroed only
        // when the device answers through onEvent.
        ConfirmDialog(requireContext()).apply {
            show()
            setConfirmTitle(R.string.delete_energy_usage_tip)
            setOkListener {
                if (
                    NortazoManager.isOnline && NortazoManager.isHaveGateway
                ) {
                    val tuyaDeviceBeanMap: Map<String, DeviceBean> =
                        NortazoManager.allDeviceByNodeID
                    // If the node is not in the map, nothing is sent.
                    tuyaDeviceBeanMap[LUtils.getNodeIdWithDeviceId(entity.did)]?.apply {
                        val dps = String.format("%02x", socketType).toUpperCase()
                        val productKey = ProductKey.getInstance().getProductKey(entity.hardwareName)
                        val commands = KxDevice.getCommandsByDps(productKey, "106", dps)
                        NortazoManager.getInstance(this@DeviceEnergyUsageFragment.context)
                            .publishDpsByDevice(
                                this.devId, commands, object : DeviceCallBack() {
                                    override fun onSuccess() {}

                                    override fun onError(errorMessage: String) {
                                        ToastUtils.showToast(errorMessage)
                                    }

                                }
                            )
                    }
                    // Leaves the listener so the mesh frame is not sent as well.
                    return@setOkListener
                }

                val byteArray: ByteArray =
                    byteArrayOf(
                        0xEA.toByte(), 0x46.toByte(), socketType.toByte(),
                        0, 0,
                        0, 0, 0,
                        0, 0
                    )
                DataModel.sendData(entity.hardwareId, byteArray, false)
            }
        }

    }
//    endregion
}
