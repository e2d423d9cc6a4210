package com.zalvotor.tv.ui.settings

import com.zalvotor.tv.util.ConnectionDiagnostics

// ── Sealed UI state for the connection check panel ────────────────────────────

sealed class ConnectionCheckState {
    object Idle : ConnectionCheckState()
    data class Checking(val step: ConnectionDiagnostics.Step) : ConnectionCheckState()
    data class Done(val result: ConnectionDiagnostics.Result) : ConnectionCheckState()
}
