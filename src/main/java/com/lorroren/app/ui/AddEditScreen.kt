/*
 * Shows a form that adds a new birthday or edits an existing one through a BirthdayStore. The
 * fields live in local Compose state, seeded from the optional friend. Save builds a FriendInput
 * and calls addFriend or updateFriend, and Delete asks for confirmation before calling
 * deleteFriend. The store's loading and error flows are collected, so a spinner replaces the
 * buttons while a request runs and the store's error text appears under the fields. Saves and
 * deletes call onClose only when their callback reports success; a successful save first goes
 * through an interstitial ad when an activity is found.
 */
package com.lorroren.app.ui

import android.app.DatePickerDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorroren.app.BirthdayStore
import com.lorroren.app.Friend
import com.lorroren.app.FriendInput
import java.time.LocalDate

/**
 * A null friend puts the screen in add mode, and a non-null one puts it in edit mode. The mode
 * picks the title, the save label, whether Delete is shown and which store call runs.
 */
@Composable
fun AddEditScreen(store: BirthdayStore, friend: Friend?, onClose: () -> Unit) {
    val p = LocalLorrorenPalette.current
    val context = LocalContext.current
    val loading by store.loading.collectAsState()
    val error by store.error.collectAsState()
    // Resolved once per context and may be null. When it is null, a successful save closes the
    // screen directly without trying an ad.
    val activity = remember(context) { context.findActivity() }

    // remember has no key, so the fields take the friend's values only on first composition. If a
    // different friend is passed later at the same call site, the old text stays.
    var first by remember { mutableStateOf(friend?.firstName ?: "") }
    var last by remember { mutableStateOf(friend?.lastName ?: "") }
    // A null date means no birthday has been picked yet, and that keeps the save button disabled.
    var date by remember { mutableStateOf(friend?.birthDate) }
    var email by remember { mutableStateOf(friend?.email ?: "") }
    var phone by remember { mutableStateOf(friend?.phone ?: "") }
    var showDeleteDialog by remember { mutableStateOf(false) }

    // The dialog appears only in edit mode. It is hidden before the delete request starts, and the
    // screen closes only if the store reports success. On failure the form stays open with its
    // input intact.
    if (showDeleteDialog && friend != null) {
        DeleteFriendDialog(
            name = friend.fullName,
            onConfirm = {
                showDeleteDialog = false
                store.deleteFriend(friend.id) { ok -> if (ok) onClose() }
            },
            onDismiss = { showDeleteDialog = false },
        )
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(p.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
    ) {
        Spacer(Modifier.height(48.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (friend == null) "Add birthday" else "Edit birthday",
                color = p.ink, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f),
            )
            Box(
                Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(p.cardSecondary)
                    .clickable(onClick = onClose),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.Close, "Close", tint = p.inkSecondary)
            }
        }

        Spacer(Modifier.height(24.dp))

        FormField(first, { first = it }, "First name")
        Spacer(Modifier.height(12.dp))
        FormField(last, { last = it }, "Last name")

        Spacer(Modifier.height(12.dp))
        // Opens the platform date picker, starting at the chosen date or at 2000-01-01 when none
        // is set. DatePickerDialog counts months from zero, so picking March gives m = 2, which
        // becomes LocalDate month 3, and monthValue is reduced by one on the way in. maxDate set
        // to now keeps future dates out of the picker.
        LorrorenCard(Modifier.fillMaxWidth(), onClick = {
            val initial = date ?: LocalDate.of(2000, 1, 1)
            DatePickerDialog(
                context,
                { _, y, m, d -> date = LocalDate.of(y, m + 1, d) },
                initial.year, initial.monthValue - 1, initial.dayOfMonth,
            ).apply {
                datePicker.maxDate = System.currentTimeMillis()
            }.show()
        }) {
            // Uses the same Friend.API_DATE formatter that builds the FriendInput, so the text
            // shown matches the value sent. The placeholder is drawn in the secondary ink colour
            // until a date exists.
            Text(
                date?.format(Friend.API_DATE) ?: "Birth date",
                color = if (date == null) p.inkSecondary else p.ink,
                fontSize = 16.sp,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 18.dp),
            )
        }

        Spacer(Modifier.height(12.dp))
        FormField(email, { email = it }, "Email (optional)", KeyboardType.Email)
        Spacer(Modifier.height(12.dp))
        FormField(phone, { phone = it }, "Phone (optional)", KeyboardType.Phone)

        error?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, color = LorrorenColors.danger, fontSize = 14.sp)
        }

        Spacer(Modifier.height(28.dp))
        // While the store is loading, the spinner replaces both the save and delete buttons, so
        // neither can be pressed during a request.
        if (loading) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = LorrorenColors.brand)
            }
        } else {
            // Save is enabled only with a non-blank first name and a date; the date!! below relies
            // on that check. Tapping it clears any old store error, trims every text field, then
            // submits.
            PrimaryButton(
                title = if (friend == null) "Save birthday 🎂" else "Save changes",
                enabled = first.isNotBlank() && date != null,
                onClick = {
                    store.clearError()
                    val input = FriendInput(first.trim(), last.trim(), date!!.format(Friend.API_DATE), phone.trim(), email.trim())
                    // Shows an interstitial ad when one is ready, then closes the screen.
                    fun closeAfterAd() {
                        if (activity != null) {
                            InterstitialAds.showIfReady(activity) { onClose() }
                        } else {
                            onClose()
                        }
                    }
                    if (friend == null) {
                        // A failed add or update leaves the screen open with the user's input
                        // intact, so they can retry.
                        store.addFriend(input) { ok -> if (ok) closeAfterAd() }
                    } else {
                        store.updateFriend(friend.id, input) { ok -> if (ok) closeAfterAd() }
                    }
                },
            )
            // Delete exists only for a saved friend. Tapping it just raises the confirmation
            // dialog; the dialog's confirm action performs the deletion.
            if (friend != null) {
                Spacer(Modifier.height(16.dp))
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(54.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(LorrorenColors.danger.copy(alpha = 0.12f))
                        .clickable { showDeleteDialog = true },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "Delete birthday",
                        color = LorrorenColors.danger,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
        Spacer(Modifier.height(48.dp))
    }
}

/**
 * A single-line outlined field styled from the palette. Its border is transparent until focused,
 * then turns brand-coloured. keyboardType defaults to plain text; the email and phone fields pass
 * their own types.
 */
@Composable
private fun FormField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    val p = LocalLorrorenPalette.current
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        placeholder = { Text(placeholder, color = p.inkSecondary) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = p.ink,
            unfocusedTextColor = p.ink,
            focusedContainerColor = p.card,
            unfocusedContainerColor = p.card,
            focusedBorderColor = LorrorenColors.brand,
            unfocusedBorderColor = Color.Transparent,
            cursorColor = LorrorenColors.brand,
        ),
        modifier = Modifier.fillMaxWidth(),
    )
}
