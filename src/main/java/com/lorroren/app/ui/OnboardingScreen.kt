/*
 * Runs a four-step first-run wizard that collects name, birth date, phone and email into local
 * Compose state, then hands them to the store in one `completeOnboarding` call. A single `step`
 * index from 0 to 3 selects the heading, the input shown, the validity rule, the highlighted
 * progress dot and the button label. The store's `loading` and `error` flows are only read here:
 * `loading` swaps the button for a spinner and hides the links, and `error` is shown under the
 * input. `OnboardingField` gives the text steps one shared look, and the phone step also uses the
 * `dialCodes` list.
 */
package com.lorroren.app.ui

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorroren.app.BirthdayStore
import com.lorroren.app.Friend
import java.time.LocalDate

// Dial codes offered by the phone step's picker.
private val dialCodes = listOf(
    "+385", "+386", "+387", "+381", "+389", "+382",
    "+43", "+49", "+39", "+41", "+33", "+34", "+31", "+32", "+44", "+353",
    "+46", "+47", "+45", "+358", "+48", "+420", "+421", "+36", "+40", "+359",
    "+30", "+351", "+1"
)

/**
 * First-run setup wizard. Collects the user's profile in four conversational
 * steps and then calls [BirthdayStore.completeOnboarding]. A user who already
 * has an account can jump to sign-in with "Already have an account?".
 */
