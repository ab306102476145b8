/*
 * Launches the activity from an intent and, when a user is given, fills and submits the tagged
 * login form. It then walks the semantics tree to print tag and text pairs, and draws the window's
 * decor view into a PNG. Tags are matched with the companion prefix and printed without it. The
 * login wait comes before the dump and the screenshot, so both show the screen after sign-in or
 * after the timeout.
 */
package com.tornevo.qamobile

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: runs MainActivity under Robolectric, optionally against -DbaseUrl and
 * signed in as -Duser/-Dpassword, then prints the texts and tags on screen and saves
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * An empty rule launches no activity; it only queries whatever the scenario below puts on
     * screen.
     */
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        System.getProperty("baseUrl")?.let { intent.putExtra("baseUrl", it) }
        val scenario = ActivityScenario.launch<MainActivity>(intent)
        val user = System.getProperty("user")
        if (user != null) {
            rule.onNodeWithTag("$ID/username-input").performTextInput(user)
            // Without -Dpassword an empty string is typed.
            rule.onNodeWithTag("$ID/password-input").performTextInput(System.getProperty("password") ?: "")
            rule.onNodeWithTag("$ID/login-submit").performClick()
            // runCatching swallows the timeout, so the dump and screenshot still run if no
            // product-list node appears within 15 seconds.
            runCatching { rule.waitUntil(15_000) { rule.onAllNodesWithTag("$ID/product-list").fetchSemanticsNodes().isNotEmpty() } }
        }
        rule.waitForIdle()
        // The unmerged tree keeps each node's own tag and text instead of folding children into
        // parents.
        rule.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            fun walk(n: androidx.compose.ui.semantics.SemanticsNode) {
                // For example, "com.tornevo.qamobile:id/login-submit" prints as "[login-submit]".
                val tag = n.config.getOrNull(SemanticsProperties.TestTag)?.removePrefix("$ID/")
                val text = n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
                if (tag != null || text != null) println("[${tag ?: ""}] ${text ?: ""}")
                // Nodes with neither tag nor text print nothing, but their children are still
                // visited.
                n.children.forEach(::walk)
            }
            walk(root)
        }
        scenario.onActivity { a ->
            val v = a.window.decorView
            val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bitmap))
            // The path is relative to the working directory, and the target folder must already
            // exist.
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: target/screen.png")
    }

    private companion object { const val ID = "com.tornevo.qamobile:id" }
}
