package com.lorroren.app

import androidx.compose.runtime.Composable
import com.lorroren.app.ui.LorrorenApp
import com.lorroren.app.ui.LorrorenTheme

/**
 * Root content of MainActivity: the app inside its theme.
 */
internal val lambda1: @Composable () -> Unit = {
    LorrorenApp()
}

internal val lambda2: @Composable () -> Unit = {
    LorrorenTheme(lambda1)
}