@Composable
fun OnboardingScreen(store: BirthdayStore, onSignIn: () -> Unit = {}) {
    val palette = LocalLorrorenPalette.current
    val context = LocalContext.current
    val loading by store.loading.collectAsState()
    val error by store.error.collectAsState()
    // Stays in 0..3 because Continue only increments below 3 and Back only decrements above 0, so
    // the `[step]` lookups below never go out of range.
    var step by remember { mutableStateOf(0) }
    var firstName by remember { mutableStateOf("") }
    var lastName by remember { mutableStateOf("") }
    var birthDate by remember { mutableStateOf<LocalDate?>(null) }
    var dialCode by remember { mutableStateOf("+385") }
    var phone by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }

    // Rebuilt on every recomposition, so the step-1 heading tracks the current `firstName`, and
    // each step's title and subtitle come out as one pair.
    val (title, subtitle) = listOf(
        "Hi! I'm Birthy \uD83D\uDC4B" to "What's your name?",
        "Nice to meet you, $firstName! \uD83C\uDF82" to "When is your birthday?",
        "Almost there! \uD83D\uDCF1" to "What's your phone number?",
        "Last step! \u2709\ufe0f" to "What's your email?",
    )[step]

    Column(
        modifier = Modifier.fillMaxSize().background(palette.background).verticalScroll(rememberScrollState()).padding(horizontal = 28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(56.dp))
        MascotImage(size = 160.dp)
        Spacer(Modifier.height(24.dp))
        Text(title, color = palette.ink, fontSize = 26.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Spacer(Modifier.height(6.dp))
        Text(subtitle, color = palette.inkSecondary, fontSize = 16.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(28.dp))

        when (step) {
            0 -> {
                OnboardingField(firstName, { firstName = it }, "First name")
                Spacer(Modifier.height(12.dp))
                OnboardingField(lastName, { lastName = it }, "Last name")
            }
            1 -> {
                // Falls back to a placeholder until a date is picked; a picked date is formatted
                // with the same `Friend.API_DATE` pattern that is later sent to the store.
                val shown = birthDate?.format(Friend.API_DATE) ?: "Pick your birth date \uD83C\uDF88"
                // `DatePickerDialog` counts months from 0 while `LocalDate` counts from 1, so the
                // month is shifted both ways. For example, the 2000-01-01 default opens the dialog
                // at month 0, and picking March returns m=2, which is stored as month 3. Setting
                // `maxDate` to now blocks picking any future date.
                LorrorenCard(modifier = Modifier.fillMaxWidth(), onClick = {
                    val initial = birthDate ?: LocalDate.of(2000, 1, 1)
                    val dialog = DatePickerDialog(
                        context,
                        { _, y, m, d -> birthDate = LocalDate.of(y, m + 1, d) },
                        initial.year, initial.monthValue - 1, initial.dayOfMonth,
                    )
                    dialog.datePicker.maxDate = System.currentTimeMillis()
                    dialog.show()
                }) {
                    Text(
                        shown, modifier = Modifier.padding(20.dp).fillMaxWidth(),
                        color = if (birthDate == null) palette.inkSecondary else palette.ink,
                        fontSize = 17.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center,
                    )
                }
            }
            2 -> Row(verticalAlignment = Alignment.CenterVertically) {
                // Remembered inside this branch, so the menu's open state is lost whenever the
                // wizard leaves step 2.
                var dialExpanded by remember { mutableStateOf(false) }
                Box {
                    LorrorenCard(onClick = { dialExpanded = true }) {
                        Text(dialCode, color = palette.ink, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                    }
                    DropdownMenu(expanded = dialExpanded, onDismissRequest = { dialExpanded = false }) {
                        dialCodes.forEach { code ->
                            DropdownMenuItem(text = { Text(code) }, onClick = { dialCode = code; dialExpanded = false })
                        }
                    }
                }
                Spacer(Modifier.width(10.dp))
                // `weight(1f)` gives the field the row width left after the dial-code card and the
                // 10dp spacer; `OnboardingField` then adds `fillMaxWidth` within that share.
                OnboardingField(phone, { phone = it }, "Phone number", KeyboardType.Phone, modifier = Modifier.weight(1f))
            }
            3 -> OnboardingField(email, { email = it }, "Email", KeyboardType.Email)
        }

        // Shows whatever message the store holds; each action below clears it first, so a message
        // from an earlier attempt does not carry over to another step.
        error?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, color = LorrorenColors.danger, fontSize = 14.sp, textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(28.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // One dot per step; the current step's dot is 10dp and in the brand colour, and all
            // others are 8dp in the muted card colour.
            for (i in 0..3) {
                Box(
                    Modifier.size(if (i == step) 10.dp else 8.dp).clip(CircleShape)
                        .background(if (i == step) LorrorenColors.brand else palette.cardSecondary),
                )
            }
        }
        Spacer(Modifier.height(20.dp))

        // Only the current step gates the button, and last name is never required. The email rule
        // only checks that '@' and '.' both appear somewhere, so "a.b@c" passes.
        val valid = when (step) {
            0 -> firstName.isNotBlank()
            1 -> birthDate != null
            2 -> phone.isNotBlank()
            else -> email.contains("@") && email.contains(".")
        }
        // While a request is running the button is not composed at all, so the final step cannot
        // be submitted twice.
        if (loading) {
            CircularProgressIndicator(color = LorrorenColors.brand)
        } else {
            PrimaryButton(
                if (step < 3) "Continue" else "Let's celebrate! \uD83C\uDF89",
                enabled = valid,
            ) {
                store.clearError()
                // `birthDate!!` holds here because step 1 cannot be left forward without a date
                // and nothing resets it to null. Phone trimming only strips the ends before the
                // dial code is prepended, for example "+385" plus " 911234567 " gives
                // "+385911234567".
                if (step < 3) step += 1
                else store.completeOnboarding(
                    firstName.trim(), lastName.trim(), birthDate!!.format(Friend.API_DATE),
                    dialCode + phone.trim(), email.trim(), {},
                )
            }
        }
        // Sign-in is only offered on the first step and not while loading. It clears the store
        // error before handing control to `onSignIn`.
        if (step == 0 && !loading) {
            Spacer(Modifier.height(18.dp))
            Text(
                "Already have an account? Sign in",
                modifier = Modifier.clip(RoundedCornerShape(8.dp))
                    .clickable { store.clearError(); onSignIn() }.padding(8.dp),
                color = palette.inkSecondary, fontSize = 14.sp, fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
            )
        }
        // Going back keeps all entered values, because the state lives above the `when` and is not
        // reset per step.
        if (step > 0 && !loading) {
            Spacer(Modifier.height(14.dp))
            Text(
                "Back",
                modifier = Modifier.clip(RoundedCornerShape(8.dp))
                    .clickable { store.clearError(); step -= 1 }.padding(8.dp),
                color = palette.inkSecondary, fontSize = 15.sp, fontWeight = FontWeight.Medium,
            )
        }
        Spacer(Modifier.height(40.dp))
    }
}

/** Themed single-line field for the onboarding steps. */
@Composable
private fun OnboardingField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    modifier: Modifier = Modifier,
) {
    val palette = LocalLorrorenPalette.current
    // The caller's modifier is applied before `fillMaxWidth`, so a weight set by the phone row
    // bounds the width the field fills. The field is always single-line, and its borders and
    // cursor use the brand and palette colours.
    OutlinedTextField(
        value = value, onValueChange = onValueChange, modifier = modifier.fillMaxWidth(),
        placeholder = { Text(placeholder, color = palette.inkSecondary) },
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = palette.ink, unfocusedTextColor = palette.ink,
            focusedContainerColor = palette.card, unfocusedContainerColor = palette.card,
            cursorColor = LorrorenColors.brand,
            focusedBorderColor = LorrorenColors.brand, unfocusedBorderColor = palette.cardSecondary,
        ),
    )
}
