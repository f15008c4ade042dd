/*
 * Renders a two-step, passwordless sign-in flow whose step is chosen by the local flag codeSent:
 * first an email field, then a code field. The store's loading and error flows are collected as
 * state, so each change recomposes the screen. Button handlers call store.requestLoginCode and
 * store.verifyLoginCode, and only the request callback flips the local step flag. SignInField and
 * LinkText are private helpers that keep the field and link styling in one place.
 */
package com.lorroren.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorroren.app.BirthdayStore

/**
 * Passwordless sign-in: asks for the email, sends a 6-digit code to it, then
 * verifies the entered code.
 */
@Composable
fun SignInScreen(store: BirthdayStore, onBack: () -> Unit) {
    val colors = LocalLorrorenPalette.current
    // While busy is true, the action buttons and the Back link are hidden and a spinner shows
    // instead, so a second request cannot start while one is running.
    val busy by store.loading.collectAsState()
    val error by store.error.collectAsState()

    // These values are held with remember, not rememberSaveable, so the step, the typed email and
    // the code reset whenever this composable leaves composition or the activity is recreated.
    var codeSent by remember { mutableStateOf(false) }
    var email by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // A non-error confirmation (e.g. "new code sent") — mutually exclusive with `error` display.
    var info by remember { mutableStateOf<String?>(null) }

    // Both vals are assigned in each branch, so the subtitle always shows the email exactly as
    // typed, untrimmed.
    val title: String
    val subtitle: String
    if (!codeSent) {
        title = "Welcome back! \uD83D\uDC4B"
        subtitle = "Enter the email you signed up with"
    } else {
        title = "Check your inbox \u2709\uFE0F"
        subtitle = "We sent a 6-digit code to $email"
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 28.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(56.dp))
        MascotImage(size = 160.dp)
        Spacer(Modifier.height(24.dp))
        Text(
            text = title,
            color = colors.ink,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = subtitle,
            color = colors.inkSecondary,
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(28.dp))

        if (!codeSent) {
            SignInField(
                value = email,
                onValueChange = { email = it },
                label = "Email",
                keyboardType = KeyboardType.Email
            )
        } else {
            // Pasted or typed input is reduced to at most six digits, e.g. "12-34 567" becomes
            // "123456".
            SignInField(
                value = code,
                onValueChange = { code = it.filter { ch -> ch.isDigit() }.take(6) },
                label = "6-digit code",
                keyboardType = KeyboardType.Number
            )
        }

        // When the store has an error, it is shown and any info message is hidden until the error
        // is cleared.
        if (error != null) {
            Spacer(Modifier.height(12.dp))
            Text(
                text = error!!,
                color = LorrorenColors.danger,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        } else if (info != null) {
            Spacer(Modifier.height(12.dp))
            Text(
                text = info!!,
                color = LorrorenColors.brand,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }
        Spacer(Modifier.height(28.dp))

        val emailValid = email.contains("@") && email.contains(".")

        if (busy) {
            CircularProgressIndicator(color = LorrorenColors.brand)
        } else if (!codeSent) {
            // Stale error and info are cleared before the request. If the callback reports false,
            // the screen stays on the email step.
            PrimaryButton(
                title = "Send code",
                enabled = emailValid,
                onClick = {
                    store.clearError()
                    info = null
                    store.requestLoginCode(email.trim()) { sent ->
                        if (sent) codeSent = true
                    }
                }
            )
        } else {
            // Enabled only once exactly six digits are present. The completion lambda is empty, so
            // this screen changes no local state after verification.
            PrimaryButton(
                title = "Sign in",
                enabled = code.length == 6,
                onClick = {
                    store.clearError()
                    info = null
                    store.verifyLoginCode(email.trim(), code) {}
                }
            )
            Spacer(Modifier.height(14.dp))
            // Clears the typed code but stays on the code step. The confirmation appears only when
            // the resend callback reports success.
            LinkText(title = "Resend code", color = LorrorenColors.brand) {
                store.clearError()
                code = ""
                store.requestLoginCode(email.trim()) { sent ->
                    if (sent) info = "New code sent — check your inbox."
                }
            }
        }

        if (!busy) {
            Spacer(Modifier.height(14.dp))
            // In the code step, Back returns to the email step and keeps the email for editing.
            // Only from the email step does it leave the screen through onBack.
            LinkText(title = "Back", color = colors.inkSecondary) {
                store.clearError()
                if (codeSent) {
                    codeSent = false
                    code = ""
                    info = null
                } else {
                    onBack()
                }
            }
        }
        Spacer(Modifier.height(40.dp))
    }
}

/**
 * Full-width, single-line outlined field used by both steps. The label is drawn as a placeholder,
 * so it disappears once text is entered rather than floating above the field.
 */
@Composable
private fun SignInField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardType: KeyboardType
) {
    val colors = LocalLorrorenPalette.current
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(text = label, color = colors.inkSecondary) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = colors.ink,
            unfocusedTextColor = colors.ink,
            focusedContainerColor = colors.card,
            unfocusedContainerColor = colors.card,
            focusedBorderColor = LorrorenColors.brand,
            unfocusedBorderColor = colors.cardSecondary,
            cursorColor = LorrorenColors.brand
        )
    )
}

@Composable
private fun LinkText(
    title: String,
    color: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Clipping comes before clickable so the press ripple keeps the rounded corners. Padding comes
    // after it, so the padded area is part of the touch target.
    Text(
        text = title,
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(8.dp),
        color = color,
        fontSize = 15.sp,
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center
    )
}
