package com.lorroren.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Add, edit and delete a birthday; the interstitial stand-in shows no ad and the form still closes. */
class AddEditTest : AppTest() {
    private val birthDate = LocalDate.now().plusDays(5).minusYears(40)

    private fun serverNames() = runBlocking { LorrorenApi.fetchFriends(LegacyPrefs.userId(app)) }.map { it.fullName }

    private fun confirmDelete() {
        compose.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
    }

    @Test
    fun addBirthday() {
        signedIn()
        launch()
        compose.onNodeWithContentDescription("Add birthday").performClick()
        val save = compose.onNodeWithText("Save birthday 🎂")
        save.assertIsNotEnabled()
        compose.onNodeWithText("First name").performTextInput(" ")
        compose.onNodeWithText("Birth date").performClick()
        pickDate(LocalDate.of(1985, 3, 5))
        save.assertIsNotEnabled()
        compose.onNodeWithText(" ").performTextReplacement(" Eva ")
        compose.onNodeWithText("Last name").performTextInput("Novak")
        save.assertIsEnabled().performClick()
        waitForText("Eva Novak")
        compose.onNodeWithText("Save birthday 🎂").assertDoesNotExist()
        val saved = runBlocking { LorrorenApi.fetchFriends(LegacyPrefs.userId(app)) }.single()
        assertEquals(listOf("Eva", "Novak", "1985-03-05"), listOf(saved.firstName, saved.lastName, saved.birthDate.toString()))
    }

    /** Signs in with this one birthday and taps its row on Home. */
    private fun openEditScreen(first: String, last: String) {
        signedIn(friend(first, last, birthDate))
        launch()
        waitForText("$first $last")
        compose.onNodeWithText("$first $last", substring = true).performClick()
    }

    @Test
    fun editBirthdayFromItsRow() {
        openEditScreen("Finn", "Old")
        compose.onNodeWithText("Edit birthday").assertExists()
        compose.onNodeWithText(birthDate.toString()).assertExists()
        compose.onNodeWithText("Finn").performTextReplacement("Finnegan")
        compose.onNodeWithText("Save changes").performClick()
        waitForText("Finnegan Old")
        assertEquals(listOf("Finnegan Old"), serverNames())
    }

    @Test
    fun deleteBirthdayBySwipingLeft() {
        signedIn(friend("Gus", "Gone", birthDate), friend("Hal", "Stays", birthDate.plusDays(1)))
        launch()
        waitForText("Gus Gone")
        compose.onNodeWithText("Gus Gone", substring = true).performTouchInput { swipeLeft() }
        compose.onAllNodesWithText("Delete")[0].performClick()
        compose.onNodeWithText("Delete birthday?").assertExists()
        confirmDelete()
        waitForText("Gus Gone", present = false)
        assertEquals(listOf("Hal Stays"), serverNames())
    }

    @Test
    fun deleteBirthdayFromTheEditScreen() {
        openEditScreen("Ida", "Gone")
        compose.onNodeWithText("Delete birthday").performClick()
        confirmDelete()
        waitForText("No birthdays yet")
        assertEquals(emptyList<String>(), serverNames())
    }
}
