package com.tornevo.qamobile.ui

import com.tornevo.qamobile.AppState

// Logout failures are ignored; the local session is always cleared.
suspend fun signOut(state: AppState) { runCatching { state.api.logout() }; state.signedOut("You have been signed out.") }
