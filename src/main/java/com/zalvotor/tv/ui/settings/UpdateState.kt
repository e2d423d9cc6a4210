/*
 * Models the stages of an app update check, download and install as a sealed set of states, so a
 * when over them can cover each case.
 */
package com.zalvotor.tv.ui.settings

sealed class UpdateState {
    object Idle : UpdateState()
    object Checking : UpdateState()
    object UpToDate : UpdateState()
    /**
     * Here apkUrl may be null, while DownloadError and NeedsInstallPermission require one.
     */
    data class Available(
        val versionName: String,
        val apkUrl: String?,
        val notes: String? = null,
        val mandatory: Boolean = false,
    ) : UpdateState()
    data class Downloading(val progress: Int) : UpdateState()
    /** La descarga falló; conserva apkUrl y versión. */
    data class DownloadError(val apkUrl: String, val versionName: String, val reason: String? = null) : UpdateState()
    /**
     * The message defaults to a fixed Spanish text when none is given.
     */
    data class Error(val message: String = "No se pudo verificar") : UpdateState()
    /** Falta el permiso "instalar apps desconocidas". */
    data class NeedsInstallPermission(val versionName: String, val apkUrl: String) : UpdateState()
}
