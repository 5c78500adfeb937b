package com.galnorex.mesh.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.calterex.csrmeshdemo2.App

/**
 * Shows this text in a short toast, on the main thread whichever thread calls.
 */
fun String.showToast() {
    val text = this
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Toast.makeText(App.get(), text, Toast.LENGTH_SHORT).show()
    } else {
        Handler(Looper.getMainLooper()).post { Toast.makeText(App.get(), text, Toast.LENGTH_SHORT).show() }
    }
}
