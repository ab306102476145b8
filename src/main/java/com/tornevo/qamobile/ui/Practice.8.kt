package com.tornevo.qamobile.ui

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.launch

// The Dialogs & Sheets practice page:
//  - a centred confirmation alert (AlertDialog)
//  - a modal BottomSheet with share options
//  - a Snackbar and a native Toast (Toast is Android-only)
private val shareOptions = listOf("Email", "Message", "Copy link")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Dialogs() {
    // These use plain remember, so a configuration change such as rotation closes any open dialog
    // or sheet and resets dialogResult to its starting text.
    var alertOpen by remember { mutableStateOf(false) }
    var sheetOpen by remember { mutableStateOf(false) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    var dialogResult by remember { mutableStateOf("No dialog result yet") }

    var shareSheetOpen by remember { mutableStateOf(false) }
    var shareAlertOpen by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("This is the scaffolding of ", color = muted)
        Text("Dialogs, sheets, snackbars & toasts", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text("Mobile 'OK' boxes behave differently from desktop ones. The alert here uses your own design system styling so Appium can find its buttons by name.", style = body2(), color = muted)
        Text("Confirmation alert", fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 8.dp))
        Button(
            onClick = { alertOpen = true },
            modifier = tag(Modifier, "btn-open-alert"),
        ) { Text("Show alert") }
        Text(dialogResult, modifier = tag(Modifier, "dialog-result"), color = muted)
        Text("Modal bottom sheet", fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 8.dp))
        Button(
            onClick = { sheetOpen = true },
            modifier = tag(Modifier, "btn-open-sheet"),
        ) { Text("Open sheet") }
        Text("Snackbar & toast", fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 8.dp))
        // showSnackbar suspends, hence the coroutine. With an action label its default duration is
        // indefinite, so the snackbar stays until Undo is pressed or it is dismissed.
        Button(
            onClick = {
                scope.launch { snackbar.showSnackbar("Item archived", actionLabel = "Undo") }
            },
            modifier = tag(Modifier, "btn-snackbar"),
        ) { Text("Show snackbar") }
        Button(
            onClick = { Toast.makeText(context, "This is a toast", Toast.LENGTH_LONG).show() },
            modifier = tag(Modifier, "btn-toast"),
        ) { Text("Show toast") }
        // The host sits inside the scrolling column, so the snackbar appears below the buttons
        // rather than pinned to the screen edge.
        SnackbarHost(snackbar)
        // --- Share chooser -------------------
        Text("Share chooser (system OS picker)", fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 8.dp))
        Text("Opens a native OS system dialog you don't build by hand, but still drive from automation. On Android it's the system share chooser itself — exactly what share_sim and mobile.shell open with real intents; here this button opens it as an in-app system-style sheet so the flow runs without a device share target.", color = muted)
        Button(
            onClick = {
                shareAlertOpen = false
                shareSheetOpen = true
            },
            modifier = tag(Modifier, "btn-share"),
        ) { Text("Share") }
    }

    // Each way out writes a distinct result: OK gives "Confirmed", Cancel gives "Cancelled", and
    // back or an outside tap gives "Dismissed". Tests tell them apart through "dialog-result".
    if (alertOpen) {
        AlertDialog(
            onDismissRequest = {
                alertOpen = false
                dialogResult = "Dismissed"
            },
            title = { Text("Upgrade to Pro?") },
            text = { Text("You'll get unlimited projects and priority support.") },
            confirmButton = {
                Button(
                    onClick = {
                        alertOpen = false
                        dialogResult = "Confirmed"
                    },
                    modifier = tag(Modifier, "alert-ok"),
                ) { Text("OK") }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        alertOpen = false
                        dialogResult = "Cancelled"
                    },
                    modifier = tag(Modifier, "alert-cancel"),
                ) { Text("Cancel") }
            },
        )
    }

    if (sheetOpen) {
        // A swipe down, a scrim tap or back closes the sheet without touching dialogResult, so
        // only an option tap records a choice.
        ModalBottomSheet(onDismissRequest = { sheetOpen = false }) {
            Column(Modifier.padding(bottom = 32.dp)) {
                Text("Share with", fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(16.dp))
                for (option in shareOptions) {
                    // Tapping an option dismisses the sheet and records the choice.
                    Text(option, modifier = tag(Modifier.fillMaxWidth().pointerInput(option) {
                        // The gesture detector is keyed on option, so each row's tap handler keeps
                        // its own label. Since shareOptions never changes, the key stays fixed
                        // after the first composition.
                        detectTapGestures {
                            // Clearing sheetOpen drops the sheet from composition on the next
                            // recomposition, so it closes without a drag or a scrim tap.
                            sheetOpen = false
                            dialogResult = "Shared to $option"
                        }
                    }.padding(horizontal = 16.dp, vertical = 14.dp), "sheet-option-${slug(option)}"))
                }
            }
        }
    }
}

// --- Permissions ----------------------------------------------------------
// Asks for the camera permission through the AndroidX Activity result-contract
// API and shows the current grant status.
@Composable
private fun Permissions() {
    val context = LocalContext.current

    fun granted(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED

    var status by remember {
        // checkSelfPermission only reports granted or not granted, so an earlier denial also shows
        // as "not asked yet". This text is computed once, at first composition, and changes only
        // through the launcher callback.
        mutableStateOf(if (granted()) "Camera permission: granted" else "Camera permission: not asked yet")
    }
    // The callback also gets false when the system declines without showing a prompt, for example
    // after repeated denials. A permission that is already granted comes back true with no prompt.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        status = if (ok) "Camera permission: granted" else "Camera permission: denied"
    }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("The app asks for the camera permission. It never uses the camera \u2014 it's only here so tests can handle the system prompt.", color = muted)
        Button(
            onClick = { launcher.launch(Manifest.permission.CAMERA) },
            modifier = tag(Modifier.fillMaxWidth(), "request-camera"),
        ) { Text("Request camera permission") }
        Text(status, modifier = tag(Modifier, "permission-status"), fontWeight = FontWeight.Bold)
    }
}
