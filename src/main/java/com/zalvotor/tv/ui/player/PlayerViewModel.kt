package com.zalvotor.tv.ui.player

import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvotor.tv.data.api.ApiClient
import com.zalvotor.tv.data.api.PtzRequest
import com.zalvotor.tv.data.api.RefreshRequest
import com.zalvotor.tv.data.api.TicketCreateRequest
import com.zalvotor.tv.data.prefs.UserPreferences
import com.zalvotor.tv.util.ApiErrorParser
import com.zalvotor.tv.util.RetryBackoff
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PlayerViewModel(
    private val prefs: UserPreferences,
    private val cameraId: Int,
    private val camName: String,
    private val cameraIds: IntArray,
    private val cameraNames: Array<String>,
    private val cameraSnapshotUrls: Array<String?> = arrayOfNulls(cameraIds.size)
) : ViewModel() {

    private val _uiState = MutableStateFlow(PlayerUiState())
    val uiState = _uiState.asStateFlow()

    private var currentIndex = 0
    private var currentCamId = cameraId
    private var isMuted = false
    private var preferRtsp = false  // false = HLS (default), true = RTSP low-latency
    private var ptzJob: Job? = null
    private var streamLoading = false  // true mientras espera respuesta del backend

    // Última URL de stream entregada al reproductor.
    private var lastStreamUrl: String? = null

    // Intentos de reintento consecutivos, para calcular el backoff.
    private var retryAttempt = 0

    // Renovación proactiva del token del stream HLS antes de que expire el access JWT.
    private var proactiveRefreshJob: Job? = null

    // Job del heartbeat que renueva la concurrencia mientras se está en player.
    private var heartbeatJob: Job? = null
    // Envía un heartbeat cada 30s para mantener vivo el slot de concurrencia.
    fun startHeartbeat() {
        heartbeatJob?.cancel()
        heartbeatJob = viewModelScope.launch {
            while(true) {
                delay(30_000)
                try {
                    val url = prefs.serverUrl.first() ?: break
                    val token = prefs.accessToken.first() ?: break
                    ApiClient.getApi(url).streamHeartbeat(token, currentCamId)
                } catch (e: Exception) {
                    // Ignorar errores de red — el heartbeat es best-effort
                }
            }
        }
    }

    // Detiene el heartbeat.
    fun stopHeartbeat() {
        heartbeatJob?.cancel()
        heartbeatJob = null
    }

    init {
        // Encontrar el índice inicial usando cameraId
        currentIndex = cameraIds.indexOf(cameraId).coerceAtLeast(0)
        currentCamId = cameraId
        updateOsdState()
        loadStream(cameraId)
        startHeartbeat()

        // Cargar serverUrl y accessToken en el estado.
        viewModelScope.launch {
            val token = prefs.accessToken.first()
            val url = prefs.serverUrl.first()
            // Read after the suspending reads, so the stream state set meanwhile is kept.
            val state = _uiState.value
            _uiState.value = state.copy(
                authToken = token,
                serverUrl = url
            )
        }
    }

    private fun updateOsdState() {
        val name = if (currentIndex in cameraNames.indices) cameraNames[currentIndex] else camName
        val counter = if (cameraIds.size > 1) "[${currentIndex + 1}/${cameraIds.size}]" else ""
        _uiState.value = _uiState.value.copy(
            cameraName = name, 
            cameraIndex = counter,
            snapshotUrl = cameraSnapshotUrls.getOrNull(currentIndex)?.takeIf { it.isNotBlank() }
        )
    }

    fun loadStream(camId: Int) {
        // Evita que dos llamadas en paralelo abran dos streams a la vez.
        if (streamLoading) return
        streamLoading = true
        currentCamId = camId

        _uiState.value = _uiState.value.copy(
            isLoading = true,
            statusText = "Conectando…",
            streamUrl = null,
            streamReloadSeq = _uiState.value.streamReloadSeq + 1,
            hasPtz = false,
            ptzActive = false,
            // No arrastrar la relación de aspecto de otra cámara.
            videoAspectRatio = null,
        )
        // Sin stream vigente hasta que llegue la respuesta nueva.
        lastStreamUrl = null
        viewModelScope.launch {
            val url = prefs.serverUrl.first()
            val token = prefs.accessToken.first()
            
            if (url == null || token == null) {
                streamLoading = false
                _uiState.value = _uiState.value.copy(isLoading = false, statusText = "Sin credenciales — volvé a la configuración")
                return@launch
            }
            try {
                val response = ApiClient.getApi(url).startStream(token, camId)
                // Switched to another camera meanwhile: its own request owns the state now.
                if (camId != currentCamId) return@launch
                val finalUrl: String
                val mode: StreamMode
                if (preferRtsp && response.rtspUrl != null) {
                    finalUrl = response.rtspUrl
                    mode = StreamMode.RTSP
                } else {
                    val hls = response.hlsUrl ?: run {
                        streamLoading = false
                        _uiState.value = _uiState.value.copy(isLoading = false, statusText = "El servidor no devolvió URL de stream")
                        return@launch
                    }
                    finalUrl = url.trimEnd('/') + (if (hls.startsWith("/")) hls else "/$hls")
                    mode = StreamMode.HLS
                }
                streamLoading = false
                retryAttempt = 0  // arrancó bien: el próximo corte reintenta desde cero
                lastStreamUrl = finalUrl
                _uiState.value = _uiState.value.copy(
                    streamUrl = finalUrl,
                    streamMode = mode,
                    hasPtz = response.hasPtz,
                    canReportProblem = false
                )
                // Renovar token y recargar el player antes de que expire el JWT.
                if (mode == StreamMode.HLS) scheduleProactiveTokenRefresh()
            } catch (e: retrofit2.HttpException) {
                if (camId != currentCamId) return@launch
                streamLoading = false
                val msg = when (e.code()) {
                    404  -> "Cámara no encontrada en el servidor"
                    502  -> "La cámara no responde (RTSP inaccesible)"
                    // 402 Payment Required: plan inactivo.
                    // No reintentar en bucle: el cliente ve el motivo y la acción a tomar.
                    402  -> ApiErrorParser.detailMessage(e)
                        ?: "Plan inactivo — contactá a soporte@isp.example"
                    else -> "Error del servidor (${e.code()})"
                }
                _uiState.value = _uiState.value.copy(isLoading = false, statusText = msg)
                // 402/404 son errores permanentes: reintentar en loop es backoff inútil.
                if (e.code() !in setOf(402, 404)) scheduleRetry(camId)
            } catch (e: java.net.UnknownHostException) {
                if (camId != currentCamId) return@launch
                streamLoading = false
                _uiState.value = _uiState.value.copy(isLoading = false, statusText = "Sin conexión al servidor")
                scheduleRetry(camId)
            } catch (e: java.net.SocketTimeoutException) {
                if (camId != currentCamId) return@launch
                streamLoading = false
                _uiState.value = _uiState.value.copy(isLoading = false, statusText = "Tiempo de espera agotado — reintentando…")
                scheduleRetry(camId)
            } catch (e: Exception) {
                if (camId != currentCamId) return@launch
                streamLoading = false
                _uiState.value = _uiState.value.copy(isLoading = false, statusText = "Sin conexión al servidor")
                scheduleRetry(camId)
            }
        }
    }

    private fun scheduleRetry(camId: Int) {
        // La demora crece con el número de intento; a partir de
        // REPORT_PROBLEM_THRESHOLD fallos se muestra la opción de reintentar/reportar.
        val increment = retryAttempt
        retryAttempt++
        val waitMs = RetryBackoff.delayMillis(increment)
        if (retryAttempt >= REPORT_PROBLEM_THRESHOLD) {
            _uiState.value = _uiState.value.copy(canReportProblem = true)
        }
        viewModelScope.launch(block = ScheduledStreamRetry(waitMs, this, camId))
    }

    private fun scheduleProactiveTokenRefresh() {
        proactiveRefreshJob?.cancel()
        proactiveRefreshJob = viewModelScope.launch {
            kotlinx.coroutines.delay(computeProactiveRefreshDelayMs())
            refreshTokenAndReload()
        }
    }

    /**
     * Demora hasta la renovación = (exp del access JWT) − margen. Si no se puede decodificar
     * el `exp` (token ausente o ilegible), cae en un fallback fijo (~55 min). El piso de
     * ≥10 s evita bucles apretados cuando el JWT ya expiró al leerlo.
     */
    private suspend fun computeProactiveRefreshDelayMs(): Long {
        val token = prefs.accessToken.first() ?: return PROACTIVE_REFRESH_FALLBACK_MS
        val expMs = decodeJwtExpMillis(token)
            ?: return PROACTIVE_REFRESH_FALLBACK_MS
        val remainingMs = expMs - System.currentTimeMillis() - PROACTIVE_REFRESH_MARGIN_MS
        return remainingMs.coerceAtLeast(PROACTIVE_REFRESH_MIN_DELAY_MS)
    }

    /**
     * Lee el claim `exp` (epoch segundos) del access JWT y lo pasa a epoch
     * milisegundos. null si el token no tiene dos segmentos, el payload no es
     * base64url válido o no es un objeto JSON con `exp` numérico.
     */
    private fun decodeJwtExpMillis(rawToken: String): Long? = try {
        val jwt = rawToken.removePrefix("Bearer ").trim()
        val payload = jwt.split(".").getOrNull(1) ?: return null
        val padded = payload + "=".repeat((4 - payload.length % 4) % 4)
        val exp = JSONObject(String(Base64.decode(padded, Base64.URL_SAFE))).optLong("exp", -1L)
        if (exp > 0) exp * 1000L else null
    } catch (e: Exception) {
        null
    }

    private fun refreshTokenAndReload() {
        viewModelScope.launch {
            try {
                val url = prefs.serverUrl.first()
                val refreshToken = prefs.refreshToken.first()
                if (url != null && refreshToken != null) {
                    val tokens = ApiClient.getApi(url).refresh(RefreshRequest(refreshToken))
                    prefs.updateTokens("Bearer ${tokens.accessToken}", tokens.refreshToken)
                }
            } catch (e: Exception) {
                // Si el refresh falla, se recarga igual con el token vigente.
            }
            // Recarga el player y rearma la próxima renovación.
            _uiState.value = _uiState.value.copy(
                streamReloadSeq = _uiState.value.streamReloadSeq + 1,
                authToken = prefs.accessToken.first()
            )
            scheduleProactiveTokenRefresh()
        }
    }

    fun toggleStreamMode() {
        preferRtsp = !preferRtsp
        streamLoading = false
        retryAttempt = 0
        _uiState.value = _uiState.value.copy(canReportProblem = false)
        loadStream(currentCamId)
        // Feedback visual inmediato
        val hint = if (preferRtsp) "RTSP directo (menor latencia)" else "HLS (mayor compatibilidad)"
        _uiState.value = _uiState.value.copy(ptzStatus = hint)
        viewModelScope.launch {
            kotlinx.coroutines.delay(2500)
            _uiState.value = _uiState.value.copy(ptzStatus = "")
        }
    }

    fun togglePtz() {
        if (!_uiState.value.hasPtz) return
        val nuevoModo = !_uiState.value.ptzActive
        _uiState.value = _uiState.value.copy(
            ptzActive = nuevoModo,
            ptzStatus = if (nuevoModo) "Modo PTZ activo — usá D-pad para mover" else "",
            osdVisible = true
        )
        if (!nuevoModo) stopPtz()
    }

    fun sendPtz(action: String, speed: Int = 4) {
        ptzJob?.cancel()
        ptzJob = viewModelScope.launch {
            try {
                val url = prefs.serverUrl.first() ?: return@launch
                val token = prefs.accessToken.first() ?: return@launch
                ApiClient.getApi(url).sendPtz(token, currentCamId, PtzRequest(action, speed))
            } catch (e: Exception) {
            }
        }
    }

    fun stopPtz() {
        ptzJob?.cancel()
        viewModelScope.launch {
            try {
                val url = prefs.serverUrl.first() ?: return@launch
                val token = prefs.accessToken.first() ?: return@launch
                ApiClient.getApi(url).sendPtz(token, currentCamId, PtzRequest("stop"))
            } catch (e: Exception) {
            }
        }
    }

    fun onPlayerReady() {
        streamLoading = false
        _uiState.value = _uiState.value.copy(isLoading = false, statusText = "")
        viewModelScope.launch { prefs.setLastCameraId(currentCamId) }
    }

    fun onPlayerBuffering() {
        _uiState.value = _uiState.value.copy(statusText = "Buffering…")
    }

    // Guarda la relación de aspecto del video; ignora valores nulos o no positivos.
    fun onVideoAspectRatioChanged(ratio: Float?) {
        if (ratio == null || ratio <= 0f) return
        _uiState.value = _uiState.value.copy(videoAspectRatio = ratio)
    }

    fun onPlayerEnded() {
        _uiState.value = _uiState.value.copy(shouldFinish = true)
    }

    fun onPlayerError(reason: String? = null) {
        streamLoading = false
        _uiState.value = _uiState.value.copy(
            isLoading = true,
            statusText = when {
                retryAttempt < SOFT_RETRY_THRESHOLD -> "Reconectando…"
                reason != null -> reason
                else -> "Error de reproducción — reintentando…"
            }
        )
        // Reintento automático con el mismo backoff que los fallos de startStream.
        scheduleRetry(currentCamId)
    }

    fun switchCamera(direction: Int) {
        if (cameraIds.size <= 1) return

        // Salir de PTZ al cambiar de cámara
        if (_uiState.value.ptzActive) {
            _uiState.value = _uiState.value.copy(ptzActive = false)
            stopPtz()
        }

        currentIndex = (currentIndex + direction + cameraIds.size) % cameraIds.size
        currentCamId = cameraIds[currentIndex]
        
        updateOsdState()
        
        // Reset de flags para permitir el nuevo loadStream
        streamLoading = false 
        retryAttempt = 0
        _uiState.value = _uiState.value.copy(canReportProblem = false)
        
        loadStream(currentCamId)
    }

    fun toggleMute() {
        isMuted = !isMuted
        _uiState.value = _uiState.value.copy(
            isMuted = isMuted,
            statusText = if (isMuted) "Silenciado" else "Con audio"
        )
        viewModelScope.launch { 
            kotlinx.coroutines.delay(2000)
            _uiState.value = _uiState.value.copy(statusText = "")
        }
    }

    fun showOsd() { _uiState.value = _uiState.value.copy(osdVisible = true) }
    fun hideOsd() { if (!_uiState.value.menuOpen) _uiState.value = _uiState.value.copy(osdVisible = false) }
    fun openMenu() { _uiState.value = _uiState.value.copy(menuOpen = true, osdVisible = true) }
    fun closeMenu() { _uiState.value = _uiState.value.copy(menuOpen = false) }
    fun finishPlayer() { _uiState.value = _uiState.value.copy(shouldFinish = true) }

    fun onNetworkAvailable() {
        // Al volver la red se recarga el stream, salvo que ya haya una carga en curso.
        if (!streamLoading) {
            retryAttempt = 0
            _uiState.value = _uiState.value.copy(canReportProblem = false)
            loadStream(currentCamId)
        }
    }

    fun onNetworkLost() {
        // Solo informa la pérdida de red; no detiene el reproductor.
        _uiState.value = _uiState.value.copy(statusText = "Sin conexión a internet — revisá el WiFi o el cable de red de esta TV")
    }

    /** Llama al backend para cerrar la sesión activa. */
    fun stopStream(camId: Int) {
        viewModelScope.launch {
            try {
                val url = prefs.serverUrl.first() ?: return@launch
                val token = prefs.accessToken.first() ?: return@launch
                ApiClient.getApi(url).stopStream(token, camId)
            } catch (e: Exception) { /* limpieza best-effort */ }
        }
    }

    /**
     * Abre un ticket de soporte del tipo "cámara sin responder en TV" con la cámara, el
     * último error y la hora. Best-effort.
     */
    fun reportProblem() {
        viewModelScope.launch {
            val url = prefs.serverUrl.first() ?: return@launch
            val token = prefs.accessToken.first() ?: return@launch
            // Si el OSD no tiene nombre de cámara, se usa el de la cámara inicial.
            val nombre = _uiState.value.cameraName.ifBlank { camName }
            val lastError = _uiState.value.statusText.ifBlank { "sin detalle" }
            val hora = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date())
            val body = TicketCreateRequest(
                title = "Cámara sin responder en TV: $nombre",
                description = "Cámara: $nombre (#$currentCamId)\nÚltimo error: $lastError\nHora: $hora",
            )
            val feedback = try {
                ApiClient.getApi(url).createTicket(token, body)
                "Reporte enviado"
            } catch (e: Exception) {
                "No se pudo enviar el reporte"
            }
            _uiState.value = _uiState.value.copy(statusText = feedback)
            kotlinx.coroutines.delay(3000)
            if (_uiState.value.statusText == feedback) {
                _uiState.value = _uiState.value.copy(statusText = "")
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        stopHeartbeat()
        ptzJob?.cancel()
        proactiveRefreshJob?.cancel()
    }
    
    val currentCameraId get() = currentCamId

    private companion object {
        /** Fallos del reproductor que muestran "Reconectando…" antes del motivo del error. */
        const val SOFT_RETRY_THRESHOLD = 2

        /** Reintentos fallidos a partir de los cuales se ofrece reintentar/reportar el problema. */
        const val REPORT_PROBLEM_THRESHOLD = 5

        /**
         * Margen con el que se renueva respecto del `exp` real del access JWT:
         * el reemplazo del token debe estar vivo ANTES de que el viejo muera.
         */
        const val PROACTIVE_REFRESH_MARGIN_MS = 5 * 60 * 1000L

        /**
         * Demora usada si el `exp` del token no se puede decodificar (~55 min).
         */
        const val PROACTIVE_REFRESH_FALLBACK_MS = 55 * 60 * 1000L

        /**
         * Piso de la demora de renovación, para no renovar en bucle con un token
         * que ya está por expirar.
         */
        const val PROACTIVE_REFRESH_MIN_DELAY_MS = 10_000L
    }
}
