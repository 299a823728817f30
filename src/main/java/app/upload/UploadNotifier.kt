/*
 * Builds Android notifications for upload states (progress, server or internet loss, waiting for
 * Wi-Fi, not logged in, success) and posts them. Every builder ends in NotificationCompat on the
 * channel id EVIDENCE_UPLOADING. The status and success notifications open the injected intent,
 * while the login and progress ones open HomeActivity. showNotification posts every notification
 * under the single slot uploadingNotificationID and records the caller's id in notificationId,
 * cancelling the slot first when that id changes.
 */
package app.upload

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlevik.NotificationChannelCreator
import com.ixlevik.R
import com.ixlevik.activity.HomeActivity
import androidx.core.app.NotificationCompat
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import javax.inject.Inject

/**
 * Builds and shows the upload notifications.
 */
class UploadNotifier @Inject constructor(private val context: Context,
                                         val notificationManager: NotificationManager,
                                         notificationHelper: NotificationChannelCreator,
                                         private val intent: Intent) {
    private val logger: Logger = LoggerFactory.getLogger("UploadNotifier")
    private val resources = context.resources
    /**
     * Brings an existing HomeActivity to the top, clearing activities above it, and starts a new
     * task when launched from a notification.
     */
    private val activityFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
    /**
     * A matching existing PendingIntent gets this intent's extras instead of keeping its old ones.
     */
    private val pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT
    /**
     * -1 means nothing has been shown yet; only showNotification sets it, to the last id passed.
     */
    var notificationId = -1
        private set

    companion object {
        /**
         * The slot that every notification is actually posted under.
         */
        const val uploadingNotificationID = 10
        /**
         * Passed as the logical id for success notifications; it changes notificationId but not
         * the posting slot.
         */
        const val uploadSuccessNotificationID = 12
    }

    /**
     * Ticker, title and detail come from string resources; tapping opens the injected intent.
     */
    fun serverConnLostNotification(): Notification {
        val tickerText = resources.getString(R.string.notification_server_conn_lost_tt)
        val titleText = resources.getString(R.string.notification_server_conn_lost_title)
        val detailText = resources.getString(R.string.notification_server_conn_lost_descrip)
        return buildNotification(tickerText, titleText, detailText)
    }

    fun disconnectedNotification(): Notification {
        // The ticker reuses the title string.
        val tickerText = resources.getString(R.string.notification_internet_disconnected_title)
        val titleText = resources.getString(R.string.notification_internet_disconnected_title)
        val detailText = resources.getString(R.string.notification_internet_disconnected_descrip)
        return buildNotification(tickerText, titleText, detailText)
    }

    fun waitingWifiNotification(): Notification {
        // The same string serves as both ticker and title.
        val tickerText = resources.getString(R.string.ev_status_waiting_wifi)
        val titleText = resources.getString(R.string.ev_status_waiting_wifi)
        val detailText = resources.getString(R.string.error_evidence_upload_awaiting_wifi)
        return buildNotification(tickerText, titleText, detailText)
    }

    fun notLoggedInNotification(): Notification {
        // Targets HomeActivity with the extra EXTRA_SEND_TO_LOGIN set to true.
        val notiIntent = Intent(context, HomeActivity::class.java)
        val notiBundle = Bundle()
        notiBundle.putBoolean("EXTRA_SEND_TO_LOGIN", true)
        notiIntent.putExtras(notiBundle)
        notiIntent.addFlags(activityFlags)
        // The current time, cut to Int, is the request code, so calls at different moments get
        // separate PendingIntents instead of updating one shared one.
        val resultPendingIntent = PendingIntent.getActivity(context,
                System.currentTimeMillis().toInt(), notiIntent, pendingIntentFlags)
        val tickerText = resources
                .getString(R.string.notification_uploads_stopped_not_logged_in_tt)
        val titleText = resources
                .getString(R.string.notification_uploads_stopped_not_logged_in_title)
        val detailText = resources
                .getString(R.string.notification_uploads_stopped_not_logged_in_descrip)
        return buildNotificationWithIntent(
                tickerText, titleText, detailText, resultPendingIntent)
    }

    fun buildNotification(tickerText: String, titleText: String,
                          detailText: String): Notification {
        // Changes the shared injected intent on every call; adding the same flags again has no
        // further effect.
        intent.addFlags(activityFlags)
        // Request code 0 with the same intent makes every notification built here point to one
        // PendingIntent, updated in place.
        val resultPendingIntent = PendingIntent.getActivity(context, 0,
                intent, pendingIntentFlags)
        return buildNotificationWithIntent(tickerText, titleText,
                detailText, resultPendingIntent)
    }

    fun buildNotificationWithIntent(tickerText: String, titleText: String,
                                    detailText: String,
                                    resultPendingIntent: PendingIntent): Notification {
        // All notifications from this class use this channel id.
        val b = NotificationCompat.Builder(context, "EVIDENCE_UPLOADING")
        b.setWhen(System.currentTimeMillis())
        // The platform error icon marks these as status or problem notifications.
        b.setSmallIcon(android.R.drawable.stat_notify_error)
        b.setTicker(tickerText)
        b.setContentTitle(titleText)
        b.setContentText(detailText)
        b.setContentIntent(resultPendingIntent)
        return b.build()
    }

    fun progressNotification(done: Int, total: Int,
                             progressPct: Int): Notification {
        val b = NotificationCompat.Builder(context, "EVIDENCE_UPLOADING")
        // Built fresh on each call, so the shared injected intent is left untouched.
        val local = Intent(context, HomeActivity::class.java)
        local.flags = activityFlags
        val resultPendingIntent = PendingIntent.getActivity(context, 0,
                local, pendingIntentFlags)

        b.setAutoCancel(false)
        b.setContentIntent(resultPendingIntent)
        // Repeated progress posts under the same slot update silently instead of alerting the user
        // each time.
        b.setOnlyAlertOnce(true)
        b.setWhen(System.currentTimeMillis())
        b.setTicker(resources.getString(R.string.notification_uploading_tickertext))
        b.setSmallIcon(R.drawable.ic_flash_bang_notification)
        b.setContentTitle(resources.getString(R.string.ev_status_uploading))
        // Shows the counts as text, for example "3 / 7".
        b.setContentText("$done / $total")
        // progressPct is on a 0–100 scale and drawn as a determinate bar.
        b.setProgress(100, progressPct, false)
        return b.build()
    }

    fun showNotification(id: Int, notification: Notification) {
        logger.debug("showNotification id: {}", id)
        // The first call, with notificationId still -1, skips the cancel. For example, after id 10
        // a call with 12 cancels slot 10, re-posts into it and records 12; a later call with 12
        // just replaces the notification.
        if (notificationId != id && notificationId != -1) {
            logger.debug("cancelNotification id: {}", notificationId)
            notificationManager.cancel(uploadingNotificationID)
        }
        notificationManager.notify(uploadingNotificationID, notification)
        notificationId = id
    }

    /**
     * Each of these wrappers passes uploadingNotificationID, so they replace one another without a
     * cancel.
     */
    fun showWifiNeedNotification() {
        showNotification(uploadingNotificationID, waitingWifiNotification())
    }

    fun showInternetLostNotification() {
        showNotification(uploadingNotificationID, disconnectedNotification())
    }

    fun showServerConnectivityLostNotification() {
        showNotification(uploadingNotificationID, serverConnLostNotification())
    }

    fun showLoginNotification() {
        showNotification(uploadingNotificationID, notLoggedInNotification())
    }

    /**
     * Tells how many files this upload run has finished, naming the last one.
     */
    fun showUploadSuccessNotification(count: Int, title: String?) {
        // Count both picks the plural form and fills the placeholder; for example, 3 selects the
        // form for 3 and shows 3. The result is used as both ticker and title.
        val titleText = resources.getQuantityString(R.plurals.notification_upload_success_title, count, count)
        // A null title leaves the detail line empty.
        val detailText = title ?: ""
        showNotification(uploadSuccessNotificationID, buildNotification(titleText, titleText, detailText))
    }
}
