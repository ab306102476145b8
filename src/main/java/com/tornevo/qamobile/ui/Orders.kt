package com.tornevo.qamobile.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Only this variant is tinted with danger. signOutButtonText sets no colour, so it takes the
 * content colour from its enclosing button.
 */
internal val signOutOutlinedButtonText: @Composable RowScope.() -> Unit = { Text("Sign out", color = danger) }

internal val signOutQuestionText: @Composable () -> Unit = { Text("Sign out?") }

internal val signInAgainMessageText: @Composable () -> Unit = { Text("You'll need to sign in again to see your cart and orders.") }

internal val signOutButtonText: @Composable RowScope.() -> Unit = { Text("Sign out") }

internal val cancelTextButtonText: @Composable RowScope.() -> Unit = { Text("Cancel") }
