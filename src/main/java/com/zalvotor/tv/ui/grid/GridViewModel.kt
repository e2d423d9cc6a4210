/*
 * Backs a TV camera grid screen. It reads the server URL and token from UserPreferences, then
 * fetches the camera list, user profile, update info and last camera id, and publishes each as a
 * StateFlow for the UI. loadCameras is the central path: it runs at construction, every 60 seconds
 * unless paused, and when the network returns, and it maps each failure to a GridUiState.Error
 * message. toggleFavorite patches the cached camera list and republishes it only while the state
 * is Success. All work runs in viewModelScope and stops when the view model is cleared.
 */
package com.zalvotor.tv.ui.grid

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvotor.tv.data.api.ApiClient
import com.zalvotor.tv.data.api.Camera
import com.zalvotor.tv.data.api.TvVersionResponse
import com.zalvotor.tv.data.api.UserProfileResponse
import com.zalvotor.tv.data.prefs.UserPreferences
import com.zalvotor.tv.util.UpdateChecker
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import retrofit2.HttpException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class GridViewModel(
    private val prefs: UserPreferences
) : ViewModel() {
    private val _uiState = MutableStateFlow<GridUiState>(GridUiState.Loading)
    val uiState: StateFlow<GridUiState> = _uiState.asStateFlow()

    private val _userProfile = MutableStateFlow<UserProfileResponse?>(null)
    val userProfile: StateFlow<UserProfileResponse?> = _userProfile.asStateFlow()

    private val _authToken   = MutableStateFlow<String?>(null)
    private val _serverUrl   = MutableStateFlow<String?>(null)
    val authToken:  StateFlow<String?> = _authToken.asStateFlow()
    val serverUrl:  StateFlow<String?> = _serverUrl.asStateFlow()

    /** Lista completa de cámaras sin filtrar */
    private var _allCameras: List<Camera> = emptyList()
    /**
     * Holds the last successfully loaded list; error states never clear it, so it can be older
     * than uiState.
     */
    val allCameras: List<Camera> get() = _allCameras

    /**
     * Each call launches its own coroutine, so overlapping calls (timer tick plus network return)
     * can finish in any order and the last one to finish sets the state; manual only adds the
     * flash pulse.
     */
    fun loadCameras(manual: Boolean = false) {
        viewModelScope.launch {
            val serverUrl = prefs.serverUrl.first()
            val token     = prefs.accessToken.first()

            if (serverUrl.isNullOrBlank()) {
                _uiState.value = GridUiState.Error("URL de servidor no configurada")
                return@launch
            }
            if (token.isNullOrBlank()) {
                // Uses the same "LOGOUT" message as an HTTP 401 below, so a missing token and a
                // rejected token produce identical states.
                _uiState.value = GridUiState.Error("LOGOUT")
                return@launch
            }

            val userName = prefs.userName.first() ?: "Usuario"
            // Token and URL are published only after both checks pass, so a failed check leaves
            // the previous values in place.
            _authToken.value = token
            _serverUrl.value = serverUrl

            try {
                val cameras = ApiClient.getApi(serverUrl).getCameras(token)
                _allCameras = cameras
                _uiState.value = GridUiState.Success(
                    cameras  = cameras,
                    userName = userName
                )
                if (manual) pulseRefreshFlash()
            } catch (e: HttpException) {
                // UnknownHostException and SocketTimeoutException are caught before the generic
                // Exception, so they get their own messages; any other failure falls through to
                // the last branch.
                _uiState.value = when (e.code()) {
                    401  -> GridUiState.Error("LOGOUT")
                    else -> GridUiState.Error("Error del servidor (${e.code()})")
                }
            } catch (e: UnknownHostException) {
                _uiState.value = GridUiState.Error("No se puede conectar al servidor")
            } catch (e: SocketTimeoutException) {
                _uiState.value = GridUiState.Error("Tiempo de conexión agotado")
            } catch (e: Exception) {
                _uiState.value = GridUiState.Error("Sin conexión al servidor")
            }
        }
    }

    private val _refreshFlash = MutableStateFlow(false)
    val refreshFlash: StateFlow<Boolean> = _refreshFlash.asStateFlow()
    private var refreshFlashJob: kotlinx.coroutines.Job? = null

    private fun pulseRefreshFlash() {
        // Cancelling the previous timer keeps the flash lit for 1.6 s after the latest manual
        // refresh; with refreshes at 0 s and 1 s it stays true until 2.6 s instead of clearing at
        // 1.6 s.
        refreshFlashJob?.cancel()
        _refreshFlash.value = true
        refreshFlashJob = viewModelScope.launch {
            kotlinx.coroutines.delay(1600)
            _refreshFlash.value = false
        }
    }

    private fun startAutoRefresh() {
        viewModelScope.launch {
            // The first load already happens in init, so the first tick comes after 60 s; pausing
            // only skips ticks and never stops the loop.
            while (true) {
                delay(60_000L) // cada 60 segundos
                if (!autoRefreshPaused) loadCameras()
            }
        }
    }

    private var autoRefreshPaused = false
    fun pausePolling() { autoRefreshPaused = true }
    fun resumePolling() { autoRefreshPaused = false }

    fun logout() {
        viewModelScope.launch {
            prefs.clearSession()
        }
    }

    fun loadUserProfile() {
        viewModelScope.launch {
            // Only null ends here silently; a blank URL or token still reaches the request and
            // fails into the empty catch.
            val serverUrl = prefs.serverUrl.first() ?: return@launch
            val token     = prefs.accessToken.first() ?: return@launch
            try {
                val profile = ApiClient.getApi(serverUrl).getUserProfile(token)
                _userProfile.value = profile
            } catch (e: Exception) {
                // silencioso — el perfil queda sin cargar
            }
        }
    }

    fun toggleFavorite(camera: Camera) {
        viewModelScope.launch {
            val serverUrl = prefs.serverUrl.first() ?: return@launch
            val token     = prefs.accessToken.first()  ?: return@launch
            try {
                val result = ApiClient.getApi(serverUrl).toggleFavoriteCamera(token, camera.id)
                // Actualizar la lista local para reflejar el cambio sin recargar todo
                _allCameras = _allCameras.map {
                    // Matches on the id returned by the server rather than the camera passed in.
                    if (it.id == result.cameraId) it.copy(isFavorite = result.isFavorite) else it
                }
                val current = _uiState.value
                // In Loading or Error states only the cache changes; the next Success carries a
                // fresh server list anyway.
                if (current is GridUiState.Success) {
                    _uiState.value = current.copy(cameras = _allCameras)
                }
            } catch (e: Exception) {
                // silencioso — si falla el favorito no bloquea la UI
            }
        }
    }

    /** Recarga las cámaras cuando vuelve la conexión */
    fun onNetworkAvailable() {
        loadCameras()
    }

    /** Muestra el error de conexión cuando se corta internet */
    fun onNetworkLost() {
        // Overwrites any state, including Success, but keeps the cached list; onNetworkAvailable
        // reloads it.
        _uiState.value = GridUiState.Error("Sin conexión a internet — revisá el WiFi o el cable de red de esta TV")
    }

    // ── Auto-actualización ──────────────────────────────────────────
    private val _updateAvailable = MutableStateFlow<TvVersionResponse?>(null)
    val updateAvailable: StateFlow<TvVersionResponse?> = _updateAvailable.asStateFlow()

    private fun checkForUpdateSilently() {
        viewModelScope.launch {
            val url = prefs.serverUrl.first() ?: return@launch
            // Assigned directly, so whatever checkSilently returns, null included, replaces any
            // earlier result.
            _updateAvailable.value = UpdateChecker.checkSilently(url)
        }
    }

    // ── Último acceso ──
    private val _lastCameraId = MutableStateFlow<Int?>(null)
    val lastCameraId: StateFlow<Int?> = _lastCameraId.asStateFlow()

    /**
     * All properties used by these calls are declared above this block, so they are initialized
     * before it runs.
     */
    init {
        loadCameras()
        loadUserProfile()
        startAutoRefresh()
        checkForUpdateSilently()
    }

    init {
        // Runs in its own coroutine, so the last camera id may arrive before or after the camera
        // list.
        viewModelScope.launch {
            _lastCameraId.value = prefs.lastCameraId.first()
        }
    }
}
