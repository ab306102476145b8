/*
 * Records which item was tapped by writing that item's number into the shared state on every tap.
 */
package com.tornevo.qamobile.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectPickTap(
    n: Int,
    picked: MutableState<String>,
) {
    detectTapGestures(onTap = { picked.value = "Picked item $n" })
}
