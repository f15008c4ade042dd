/*
 * Shows the fixed screen heading "Calendar" in the palette's main ink, large and extra bold.
 */
package com.lorroren.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.CalendarTitleItem(palette: LorrorenPalette) {
    // It reads no state, so it stays the same whatever month is shown or day is selected.
    Text(
        "Calendar",
        color = palette.ink,
        fontSize = 34.sp,
        fontWeight = FontWeight.ExtraBold,
    )
}
