/*
 * Singleton Rx error Consumer that only prints the throwable's stack trace.
 */
package com.galnorex.mesh.ui.activitys

import io.reactivex.functions.Consumer

internal object ScanBleErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        it.printStackTrace()
    }
}
