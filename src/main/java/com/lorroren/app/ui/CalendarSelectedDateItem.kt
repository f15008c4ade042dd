/*
 * Shows the selected date as an upper-case section label, so 2024-03-05 becomes "5 MARCH".
 */
package com.lorroren.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

@Composable
fun LazyItemScope.CalendarSelectedDateItem(selectedState: MutableState<LocalDate>) {
    // Locale.ENGLISH is fixed for both formatting and upper-casing, so month names stay English
    // whatever the device locale is.
    SectionLabel(
        selectedState.value
            .format(DateTimeFormatter.ofPattern("d MMMM", Locale.ENGLISH))
            .uppercase(Locale.ENGLISH),
    )
}
