package com.lorroren.app

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lorroren.app.notifications.ReminderScheduler
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Daily reminders from the cached list: birthdays today, and those the early days away. */
@RunWith(AndroidJUnit4::class)
class ReminderTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notificationManager get() = app.getSystemService(NotificationManager::class.java)!!
    private val today = LocalDate.now()

    @Before
    fun cacheBirthdays() {
        FriendCache.save(
            app,
            listOf(
                Friend("1", "Tia", "Today", today.minusYears(20)),
                Friend("2", "Sam", "Soon", today.plusDays(2).minusYears(20)),
                Friend("3", "Lou", "Later", today.plusDays(5).minusYears(20)),
            ),
        )
    }

    /** Fires the scheduled daily alarm and returns the texts of the notifications it posted. */
    private fun fireAlarm(): List<String> {
        notificationManager.cancelAll()
        alarms.peekNextScheduledAlarm()!!.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(notificationManager).allNotifications.map { it.extras.getString(Notification.EXTRA_TEXT).orEmpty() }
    }

    @Test
    fun dailyAlarmNotifiesTodayAndTheEarlyDaysAway() {
        LegacyPrefs.setPreReminderDays(app, 2)
        ReminderScheduler.schedule(app)
        assertEquals(
            setOf("Today is Tia Today's birthday 🎂", "Sam Soon's birthday is in 2 days"),
            fireAlarm().toSet(),
        )
        LegacyPrefs.setPreReminderDays(app, 0)
        assertEquals(listOf("Today is Tia Today's birthday 🎂"), fireAlarm())
    }

    @Test
    fun noAlarmWhileNotificationsAreOff() {
        LegacyPrefs.setNotificationsEnabled(app, false)
        ReminderScheduler.schedule(app)
        assertNull(alarms.peekNextScheduledAlarm())
    }
}
