package com.zalvotor.tv.ui.settings

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import com.zalvotor.tv.data.api.ApiClient
import com.zalvotor.tv.data.prefs.UserPreferences
import com.zalvotor.tv.ui.login.QrLoginActivity
import com.zalvotor.tv.util.ApkDownloader
import com.zalvotor.tv.util.ConnectionDiagnostics
import com.zalvotor.tv.util.UiSoundEffects
import com.zalvotor.tv.util.UpdateChecker
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import retrofit2.HttpException

class SettingsActivity : ComponentActivity() {
    private lateinit var prefs: UserPreferences

    private var updateState by mutableStateOf<UpdateState>(UpdateState.Idle)
    private var connectionCheckState by mutableStateOf<ConnectionCheckState>(ConnectionCheckState.Idle)

    /** Datos de la actualización en curso, para reintentar la descarga. */
    private var pendingApkUrl: String = ""
    private var pendingVersionName: String = ""

    /** Descarga en curso — se cancela al destruir la actividad. */
    private var downloadJob: Job? = null

    /** Sonidos del menú de Ajustes. Respeta el toggle de la app. */
    private val uiSound = UiSoundEffects()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = UserPreferences(this)

        lifecycleScope.launch {
            uiSound.feedbackEnabled = prefs.uiSoundEnabled.first()
        }

