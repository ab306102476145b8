package com.tornevo.qamobile.ui

import androidx.compose.runtime.MutableState
import com.tornevo.qamobile.ApiError
import com.tornevo.qamobile.AppState

/** Resets the shop's practice data, then signs out with the outcome message. */
suspend fun resetPracticeData(
    state: AppState,
    resetMsg: MutableState<String?>,
) {
    // An ApiError's message becomes the sign-out text. Other exceptions propagate and skip
    // sign-out.
    resetMsg.value = try {
        state.api.resetShop()
        "Practice data reset. Sign in again."
    } catch (e: ApiError) { e.message }
    state.signedOut(resetMsg.value)
}
