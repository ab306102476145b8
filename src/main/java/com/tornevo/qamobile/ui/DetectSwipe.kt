/*
 * Turns a finished horizontal drag into a left or right swipe message, based on the drag's summed
 * distance.
 */
package com.tornevo.qamobile.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectSwipe(
    swipe: MutableState<String>,
) {
    // Accumulated horizontal distance of the current drag
    var total = 0f
    detectHorizontalDragGestures(
        onDragStart = { total = 0f },
        onDragEnd = {
            when {
                // The net travel must exceed 120 px in either direction, so a net drag of 80 px
                // leaves the earlier message unchanged.
                total > 120f -> { swipe.value = "Swiped right" }
                total < -120f -> { swipe.value = "Swiped left" }
            }
        },
        onHorizontalDrag = { _, amount -> total += amount },
    )
}
