package com.galnorex.mesh.common

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Opens the screen [clz] from [context]; from a context that is no activity the screen starts in a
 * new task.
 */
fun lunchActivity(context: Context, clz: Class<*>) {
    val intent = Intent(context, clz)
    if (context !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
}
