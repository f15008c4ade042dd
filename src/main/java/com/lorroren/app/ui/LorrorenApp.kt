/*
 * Builds the app's root UI. It reads the store's onboarded flag, and until that flag is true it
 * shows only an onboarding or sign-in gate, switching between them through local state. Once
 * onboarded, a remembered tab and a remembered screen decide what appears. An add or edit flow
 * fills the whole screen; otherwise the chosen tab's screen is drawn with a floating bottom bar
 * over it. The bar reports tab taps through onSelect and the centre button through onAdd. This
 * root composable owns both pieces of state, so every navigation change is made by reassigning
 * them inside callbacks.
 */
package com.lorroren.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorroren.app.BirthdayStore

/**
 * The store defaults to the ViewModel returned by viewModel(), so callers normally pass nothing,
 * and every child screen receives this same instance.
 */
@Composable
fun LorrorenApp(store: BirthdayStore = viewModel()) {
    // collectAsState recomposes this function whenever the flag changes, so a child screen that
    // completes onboarding switches the app to the main layout without needing any callback.
    val onboarded by store.onboarded.collectAsState()

    // Which gate screen is showing until onboarding is completed.
    var authScreen by remember { mutableStateOf(AuthScreen.Onboarding) }
    // The early return means nothing below composes before onboarding, so tab and screen start as
    // Home and Main the first time the main layout appears.
    if (!onboarded) {
        when (authScreen) {
            AuthScreen.Onboarding -> OnboardingScreen(
                store = store,
                onSignIn = { authScreen = AuthScreen.SignIn },
            )
            AuthScreen.SignIn -> SignInScreen(
                store = store,
                onBack = { authScreen = AuthScreen.Onboarding },
            )
        }
        return
    }

    var tab by remember { mutableStateOf(Tab.Home) }
    // Screen is typed as the base type so it can later hold AddFriend or EditFriend, which carries
    // the friend being edited.
    var screen by remember { mutableStateOf<Screen>(Screen.Main) }
    val p = LocalLorrorenPalette.current

    // Full-screen flows replace the tabbed layout.
    when (val s = screen) {
        is Screen.AddFriend -> {
            // Passing a null friend means no existing entry is given. Closing either flow resets
            // only the screen, and the remembered tab is untouched, so the user returns to the tab
            // they left.
            AddEditScreen(
                store = store,
                friend = null,
                onClose = { screen = Screen.Main },
            )
            // Returning here skips the tabbed layout and the bottom bar for this composition.
            return
        }
        is Screen.EditFriend -> {
            AddEditScreen(
                store = store,
                friend = s.friend,
                onClose = { screen = Screen.Main },
            )
            return
        }
        // Main falls through to draw the tabs below.
        Screen.Main -> Unit
    }

    // BottomBar is the last child of the Box, so it draws over the tab content, aligned to the
    // bottom centre.
    Box(Modifier.fillMaxSize().background(p.background)) {
        when (tab) {
            Tab.Home -> HomeScreen(
                store = store,
                onEdit = { screen = Screen.EditFriend(it) },
            )
            Tab.Calendar -> CalendarScreen(store)
            Tab.Settings -> SettingsScreen(store)
        }

        BottomBar(
            selected = tab,
            onSelect = { tab = it },
            onAdd = { screen = Screen.AddFriend },
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}

@Composable
private fun BottomBar(
    selected: Tab,
    onSelect: (Tab) -> Unit,
    onAdd: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val p = LocalLorrorenPalette.current

    // The navigation-bar inset padding is applied first and the 24/12 dp margins after it, so the
    // rounded card floats above the system bar on any device.
    Surface(
        modifier = modifier
            .padding(WindowInsets.navigationBars.asPaddingValues())
            .padding(horizontal = 24.dp, vertical = 12.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(28.dp),
        color = p.card,
        shadowElevation = 10.dp,
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 20.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BarItem(Icons.Filled.Home, "Home", selected == Tab.Home) { onSelect(Tab.Home) }
            BarItem(Icons.Filled.DateRange, "Calendar", selected == Tab.Calendar) { onSelect(Tab.Calendar) }

            // Center add button
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(brandGradient)
                    .clickable(onClick = onAdd),
                contentAlignment = Alignment.Center,
            ) {
                // The circle holding this icon calls onAdd rather than onSelect, so it opens the
                // add flow without changing the selected tab.
                Icon(
                    Icons.Filled.Add,
                    contentDescription = "Add birthday",
                    tint = Color.White,
                    modifier = Modifier.size(30.dp),
                )
            }

            BarItem(Icons.Filled.Settings, "Settings", selected == Tab.Settings) { onSelect(Tab.Settings) }
        }
    }
}

@Composable
private fun BarItem(icon: ImageVector, label: String, selected: Boolean, onClick: () -> Unit) {
    val p = LocalLorrorenPalette.current
    // Only the selected item uses the brand colour, and the icon and label share this tint.
    val tint = if (selected) LorrorenColors.brand else p.inkSecondary
    // With indication set to null there is no ripple, so selection shows only through tint and
    // font weight. The padding comes after clickable, so it lies inside the touch area and widens
    // the tap target by 10 dp on each side and 4 dp above and below.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick,
            )
            .padding(horizontal = 10.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, contentDescription = label, tint = tint, modifier = Modifier.size(24.dp))
        // The 11 sp label is SemiBold when selected and Medium otherwise.
        Text(
            label,
            color = tint,
            fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
        )
    }
}