        setContent {
            val serverUrl = remember { mutableStateOf("") }
            val autoStartEnabled = remember { mutableStateOf(true) }
            val refreshEnabled = remember { mutableStateOf(true) }
            val uiSoundEnabled = remember { mutableStateOf(true) }

            LaunchedEffect(Unit) {
                serverUrl.value = prefs.serverUrl.first() ?: "Not configured"
                autoStartEnabled.value = prefs.autoStartEnabled.first()
                refreshEnabled.value = prefs.refreshOnResume.first()
                uiSoundEnabled.value = prefs.uiSoundEnabled.first()
            }

            SettingsScreen(
                serverUrl = serverUrl.value,
                appVersion = "3.16.2",
                versionCode = 77,
                updateState = updateState,
                connectionCheckState = connectionCheckState,
                autoStart = autoStartEnabled.value,
                refreshOnResume = refreshEnabled.value,
                uiSoundEnabled = uiSoundEnabled.value,
                uiSoundEffects = uiSound,
                onCheckForUpdates = {
                    updateState = UpdateState.Checking
                    lifecycleScope.launch { updateState = checkForUpdate() }
                },
                onToggleAutoStart = {
                    autoStartEnabled.value = !autoStartEnabled.value
                    toggleAutoStart(autoStartEnabled.value)
                },
                onToggleRefresh = {
                    refreshEnabled.value = !refreshEnabled.value
                    val enabled = refreshEnabled.value
                    lifecycleScope.launch { prefs.setRefreshOnResume(enabled) }
                },
                onToggleUiSound = {
                    uiSoundEnabled.value = !uiSoundEnabled.value
                    val enabled = uiSoundEnabled.value
                    uiSound.feedbackEnabled = enabled
                    lifecycleScope.launch { prefs.setUiSoundEnabled(enabled) }
                },
                onCheckConnection = { lifecycleScope.launch { checkConnection() } },
                onDownloadUpdate = { url, name -> startUpdate(url, name) },
                onRetryUpdateDownload = {
                    if (pendingApkUrl.isNotBlank()) startUpdate(pendingApkUrl, pendingVersionName)
                },
                onOpenInstallPermissionSettings = { openInstallPermissionSettings() },
                onLogout = { logout() },
                onNavigateBack = { finish() }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Si la usuaria volvió desde los ajustes de permisos y ya se concedió
        // "instalar aplicaciones", reconducí al botón de instalar.
        val state = updateState
        if (state is UpdateState.NeedsInstallPermission &&
            ApkDownloader.canRequestInstallPackages(this)
        ) {
            updateState = UpdateState.Available(state.versionName, state.apkUrl)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        downloadJob?.cancel()
        uiSound.release()
    }

    private suspend fun checkForUpdate(): UpdateState {
        return try {
            val serverUrl = prefs.serverUrl.first()
            if (serverUrl == null) {
                UpdateState.Error("Servidor no configurado")
            } else {
                val api = ApiClient.getApi(serverUrl)
                val version = api.getTvVersion()
                if (UpdateChecker.isNewer(version.latestVersionCode)) {
                    UpdateState.Available(
                        versionName = version.latestVersionName,
                        apkUrl = version.apkUrl,
                        notes = version.notes,
                        mandatory = version.mandatory
                    )
                } else {
                    UpdateState.UpToDate
                }
            }
        } catch (e: HttpException) {
            // El servidor respondió, pero con un código de error.
            UpdateState.Error("Error del servidor (${e.code()})")
        } catch (_: UnknownHostException) {
            UpdateState.Error("Sin conexión al servidor")
        } catch (_: SocketTimeoutException) {
            UpdateState.Error("Tiempo de espera agotado")
        } catch (_: Exception) {
            UpdateState.Error("No se pudo verificar")
        }
    }

    private suspend fun checkConnection() {
        val serverUrl = prefs.serverUrl.first()
        val token = prefs.accessToken.first()
        if (serverUrl.isNullOrBlank() || token.isNullOrBlank()) {
            connectionCheckState = ConnectionCheckState.Done(
                ConnectionDiagnostics.Result.ServerUnreachable(
                    "Sin sesión — volvé a iniciar sesión"
                )
            )
            return
        }

        val result = ConnectionDiagnostics.run(this, serverUrl, token) { step ->
            connectionCheckState = ConnectionCheckState.Running(step)
        }
        connectionCheckState = ConnectionCheckState.Done(result)
    }

    private fun startUpdate(apkUrl: String, versionName: String) {
        if (apkUrl.isBlank()) return

        // Sin autorización para instalar paquetes se pide primero ese permiso.
        if (!ApkDownloader.canRequestInstallPackages(this)) {
            updateState = UpdateState.NeedsInstallPermission(versionName, apkUrl)
            return
        }

        pendingApkUrl = apkUrl
        pendingVersionName = versionName
        updateState = UpdateState.Downloading(-1)

        downloadJob?.cancel()
        downloadJob = lifecycleScope.launch {
            try {
                val file = ApkDownloader.download(this@SettingsActivity, apkUrl) { received, total ->
                    updateState = UpdateState.Downloading(
                        if (total > 0) (received * 100 / total).toInt() else -1
                    )
                }
                updateState = UpdateState.Idle
                launchInstaller(file)
            } catch (e: CancellationException) {
                // Cancelación de la corrutina: no es un error de descarga.
                throw e
            } catch (_: SocketTimeoutException) {
                updateState = UpdateState.DownloadError(
                    pendingApkUrl, pendingVersionName,
                    "La descarga no avanza — revisá la conexión a internet de esta TV"
                )
            } catch (_: UnknownHostException) {
                updateState = UpdateState.DownloadError(
                    pendingApkUrl, pendingVersionName,
                    "Sin conexión a internet en esta TV"
                )
            } catch (_: IOException) {
                updateState = UpdateState.DownloadError(pendingApkUrl, pendingVersionName)
            } catch (_: Exception) {
                updateState = UpdateState.DownloadError(pendingApkUrl, pendingVersionName)
            }
        }
    }

    /**
     * Abre el instalador del sistema con el APK descargado; cualquier fallo
     * lleva al estado de error con reintento.
     */
    private fun launchInstaller(file: File) {
        try {
            val uri = ApkDownloader.contentUriFor(this, file)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        } catch (_: Exception) {
            updateState = UpdateState.DownloadError(pendingApkUrl, pendingVersionName)
        }
    }

    private fun openInstallPermissionSettings() {
        try {
            startActivity(ApkDownloader.unknownSourcesSettingsIntent(this))
        } catch (_: Exception) {
            // Se ignora si no hay pantalla de ajustes para abrir.
        }
    }

    private fun toggleAutoStart(enabled: Boolean) {
        lifecycleScope.launch {
            prefs.setAutoStartEnabled(enabled)
        }
    }

    private fun logout() {
        lifecycleScope.launch {
            prefs.clearSession()
            val loginIntent = Intent(this@SettingsActivity, QrLoginActivity::class.java)
            startActivity(loginIntent)
            finishAffinity()
        }
    }
}
