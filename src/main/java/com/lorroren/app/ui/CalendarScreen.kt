/*
 * Shows a month calendar with the birthdays on a chosen day listed beneath it. CalendarScreen
 * keeps the shown month and the selected date in remembered state and collects the friend list
 * from the store. MonthGrid is given a per-date hasEvent predicate, which draws the dots, and a
 * click callback that sets selectedDate. That recomposes the screen and refilters the list below.
 * The chevrons change only the shown month, so the selection and its list stay put while the user
 * browses other months.
 */
package com.lorroren.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorroren.app.BirthdayStore
import com.lorroren.app.Friend
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

@Composable
fun CalendarScreen(store: BirthdayStore) {
    val palette = LocalLorrorenPalette.current
    // collectAsState recomposes the screen whenever the store emits a new list, so the grid dots
    // and the day's list both refresh from the same snapshot.
    val friendsState = store.friends.collectAsState()
    // This is read again on every recomposition, while selectedDate below takes today's value only
    // once, at first composition.
    val today = LocalDate.now()
    // remember keeps the month across recompositions only; it starts again from YearMonth.now()
    // when the composable leaves and re-enters composition.
    var currentMonth by remember { mutableStateOf(YearMonth.now()) }
    var selectedDate by remember { mutableStateOf(today) }
    // This is recomputed on each recomposition from the current selection; an empty result
    // switches the list section to the placeholder text.
    val eventsOnSelected = friendsState.value.filter { it.isOn(selectedDate) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, top = 48.dp, end = 20.dp, bottom = 130.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Text("Calendar", color = palette.ink, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
        }
        item {
            Card(
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = palette.card),
                border = BorderStroke(0.5.dp, palette.hairline),
            ) {
                Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    MonthHeader(
                        month = currentMonth,
                        onPrev = { currentMonth = currentMonth.minusMonths(1) },
                        onNext = { currentMonth = currentMonth.plusMonths(1) },
                    )
                    WeekdayHeader()
                    MonthGrid(
                        month = currentMonth,
                        selectedDate = selectedDate,
                        today = today,
                        hasEvent = { date -> friendsState.value.any { it.isOn(date) } },
                        onDateClick = { selectedDate = it },
                    )
                }
            }
        }
        item {
            // The locale is fixed to English, so the weekday and month names don't follow the
            // device language; 2024-03-05 renders as "Tuesday, Mar 5".
            Text(selectedDate.format(DateTimeFormatter.ofPattern("EEEE, MMM d", Locale.ENGLISH)), color = LocalLorrorenPalette.current.inkSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        if (eventsOnSelected.isEmpty()) {
            item {
                Text("No birthdays on this day.", color = palette.inkSecondary, fontSize = 14.sp)
            }
        } else {
            // LazyColumn requires unique keys, so friend ids must not repeat within one day's
            // results; the prefix only makes the key a distinct string.
            items(eventsOnSelected, key = { "cal-" + it.id }) { friend ->
                FriendRow(friend, palette, selectedDate)
            }
        }
    }
}

@Composable
internal fun MonthHeader(
    month: YearMonth,
    onPrev: () -> Unit,
    onNext: () -> Unit,
) {
    val palette = LocalLorrorenPalette.current
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
        ChevronButton(Icons.Filled.KeyboardArrowLeft, onPrev)
        // The pattern renders YearMonth 2024-03 as "March 2024"; with SpaceBetween, the label
        // stays centred between the two chevrons.
        Text(month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)), color = palette.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        ChevronButton(Icons.Filled.KeyboardArrowRight, onNext)
    }
}

@Composable
private fun ChevronButton(icon: ImageVector, onClick: () -> Unit) {
    val palette = LocalLorrorenPalette.current
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(palette.cardSecondary)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, contentDescription = null, tint = LorrorenColors.brand) }
}

