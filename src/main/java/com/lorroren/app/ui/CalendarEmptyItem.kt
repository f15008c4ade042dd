/*
 * Shows a fixed note that the chosen day has no birthdays, in the palette's secondary ink.
 */
package com.lorroren.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.CalendarEmptyItem(palette: LorrorenPalette) {
    // The text is the same for every day, so the caller decides when this item appears.
    Text(
        "No birthdays on this day",
        color = palette.inkSecondary,
        fontSize = 14.sp,
        modifier = Modifier.padding(horizontal = 4.dp),
    )
}
