/*
 * Moves an item by adding each drag movement to the shared offset state. On release, it reports a
 * hit if the source centre lies inside the target bounds.
 */
package com.tornevo.qamobile.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.dragToTarget(
    targetBounds: MutableState<Rect?>,
    sourceCenter: MutableState<Offset>,
    dropped: MutableState<String>,
    drag: MutableState<Offset>,
) {
    // If the target bounds are still unknown, the drop counts as a miss. A miss zeroes the offset,
    // which snaps the item back.
    detectDragGestures(
        onDrag = { change, amount ->
            change.consume()
            drag.value = drag.value + amount
        },
        onDragEnd = {
            val target = targetBounds.value
            dropped.value = if (target != null && target.contains(sourceCenter.value)) "Dropped on target" else "Missed — try again"
            if (dropped.value != "Dropped on target") drag.value = Offset.Zero
        },
    )
}
