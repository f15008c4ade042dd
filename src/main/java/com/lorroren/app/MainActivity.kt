package com.lorroren.app

import android.Manifest
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import com.lorroren.app.notifications.ReminderScheduler

class MainActivity : ComponentActivity() {

    // Reminders are scheduled once the user grants the notification permission.
    private val notificationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) ReminderScheduler.schedule(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = mainContent)
    }

    /** Asks for POST_NOTIFICATIONS; callers only do so on Android 13 and later. */
    fun requestNotificationPermission() {
        notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}
