/*
 * A manual TCP test screen that connects to a host and port typed into two prefilled fields, reads
 * everything the peer sends until it closes the stream, and prints the text to standard output.
 * The connect button first closes any earlier connection, then stores a new Socket in the socket
 * field and connects on a new worker thread. The close button and onDestroy both go through
 * close(), and closing the socket also unblocks a worker waiting in readLine. The worker writes
 * inputStream and bufferedReader, which close() reads from the main thread.
 */
package com.galnorex.mesh.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.galnorex.ble.R
import com.galnorex.mesh.base.BaseActivity

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.InetSocketAddress
import java.net.Socket

class SyncScanOldActivity: BaseActivity() {

    /**
     * Always the most recently created socket; close() acts on this one only.
     */
    var socket: Socket? = null
    var printWriter: PrintWriter? = null
    var inputStream: InputStream? = null
    var bufferedReader: BufferedReader? = null

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)
        setContentView(R.layout.activity_sync_scan)
        initImmersionBar()
        initTitle()
        initEvent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closing here ends a worker thread that would otherwise stay blocked reading after the
        // screen is gone.
        close()
    }

    fun initTitle() {
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setText(R.string.sync)
        findViewById<TextView>(com.calterex.csrmeshdemo2.R.id.mainTitleTv).setAllCaps(true)

        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setVisibility(View.VISIBLE)
        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setImageResource(R.drawable.galnorex_navigation_back)

        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).setImageResource(R.drawable.navigation_home)

        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.leftIv).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(com.calterex.csrmeshdemo2.R.id.rightIv).setOnClickListener {
            finish()
        }

        // Prefilled values; the user can edit both before connecting.
        findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.hostEt).setText("192.168.0.113")
        findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.portEt).setText("58888")
    }

    fun initEvent() {
        findViewById<Button>(com.calterex.csrmeshdemo2.R.id.connectBtn).setOnClickListener{

            // Both fields are read on the UI thread, before the worker starts, because views must
            // be touched on the main thread.
            val host = findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.hostEt).text.toString()
            val port = findViewById<EditText>(com.calterex.csrmeshdemo2.R.id.portEt).text.toString()

            // Closes any previous connection first, so only one socket is live at a time.
            close()
            val s = Socket()
            socket = s
            Thread(Runnable {
                try {
                    // A non-numeric port such as "abc" makes parseInt throw, and a number outside
                    // 0..65535 makes InetSocketAddress throw; both are caught below and the socket
                    // is closed.
                    val host: InetSocketAddress = InetSocketAddress(host, Integer.parseInt(port))
                    // Waits at most 15000 ms for the connection to be established.
                    s.connect((host),15000);

                    System.out.println("connect begin")

                    if (socket != null){
                        inputStream = s.getInputStream()
                        val reader = BufferedReader(InputStreamReader(s.getInputStream()))
                        bufferedReader = reader
                        reader.let {
                            val stringBuffer: StringBuffer = StringBuffer()
                            var str: String?
                            do {
                                str = it.readLine()
                                if (str != null){
                                    stringBuffer.append(str)
                                }
                            } while (str != null)
                            str = String(stringBuffer)
                            println(str)
                        }

                        closeSocket(s)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    closeSocket(s)
                }
            }).start()
        }

        findViewById<Button>(com.calterex.csrmeshdemo2.R.id.closeBtn).setOnClickListener{
            close()
        }
    }

    /**
     * Swallows exceptions so it can be called from the buttons and onDestroy. Closing the socket
     * makes a blocked readLine on the worker throw.
     */
    fun close() {
        try {
            printWriter?.close()
            socket?.close()
            inputStream?.close()
        } catch (e : java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Closes only the socket this worker owns, so a newer connection already stored in the socket
     * field is left open.
     */
    private fun closeSocket(s: Socket) {
        try {
            s.close()
        } catch (e : java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
