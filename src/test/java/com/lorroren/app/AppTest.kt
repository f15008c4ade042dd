package com.lorroren.app

import android.app.Application
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lorroren.backend.BackendServer
import java.io.PrintStream
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The backend stand-in of stubs/backend, started once; it notes the sign-in codes it prints. */
object TestBackend {
    private val codes = mutableMapOf<String, String>()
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

    @Before
    fun pointAtBackend() {
        TestBackend.use()
    }

    protected fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    protected fun waitForText(text: String, present: Boolean = true) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() == present
    }

    /** An account on the backend with these birthdays, signed in on this phone as the app stores it. */
    protected fun signedIn(vararg friends: FriendInput): String = runBlocking {
        val userId = LorrorenApi.addUser("Ana", "Test", "1990-01-01", "+3851234", TestBackend.newEmail())
        friends.forEach { LorrorenApi.addFriend(userId, it) }
        LegacyPrefs.setUserId(app, userId)
        userId
    }

    protected fun friend(first: String, last: String, birthDate: LocalDate) =
        FriendInput(first, last, birthDate.format(Friend.API_DATE), "", "")

    /** Picks [date] in the date picker that is showing and confirms it. */
    protected fun pickDate(date: LocalDate) {
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
