package com.ixlevik

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build

/**
 * Posted by the application a few seconds after start: from then on its status receiver hears
 * connectivity and clock changes.
 */
class CaptureService(private val application: CaptureApplication) : Runnable {
    override fun run() {
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(Intent.ACTION_TIME_CHANGED)
        // Both are system broadcasts, which reach a receiver that is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            application.registerReceiver(application.statusChangedReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            application.registerReceiver(application.statusChangedReceiver, filter)
        }
    }
}
