/*
 * Sends the pending sign-in token with the typed one-time code, signs in with the returned token
 * and user, and on an ApiError shows its message instead.
 */
package com.tornevo.qamobile.ui

import androidx.compose.runtime.MutableState
import com.tornevo.qamobile.ApiError
import com.tornevo.qamobile.AppState
import com.tornevo.qamobile.User

suspend fun confirmTwoFactor(
    state: AppState,
    pendingToken: String,
    otp: MutableState<String>,
    error: MutableState<String?>,
) {
    try {
        val tfaResp = state.api.verifyTwoFactor(pendingToken, otp.value)
        state.signedIn(tfaResp.getString("token"), User.from(tfaResp.getJSONObject("user")), true)
    } catch (e: ApiError) {
        // Only ApiError is caught, so other exceptions reach the caller; otp is not cleared here.
        error.value = e.message
    }
}
