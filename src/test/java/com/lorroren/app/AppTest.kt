package com.lorroren.app

import android.app.Application
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lorroren.backend.BackendServer
import java.io.PrintStream
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The backend stand-in of stubs/backend, started once; it notes the sign-in codes it prints. */
object TestBackend {
    private val codes = ConcurrentHashMap<String, String>()
    private var emails = 0
    private val server by lazy {
        System.setOut(object : PrintStream(System.out, true) {
            override fun println(x: String?) {
                Regex("Sign-in code for (.+): (\\d{6})").find(x.orEmpty())?.let { codes[it.groupValues[1]] = it.groupValues[2] }
                super.println(x)
            }
        })
        BackendServer.start(0)
    }

    fun use() = System.setProperty("lorroren.api", server.url())

    fun printedCode(email: String) = codes.getValue(email)

    fun newEmail() = "user${++emails}.${System.nanoTime()}@example.com"
}

/** Tests that start MainActivity, as the launcher does, against the backend stand-in. */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    protected val app: Application get() = ApplicationProvider.getApplicationContext()

    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun pointAtBackend() {
        TestBackend.use()
        // The factory that makes BirthdayStore keeps the first test's Application in a static field;
        // the real app has only one Application, each test here has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }

    @After
    fun closeActivity() {
        scenario?.close()
    }

    protected fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    /** Waits for the server's answer to arrive: the main looper runs only when the test idles it. */
    protected fun idleUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { what }
            Thread.sleep(20)
            compose.waitForIdle()
        }
    }

    protected fun waitForText(text: String, present: Boolean = true) =
        idleUntil("\"$text\" ${if (present) "never showed" else "stayed"}") {
            compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() == present
        }

    /** An account on the backend with these birthdays, signed in on this phone as the app stores it; returns its email. */
    protected fun signedIn(vararg friends: FriendInput): String = runBlocking {
        val email = TestBackend.newEmail()
        val userId = LorrorenApi.addUser("Ana", "Test", "1990-01-01", "+3851234", email)
        friends.forEach { LorrorenApi.addFriend(userId, it) }
        LegacyPrefs.setUserId(app, userId)
        email
    }

    protected fun friend(first: String, last: String, birthDate: LocalDate) =
        FriendInput(first, last, birthDate.format(Friend.API_DATE), "", "")

    /** Scrolls the screen's list to the row [label] and runs its click: the row may end up under the bottom bar. */
    protected fun tapRow(label: String) {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(label))
        compose.onNode(hasText(label) and hasAnyAncestor(isDialog()).not()).performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Picks [date] in the date picker that is showing and confirms it. */
    protected fun pickDate(date: LocalDate) {
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
