/*
 * Hosts the settings screen: it builds the Compose UI from remembered preference values and from
 * state held on the activity, and passes action objects as callbacks that call back into this
 * activity. Update handling moves updateState between Idle, Available, UpToDate, Error,
 * NeedsInstallPermission, Downloading and DownloadError. onResume turns a pending permission
 * request back into Available once installs are allowed. A download runs as one lifecycleScope
 * job, and its URL and version are kept so failure states can offer a retry. A finished download
 * goes to the system installer.
 */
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
import com.zalvotor.tv.BuildConfig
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
    /**
     * Assigned at the start of onCreate, before the coroutine and the composition that read it, so
     * every later method can use it.
     */
    internal lateinit var prefs: UserPreferences

    /**
     * Held in Compose state so that assigning it from a coroutine recomposes SettingsScreen with
     * the new value.
     */
    internal var updateState by mutableStateOf<UpdateState>(UpdateState.Idle)
    internal var connectionCheckState by mutableStateOf<ConnectionCheckState>(ConnectionCheckState.Idle)

    /** Datos de la actualización en curso, para reintentar la descarga. */
    private var pendingApkUrl: String = ""
    private var pendingVersionName: String = ""

    /** Descarga en curso — se cancela al destruir la actividad. */
    private var downloadJob: Job? = null

    /** Sonidos del menú de Ajustes. Respeta el toggle de la app. */
    internal val uiSound = UiSoundEffects()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = UserPreferences(this)

        lifecycleScope.launch {
            // Reads only the first emitted value, so later changes to the stored preference do not
            // reach uiSound from here.
            uiSound.feedbackEnabled = prefs.uiSoundEnabled.first()
        }

        setContent {
            // These values survive recomposition and show their defaults until the effect below
            // fills them in.
            val serverUrl = remember { mutableStateOf("") }
            val autoStartEnabled = remember { mutableStateOf(true) }
            val soundAlertsEnabled = remember { mutableStateOf(true) }
            val uiSoundEnabled = remember { mutableStateOf(true) }

            // Because the key is Unit, the effect body runs once when the content first composes,
            // not on every recomposition.
            LaunchedEffect(
                Unit,
                LoadSettingsPreferences(this, serverUrl, autoStartEnabled, soundAlertsEnabled, uiSoundEnabled)
            )

            SettingsScreen(
                serverUrl = serverUrl.value,
                versionName = BuildConfig.VERSION_NAME,
                versionCode = BuildConfig.VERSION_CODE,
                updateState = updateState,
                connectionCheckState = connectionCheckState,
                autoStartEnabled = autoStartEnabled.value,
                soundAlertsEnabled = soundAlertsEnabled.value,
                uiSoundEnabled = uiSoundEnabled.value,
                sound = uiSound,
                onChangeServer = SettingsChangeServerAction(this),
                onToggleAutoStart = ToggleAutoStartAction(this, autoStartEnabled),
                onToggleSoundAlerts = ToggleSoundAlertsAction(this, soundAlertsEnabled),
                onToggleUiSound = ToggleUiSoundAction(this, uiSoundEnabled),
                onCheckUpdate = CheckUpdateAction(this),
                onStartUpdate = StartUpdateAction(this),
                onOpenInstallPermissionSettings = OpenInstallPermissionAction(this),
                onCheckConnection = CheckConnectionAction(this),
                onLogout = SettingsLogoutAction(this),
                onBack = SettingsBackAction(this)
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Si la usuaria volvió desde los ajustes de permisos y ya se concedió
        // "instalar aplicaciones", reconducí al botón de instalar.
        val state = updateState
        // This is checked on every resume, and only the NeedsInstallPermission state is changed;
        // any other state is left as it was.
        if (state is UpdateState.NeedsInstallPermission &&
            ApkDownloader.canRequestInstallPackages(this)
        ) {
            updateState = UpdateState.Available(state.versionName, state.apkUrl)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The running download is cancelled before the sound resources are released.
        downloadJob?.cancel()
        uiSound.release()
    }

    /**
     * Returns the resulting state instead of assigning it, so the caller decides when updateState
     * changes.
     */
    internal suspend fun checkForUpdate(): UpdateState {
        return try {
            val serverUrl = prefs.serverUrl.first()
            // Only a missing URL is caught here; a present URL goes straight to ApiClient, and any
            // failure there falls into the catch clauses below.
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

    internal suspend fun checkConnection() {
        val serverUrl = prefs.serverUrl.first()
        val token = prefs.accessToken.first()
        // A missing URL or token is reported as ServerUnreachable without running the diagnostics
        // at all.
        if (serverUrl.isNullOrBlank() || token.isNullOrBlank()) {
            connectionCheckState = ConnectionCheckState.Done(
                ConnectionDiagnostics.Result.ServerUnreachable(
                    "Sin sesión — volvé a iniciar sesión"
                )
            )
            return
        }

        val result = ConnectionDiagnostics.run(
            this, serverUrl, token, ConnectionCheckProgress(this)
        )
        // Only the final result is stored here.
        connectionCheckState = ConnectionCheckState.Done(result)
    }

    internal fun startUpdate(apkUrl: String, versionName: String) {
        // A blank URL is ignored silently, and updateState stays as it was.
        if (apkUrl.isBlank()) return

        // Sin autorización para instalar paquetes se pide primero ese permiso.
        if (!ApkDownloader.canRequestInstallPackages(this)) {
            // The state keeps the version and URL so that onResume can restore Available without a
            // new update check.
            updateState = UpdateState.NeedsInstallPermission(versionName, apkUrl)
            return
        }

        // These are kept on the activity so the error branches and launchInstaller can build a
        // retryable DownloadError.
        pendingApkUrl = apkUrl
        pendingVersionName = versionName
        updateState = UpdateState.Downloading(-1)

        // Any earlier download is cancelled, so at most one job writes updateState at a time.
        downloadJob?.cancel()
        downloadJob = lifecycleScope.launch {
            try {
                val file = ApkDownloader.download(
                    this@SettingsActivity, apkUrl, UpdateDownloadProgress(this@SettingsActivity)
                )
                // The state is reset to Idle before the installer opens; if the launch fails,
                // launchInstaller sets DownloadError instead.
                updateState = UpdateState.Idle
                launchInstaller(file)
            } catch (e: CancellationException) {
                // Cancelación de la corrutina: no es un error de descarga.
                throw e
            } catch (_: SocketTimeoutException) {
                // SocketTimeoutException and UnknownHostException are subclasses of IOException,
                // so they must be caught before it to get their own messages.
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
                // The MIME type lets the intent resolve to the system package installer.
                setDataAndType(uri, "application/vnd.android.package-archive")
                // This grants the installer read access to the content URI, and NEW_TASK starts
                // the installer in its own task.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        } catch (_: Exception) {
            // This uses the URL and version saved by the last startUpdate call, so a retry targets
            // the same download.
            updateState = UpdateState.DownloadError(pendingApkUrl, pendingVersionName)
        }
    }

    internal fun openInstallPermissionSettings() {
        try {
            startActivity(ApkDownloader.unknownSourcesSettingsIntent(this))
        } catch (_: Exception) {
            // Se ignora si no hay pantalla de ajustes para abrir.
        }
    }

    internal fun toggleAutoStart(enabled: Boolean) {
        // The write runs in the background and is not awaited; the caller has already updated its
        // own toggle state.
        lifecycleScope.launch {
            prefs.setAutoStartEnabled(enabled)
        }
    }

    internal fun logout() {
        lifecycleScope.launch {
            // The session is cleared before navigation starts, so the login screen opens with no
            // stored session.
            prefs.clearSession()
            val loginIntent = Intent(this@SettingsActivity, QrLoginActivity::class.java)
            startActivity(loginIntent)
            // This closes every activity in this task's affinity, so Back from the login screen
            // cannot return to Settings.
            finishAffinity()
        }
    }
}
