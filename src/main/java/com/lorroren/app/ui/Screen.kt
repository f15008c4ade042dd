/*
 * Sealed set of screens, so `when` can be exhaustive; only EditFriend carries data.
 */
package com.lorroren.app.ui

import com.lorroren.app.Friend

internal sealed class Screen {
    data object Main : Screen()
    data object AddFriend : Screen()
    data class EditFriend(val friend: Friend) : Screen()
}
