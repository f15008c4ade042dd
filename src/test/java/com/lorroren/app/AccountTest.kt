package com.lorroren.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import android.app.AlarmManager
import com.lorroren.app.notifications.ReminderScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Create an account, sign in with the emailed code, sign out, delete the account. */
class AccountTest : AppTest() {
    private fun button(text: String) = compose.onNodeWithText(text)

    /** Goes through onboarding's four steps, checking that Continue waits for valid input. */
    private fun onboard(email: String) {
        button("Continue").assertIsNotEnabled()
        compose.onNodeWithText("First name").performTextInput("  ")
        button("Continue").assertIsNotEnabled()
        compose.onNodeWithText("  ").performTextReplacement("Ana")
        button("Continue").assertIsEnabled().performClick()
        button("Continue").assertIsNotEnabled()
        compose.onNodeWithText("Pick your birth date", substring = true).performClick()
        pickDate(LocalDate.of(1990, 5, 17))
        button("Continue").performClick()
        button("Back").performClick()
        compose.onNodeWithText("1990-05-17").assertExists()
        button("Continue").performClick()
        compose.onNodeWithText("Phone number").performTextInput("912345678")
        button("Continue").performClick()
        compose.onNodeWithText("Email").performTextInput("ana@example")
        button("Let's celebrate! \uD83C\uDF89").assertIsNotEnabled()
        compose.onNodeWithText("ana@example").performTextReplacement(email)
        button("Let's celebrate! \uD83C\uDF89").performClick()
    }

    @Test
    fun createAccountThenTabs() {
        launch()
        val email = TestBackend.newEmail()
        onboard(email)
        waitForText("No birthdays yet")
        assertTrue(LegacyPrefs.isOnboarded(app))
        assertTrue(runBlocking { LorrorenApi.loginRequest(email) }.isSuccess)
    }

    @Test
    fun createAccountShowsTheServersError() {
        val email = TestBackend.newEmail()
        runBlocking { LorrorenApi.addUser("Ana", "", "1990-01-01", "+3851", email) }
        launch()
        onboard(email)
        waitForText("An account with this email already exists")
        compose.onNodeWithText("Last step!", substring = true).assertExists()
    }

    @Test
    fun signInWithTheEmailedCode() {
        val email = TestBackend.newEmail()
        val userId = runBlocking { LorrorenApi.addUser("Ana", "", "1990-01-01", "+3851", email) }
        launch()
        button("Already have an account? Sign in").performClick()
        button("Back").performClick()
        button("Already have an account? Sign in").performClick()
        compose.onNodeWithText("Email").performTextInput(email)
        button("Send code").performClick()
        waitForText("Check your inbox")
        val firstCode = TestBackend.printedCode(email)
        button("Resend code").performClick()
        waitForText("New code sent")
        compose.onNodeWithText("6-digit code").performTextInput(firstCode)
        if (firstCode != TestBackend.printedCode(email)) {
            button("Sign in").performClick()
            waitForText("Invalid or expired code")
        }
        compose.onNodeWithText(firstCode).performTextReplacement(TestBackend.printedCode(email))
        button("Sign in").performClick()
        waitForText("No birthdays yet")
        assertEquals(userId, LegacyPrefs.userId(app))
    }

    /** Taps the settings row [text], then the dialog's button of the same name. */
    private fun confirm(text: String) {
        tapRow(text)
        compose.onNode(hasText(text) and hasAnyAncestor(isDialog()) and hasClickAction()).performClick()
    }

    @Test
    fun signOutClearsTheSession() {
        signedIn(friend("Bo", "Day", LocalDate.now().plusDays(3)))
        ReminderScheduler.schedule(app)
        launch()
        waitForText("Bo Day")
        compose.onNodeWithText("Settings").performClick()
        confirm("تسجيل الخروج")
        waitForText("Hi! I'm Birthy")
        assertEquals("", LegacyPrefs.userId(app))
        assertEquals(emptyList<Friend>(), FriendCache.load(app))
        assertNull(shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())
    }

    @Test
    fun deleteAccountRemovesItFromTheServer() {
        val email = signedIn()
        launch()
        compose.onNodeWithText("Settings").performClick()
        confirm("حذف الحساب")
        waitForText("Hi! I'm Birthy")
        assertEquals("", LegacyPrefs.userId(app))
        assertTrue(runBlocking { LorrorenApi.loginRequest(email) }.isFailure)
    }
}
