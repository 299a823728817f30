package com.ixlevik

import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/**
 * Posted by the application a few seconds after start: from then on its status receiver hears
 * connectivity and clock changes.
 */
class CaptureService(private val application: CaptureApplication) : Runnable {
    override fun run() {
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(Intent.ACTION_TIME_CHANGED)
        application.registerReceiver(application.statusChangedReceiver, filter)
    }
}
