package com.lorroren.app.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.lorroren.app.FriendCache
import com.lorroren.app.LegacyPrefs
import com.lorroren.app.R
import java.time.LocalDate

/**
 * Run by [ReminderScheduler]'s daily alarm: one notification for each cached birthday today and,
 * with early reminders set, for each that many days away.
 */
class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val today = LocalDate.now()
        val earlyDays = LegacyPrefs.preReminderDays(context)
        val manager = NotificationManagerCompat.from(context)
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName("Birthday reminders")
                .build(),
        )
        for (friend in FriendCache.load(context)) {
            val days = friend.daysUntilBirthday(today)
            val text = when {
                days == 0 -> "Today is ${friend.fullName}'s birthday 🎂"
                earlyDays > 0 && days == earlyDays ->
                    "${friend.fullName}'s birthday is ${if (days == 1) "tomorrow" else "in $days days"}"
                else -> continue
            }
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Birthday reminder")
                .setContentText(text)
                .setAutoCancel(true)
                .build()
            manager.notify(friend.id.hashCode(), notification)
        }
    }

    private companion object {
        const val CHANNEL_ID = "birthdays"
    }
}
