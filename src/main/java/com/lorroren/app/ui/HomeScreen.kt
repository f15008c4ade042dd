/*
 * Builds the home screen, which lists birthdays from the store's friends flow, filtered by a
 * search query and split into a today section and an upcoming section. HomeScreen owns the search
 * text and the friend waiting for delete confirmation; every child gets data and callbacks from it
 * and holds no list state of its own. Upcoming rows sit inside SwipeRevealRow, whose Edit and
 * Delete actions go back to HomeScreen, where Delete opens DeleteFriendDialog before the store
 * removes the friend. A confetti overlay and a banner ad are layered over the list.
 */
package com.lorroren.app.ui

import android.content.Intent
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.lorroren.app.BirthdayStore
import com.lorroren.app.Friend
import com.lorroren.app.R
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/** Today + Upcoming list. Tap a card to edit; swipe left to edit / delete. */
@Composable
fun HomeScreen(store: BirthdayStore, onEdit: (Friend) -> Unit) {
    val palette = LocalLorrorenPalette.current
    // collectAsState recomposes the screen each time the store emits a new friend list.
    val friends by store.friends.collectAsState()
    var search by remember { mutableStateOf("") }
    // Holds the friend whose delete is awaiting confirmation; non-null means the dialog is
    // showing.
    var confirmDelete by remember { mutableStateOf<Friend?>(null) }

    // Recomputed only when the list or the query changes. The query is trimmed, so a blank or
    // all-space query becomes "" and matches every friend, because contains("") is always true.
    val filtered = remember(friends, search) {
        friends.filter { it.fullName.contains(search.trim(), ignoreCase = true) }
    }
    val today = filtered.filter { it.isToday() }
    // A friend lands in exactly one of the two lists, since upcoming is the complement of today,
    // sorted with the fewest days first.
    val upcoming = filtered.filterNot { it.isToday() }.sortedBy { it.daysUntilBirthday() }

    // Both buttons clear confirmDelete, which closes the dialog; confirm deletes by id first.
    confirmDelete?.let { friend ->
        DeleteFriendDialog(
            name = friend.fullName,
            onConfirm = {
                store.deleteFriend(friend.id)
                confirmDelete = null
            },
            onDismiss = { confirmDelete = null },
        )
    }

    Box(Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 20.dp, top = 24.dp, end = 20.dp, bottom = 190.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { HomeHeader(palette, today, search, onSearch = { search = it }) }

            if (today.isNotEmpty()) {
                // Lazy list keys must be unique; the "today-" prefix keeps these keys apart from
                // the bare ids used for upcoming rows.
                items(today, key = { "today-${it.id}" }) { friend -> TodayHeroCard(friend) }
            }
            if (upcoming.isNotEmpty()) {
                item { UpcomingHeader() }
                // Keying by id keeps each row's swipe offset attached to the same friend when the
                // sorted order changes.
                items(upcoming, key = { it.id }) { friend ->
                    SwipeRevealRow(
                        onEdit = { onEdit(friend) },
                        onDelete = { confirmDelete = friend },
                    ) {
                        // Tapping the row and the revealed Edit action both lead to onEdit.
                        UpcomingRow(friend, onClick = { onEdit(friend) })
                    }
                }
            }
            // The empty state appears only when the filtered result has no friends at all.
            if (today.isEmpty() && upcoming.isEmpty()) {
                item { HomeEmptyState(palette, search) }
            }
        }

        // Depends on the filtered list, so a search that hides today's friends also removes the
        // confetti.
        if (today.isNotEmpty()) {
            ConfettiOverlay(Modifier.align(Alignment.TopCenter).fillMaxSize())
        }

        // Declared last in the Box, so it draws above the list and the confetti.
        BannerAd(
            Modifier
                .align(Alignment.BottomCenter)
                .padding(WindowInsets.navigationBars.asPaddingValues())
                .padding(bottom = 100.dp),
        )
    }
}

@Composable
fun DeleteFriendDialog(name: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Tapping outside the dialog or pressing back calls onDismiss, the same as Cancel.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { DeleteConfirmLabel() } },
        dismissButton = { TextButton(onClick = onDismiss) { CancelLabel() } },
        title = { DeleteTitle() },
        text = { Text("Remove $name from your birthdays? This can't be undone.") },
    )
}

