/*
 * Builds the settings screen as one scrolling Compose list of rows grouped into rounded cards,
 * with two confirmation dialogs for signing out and deleting the account. The three notification
 * settings are read once from LegacyPrefs into remembered state holders and handed to
 * NotificationsItem, so it can both read and change them. Local flags decide whether each dialog
 * is composed, and only a dialog's confirm button calls the store. SettingRow gives every row the
 * same layout, and link rows call openUrl, which ignores launch failures.
 */
package com.lorroren.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorroren.app.BirthdayStore
import com.lorroren.app.LegacyPrefs

@Composable
fun SettingsScreen(store: BirthdayStore) {
    val palette = LocalLorrorenPalette.current
    val context = LocalContext.current

    // Each value is read from LegacyPrefs only on first composition; a later change to the prefs
    // is not seen while this screen stays in composition. The whole MutableState object is passed
    // on, so the receiver can write to it and trigger recomposition here.
    val notificationsEnabled = remember { mutableStateOf(LegacyPrefs.notificationsEnabled(context)) }
    val notificationTime = remember { mutableStateOf(LegacyPrefs.notificationTime(context)) }
    val preReminderDays = remember { mutableStateOf(LegacyPrefs.preReminderDays(context)) }
    // These are delegated flags. Setting one to true in a row's onClick recomposes the screen, and
    // the dialog below is then composed.
    var showDeleteAccount by remember { mutableStateOf(false) }
    var showSignOut by remember { mutableStateOf(false) }

    // The dialog exists only while the flag is true. Confirm clears the flag first and then calls
    // signOut, so the dialog is gone on the next recomposition.
    if (showSignOut) {
        AlertDialog(
            onDismissRequest = { showSignOut = false },
            confirmButton = { TextButton(onClick = { showSignOut = false; store.signOut() }) { Text("تسجيل الخروج") } },
            dismissButton = { TextButton(onClick = { showSignOut = false }) { Text("إلغاء") } },
            title = { Text("تسجيل الخروج") },
            text = { Text("هل أنت متأكد من تسجيل الخروج؟") },
        )
    }
    if (showDeleteAccount) {
        AlertDialog(
            onDismissRequest = { showDeleteAccount = false },
            confirmButton = {
                TextButton(onClick = { showDeleteAccount = false; store.deleteAccount {} }) { Text("حذف الحساب") }
            },
            dismissButton = { TextButton(onClick = { showDeleteAccount = false }) { Text("إلغاء") } },
            title = { Text("حذف الحساب") },
            text = { Text("سيتم حذف حسابك وجميع بياناتك بشكل نهائي. لا يمكن التراجع.") },
        )
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, top = 48.dp, end = 20.dp, bottom = 130.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            SettingRow("اقتراحات") {
                Text("مرحباً بك", color = palette.inkSecondary, fontSize = 13.sp)
            }
        }
        item {
            Text("إشعارات الحزمة", color = LocalLorrorenPalette.current.inkSecondary, fontSize = 13.sp, modifier = Modifier.padding(start = 4.dp))
            Spacer(Modifier.height(2.dp))
        }
        // Notifications
        NotificationsItem(context, notificationsEnabled, notificationTime, preReminderDays)
        item { Text("عن التطبيق", color = LocalLorrorenPalette.current.inkSecondary, fontSize = 13.sp, modifier = Modifier.padding(start = 4.dp)) }
        item {
            // This shadows the outer palette and reads the same composition local inside this
            // item's own composable content.
            val palette = LocalLorrorenPalette.current
            // clip comes before background so the card fill gets the rounded corners. With the
            // order reversed, the fill would draw square.
            Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(palette.card)) {
                SettingRow("الإصدار") { Text("1.0.0", color = palette.inkSecondary, fontSize = 15.sp) }
                SettingsDivider()
                SettingRow("من نحن", onClick = { openUrl(context, "https://app.example/about") }) { Chevron() }
                SettingsDivider()
                SettingRow("الشروط والأحكام", onClick = { openUrl(context, "https://app.example/terms") }) { Chevron() }
                SettingsDivider()
                SettingRow("سياسة الخصوصية", onClick = { openUrl(context, "https://app.example/privacy") }) { Chevron() }
            }
        }
        // Like NotificationsItem, this is called directly in the list builder and adds its own
        // entries.
        SupportItem(context)
        item { Spacer(Modifier.height(12.dp)) }
        item {
            Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(palette.card)) {
                // Both account rows pass empty trailing content, so they show only the label.
                SettingRow("تسجيل الخروج", onClick = { showSignOut = true }) { }
            }
        }
        item {
            SettingRow("حذف الحساب", onClick = { showDeleteAccount = true }) { }
        }
    }
}

internal fun openUrl(context: Context, url: String) {
    // runCatching swallows any exception from startActivity, for example when no app can open the
    // URL. A tap then does nothing instead of crashing.
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
}

@Composable
internal fun SettingRow(label: String, onClick: (() -> Unit)? = null, content: @Composable () -> Unit) {
    val palette = LocalLorrorenPalette.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) makes the label take the free width, which pushes content to the trailing
        // edge.
        Text(label, color = palette.ink, fontSize = 16.sp, modifier = Modifier.weight(1f))
        content()
    }
}

@Composable internal fun SettingsDivider() {
    val palette = LocalLorrorenPalette.current
    // The 16dp horizontal inset matches SettingRow's horizontal padding, so the line starts and
    // ends at the row's text edges.
    HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), thickness = 1.dp, color = palette.cardSecondary)
}

@Composable private fun ValueChip(text: String) {
    val palette = LocalLorrorenPalette.current
    // RoundedCornerShape(50) is a percentage of the size, so the box becomes a pill. The text uses
    // the brand color rather than the palette ink.
    Box(modifier = Modifier.clip(RoundedCornerShape(50)).background(palette.cardSecondary).padding(horizontal = 12.dp, vertical = 6.dp)) {
        Text(text, color = LorrorenColors.brand, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable internal fun Chevron() {
    val palette = LocalLorrorenPalette.current
    // The chevron is a text glyph in secondary ink, drawn as the trailing content of link rows.
    Text("›", color = palette.inkSecondary, fontSize = 20.sp)
}
