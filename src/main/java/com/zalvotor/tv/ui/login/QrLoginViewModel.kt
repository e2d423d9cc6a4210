/*
 * Runs a TV login screen that asks the configured server for a QR login token, draws the QR as a
 * bitmap off the main thread, then runs a countdown timer and a 3-second status poll side by side
 * until the session is verified, the code expires, or the flow is paused. Every change is
 * published by copying QrUiState into one MutableStateFlow. generateQr cancels the previous
 * generation job, poll and timer before starting new ones. Manual email and password login is
 * passed to ManualLogin together with this view model.
 */
package com.zalvotor.tv.ui.login

import android.graphics.Bitmap
import android.os.CountDownTimer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvotor.tv.data.api.ApiClient
import com.zalvotor.tv.data.prefs.UserPreferences
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import retrofit2.HttpException

class QrLoginViewModel(internal val prefs: UserPreferences) : ViewModel() {

    companion object {
        /** Precompiled email pattern */
        internal val EMAIL_REGEX = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")
    }

    /**
     * Internal rather than private, so module code that is handed this view model can update the
     * state.
     */
    internal val _uiState = MutableStateFlow(QrUiState())
    val uiState: StateFlow<QrUiState> = _uiState.asStateFlow()

    internal var countdownTimer: CountDownTimer? = null
    internal var pollJob:   Job? = null
    private var generateQrJob: Job? = null  // tracks the currently running generateQr() coroutine

    /**
     * QR generation and the last-email lookup run as separate coroutines. hasResolvedLastEmail is
     * set even when nothing is stored, which then gives an empty string.
     */
    init {
        generateQr()
        viewModelScope.launch {
            val saved = prefs.lastEmail.first() ?: ""
            _uiState.value = _uiState.value.copy(lastEmail = saved, hasResolvedLastEmail = true)
        }
    }

    /** Cancels QR generation, polling and the countdown. */
    fun pauseQrFlow() {
        // The UI state is left as it is. resumeQrFlow does not continue the paused code but
        // requests a fresh token through generateQr.
        generateQrJob?.cancel()
        pollJob?.cancel()
        countdownTimer?.cancel()
    }

    /** Restarts QR generation. */
    fun resumeQrFlow() {
        generateQr()
    }

    fun manualLogin(emailRaw: String, password: String) {
        // The loading flag and cleared error are published before the coroutine starts, so the UI
        // reacts at once.
        _uiState.value = _uiState.value.copy(manualIsLoading = true, manualErrorText = null)
        viewModelScope.launch(block = ManualLogin(emailRaw, password, this))
    }

