package com.lorroren.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.onNodeWithText
import java.io.File
import org.junit.Test

/** The start: MainActivity with no one signed in shows onboarding. Saves the screen as target/start.png. */
class StartTest : AppTest() {
    @Test
    fun startShowsOnboarding() {
        val scenario = launch()
        compose.onNodeWithText("Hi! I'm Birthy \uD83D\uDC4B").assertExists()
        compose.onNodeWithText("Already have an account? Sign in").assertExists()
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
