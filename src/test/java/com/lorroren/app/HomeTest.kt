package com.lorroren.app

import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Home: today's and upcoming birthdays, search, send wishes; the bottom bar. */
class HomeTest : AppTest() {
    private val today = LocalDate.now()

    private fun launchWithFriends() {
        signedIn(
            friend("Cy", "Later", today.plusDays(10).minusYears(25)),
            friend("Dora", "Today", today.minusYears(30)),
            friend("Ben", "Soon", today.plusDays(3).minusYears(20)),
        )
        launch()
        waitForText("Ben Soon")
    }

    private fun top(text: String) = compose.onNodeWithText(text, substring = true).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun todayAndUpcomingSortedWithSearch() {
        launchWithFriends()
        compose.onNodeWithText("BIRTHDAY TODAY").assertExists()
        compose.onNodeWithText("Dora Today").assertExists()
        compose.onNodeWithText("1 birthday today", substring = true).assertExists()
        compose.onNodeWithText("in 3 days", substring = true).assertExists()
        compose.onNodeWithText("in 10 days", substring = true).assertExists()
        assertTrue(top("Ben Soon") < top("Cy Later"))

        compose.onNodeWithText("Search birthdays").performTextInput(" cy ")
        waitForText("Ben Soon", present = false)
        compose.onNodeWithText("Cy Later", substring = true).assertExists()
        compose.onNodeWithText("Dora Today").assertDoesNotExist()
        compose.onNodeWithText(" cy ").performTextReplacement("zzz")
        waitForText("No birthdays match \"zzz\"")
    }

    @Test
    fun sendWishesOpensTheShareChooser() {
        launchWithFriends()
        compose.onNodeWithText("Send wishes ✨").performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Happy birthday, Dora! 🎂🎉 Wishing you an amazing 30th year!", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun bottomBarSwitchesTabsAndOpensTheAddForm() {
        signedIn()
        launch()
        waitForText("No birthdays yet. Tap + to add one.")
        compose.onNodeWithText("Calendar").performClick()
        compose.onNodeWithText("Mo").assertExists()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Reminder time").assertExists()
        compose.onNodeWithText("Home").performClick()
        compose.onNodeWithText("Birthdays").assertExists()
        compose.onNodeWithContentDescription("Add birthday").performClick()
        compose.onNodeWithText("Birth date").assertExists()
        compose.onNodeWithContentDescription("Close").performClick()
        compose.onNodeWithText("Birthdays").assertExists()
    }
}
