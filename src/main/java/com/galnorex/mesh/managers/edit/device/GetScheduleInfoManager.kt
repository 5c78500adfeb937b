/*
 * Requests schedule data from one mesh device and reassembles the streamed reply. startGet stores
 * the device and listener, registers for bus events and starts the base timer. Each timer run
 * sends the request and clears the buffer, onEvent appends stream bytes from that device, and
 * checkReceiveDone reports success once the declared length has arrived. If the timer reaches its
 * end first, onTimeUp reports a timeout failure.
 */
package com.galnorex.mesh.managers.edit.device

import android.util.Log
import com.calterex.csrmeshdemo2.App
import com.calterex.csrmeshdemo2.api.DataModel
import com.calterex.csrmeshdemo2.events.MeshResponseEvent
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.galnorex.ble.R
import com.galnorex.mesh.managers.common.RxBusBaseManager
import com.galnorex.mesh.managers.interfaces.GetScheduleInfoListener
import com.galnorex.mesh.roomdb.entitys.DeviceEntity
import com.galnorex.mesh.utils.LUtils
import com.squareup.otto.Subscribe

class GetScheduleInfoManager  : RxBusBaseManager() {


    private lateinit var mListener:GetScheduleInfoListener

    /**
     * Gates buffering; set on DATA_SENT and on every timer run.
     */
    var streamCacheStart = false
    private var streamReceiveCompose = ByteArray(0)//重新组装

    private var mDeviceEntity: DeviceEntity? = null

    fun startGet(deviceEntity: DeviceEntity, listener: GetScheduleInfoListener) {
        mListener=listener
        mDeviceEntity=deviceEntity
        // Bus and handler are set up before configLocal starts the timer, since a timer run sends
        // the request whose reply onEvent must catch.
        registerBus()
        initHandler()
        configLocal()
    }

    private fun configLocal() {
        setTimerCount(3)
        setTimerPeriod(50 * 1000)
        startTimer(10)
    }


    private fun onLocalFail(code:String,msg:String){
           mListener.onFail(code,msg)
           super.onFail(code,msg)
    }

    private fun onLocalSuccess(){
        mListener.onSuccess(streamReceiveCompose)
        super.onSuccess()
    }


    @Subscribe
    fun onEvent(event: MeshResponseEvent){
        when(event.what){
            MeshResponseEvent.ResponseEvent.DATA_SENT->{
                Log.e(TAG, "发送了" )
                streamCacheStart=true
            }
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_STREAM->{
                Log.e(TAG, "进入 了 DATA_RECEIVE_STREAM" )
                val byteArray = event.data.getByteArray("DatagramOctets")
                val deviceIdSrc = event.data.getInt("DeviceIdSrc")
                // Only frames from mDeviceEntity's did are kept; with no device set the comparison
                // is false.
                if(mDeviceEntity?.did==deviceIdSrc&&streamCacheStart==true&&byteArray!=null){
                    streamReceiveCompose+= byteArray
                    Log.e(TAG, "实时内容 = "+BinaryUtils.bytesToHexString(streamReceiveCompose) )
                    checkReceiveDone()
                }
            }
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK->{
                Log.e(TAG, "进入 了 DATA_RECEIVE_BLOCK" )
            }
            MeshResponseEvent.ResponseEvent.DATA_RECEIVE_STREAM_END->{
                Log.e(TAG, "进入 了 DATA_RECEIVE_STREAM_END" )
                checkReceiveDone()
            }
            else -> {}
        }
    }

    private fun checkReceiveDone(){
        // A reply starts with 0xA6 and byte 1 gives its total length; e.g. a length of 20 succeeds
        // once two 10-byte chunks have been appended.
        if(streamReceiveCompose.size>1&&streamReceiveCompose[0]== 0xA6.toByte()){
            val totalLength = LUtils.getIntByByte(streamReceiveCompose[1],0x00)
            if (streamReceiveCompose.size>=totalLength){
                cancelTimerInterval()
                Log.e(TAG, "最终内容 = "+BinaryUtils.bytesToHexString(streamReceiveCompose) )
                onLocalSuccess()
            }
        }
    }

    override fun onTimerRun(type: Int, count: Long) {
        Log.e(TAG, "onTimerRun: 运行中  count = $count")
        val bytes = byteArrayOf(0x82.toByte(), 0x01, 0x00)
        DataModel.sendData(mDeviceEntity!!.did, bytes, true)
        streamCacheStart=true
        // Resets the buffer so a resend starts assembly afresh instead of appending to a partial
        // reply.
        streamReceiveCompose= byteArrayOf()
    }

    override fun onTimeUp(type: Int) {
        Log.e(TAG, "onTimeUp: 到点了 type = $type")
        onLocalFail("",App.get().getString(R.string.time_out))
    }


}
