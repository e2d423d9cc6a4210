package com.zalvotor.tv.ui.login

import android.graphics.Bitmap

/**
 * Estado completo de la pantalla de Login.
 *
 * @property qrBitmap          Bitmap con el QR generado. Null mientras se carga.
 * @property statusText        Texto de estado contextual.
 * @property timerText         Texto del countdown. Vacío por defecto.
 * @property showRefreshButton true cuando se ofrece renovar el QR.
 * @property isLoading         true mientras llega el primer QR.
 * @property sessionVerified   true cuando la sesión fue verificada.
 * @property manualIsLoading   true mientras el login manual está en curso.
 * @property manualErrorText   Mensaje de error del login manual (null = sin error).
 * @property lastEmail         Último email usado (para pre-llenar el campo).
 * @property hasResolvedLastEmail false hasta que se resolvió el último email.
 */
data class QrUiState(
    val qrBitmap: Bitmap?      = null,
    val statusText: String     = "Generando código…",
    val timerText: String      = "",
    val showRefreshButton: Boolean = false,
    val isLoading: Boolean     = true,
    val sessionVerified: Boolean  = false,
    val manualIsLoading: Boolean  = false,
    val manualErrorText: String?  = null,
    val lastEmail: String      = "",
    val hasResolvedLastEmail: Boolean = false
)
