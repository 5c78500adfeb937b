/*
 * A remote-control screen whose button handlers each build a small command and send it to one mesh
 * device through DataModel.sendData. Every command is an opcode byte, then a byte holding the
 * count of bytes after it, then the payload. The target address is looked up from DeviceRepository
 * using the intent's device id. Replies arrive through the App.bus subscription in onEvent. Single
 * replies are shown as hex in a TextView chosen by their first byte, while a DATA_SENT event
 * starts a buffer that collects received chunks until DATA_RECEIVE_STREAM_END. The time-based
 * commands call refreshTimeVal first to fill the shared date fields.
 */
package com.galnorex.mesh.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.data.model.devices.DeviceManager
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.injector.components.AppComponent
import com.calterex.csrmeshdemo2.injector.components.DaggerRemoteControlActivityComponent
import com.calterex.csrmeshdemo2.injector.modules.RemoteControlActivityModule
import com.calterex.csrmeshdemo2.ui.activities.DaggerAppCompatActivity
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.ble.R
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.squareup.otto.Subscribe
import java.util.Calendar
import javax.inject.Inject

class RemoteControlActivity : DaggerAppCompatActivity() {

    @Inject
    lateinit var mDeviceManager: DeviceManager
    /**
     * Fixed alarm slot used by addAlarm, enableAlarm and deleteAlarm, so all three act on the same
     * alarm.
     */
    val alarmIndex: Byte = 0x10
    /**
     * Raised by one before each rgbcwControl send. As a Byte it wraps from 127 to -128, which is
     * sent as 0x80.
     */
    var seq: Byte = 0
    /**
     * Shared event-type byte sent by addAlarm, macControlLight and addScene. Nothing in this class
     * changes it.
     */
    var eveType: Byte = 0x10
    /**
     * Flipped before each enableAlarm send. Because it starts true, the first press sends 0x01 and
     * the second sends 0x00.
     */
    var enableBoolean: Boolean = true
    /**
     * Grows by 20 per rgbspeed press and wraps as a Byte: 120 becomes 140, stored as -116 but sent
     * as 0x8C.
     */
    var speed: Byte = 0
    var openclose: Boolean = true
    /**
     * Countdown slot shared by addCountdown and deleteCountdown.
     */
    var countdownIndex: Byte = 16;
    /**
     * year through sec stay 0 until refreshTimeVal fills them. Only addAlarm and updateSystemTime
     * read them.
     */
    var year:Byte = 0

    /**
     * Scene number split into a low and a high byte, so scene 1 is 0x01, 0x00. All four scene
     * commands send this pair.
     */
    var    sceneIndexLow: Byte = 0x01

    var    sceneIndexHeight: Byte = 0x00

    var    month:Byte = 0
    var     day:Byte = 0
    var     hour:Byte = 0
    var     min:Byte = 0
    var     sec:Byte = 0
    /**
     * Database id from the intent. It is never sent; it is only used to look up realDeviceId.
     */
    private var deviceId:Int =0;

