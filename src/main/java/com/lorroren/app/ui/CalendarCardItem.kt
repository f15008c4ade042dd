/*
 * Draws one calendar card with a month header, a weekday row and a grid for the shown month. The
 * header arrows step monthState back or forward by one month, and a date tap writes that day into
 * selectedState. The caller owns all three states, and because their values are read here, the
 * card recomposes when any of them changes.
 */
package com.lorroren.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.unit.dp
import com.lorroren.app.Friend
import java.time.LocalDate
import java.time.YearMonth

@Composable
fun LazyItemScope.CalendarCardItem(
    today: LocalDate,
    friendsState: State<List<Friend>>,
    monthState: MutableState<YearMonth>,
    selectedState: MutableState<LocalDate>,
) {
    LorrorenCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            // YearMonth arithmetic carries across years, so stepping back from January 2024 gives
            // December 2023.
            MonthHeader(
                month = monthState.value,
                onPrev = { monthState.value = monthState.value.minusMonths(1) },
                onNext = { monthState.value = monthState.value.plusMonths(1) },
            )
            Spacer(Modifier.height(12.dp))
            WeekdayHeader()
            Spacer(Modifier.height(4.dp))
            // hasEvent reads friendsState.value at call time and scans the whole friend list on
            // every call.
            MonthGrid(
                month = monthState.value,
                today = today,
                selectedDate = selectedState.value,
                hasEvent = { d -> friendsState.value.any { it.isOn(d) } },
                onDateClick = { selectedState.value = it },
            )
        }
    }
}
