/*
 * Adds one lazy-list item holding a card with three reminder settings: an on/off switch, a
 * reminder time and an early-reminder day count. Each control writes its new value to the
 * MutableState passed in by the caller, which redraws the row, and to LegacyPrefs, which keeps the
 * value. Turning the switch on goes through a notification-permission check before
 * ReminderScheduler.schedule, and turning it off cancels. The early-reminder menu's open flag is
 * remembered locally and shared between the row's click handler and PreReminderDaysRow.
 */
package com.lorroren.app.ui

import android.app.TimePickerDialog
import android.content.Context
import android.os.Build
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.core.app.NotificationManagerCompat
import com.lorroren.app.LegacyPrefs
import com.lorroren.app.MainActivity
import com.lorroren.app.notifications.ReminderScheduler

/**
 * The extension on LazyListScope lets a caller's lazy list add this card as one item. The caller
 * owns all three states, so their values outlive this item.
 */
internal fun LazyListScope.NotificationsItem(
    context: Context,
    notificationsEnabled: MutableState<Boolean>,
    notificationTime: MutableState<String>,
    preReminderDays: MutableState<Int>
) {
    item {
        LorrorenCard(modifier = Modifier.fillMaxWidth()) {
            Column {
                SettingRow(label = "Notifications") {
                    NotificationSwitch(
                        isEnabled = notificationsEnabled,
                        onEnabledChange = { isEnabled ->
                            notificationsEnabled.value = isEnabled
                            LegacyPrefs.setNotificationsEnabled(context, isEnabled)
                            if (isEnabled) {
                                // The branches are checked in order. The first enable ever takes
                                // the first branch and marks the permission as asked, so every
                                // later enable skips it.
                                when {
                                    !LegacyPrefs.hasAskedNotificationPermission(context) -> {
                                        LegacyPrefs.setAskedNotificationPermission(context, true)
                                        // Runtime notification permission exists only from Android
                                        // 13 (TIRAMISU). On older versions the first enable
                                        // schedules right away.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                            (context as? MainActivity)?.requestNotificationPermission()
                                        } else {
                                            ReminderScheduler.schedule(context)
                                        }
                                    }
                                    // On Android 13 and later, if the app's notifications are
                                    // turned off at system level, enabling asks for permission
                                    // again instead of scheduling. The safe cast means nothing
                                    // happens when the context is not a MainActivity.
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                                        !NotificationManagerCompat.from(context)
                                            .areNotificationsEnabled() -> {
                                        (context as? MainActivity)?.requestNotificationPermission()
                                    }
                                    else -> {
                                        // Reached when the permission was already asked for and
                                        // notifications are allowed, or on any enable before
                                        // Android 13 after the first.
                                        ReminderScheduler.schedule(context)
                                    }
                                }
                            } else {
                                // Turning the switch off only cancels. The stored time and day
                                // count are kept.
                                ReminderScheduler.cancel(context)
                            }
                        }
                    )
                }
                SettingsDivider()
                SettingRow(
                    label = "Reminder time",
                    onClick = {
                        // Falls back to 12:00 when the stored time can't be parsed
                        val hour = notificationTime.value.substringBefore(":").toIntOrNull() ?: 12
                        val minute = notificationTime.value.substringAfter(":").toIntOrNull() ?: 0
                        TimePickerDialog(
                            context,
                            { _, h, m ->
                                val time = "%02d:%02d".format(h, m)
                                // The picked time is padded by "%02d:%02d", so h=9, m=5 gives
                                // "09:05", the same form the click handler splits on ":". A stored
                                // "abc" has no colon, so both halves are the whole string, neither
                                // parses, and the picker opens at 12:00.
                                notificationTime.value = time
                                LegacyPrefs.setNotificationTime(context, time)
                                // The scheduler is called after the new time is saved in prefs.
                                ReminderScheduler.schedule(context)
                            },
                            hour,
                            minute,
                            true
                        ).show()
                    }
                ) {
                    // Shows the stored time through timeFormatter when toLocalTimeOrNull can parse
                    // it. Otherwise it shows the raw stored string.
                    Text(
                        text = notificationTime.value.toLocalTimeOrNull()?.format(timeFormatter)
                            ?: notificationTime.value,
                        style = MaterialTheme.typography.bodyLarge,
                        color = BrownogPurple,
                        fontWeight = FontWeight.Medium
                    )
                }
                SettingsDivider()
                // Only UI state: it is not saved, and it starts false again when the item is
                // recomposed from scratch.
                val showPreReminderSubOptions = remember { mutableStateOf(false) }
                SettingRow(
                    label = "Remind me early",
                    onClick = { showPreReminderSubOptions.value = true }
                ) {
                    // The row's click sets the shared flag to true, and the menu inside sets it
                    // back to false on a pick or a dismiss.
                    PreReminderDaysRow(
                        preReminderDays = preReminderDays,
                        showSubOptions = showPreReminderSubOptions,
                        context = context
                    )
                }
            }
        }
    }
}

@Composable
private fun NotificationSwitch(isEnabled: MutableState<Boolean>, onEnabledChange: (Boolean) -> Unit) {
    // The switch shows only the state's value. It flips only when the callback writes the new
    // value back.
    Switch(checked = isEnabled.value, onCheckedChange = onEnabledChange)
}

/** Shows the early-reminder days; while [showSubOptions] is true, a menu of 0..7 days to pick from. */
@Composable
private fun PreReminderDaysRow(
    preReminderDays: MutableState<Int>,
    showSubOptions: MutableState<Boolean>,
    context: Context
) {
    Box {
        Text(
            text = daysLabel(preReminderDays.value),
            style = MaterialTheme.typography.bodyLarge,
            color = BrownogPurple,
            fontWeight = FontWeight.Medium
        )
        // Dismissing closes the menu and leaves the day count unchanged.
        DropdownMenu(expanded = showSubOptions.value, onDismissRequest = { showSubOptions.value = false }) {
            // The range is inclusive, so the menu offers eight choices, with 0 meaning "Off".
            for (days in 0..7) {
                // A pick updates the state, saves the count to prefs and closes the menu.
                DropdownMenuItem(
                    text = { Text(daysLabel(days)) },
                    onClick = {
                        preReminderDays.value = days
                        LegacyPrefs.setPreReminderDays(context, days)
                        showSubOptions.value = false
                    }
                )
            }
        }
    }
}

/**
 * For example, 0 gives "Off", 1 gives "1 day before" and 3 gives "3 days before". Any other
 * number, negatives included, falls to the plural form.
 */
private fun daysLabel(days: Int) = when (days) {
    0 -> "Off"
    1 -> "1 day before"
    else -> "$days days before"
}
