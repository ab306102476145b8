package com.tornevo.qamobile.ui

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

// Web page and crash screens of the Practice section.

@Composable
private fun WebPage(url: String) {
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            url,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp).tag("webview-url"),
            color = muted,
            fontSize = 12.sp
        )
        // The factory runs only once, so a later url change updates the label above but does not
        // reload the page.
        AndroidView(
            factory = { ctx ->
                WebView.setWebContentsDebuggingEnabled(true)
                WebView(ctx).apply {
                    settings.javaScriptEnabled = true
                    // Needed for pages that use localStorage or sessionStorage.
                    settings.domStorageEnabled = true
                    // A plain WebViewClient keeps link navigation inside this view instead of
                    // handing it to another app.
                    webViewClient = WebViewClient()
                    loadUrl("$url/")
                }
            },
            modifier = Modifier.fillMaxSize().tag("webview")
        )
    }
}

@Composable
private fun Crash() {
    // Held with plain remember, so an open dialog is lost if the activity is recreated.
    var confirm by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("This closes the app on purpose, so you can test how a run recovers from a crash.", color = muted)
        Button(
            onClick = { confirm = true },
            modifier = Modifier.fillMaxWidth().tag("crash-app")
        ) { Text("Close the app") }
    }

    if (confirm) {
        // Confirming calls exitProcess(1), which ends the whole process at once with status 1.
        AlertDialog(
            onDismissRequest = { confirm = false },
            confirmButton = {
                TextButton(onClick = { kotlin.system.exitProcess(1) }, modifier = Modifier.tag("confirm-crash")) {
                    Text("Keep going", color = danger)
                }
            },
            dismissButton = {
                TextButton(onClick = { confirm = false }, modifier = Modifier.tag("cancel-crash")) { Text("Cancel") }
            },
            title = { Text("Close the app?") },
            modifier = Modifier.popupIds().tag("crash-dialog")
        )
    }
}
