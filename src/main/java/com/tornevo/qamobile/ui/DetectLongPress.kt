/*
 * Writes a fixed message to the shared state each time a long press is recognized on this pointer
 * input.
 */
package com.tornevo.qamobile.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectLongPress(
    longPress: MutableState<String>,
) {
    detectTapGestures(onLongPress = {
        longPress.value = "Long press detected"
    })
}
