/*
 * Schedules local notifications as alarms that broadcast to NotificationPublisher, clears all
 * notifications shown by the app, and passes the id of a tapped notification to the game's native
 * message processor. scheduleNotification puts the title, text and id into the broadcast intent's
 * extras. The onCreate and onNewIntent overrides of ActivityObserver look for a NOTIFICATION_ID
 * extra in the incoming intent and send any id they find as message 9000.
 */
package com.quanevo.bfg.placeholder.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.bfg.placeholder.billing.ActivityObserver
import com.quanevo.cc5.BuildConfig

class NotificationsScheduler : ActivityObserver() {
    companion object {
        @JvmStatic
        fun cancelAllNotifications() {
            // cancelAll removes every notification this app has posted, including ones this class
            // did not schedule.
            val notificationManager = App.getApp()
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()
        }

        /**
         * Both times are in seconds and are multiplied by 1000. For example, startTimeSec = 100
         * and windowLengthSec = 60 let the alarm fire at any moment between epoch ms 100000 and
         * 160000.
         */
        @JvmStatic
        fun scheduleNotification(
            startTimeSec: Long,
            windowLengthSec: Long,
            title: String,
            text: String,
            notifId: String
        ) {
            // When the LOCAL_NOTIFICATION build flag is off, the call returns before any intent or
            // alarm is created.
            if (!BuildConfig.LOCAL_NOTIFICATION)
            {
                return
            }
            val app: Context = App.getApp()
            val intent = Intent(app, NotificationPublisher::class.java)
            // An empty title is not added at all, so the receiver sees the title extra as absent.
            if (title.length != 0) {
                intent.putExtra("NOTIFICATION_TITLE", title)
            }
            intent.putExtra("NOTIFICATION_TEXT", text)
            intent.putExtra("NOTIFICATION_ID", notifId)
            // PendingIntent matching ignores extras, so the request code is taken from the current
            // time to keep calls made at different moments from matching and reusing one another.
            val pendingIntent = PendingIntent.getBroadcast(
                app,
                System.currentTimeMillis().toInt(),
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
            // With RTC_WAKEUP, startTimeSec is absolute wall-clock epoch time, not a delay.
            val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // times are given in seconds, the alarm manager expects milliseconds
            alarmManager.setWindow(
                AlarmManager.RTC_WAKEUP,
                startTimeSec * 1000,
                windowLengthSec * 1000,
                pendingIntent
            )
        }
    }

    override fun onCreate() {
        // If there is no game activity, no intent or no extra, the empty default skips the
        // callback.
        val notifId: String =
            GameActivity.getGameActivity()?.intent?.getStringExtra("NOTIFICATION_ID") ?: ""
        if (notifId.isNotEmpty()) {
            onNotificationClickCallback(notifId)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // This applies the same check to an intent delivered to an activity that is already
        // running.
        val notifId: String = intent?.getStringExtra("NOTIFICATION_ID") ?: ""
        if (notifId.isNotEmpty()) {
            onNotificationClickCallback(notifId)
        }
    }

    /**
     * getGameActivity() is dereferenced without a null check here, so the game activity must exist
     * when this is called.
     */
    fun onNotificationClickCallback(notifId: String) {
        GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(
        9000,
            notifId )
    }
}
