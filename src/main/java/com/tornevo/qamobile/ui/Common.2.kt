package com.tornevo.qamobile.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val commonEmptyContent: @Composable () -> Unit = {}

/**
 * A null contentDescription makes accessibility services skip this icon, so any label must come
 * from the enclosing control.
 */
internal val backArrowIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
}

internal val tryAgainButtonText: @Composable RowScope.() -> Unit = { Text("Try again") }
