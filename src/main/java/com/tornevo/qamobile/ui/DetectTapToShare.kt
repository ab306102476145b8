/*
 * On each tap, writes the chosen share option into the result and closes the sheet by clearing its
 * flag.
 */
package com.tornevo.qamobile.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectTapToShare(
    o: String,
    result: MutableState<String>,
    sheet: MutableState<Boolean>,
) {
    detectTapGestures(onTap = {
        result.value = "Shared via $o"; sheet.value = false
    })
}
