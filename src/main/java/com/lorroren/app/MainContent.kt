package com.lorroren.app

import androidx.compose.runtime.Composable
import com.lorroren.app.ui.LorrorenApp
import com.lorroren.app.ui.LorrorenTheme

/**
 * Root content of MainActivity: the app inside its theme.
 */
internal val appContent: @Composable () -> Unit = {
    LorrorenApp()
}

internal val mainContent: @Composable () -> Unit = {
    LorrorenTheme(appContent)
}