    /**
     * Hardware address passed to every sendData call. It stays 0 until the repository lookup
     * delivers its result.
     */
    private var realDeviceId: Int = 0;
    /**
     * Chunks received between DATA_SENT and DATA_RECEIVE_STREAM_END are appended here.
     */
    private var streamReceiveCompose: ByteArray = ByteArray(0)
    var streamCacheStart: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remote_control)

        // Falls back to 0 when the extra is missing.
        deviceId =  intent.getIntExtra("EXTRA_DEVICE",0)

        // realDeviceId is only set inside this callback, so commands sent before it runs use
        // address 0.
        DeviceRepository.getInstance().getById(deviceId).compose(RxGenericHelper.subIoObMain())
            .subscribe {
                realDeviceId = (it as DeviceEntity).hardwareId
            }



        // Registering enables the @Subscribe onEvent handler; onDestroy undoes this.
        App.bus.register(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        App.bus.unregister(this)
    }


    override fun initializeInjector(appComponent: AppComponent) {
        DaggerRemoteControlActivityComponent
            .builder()
            .appComponent(appComponent)
            .remoteControlActivityModule(
                RemoteControlActivityModule(this)
            )
            .build()
            .inject(this)
    }

    /**
     * Time query; the reply, starting with 0xa1, is shown in systemTimeTv by onEvent.
     */
    fun gettime(v: View) {
        val cmd = byteArrayOf(
            0x81.toByte(),
            0x01.toByte(),
            0x00.toByte(),
        )
        DataModel.sendData(realDeviceId, cmd, false)
    }

    // 设置系统时间
    fun updateSystemTime(v:View) {

        // The fields are read when the array is built, so they must be refreshed before that.
        refreshTimeVal()
        val cmd = byteArrayOf(
            0x80.toByte(),
            0x06.toByte(),
            year, month, day, hour, min, sec
        )
        DataModel.sendData(realDeviceId, cmd, false)
    }


    // 获取定时设置列表
    fun getAlarmList(v:View) {
        val cmd = byteArrayOf(
            0x82.toByte(),
            0x01.toByte(),
            0x00.toByte(),
        )
        // Only getAlarmList, addAlarm, enableAlarm and getRemoteConfig pass true as the last
        // argument; all other commands pass false.
        DataModel.sendData(realDeviceId, cmd, true)
    }

    fun addAlarm(v:View) {
        // The alarm is stamped with the current time.
        refreshTimeVal()
        // 0x15 = 21 payload bytes: slot, 0x01, six time bytes, 0x05, eveType and eleven zero
        // bytes.
        val cmd = byteArrayOf(
            0x83.toByte(),
            0x15.toByte(),
            alarmIndex,
            0x01.toByte(),
            year,
            month,
            day,
            hour,
            min,
            sec,
            0x05.toByte(),//  Set rgb and level  0=set on/off  255  ?+OFF =255 ON <255
            eveType,  // 针对on/off
            // 以下针对 Set rgb and level  0=set on/off  255
            0x00,  // red
            0x00,  // green
            0x00,  // blue
            0x00,  // 色温
            0x00,  // 光强
            0x00,  // seq
            0x00,  // type
            0x00,  // value
            0x00,  // AM or PM 00=AM 12=PM
            0x00,  // week 选择
            0x00,  // week 选择 / conty support

        )
        DataModel.sendData(realDeviceId, cmd, true)

    }

    /**
     * Removes the alarm in slot alarmIndex.
     */
    fun deleteAlarm(v:View) {
        val cmd = byteArrayOf(
            0x85.toByte(),
            0x01.toByte(),
            alarmIndex,
        )
        DataModel.sendData(realDeviceId, cmd, false)
    }

    //禁用定时
    fun enableAlarm(v:View) {
        enableBoolean = !enableBoolean
        var enableByte = 0x00;
        // The sent byte is the inverse of enableBoolean: false sends 0x01 and true sends 0x00.
        if (!enableBoolean) {
            enableByte = 0x01;
        }
       println("enableBit:"+enableByte.toByte())

        val cmd = byteArrayOf(
            0x84.toByte(),
            0x02.toByte(),
            alarmIndex,
            enableByte.toByte(),
        )
        DataModel.sendData(realDeviceId, cmd, true)
    }

    //设置 Command List Values and OnOff or RGB Level Off state
    fun macControlLight(v:View) {
        // Fixed seven-byte payload. Only the last byte, eveType, comes from a field.
        val cmd = byteArrayOf(
            0x86.toByte(),
            0x07.toByte(),
            0x07.toByte(),
            0x01.toByte(),
            0x5b.toByte(),
            0x00.toByte(),
            0x10.toByte(),
            0x00.toByte(),
            eveType,
        )
        DataModel.sendData(realDeviceId, cmd, false)
    }

