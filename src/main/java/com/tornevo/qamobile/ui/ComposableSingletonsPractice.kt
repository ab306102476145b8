/*
 * Holds fixed UI text for the practice screens as top-level composable lambdas, so each is created
 * once and the same instance is passed on every composition. Values typed RowScope.() -> Unit fit
 * a Button's content slot. Values typed () -> Unit fit slots that take no receiver.
 */
package com.tornevo.qamobile.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal val showToastButtonLabel: @Composable RowScope.() -> Unit =
    { Text("Show a toast") }

internal val cancelButtonLabel: @Composable RowScope.() -> Unit =
    { Text("Cancel") }

/**
 * Shows the same text as cancelButtonLabel and cancelCrashButtonLabel but is kept as its own
 * value.
 */
internal val cancelDeleteButtonLabel: @Composable RowScope.() -> Unit =
    { Text("Cancel") }

internal val fullNameLabel: @Composable () -> Unit =
    { Text("Full name") }

internal val emailLabel: @Composable () -> Unit =
    { Text("Email") }

internal val submitButtonLabel: @Composable RowScope.() -> Unit =
    { Text("Submit") }

internal val okButtonLabel: @Composable RowScope.() -> Unit =
    { Text("OK") }

internal val showAlertButtonLabel: @Composable RowScope.() -> Unit =
    { Text("Show an alert") }

internal val showBottomSheetButtonLabel: @Composable RowScope.() -> Unit =
    { Text("Show a bottom sheet") }

internal val showSnackbarButtonLabel: @Composable RowScope.() -> Unit =
    { Text("Show a snackbar") }

/**
 * The "3 s" is display text only; no delay is applied here.
 */
internal val loadSlowlyButtonLabel: @Composable RowScope.() -> Unit =
    { Text("Load slowly (3 s)") }

internal val deleteConfirmText: @Composable () -> Unit =
    { Text("Delete this item?") }

internal val practiceAlertText: @Composable () -> Unit =
    { Text("This is a practice alert — nothing is deleted.") }

internal val deleteButtonLabel: @Composable RowScope.() -> Unit =
    { Text("Delete") }

internal val cameraPermissionButtonLabel: @Composable RowScope.() -> Unit =
    { Text("Ask for camera permission") }

internal val crashAppButtonLabel: @Composable RowScope.() -> Unit =
    { Text("Crash the app") }

internal val crashAppNowText: @Composable () -> Unit =
    { Text("Crash the app now?") }

internal val crashButtonLabel: @Composable RowScope.() -> Unit =
    { Text("Crash") }

/**
 * Clicking throws from onClick and nothing here catches it, so the exception escapes the click
 * handler. crashButtonLabel is read when this lambda is composed, not when this property is
 * initialized.
 */
internal val crashConfirmButton: @Composable () -> Unit =
    { Button(
        onClick = {
            // Intentional demo crash for the practice app.
            throw RuntimeException("TestverQA practice crash")
        },
        modifier = Modifier.tag("confirm-crash"),
        content = crashButtonLabel,
    ) }

internal val cancelCrashButtonLabel: @Composable RowScope.() -> Unit =
    { Text("Cancel") }
