package com.lorroren.app

import android.Manifest
import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/** Settings: the notification switch, reminder time, early reminders; the links. */
class SettingsTest : AppTest() {
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))


    @Test
    fun notificationSwitchAsksForPermissionAndSchedules() {
        signedIn()
        val scenario = launch()
        compose.onNodeWithText("Settings").performClick()
        val switch = compose.onNode(isToggleable())
        switch.performClick()
        assertFalse(LegacyPrefs.notificationsEnabled(app))
        assertNull(alarms.peekNextScheduledAlarm())

        switch.performClick()
        assertTrue(LegacyPrefs.hasAskedNotificationPermission(app))
        assertNull(alarms.peekNextScheduledAlarm())
        scenario.onActivity { activity ->
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        assertNotNull(alarms.peekNextScheduledAlarm())

        switch.performClick()
        assertNull(alarms.peekNextScheduledAlarm())
        switch.performClick()
        assertNotNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun firstEnableBelowAndroid13SchedulesAtOnce() {
        signedIn()
        launch()
        compose.onNodeWithText("Settings").performClick()
        val switch = compose.onNode(isToggleable())
        switch.performClick()
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.S_V2)
        try {
            switch.performClick()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        assertTrue(LegacyPrefs.hasAskedNotificationPermission(app))
        assertNotNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun reminderTimeAndEarlyDays() {
        signedIn()
        launch()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("09:00").assertExists()
        compose.onNodeWithText("Reminder time").performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(7, 45)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("07:45", LegacyPrefs.notificationTime(app))
        compose.onNodeWithText("07:45").assertExists()
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(LocalTime.of(7, 45), Instant.ofEpochMilli(alarm.triggerAtTime).atZone(ZoneId.systemDefault()).toLocalTime())
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)

        compose.onNodeWithText("Remind me early").performClick()
        compose.onNodeWithText("3 days before").performClick()
        assertEquals(3, LegacyPrefs.preReminderDays(app))
        compose.onNodeWithText("3 days before").assertExists()
    }

    @Test
    fun linksOpenThePagesAndTheMailApp() {
        signedIn()
        launch()
        compose.onNodeWithText("Settings").performClick()
        fun tap(label: String): Intent {
            tapRow(label)
            return shadowOf(app).nextStartedActivity
        }
        assertEquals("https://app.example/about", tap("من نحن").dataString)
        assertEquals("https://app-site.example/AppPolicy.html", tap("Privacy Policy").dataString)
        val mail = tap("Send feedback")
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:info@app-site.example", mail.dataString)
    }
}
