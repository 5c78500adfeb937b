/*
 * Mirrors each log call to logcat and to a per-day text file in the app's files/log folder. init
 * must run first, since every file write dereferences the stored context. Writes flow log →
 * createLog → createLogDir, which deletes the other files in the folder whenever the day's file
 * name differs from purgedLogName. getLog appends a logcat dump to the same day file.
 */
package com.brisarix.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogUtils {

    private var appName = "Forward Me"
    val enable = true

     fun init(context: Context) {
        // Stored before the first log call, because i() at once writes to a file under this
        // context.
        this.context = context
        i("LogUtils", "LogUtils init")
    }

    private var context: Context? = null

    private var purgedLogName: String? = null

    fun e(tag: String = appName, msg: String) {
        log("E", tag, msg)
        Log.e(tag, msg)
    }

    fun i(tag: String = appName, msg: String) {
        log("I", tag, msg)
        Log.i(tag, msg)
    }

    fun d(tag: String = appName, msg: String) {
        log("D", tag, msg)
        Log.d(tag, msg)
    }


    private fun log(type: String, tag: String, msg: String) {
        if (!enable) {
            return
        }

        val processName = "com.galnorex.ble"
        // Lines read month-day time, the fixed process string, then type/tag: message.
        val format = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)
        createLog("${format.format(Date())} $processName $type/$tag: $msg\n")
    }

    private fun createLogDir(): File {
        val di = context!!.filesDir
        val des = File(di, "log/")
        // Old logs are purged on the first access of each day.
        if (!des.exists()) {
            des.mkdir()
        }
        if (purgedLogName != getLogName()) {
            // Set before removeDueLog runs, because that method calls createLogDir again and logs
            // each deletion through i(). Both calls re-enter here, so setting the name first stops
            // the purge from recursing.
            purgedLogName = getLogName()
            removeDueLog()
        }

        return des
    }

    private fun createLog(content: String) {
        // Append mode adds to the day's file; when the date changes, getLogName yields a new file.
        val out = FileOutputStream(File(createLogDir(), getLogName()), true)
        out.write(content.toByteArray())
        out.flush()
        out.close()
    }


    fun getCurrentLog() : File {
        return File(createLogDir(), getLogName())
    }

    private fun removeDueLog() {
        createLogDir().listFiles().forEach {
            if (it.name != getLogName()) {
                i(msg = "delete ${it.name}")
                it.delete()
            }
        }
    }

    private fun getLogName(): String {
        val format = SimpleDateFormat("yyyy_MM_dd", Locale.US)
        return "icom_${format.format(Date())}_android.txt"
    }

    private fun createFile(activity: Activity) {
        Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "text/plain"
            putExtra(Intent.EXTRA_TITLE, getLogName())
        }.also { intent ->
            activity.startActivityForResult(intent, 1)
        }
    }

    @Throws(IOException::class)
    fun getLog() {
        if (!enable) {
            return
        }
        // The empty write creates the day's file and runs any pending purge before logcat is
        // pointed at it.
        createLog("")
        val cmd = arrayListOf(
            "logcat",
            "-d",
            "-f",
            "${createLogDir().absolutePath}/${getLogName()}"
        )
        val runtime = Runtime.getRuntime()
        val exec = runtime.exec(cmd.toTypedArray())

        val clearCmd = arrayListOf("logcat", "-c")

        val bufferedReader = BufferedReader(InputStreamReader(exec.inputStream))
        var line: String? = ""
        line = bufferedReader.readLine()
        while (null != line) {
            createLog("$line\n")
            line = bufferedReader.readLine()
        }
    }
}
