package com.tornevo.qamobile.ui

import androidx.compose.material3.SnackbarHostState

/** Shows a snackbar with a fixed message. */
suspend fun showSnackbarMessage(snack: SnackbarHostState) {
    // Suspends until the snackbar is dismissed, so the caller resumes only afterwards.
    snack.showSnackbar("This is a snackbar")
}
