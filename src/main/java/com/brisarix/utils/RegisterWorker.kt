/*
 * Background WorkManager job that clears talk.isRegister and then calls talk.setConfig with the
 * application context. It always reports success once both calls return.
 */
package com.brisarix.utils

import android.content.Context
import android.util.Log

import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.ixdavo.v700.talk

class RegisterWorker(appContext: Context, workParams: WorkerParameters) :
    Worker(appContext, workParams) {
    override fun doWork(): ListenableWorker.Result {
        Log.i("ForwardMe", "RegisterWorker doWork")
        talk.isRegister = false
        talk.setConfig(applicationContext)
        return ListenableWorker.Result.success()
    }
}