    fun generateQr() {
        // Cancel any in-flight request and stop the old timer/poll
        generateQrJob?.cancel()
        pollJob?.cancel()
        countdownTimer?.cancel()

        // sessionVerified is reset so an earlier true value is not read again for the new code.
        _uiState.value = _uiState.value.copy(qrBitmap = null, statusText = "Generando código…", timerText = "", showRefreshButton = false, isLoading = true, sessionVerified = false)

        generateQrJob = viewModelScope.launch {
            val serverUrl = prefs.serverUrl.first()
            // A null or blank URL stops before any network call and offers the refresh button.
            if (serverUrl.isNullOrBlank()) {
                _uiState.value = _uiState.value.copy(
                    statusText = "Servidor no configurado. Volvé atrás y configurá la URL.",
                    showRefreshButton = true, isLoading = false
                )
                return@launch
            }

            try {
                val api = ApiClient.getApi(serverUrl)
                val resp = api.qrGenerate("Android TV - Zalvotor")
                val bmp  = generateBitmap(resp.qrUrl)

                _uiState.value = _uiState.value.copy(
                    qrBitmap      = bmp,
                    statusText = "Esperando escaneo…",
                    isLoading     = false
                )
                // The countdown and polling start only after the bitmap is published. expiresIn is
                // in seconds and becomes milliseconds in startCountdown.
                startCountdown(resp.expiresIn.toLong())
                startPolling(resp.token)

            } catch (e: HttpException) {
                _uiState.value = _uiState.value.copy(
                    statusText = "Error del servidor (${e.code()}). Intentá de nuevo.",
                    showRefreshButton = true, isLoading = false
                )
            } catch (e: java.net.UnknownHostException) {
                _uiState.value = _uiState.value.copy(
                    statusText = "Sin conexión al servidor. Verificá la URL y la red.",
                    showRefreshButton = true, isLoading = false
                )
            } catch (e: java.net.SocketTimeoutException) {
                _uiState.value = _uiState.value.copy(
                    statusText = "Tiempo de espera agotado. Verificá la conexión.",
                    showRefreshButton = true, isLoading = false
                )
            } catch (e: CancellationException) {
                throw e  // paused or replaced by a new generation: nothing failed
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    statusText = "Error al generar QR: ${e.message ?: "Error desconocido"}",
                    showRefreshButton = true, isLoading = false
                )
            }
        }
    }

    /** Builds the QR bitmap on the default dispatcher */
    private suspend fun generateBitmap(url: String): Bitmap =
        withContext(Dispatchers.Default, QrBitmapEncoder(url))

    private fun startCountdown(seconds: Long) {
        countdownTimer?.cancel()
        // Ticks every second. For example, ms = 75400 gives m = 1 and s = 15, so the text reads
        // "Expira en 1:15".
        countdownTimer = object : CountDownTimer(seconds * 1000, 1000L) {
            override fun onTick(ms: Long) {
                val m = ms / 60000; val s = (ms % 60000) / 1000
                _uiState.value = _uiState.value.copy(timerText = "Expira en %d:%02d".format(m, s))
            }
            // On expiry the poll is also cancelled, so a late "verified" answer for the old token
            // is never acted on.
            override fun onFinish() {
                _uiState.value = _uiState.value.copy(
                    timerText = "QR vencido", statusText = "Generá un nuevo código", showRefreshButton = true
                )
                pollJob?.cancel()
            }
        }.start()
    }

    private fun startPolling(token: String) {
        pollJob?.cancel()

        pollJob = viewModelScope.launch {
            // A missing URL ends polling quietly. The countdown keeps running until it expires.
            val serverUrl = prefs.serverUrl.first() ?: return@launch
            val api = ApiClient.getApi(serverUrl)

            while (isActive) {
                // The delay comes before each query, so the first status check happens about 3
                // seconds after polling starts.
                kotlinx.coroutines.delay(3_000L)

                try {
                    val resp = api.qrStatus(token)
                    // Any other status leaves the state unchanged, and the loop polls again.
                    when (resp.status) {
                        "otp_sent" -> {
                            _uiState.value = _uiState.value.copy(
                                statusText = "Código enviado por email. Ingresalo en tu celular…"
                            )
                        }
                        "verified" -> {
                            // A "verified" answer without an access token ends polling, but the
                            // countdown is not cancelled and keeps running.
                            val accessToken = resp.accessToken ?: run {
                                _uiState.value = _uiState.value.copy(
                                    statusText = "Error al obtener sesión. Intentá de nuevo.",
                                    showRefreshButton = true
                                )
                                return@launch
                            }
                            // The token is stored with its "Bearer " prefix. The role defaults to
                            // "client" when the server sends none.
                            prefs.saveSession(
                                token   = "Bearer $accessToken",
                                refresh = resp.refreshToken,
                                name    = resp.userName ?: "",
                                role    = resp.userRole ?: "client"
                            )
                            // The timer is cancelled first so its onFinish cannot overwrite the
                            // verified state with "QR vencido".
                            countdownTimer?.cancel()
                            _uiState.value = _uiState.value.copy(sessionVerified = true)
                            return@launch
                        }
                        "expired" -> {
                            _uiState.value = _uiState.value.copy(
                                statusText = "QR vencido. Generá uno nuevo.",
                                showRefreshButton = true
                            )
                            countdownTimer?.cancel()
                            return@launch
                        }
                    }
                } catch (_: Exception) {
                    // Silently ignore and retry — network hiccups shouldn't crash the poll
                }
            }
        }
    }

    /**
     * The CountDownTimer is not bound to viewModelScope, so it has to be cancelled here to stop
     * onTick from writing state after the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        generateQrJob?.cancel()
        pollJob?.cancel()
        countdownTimer?.cancel()
    }
}
