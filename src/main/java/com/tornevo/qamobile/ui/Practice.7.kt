package com.tornevo.qamobile.ui

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Dialogs() {
    val ctx = LocalContext.current
    val snack = LocalSnack.current
    val scope = rememberCoroutineScope()
    var showAlert by remember { mutableStateOf(false) }
    var showSheet by remember { mutableStateOf(false) }
    var lastResult by remember { mutableStateOf("Nothing yet") }
    var loading by remember { mutableStateOf(false) }
    var loaded by remember { mutableStateOf(false) }

    // Simulated async load: finishes three seconds after it starts
    LaunchedEffect(loading) {
        if (loading) { kotlinx.coroutines.delay(3000); loading = false; loaded = true }
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Button(modifier = Modifier.fillMaxWidth().tag("show-alert"), onClick = { showAlert = true }) { Text("Open alert dialog") }
        Button(modifier = Modifier.fillMaxWidth().tag("show-sheet"), onClick = { showSheet = true }) { Text("Open bottom sheet") }
        Button(modifier = Modifier.fillMaxWidth().tag("show-snackbar"), onClick = {
            scope.launch { snack.showSnackbar("Saved successfully!") }
        }) { Text("Show snackbar") }
        Button(modifier = Modifier.fillMaxWidth().tag("show-toast"), onClick = {
            Toast.makeText(ctx, "Toast: saved", Toast.LENGTH_SHORT).show()
        }) { Text("Show toast") }
        Button(modifier = Modifier.fillMaxWidth().tag("show-loader"), enabled = !loading, onClick = {
            loaded = false; loading = true
        }) { Text("Start async load") }

        if (loading) LinearProgressIndicator(Modifier.fillMaxWidth().tag("loader"))
        if (loaded) Text("Loaded!", modifier = Modifier.tag("loader-done"), color = emerald, fontWeight = FontWeight.Bold)
        Text("Result: $lastResult", modifier = Modifier.tag("dialog-result"))
    }

    if (showAlert) {
        AlertDialog(
            onDismissRequest = { showAlert = false; lastResult = "Dismissed via outside click" },
            title = { Text("Confirm delete?") },
            text = { Text("This action cannot be undone.") },
            confirmButton = {
                Button(modifier = Modifier.tag("confirm-delete"), onClick = {
                    showAlert = false; lastResult = "Confirmed delete"
                }) { Text("Confirm") }
            },
            dismissButton = {
                TextButton(modifier = Modifier.tag("cancel-dialog"), onClick = {
                    showAlert = false; lastResult = "Cancelled"
                }) { Text("Cancel") }
            },
            modifier = Modifier.popupIds().tag("alert-dialog"),
        )
    }
    if (showSheet) {
        // Swiping or tapping outside closes the sheet but leaves lastResult unchanged. Only an
        // item click records a choice.
        ModalBottomSheet(onDismissRequest = { showSheet = false }, modifier = Modifier.popupIds().tag("bottom-sheet")) {
            Column(Modifier.padding(16.dp)) {
                listOf("Share", "Archive", "Delete").forEach { item ->
                    Text(item, modifier = Modifier.tag("sheet-$item").fillMaxWidth().clickable {
                        lastResult = "Selected: $item"; showSheet = false
                    }.padding(12.dp))
                }
            }
        }
    }
}

@Composable
fun CommonTabs(tabs: List<Pair<String, @Composable () -> Unit>>) {
    // The selected tab survives recomposition but starts at the first tab each time this enters
    // composition.
    var index by remember { mutableIntStateOf(0) }
    Column {
        ScrollableTabRow(selectedTabIndex = index, edgePadding = 8.dp) {
            tabs.forEachIndexed { i, (label, _) ->
                Tab(selected = index == i, onClick = { index = i }, text = { Text(label, maxLines = 1) })
            }
        }
        // tabs must be non-empty, and must still hold entry index after any change. The remembered
        // index is not reset when the list changes.
        Box(Modifier.fillMaxSize()) { tabs[index].second() }
    }
}