//    灯光渐变
    fun rgbcwControl(v:View) {
        // Incremented before sending, so the first press sends 1.
        seq = (seq + 1).toByte()
        println("seq:" + seq)

        val cmd = byteArrayOf(
            0x8e.toByte(),
            0x06.toByte(),
            seq,
            0x01.toByte(),
            0x7f.toByte(),
            0xff.toByte(),
            0x00.toByte(),
            0x00.toByte(),
        )
        DataModel.sendData(realDeviceId, cmd, false)
    }


    fun setBgLight(v:View) {
        // Flipped first, so the first press sends 0x01 and the next sends 0x00.
        openclose = !openclose
        println("openclose:"+openclose)
        val cmd = byteArrayOf(
            0x8f.toByte(),
            0x01.toByte(),
            if (openclose) 0x00 else 0x01
        )
        DataModel.sendData(realDeviceId, cmd, false)
    }

    /**
     * The reply starts with 0x91 and is shown in bgLightTv.
     */
    fun getBgLight(v:View) {
        val cmd = byteArrayOf(
            0x90.toByte(),
            0x01.toByte(),
            0x00.toByte()
        )
        DataModel.sendData(realDeviceId, cmd, false)
    }

    fun rgbspeed(v:View) {
        speed = (speed + 20).toByte()
        println("speed:"+speed)
        val cmd = byteArrayOf(
            0x92.toByte(),
            0x01.toByte(),
            speed
        )
        DataModel.sendData(realDeviceId, cmd, false)
    }

    /**
     * The reply starts with 0xa8 and is shown in deviceVersion.
     */
    fun getDeviceVersion(v:View) {
        val cmd = byteArrayOf(
            0x88.toByte(),
            0x01.toByte(),
            0x00.toByte()
        )
        DataModel.sendData(realDeviceId, cmd, false)
    }


    fun addCountdown(v:View) {

        // Fixed countdown in slot countdownIndex: no repeat, AM, hour 0, minute 1, week byte 1.
        val cmd = byteArrayOf(
            0x89.toByte(),
            0x06.toByte(),
            countdownIndex,   // index
            0x00.toByte(),   // repeat
            0x01.toByte(),   // AM/PM
            0x00.toByte(),   // hour
            0x01.toByte(),   // min
            0x01.toByte(),   // week
        )
        DataModel.sendData(realDeviceId, cmd, false)
    }

    fun deleteCountdown(v:View) {
        val cmd = byteArrayOf(
            0x8d.toByte(),
            0x01.toByte(),
            countdownIndex // index
        )
        DataModel.sendData(realDeviceId, cmd, false)
    }


    /**
     * The reply starts with 0xab; it is shown in countdownList whether it comes as a single reply
     * or as a buffered stream.
     */
    fun getTimeList(v:View) {
        val cmd = byteArrayOf(
            0x8b.toByte(),
            0x01.toByte(),
            0xff.toByte(), // index 全查时为  0xff

        )
        DataModel.sendData(realDeviceId, cmd, false)
    }
    //     获取插头包开关
    fun getRemotePower(v: View){
        // The reply starts with 0xb2 and is shown in remotePowerTv.
        var cmd = byteArrayOf(0x72.toByte(),0x02.toByte(),0x01.toByte(),0x00.toByte())
        DataModel.sendData(realDeviceId, cmd, false)
    }

    //    获取配置信息
    fun getRemoteConfig(view: View) {
        // The reply starts with 0xb3 and is shown in remoteCfgTv.
        var cmd = byteArrayOf(0x9b.toByte(),0x06.toByte(),0x01.toByte(),0x01.toByte(),0x01.toByte(),0x00.toByte(),0x05.toByte(),0x80.toByte())
        DataModel.sendData(realDeviceId, cmd, true)
    }

    fun getLightState(v:View){
    }


    //刷新系统时间
    fun refreshTimeVal() {

        val mCalendar = Calendar.getInstance() as Calendar
        //y  Value 0 represents the year 2000
        val y = mCalendar.get(Calendar.YEAR) - 2000
        // Calendar.MONTH counts from 0, so March gives 2 and is sent as 3.
        val month = mCalendar.get(Calendar.MONTH) + 1
        val day = mCalendar.get(Calendar.DAY_OF_MONTH)
        // Calendar.HOUR_OF_DAY is the 24-hour field, 0 to 23; 15:30 gives 15.
        val hour = mCalendar.get(Calendar.HOUR_OF_DAY)
        val minute = mCalendar.get(Calendar.MINUTE)
        val second = mCalendar.get(Calendar.SECOND)


        // Every value here is below 128, so toByte keeps it unchanged.
        this.year = y.toByte()
        this.month = month.toByte()
        this.day = day.toByte()
        this.hour = hour.toByte()
        this.min = minute.toByte()
        this.sec = second.toByte()

        println("y:"+this.year+" month:"+this.month+" day:"+this.day+" hour:"+this.hour+" min:"+this.min+" sec:"+this.sec)
    }

    fun addScene(view: View) {

        // The payload is the two scene index bytes, eveType, then four LED bytes.
        val cmd = byteArrayOf(
            0x93.toByte(),
            0x07.toByte(),
            sceneIndexLow,
            sceneIndexHeight,
            eveType,
            0x7f.toByte(),  // led onoff
            0x00.toByte(),  // red
            0x00.toByte(),  // green
            0x00.toByte(),   // blue
            )
        DataModel.sendData(realDeviceId, cmd, false)
    }

    fun getScene(view: View) {
        // An extra 0x00 comes before the index pair, so the length byte is 3 instead of 2. The
        // reply starts with 0x96 and is shown in sceneMsgTv.
        var cmd =  byteArrayOf(0x95.toByte(),0x03.toByte(),0x00.toByte(),sceneIndexLow.toByte(),sceneIndexHeight.toByte())
        DataModel.sendData(realDeviceId, cmd, false)
    }

    fun controlscene(view: View) {
        var cmd = byteArrayOf(0x9a.toByte(),0x02.toByte(),sceneIndexLow,sceneIndexHeight)
        DataModel.sendData(realDeviceId, cmd, false)
    }

    fun delScene(view: View) {
        var cmd =  byteArrayOf(0x98.toByte(),0x02.toByte(),sceneIndexLow,sceneIndexHeight)
        DataModel.sendData(realDeviceId, cmd, false)
    }


    /**
     * Otto delivers every MeshResponseEvent here while the activity is registered.
     */
    @Subscribe
    fun onEvent(event: MeshResponseEvent) {
        // Views and the buffer fields are touched only on the UI thread, whichever thread posted
        // the event.
        runOnUiThread {
            when (event.what) {
                MeshResponseEvent.ResponseEvent.DATA_SENT -> {
                    // Every send restarts buffering with an empty array, dropping anything left
                    // from the previous reply.
                    streamCacheStart = true
                    streamReceiveCompose = ByteArray(0)

                }
                MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK,
                MeshResponseEvent.ResponseEvent.DATA_RECEIVE_STREAM -> {
                    val receiveByteArray = event.data.getByteArray("DatagramOctets")
                    // While buffering, both block and stream chunks are only appended; nothing is
                    // shown until the stream ends.
                    if (streamCacheStart) {
                        // A new array is built for each chunk: a 3-byte buffer plus a 5-byte chunk
                        // gives an 8-byte array holding the old bytes first.
                        val cache = ByteArray(streamReceiveCompose.size + receiveByteArray!!.size)
                        System.arraycopy(streamReceiveCompose,0, cache,0,streamReceiveCompose.size)
                        System.arraycopy(receiveByteArray, 0, cache, streamReceiveCompose.size, receiveByteArray.size)
                        streamReceiveCompose = cache
                    } else {
                        // Outside buffering, the first byte picks the TextView. A null array gives
                        // null and matches no branch, and unknown opcodes are ignored.
                        when (receiveByteArray?.get(0)) {
                            0xa1.toByte()-> {
                                findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.systemTimeTv).text = BinaryUtils.bytesToHexString(receiveByteArray)
                            }

                            0x91.toByte()-> {
                                findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.bgLightTv).text = BinaryUtils.bytesToHexString(receiveByteArray)
                            }

                            0xa8.toByte()-> {
                                findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.deviceVersion).text = BinaryUtils.bytesToHexString(receiveByteArray)
                            }

                            0xab.toByte()-> {
                                findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.countdownList).text = BinaryUtils.bytesToHexString(receiveByteArray)
                            }

                            // 获取按键配置命令
                            0xb3.toByte()-> {
                                findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.remoteCfgTv).text = BinaryUtils.bytesToHexString(receiveByteArray)
                            }


                            // 获取插头包开关
                            0xb2.toByte()-> {
                                findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.remotePowerTv).text = BinaryUtils.bytesToHexString(receiveByteArray)
                            }

                            0x96.toByte()->{
                                findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.sceneMsgTv).text = BinaryUtils.bytesToHexString(receiveByteArray)
                            }
                        }
                    }
                }
                MeshResponseEvent.ResponseEvent.DATA_RECEIVE_STREAM_END -> {
                    // Cleared so that later unsolicited chunks take the single-reply path.
                    streamCacheStart = false
                    // getOrNull returns null for an empty buffer, so no view changes when nothing
                    // was collected.
                    when (streamReceiveCompose.getOrNull(0)) {
                        // 定时回调
                        0xa6.toByte(), // EVT_TYPE_ALARM_LIST
                        0xa2.toByte() -> {
                            findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.alarmListTv).text = BinaryUtils.bytesToHexString(streamReceiveCompose)
                        }
                        // 倒计时列表
                        0xab.toByte() -> {
                            findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.countdownList).text = BinaryUtils.bytesToHexString(streamReceiveCompose)
                        }
                    }
                }
                else -> {}
            }
        }
    }
}