/** Title, a line about today's birthdays and the search field. */
@Composable
private fun HomeHeader(palette: LorrorenPalette, today: List<Friend>, search: String, onSearch: (String) -> Unit) {
    Column {
        Text("Birthdays", color = palette.ink, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
        // Picks singular or plural wording, e.g. size 3 gives "3 birthdays today 🎉".
        Text(
            when (today.size) {
                0 -> "No birthdays today"
                1 -> "1 birthday today 🎉"
                else -> "${today.size} birthdays today 🎉"
            },
            color = palette.inkSecondary,
            fontSize = 15.sp,
        )
        Spacer(Modifier.height(16.dp))
        SearchField(search, onSearch)
    }
}

@Composable
private fun UpcomingHeader() {
    SectionLabel("UPCOMING")
}

@Composable
private fun HomeEmptyState(palette: LorrorenPalette, search: String) {
    // Tells an empty store apart from a search with no match, quoting the trimmed query.
    Text(
        if (search.isBlank()) "No birthdays yet. Tap + to add one." else "No birthdays match \"${search.trim()}\".",
        color = palette.inkSecondary,
        fontSize = 15.sp,
        modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
    )
}

/** The Home banner ad. */
@Composable
private fun BannerAd(modifier: Modifier = Modifier) {
    // The factory runs once, when the view is first created, so the ad is requested once rather
    // than on every recomposition.
    AndroidView(
        factory = { context ->
            AdView(context).apply {
                setAdSize(AdSize.BANNER)
                // The ad unit id is read from a string resource.
                adUnitId = context.getString(R.string.admob_banner_unit_id)
                loadAd(AdRequest.Builder().build())
            }
        },
        modifier = modifier,
    )
}

@Composable
private fun DeleteConfirmLabel() {
    Text("Delete", color = LorrorenColors.danger, fontWeight = FontWeight.Bold)
}

@Composable
private fun CancelLabel() {
    Text("Cancel")
}

@Composable
private fun DeleteTitle() {
    Text("Delete birthday?")
}

/** Search field. */
@Composable
private fun SearchField(query: String, onQueryChange: (String) -> Unit) {
    val palette = LocalLorrorenPalette.current
    // The border is transparent until focus, so the unfocused field shows only its card-coloured
    // fill.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("Search birthdays", color = palette.inkSecondary) },
        leadingIcon = { Icon(Icons.Filled.Search, null, tint = palette.inkSecondary) },
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = palette.ink,
            unfocusedTextColor = palette.ink,
            focusedContainerColor = palette.card,
            unfocusedContainerColor = palette.card,
            cursorColor = LorrorenColors.brand,
            focusedBorderColor = LorrorenColors.brand,
            unfocusedBorderColor = Color.Transparent,
        ),
    )
}

@Composable
private fun TodayHeroCard(friend: Friend) {
    val context = LocalContext.current
    // Remembered per friend and context so the click handler is rebuilt when either changes; the
    // message is built at tap time.
    val shareWishes = remember(friend, context) {
        {
            val age = friend.ageTurning()
            // Ordinal suffix: 21 gives 21 % 100 = 21, outside 11..13, then 21 % 10 = 1, so "st";
            // 112 gives 112 % 100 = 12, so "th" rather than "nd".
            val suffix = if (age % 100 in 11..13) "th" else when (age % 10) { 1 -> "st"; 2 -> "nd"; 3 -> "rd"; else -> "th" }
            val msg = "Happy birthday, ${friend.firstName}! 🎂🎉 " +
                "Wishing you an amazing $age$suffix year!"
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, msg)
            }
            // Wraps the send intent in a chooser so the user picks which app receives the text.
            context.startActivity(Intent.createChooser(send, "Send wishes"))
        }
    }

    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(brandGradient)
            .padding(20.dp),
    ) {
        // Placed before the Column so the text draws over the mascot in the bottom-right corner.
        MascotImage(96.dp, happy = true, modifier = Modifier.align(Alignment.BottomEnd))
        Column {
            Text("BIRTHDAY TODAY", color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp,
                fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp)
            Spacer(Modifier.height(8.dp))
            Text(friend.fullName, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Text("Turning ${friend.ageTurning()} today 🎈", color = Color.White.copy(alpha = 0.9f), fontSize = 15.sp)
            Spacer(Modifier.height(14.dp))
            Box(
                Modifier
                    .clip(RoundedCornerShape(50))
                    .background(Color.White)
                    .clickable(onClick = shareWishes)
                    .padding(horizontal = 18.dp, vertical = 10.dp),
            ) {
                Text("Send wishes ✨", color = LorrorenColors.brandDeep, fontWeight = FontWeight.Bold, fontSize = 14.sp)
            }
        }
    }
}

