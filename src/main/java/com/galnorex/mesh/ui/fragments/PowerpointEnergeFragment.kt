/*
 * Shows a week-by-week energy usage line chart for one socket channel of a mesh device. When the
 * view is created it sets up the chart, sends a request datagram through DataModel.sendData and
 * registers on App.bus. Each DATA_RECEIVE_BLOCK reply that matches this channel and device fills
 * three slots of a 35-value buffer and then redraws the chart. The date arrows move startDayOffset
 * between -4 and 0; each offset selects a different 7-value window of the buffer and changes the
 * date label.
 */
package com.galnorex.mesh.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseEasyFragment
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.fragment_powerpoint_energe.*
import java.text.SimpleDateFormat
import java.util.Date

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * 能量统计.
 */
class PowerpointEnergeFragment : BaseEasyFragment() {
    /**
     * Set only in onCreate, and only when arguments exist, so the fragment must be built with
     * newInstance before any code reads this field.
     */
    private lateinit var entity: DeviceEntity
    /**
     * Channel byte, set to 64 plus a channel number in initData. It goes into the request and is
     * also used to filter replies.
     */
    var sell_chx = 0

    private var socketType = 0
    private var startDayOffset = 0
    /**
     * Seven days in milliseconds. The Int day product times 7L gives 604,800,000 as a Long.
     */
    private val SEVEN_DAY = 24 * 60 * 60 * 1000 * 7.toLong()
    /**
     * Holds five weeks of seven values, one week for each offset from 0 to -4.
     */
    val datas = FloatArray(35) { 0f }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            socketType = it.getInt(ARG_PARAM1)
            entity = it.getSerializable(ARG_PARAM2) as DeviceEntity
        }
    }


    companion object {
        @JvmStatic
        fun newInstance(socketType: Int, entity: DeviceEntity) = PowerpointEnergeFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_PARAM1, socketType)
                putSerializable(ARG_PARAM2, entity)

            }
        }
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        updateDayTitle()
        initEvent()
        initChart()
        initData()

        // Registered after the views exist and unregistered in onDestroyView, so events are only
        // handled while the views are present.
        App.bus.register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        App.bus.unregister(this)
    }

    override fun getViewWithIdToolbar(): Int {
        return R.layout.fragment_powerpoint_energe
    }

    override fun getTitleTvResource(): Int {
        return R.string.energy_usage
    }

    fun initView() {
        rightTv.setText(R.string.save)

    }

    fun initEvent() {

        leftIv.setOnClickListener { pop() }
        rightTv.setOnClickListener { pop() }
        leftDateTv.setOnClickListener {
            startDayOffset--
            updateClickAble()
            updateDayTitle()
            updateChartData()

        }

        rightDateTv.setOnClickListener {
            startDayOffset++
            updateClickAble()
            updateDayTitle()
            updateChartData()
        }
//按当前偏移设置左右箭头.
        rightDateTv.isClickable = startDayOffset < 0
        rightDateTv.alpha = if (startDayOffset < 0) 1f else 0.5f
        leftDateTv.isClickable = startDayOffset > -4
        leftDateTv.alpha = if (startDayOffset > -4) 1f else 0.5f
    }

    private fun initChart() {


        line.legend.form = Legend.LegendForm.EMPTY;//图例设置为空，第一次default
        line.description.text = ""

        line.xAxis.position = XAxis.XAxisPosition.BOTTOM;// 设置值显示在底部，默认在顶部
        line.xAxis.setDrawAxisLine(true)
        line.xAxis.setDrawGridLines(false)
        line.xAxis.setDrawPositiveArrowHead(true)
        // Labels are indexed by x value, so only x values 0 to 6 have a label.
        val ss = arrayOf("M", "T", "W", "T", "F", "S", "S")
        line.xAxis.valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase): String {
                return ss[value.toInt()]
            }
        }

        line.axisRight.isEnabled = false
        line.axisLeft.setDrawGridLines(false)
        line.axisLeft.setDrawPositiveArrowHead(true)
        line.setScaleXEnabled(false)
        line.setScaleYEnabled(false)
        line.setScaleEnabled(false)
        updateChartData()

    }

    fun initData() {
        if (socketType == 1) {

            sell_chx = 2
            deviceNameTv.text = "Socket 1"
        } else {

            sell_chx = 1
            deviceNameTv.text = "Socket 2"
        }
        // For example, socketType 1 gives 2 + 64 = 66, and any other type gives 65.
        sell_chx += 64
        // The request starts with 0xEA 0x43 and the channel byte; onEvent accepts replies that
        // start with 0xEB 0x43 and the same channel byte.
        val bytes = byteArrayOf(
            0xEA.toByte(), 0x43.toByte(), sell_chx.toByte(),
            0xFF.toByte(), 0x00.toByte(), 0x1E.toByte(),
            0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte()

        )
//        初始话请求数据
        DataModel.sendData(
            entity.hardwareId,

            bytes,

            false
        )

    }

    fun updateClickAble() {

        // Only changes at the edges need handling: reaching 0 disables the right arrow, reaching
        // -4 disables the left arrow, and -1 and -3 re-enable them.
        when (startDayOffset) {
            -1 -> {
                rightDateTv.setClickable(true)
                rightDateTv.setAlpha(1f)

            }
            0 -> {
                rightDateTv.setClickable(false)
                rightDateTv.setAlpha(0.5f)

            }
            -4 -> {
                leftDateTv.setClickable(false)
                leftDateTv.setAlpha(0.5f)

            }
            -3 -> {
                leftDateTv.setClickable(true)
                leftDateTv.setAlpha(1f)

            }
            else -> {
            }
        }

    }

    fun updateDayTitle() {
        val format = SimpleDateFormat("yyyy/MM/dd")
        val currentTimeMillis = System.currentTimeMillis()

        // The range ends at now plus offset weeks and starts one week earlier. For example, offset
        // -1 shows now-14d to now-7d.
        centerDataTv.text = (format.format(Date(currentTimeMillis + (startDayOffset - 1) * SEVEN_DAY)) + " - "
                + format.format(Date(currentTimeMillis + startDayOffset * SEVEN_DAY)))


    }

    @Subscribe
    fun onEvent(event: MeshResponseEvent) {
        when (event.what) {
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK -> {

                val src = event.data.getInt("DeviceIdSrc")

                val datagramOctets = event.data.getByteArray("DatagramOctets")
                // At least 10 bytes are needed because the three values are read from bytes 3 to
                // 9.
                if (datagramOctets != null && datagramOctets.size >= 10) {

                    if (datagramOctets[0] == 0xEB.toByte()
                        && datagramOctets[1] == 0x43.toByte()
                        && datagramOctets[2] == sell_chx.toByte()
                    ) {
                        if (src == entity.hardwareId) {

                            // Byte 3 is signed, so values 0x80 and above become negative and are
                            // dropped. The check keeps all three writes inside the 35 slots.
                            var index = datagramOctets[3].toInt()
                            if (index < 0 || index + 2 >= datas.size) {
                                return
                            }
                            // Each value is a big-endian 16-bit number divided by 10. For example,
                            // 0x01 0x2C gives 300, which becomes 30.0.
                            datas[index] = ((0xFF and datagramOctets[4].toInt() shl 8) + (0xFF and datagramOctets[5].toInt())) / 10F
                            index++
                            datas[index] = ((0xFF and datagramOctets[6].toInt() shl 8) + (0xFF and datagramOctets[7].toInt())) / 10F
                            index++
                            datas[index] = ((0xFF and datagramOctets[8].toInt() shl 8) + (0xFF and datagramOctets[9].toInt())) / 10F
                            updateChartData()
                        }
                    }

                }
            }

            else -> {}
        }
    }

    private fun updateChartData() {
        val myA: FragmentActivity? = activity
        // Does nothing when the fragment has no activity. Otherwise the chart is rebuilt on the UI
        // thread.
        myA?.runOnUiThread {
            val values: ArrayList<Entry> = ArrayList()
            for (i in 0 until 7) {
                // Offset 0 reads datas[0..6], and offset -4 reads datas[28..34].
                values.add(Entry(i.toFloat(), datas[i - startDayOffset * 7]))
            }

            val set: LineDataSet = LineDataSet(values, "")
            val data: LineData = LineData(set)
            line.data = data
            line.invalidate()
        }
    }
}
