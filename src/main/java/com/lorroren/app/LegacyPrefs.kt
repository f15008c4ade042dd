package com.lorroren.app

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings and the signed-in user's id, kept in SharedPreferences. A stored user id means
 * the user is onboarded.
 */
object LegacyPrefs {
    private const val FILE_NAME = "lorroren_prefs"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_NOTIFICATIONS_ENABLED = "notifications_enabled"
    private const val KEY_NOTIFICATION_TIME = "notification_time"
    private const val KEY_PRE_REMINDER_DAYS = "pre_reminder_days"
    private const val KEY_ASKED_NOTIFICATION_PERMISSION = "asked_notification_permission"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun isOnboarded(context: Context): Boolean = userId(context).isNotBlank()

    fun userId(context: Context): String = prefs(context).getString(KEY_USER_ID, null).orEmpty()

    fun setUserId(context: Context, userId: String) {
        prefs(context).edit().putString(KEY_USER_ID, userId).apply()
    }

    fun clearUserId(context: Context) {
        prefs(context).edit().remove(KEY_USER_ID).apply()
    }

    fun clearAll(context: Context) {
        prefs(context).edit().clear().apply()
    }

    fun notificationsEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_NOTIFICATIONS_ENABLED, true)

    fun setNotificationsEnabled(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_NOTIFICATIONS_ENABLED, enabled).apply()
    }

    /** The daily reminder time as "HH:mm". */
    fun notificationTime(context: Context): String = prefs(context).getString(KEY_NOTIFICATION_TIME, null) ?: "09:00"

    fun setNotificationTime(context: Context, time: String) {
        prefs(context).edit().putString(KEY_NOTIFICATION_TIME, time).apply()
    }

    /** How many days ahead an early reminder comes, 0..7; 0 means none. */
    fun preReminderDays(context: Context): Int = prefs(context).getInt(KEY_PRE_REMINDER_DAYS, 0)

    fun setPreReminderDays(context: Context, days: Int) {
        prefs(context).edit().putInt(KEY_PRE_REMINDER_DAYS, days).apply()
    }

    fun hasAskedNotificationPermission(context: Context): Boolean =
        prefs(context).getBoolean(KEY_ASKED_NOTIFICATION_PERMISSION, false)

    fun setAskedNotificationPermission(context: Context, asked: Boolean) {
        prefs(context).edit().putBoolean(KEY_ASKED_NOTIFICATION_PERMISSION, asked).apply()
    }
}