/** Tappable (to edit) / swipe-revealable upcoming friend row. */
@Composable
private fun UpcomingRow(friend: Friend, onClick: () -> Unit) {
    val palette = LocalLorrorenPalette.current
    val daysAway = friend.daysUntilBirthday()
    // A fixed English locale gives month names like "5 March" regardless of device language; the
    // year is left out.
    val dateLabel = friend.birthDate.format(DateTimeFormatter.ofPattern("d MMMM", Locale.ENGLISH))
    LorrorenCard(modifier = Modifier.fillMaxWidth(), onClick = onClick) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Avatar(friend.id, friend.initials)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(friend.fullName, color = palette.ink, fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
                Text("$dateLabel · turns ${friend.ageTurning()}", color = palette.inkSecondary, fontSize = 13.sp)
            }
            DaysChip(daysAway)
        }
    }
}

@Composable
private fun DaysChip(days: Int) {
    val palette = LocalLorrorenPalette.current
    // Seven days or fewer counts as soon: 7 gets the pink chip with white text, 8 gets the muted
    // one.
    val soon = days <= 7
    Box(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(if (soon) LorrorenColors.pink else palette.cardSecondary)
            .padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        Text(
            if (days == 1) "in 1 day" else "in $days days",
            color = if (soon) Color.White else palette.inkSecondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** Swipe-left reveals Edit + Delete actions; snaps open past a threshold. */
@Composable
fun SwipeRevealRow(
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    content: @Composable () -> Unit,
) {
    val actionsWidth = 132.dp
    // The width is converted to pixels because the drag offsets and the snap threshold are all in
    // pixels.
    val revealPx = with(LocalDensity.current) { actionsWidth.toPx() }
    // Horizontal offset of the content in pixels: 0 is closed and -revealPx is fully open; it
    // survives recomposition but starts at 0 when the row leaves and re-enters composition.
    val offset = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()

    Box(Modifier.fillMaxWidth()) {
        // The action row fills the Box behind the content and is pushed to the end, so it shows
        // only where the content has slid left.
        Row(
            Modifier.matchParentSize().padding(vertical = 2.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ActionButton(Icons.Filled.Edit, "Edit", LorrorenColors.brand) {
                // Animates the row shut in a coroutine, then runs the callback without waiting for
                // the animation.
                scope.launch { offset.animateTo(0f) }
                onEdit()
            }
            Spacer(Modifier.width(8.dp))
            ActionButton(Icons.Filled.Delete, "Delete", LorrorenColors.danger) {
                scope.launch { offset.animateTo(0f) }
                onDelete()
            }
        }
        // The lambda form of offset reads the value during layout, so dragging moves the content
        // without recomposing it.
        Box(
            Modifier
                .offset { IntOffset(offset.value.roundToInt(), 0) }
                .pointerInput(Unit) {
                    // The drag is consumed so the row keeps horizontal moves, leaving vertical
                    // scrolling to the list.
                    detectHorizontalDragGestures(
                        onDragEnd = {
                            scope.launch {
                                // Snaps to whichever end is nearer; at density 2 revealPx is 264,
                                // so letting go at -140 opens (below -132) and at -100 closes.
                                offset.animateTo(if (offset.value < -revealPx / 2) -revealPx else 0f)
                            }
                        },
                        onDragCancel = {
                            scope.launch { offset.animateTo(if (offset.value < -revealPx / 2) -revealPx else 0f) }
                        },
                        onHorizontalDrag = { change, dragAmount ->
                            change.consume()
                            scope.launch {
                                // Each drag step moves the offset directly and is clamped, so the
                                // content can't move right of its rest position or further left
                                // than the reveal width.
                                offset.snapTo((offset.value + dragAmount).coerceIn(-revealPx, 0f))
                            }
                        },
                    )
                },
        ) {
            content()
        }
    }
}

@Composable
private fun ActionButton(icon: ImageVector, label: String, color: Color, onClick: () -> Unit) {
    // Each button fills the row height and is 58dp wide, with a rounded coloured background that
    // is clickable over its whole area.
    Column(
        Modifier
            .fillMaxHeight()
            .width(58.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(color)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The label doubles as the icon's content description for accessibility services.
        Icon(icon, contentDescription = label, tint = Color.White)
        Text(label, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
}