@Composable
internal fun WeekdayHeader() {
    val palette = LocalLorrorenPalette.current
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        // The labels are in a fixed Monday-first order, which must match the leadingDays offset in
        // MonthGrid or the dates would land under the wrong weekday.
        listOf("Mo", "Tu", "We", "Th", "Fr", "Sa", "Su").forEach {
            // Each label takes an equal weight of 1, as each grid cell does, so the headers line
            // up over the day columns.
            Text(it, color = palette.inkSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
        }
    }
}

@Composable
internal fun MonthGrid(
    month: YearMonth,
    selectedDate: LocalDate,
    today: LocalDate,
    hasEvent: (LocalDate) -> Boolean,
    onDateClick: (LocalDate) -> Unit,
) {
    val palette = LocalLorrorenPalette.current
    val firstOfMonth = month.atDay(1)
    // Monday-first offset of the 1st within its week
    val leadingDays = (firstOfMonth.dayOfWeek.value + 6) % 7
    val daysInMonth = month.lengthOfMonth()
    // This rounds up to whole weeks: March 2024 gives (4+31+6)/7 = 5 rows; February 2021 starts on
    // a Monday, so (0+28+6)/7 = 4 rows; the most is 6+31 = 37 cells, rounded up to 42.
    val totalCells = ((leadingDays + daysInMonth + 6) / 7) * 7

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        repeat(totalCells / 7) { row ->
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                repeat(7) { col ->
                    val index = row * 7 + col
                    // This maps a cell position to a day of the month; in March 2024, index 4
                    // becomes day 1, and indexes below 4 give zero or negative days.
                    val day = index - leadingDays + 1
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .padding(2.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Cells outside the month still keep their weighted, square box, so every
                        // row has seven equal columns and the empty leading and trailing slots
                        // hold their place.
                        if (day in 1..daysInMonth) {
                            val date = month.atDay(day)
                            DayCell(
                                date = date,
                                isSelected = date == selectedDate,
                                isToday = date == today,
                                hasEvent = hasEvent(date),
                                onClick = { onDateClick(date) },
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun DayCell(
    date: LocalDate,
    isSelected: Boolean,
    isToday: Boolean,
    hasEvent: Boolean,
    onClick: () -> Unit,
) {
    val palette = LocalLorrorenPalette.current
    val shape = RoundedCornerShape(12.dp)
    // The remembered source is paired with indication = null, so taps register without the default
    // ripple over the rounded cell.
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clip(shape)
            .then(
                when {
                    // The order matters: a selected day that is also today gets the gradient, not
                    // the today highlight, though its number is still bold.
                    isSelected -> Modifier.background(brandGradient)
                    isToday -> Modifier.background(palette.cardSecondary)
                    else -> Modifier
                }
            )
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                "${date.dayOfMonth}",
                color = if (isSelected) Color.White else palette.ink,
                fontSize = 14.sp,
                fontWeight = if (isSelected || isToday) FontWeight.Bold else FontWeight.Medium,
            )
            // The dot is always laid out, even when transparent, so day numbers sit at the same
            // height whether or not the day has a birthday.
            Box(
                modifier = Modifier
                    .padding(top = 2.dp)
                    .size(5.dp)
                    .clip(CircleShape)
                    .background(
                        when {
                            // The dot turns white on the selected day so it shows against the
                            // gradient background.
                            hasEvent && isSelected -> Color.White
                            hasEvent -> LorrorenColors.pink
                            else -> Color.Transparent
                        }
                    )
            )
        }
    }
}

/** One birthday on the picked day: avatar, name, and the age turned on [date]. */
@Composable
private fun FriendRow(friend: Friend, palette: LorrorenPalette, date: LocalDate) {
    LorrorenCard(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Avatar(friend.id, friend.initials)
            Column(Modifier.padding(start = 14.dp)) {
                Text(friend.fullName, color = palette.ink, fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
                // The age is computed for the picked date rather than for today, so the number
                // follows whichever day is selected in the grid.
                Text("Turns ${friend.ageTurning(date)}", color = palette.inkSecondary, fontSize = 13.sp)
            }
        }
    }
}
