package com.tornevo.qamobile.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tornevo.qamobile.AppState
import com.tornevo.qamobile.Screen
import kotlinx.coroutines.launch

// The practice page list and the More screen, which lists the practice pages,
// the shop links, the reset action and the about text.
private val pages = listOf(
    Triple("gestures", "Gestures", "Tap, double tap, long press, swipe, drag and drop"),
    Triple("list", "Long list", "200 rows — scroll to find an item"),
    Triple("forms", "Forms", "Text, validation, dropdown, date, switch, checkbox, radio, slider"),
    Triple("dialogs", "Dialogs & messages", "Alert, bottom sheet, snackbar, toast, slow loader"),
    Triple("permissions", "Permissions", "A runtime permission prompt"),
    Triple("webview", "WebView (hybrid)", "The practice web site inside the app"),
    Triple("crash", "Crash", "Close the app on purpose, to test recovery"),
)

@Composable
fun MoreScreen(state: AppState) {
    // These flags are lost whenever this screen leaves composition.
    var envOpen by remember { mutableStateOf(false) }
    var resetMsg by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Bar("More")
        SectionTitle("PRACTICE SCREENS", Modifier.padding(horizontal = 16.dp))
        // The key is used both as the route and in the tag, e.g. "gestures" gives "more-gestures",
        // so renaming a key changes both.
        pages.forEach { (key, title, sub) ->
            LinkRow(title, sub, "more-$key") { state.open(Screen.Practice(key)) }
        }

        SectionTitle("SHOP", Modifier.padding(horizontal = 16.dp))
        LinkRow("Environment: ${state.env.name}", state.env.url, "env-current") { envOpen = true }
        // The reset runs in a coroutine tied to this screen's composition, so leaving the screen
        // cancels it. Its result arrives through the callback into resetMsg.
        LinkRow("Reset practice data",
            "Restores the whole practice shop (web and app) to its starting data",
            "reset-data") { scope.launch { resetPracticeData(state) { resetMsg = it } } }
        // This row stays absent until the first reset reports a message.
        resetMsg?.let {
            Text(it, color = muted, modifier = Modifier.padding(16.dp).tag("reset-done"))
        }

        SectionTitle("ABOUT", Modifier.padding(horizontal = 16.dp))
        Text("TestverQA Mobile 1.0.3 — a practice app for mobile test automation",
            color = muted, fontSize = 13.sp,
            modifier = Modifier.padding(horizontal = 16.dp).tag("app-version"))
        Spacer(Modifier.height(24.dp))
    }
    // The sheet is composed after the scrolling Column rather than inside it, and its dismiss
    // callback clears envOpen so it leaves composition.
    if (envOpen) EnvironmentSheet(state) { envOpen = false }
}
