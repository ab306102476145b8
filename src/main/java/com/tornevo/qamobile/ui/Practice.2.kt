package com.tornevo.qamobile.ui

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.tornevo.qamobile.AppState
import com.tornevo.qamobile.Screen

/**
 * Each entry is (key, title, subtitle); the key must match a branch in PracticeScreen, or opening
 * it shows the index.
 */
private val PAGES = listOf(
    Triple("list", "Long list \u00B7 sticky", "persistent header, 500 rows"),
    Triple("forms", "Forms \u00B7 assert-text", "text input + validation copy"),
    Triple("permissions", "Permission prompts", "request / deny / change"),
    Triple("webview", "WebView page", "in-app form, second surface"),
    Triple("crash", "Crash and ANR", "methodology stress tests"),
    Triple("dialogs", "Dialogs and toasts", "transient surfaces"),
    Triple("gestures", "Gesture maze", "tap / long / double / pad"),
)

@Composable
fun PracticeScreen(state: AppState, page: String) {
    // An unknown page falls back to the generic title and, below, the index of all pages.
    val title = PAGES.firstOrNull { it.first == page }?.second ?: "Practice screens"
    Column(Modifier.fillMaxSize()) {
        Bar(title) { state.back() }
        when (page) {
            "list" -> LongList()
            "forms" -> Forms()
            "permissions" -> Permissions()
            "webview" -> WebPage(state.env.url)
            "crash" -> Crash()
            "dialogs" -> Dialogs()
            "gestures" -> Gestures()
            else -> Column(Modifier.verticalScroll(rememberScrollState())) {
                // Row tags are "more-" plus the key, for example "more-list".
                PAGES.forEach { (key, title, subtitle) ->
                    LinkRow(title, subtitle, "more-$key") { state.open(Screen.Practice(key)) }
                }
            }
        }
    }
}

@Composable
private fun Target(label: String, tag: String, color: Color, modifier: Modifier = Modifier) {
    // The background uses the label color at 12% alpha.
    Box(
        modifier.fillMaxWidth().height(72.dp).background(color.copy(alpha = 0.12f), RoundedCornerShape(16.dp)).tag(tag),
        contentAlignment = Alignment.Center,
    ) { Text(label, color = color, fontWeight = FontWeight.Bold) }
}

@Composable
private fun WebPage(base: String) {
    var loading by remember { mutableStateOf(true) }
    Box(Modifier.fillMaxSize()) {
        // The factory runs only when the view is first created, so the page loads once and later
        // recompositions do not reload it.
        AndroidView(factory = {
            WebView(it).apply {
                settings.javaScriptEnabled = true
                webViewClient = object : WebViewClient() { override fun onPageFinished(v: WebView?, url: String?) { loading = false } }
                loadUrl("$base/login-lab/")
            }
        }, modifier = Modifier.fillMaxSize())
        // Drawn after the WebView so it sits on top; it hides on the first finished load and never
        // shows again.
        if (loading) Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Loading the test site...", color = Color(0xFF6F720F)) }
    }
}
