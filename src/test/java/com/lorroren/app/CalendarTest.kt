package com.lorroren.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import org.junit.Test

/** Calendar: month paging, picking a day, that day's birthdays; 29 February shows on the 28th in other years. */
class CalendarTest : AppTest() {
    private var shown = YearMonth.now()

    private fun pageTo(month: YearMonth) {
        while (shown < month) {
            val title = shown.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH))
            // The chevrons are the month title's siblings without text: previous, then next.
            compose.onAllNodes(
                hasAnySibling(hasText(title)) and hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text),
            )[1].performClick()
            shown = shown.plusMonths(1)
        }
        compose.onNodeWithText(shown.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH))).assertExists()
    }

    @Test
    fun pickADayAndSeeItsBirthdays() {
        signedIn(friend("Lea", "Leap", LocalDate.of(2000, 2, 29)))
        launch()
        waitForText("Lea Leap")
        compose.onNodeWithText("Calendar").performClick()

        var year = LocalDate.now().plusMonths(1).year
        while (YearMonth.of(year, 2).isLeapYear) year++
        pageTo(YearMonth.of(year, 2))
        compose.onNodeWithText("28").performClick()
        compose.onNodeWithText("Lea Leap").assertExists()
        compose.onNodeWithText("Turns ${year - 2000}").assertExists()

        while (!YearMonth.of(year, 2).isLeapYear) year++
        pageTo(YearMonth.of(year, 2))
        compose.onNodeWithText("28").performClick()
        compose.onNodeWithText("No birthdays on this day.").assertExists()
        compose.onNodeWithText("29").performClick()
        compose.onNodeWithText("Lea Leap").assertExists()
    }
}
