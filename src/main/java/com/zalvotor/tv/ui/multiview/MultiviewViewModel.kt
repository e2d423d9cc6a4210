/*
 * Keeps a grid of live camera streams for a TV screen, holding which cameras fill the cells, which
 * layout is in force and what the server reports for each stream. Each change to the selection or
 * layout goes through the same steps: trim the selection to capacity, call rebuild to redraw the
 * cells, ask the server to start streams for the whole set, then save the choice to preferences.
 * Separate coroutines check connection speed once and send heartbeats every 30 s for running
 * streams. When the model is cleared, every stream that was started is stopped.
 */
package com.zalvotor.tv.ui.multiview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalvotor.tv.data.api.ApiClient
import com.zalvotor.tv.data.api.Camera
import com.zalvotor.tv.data.api.MultiviewStartRequest
import com.zalvotor.tv.data.prefs.UserPreferences
import com.zalvotor.tv.util.ApiErrorParser
import com.zalvotor.tv.util.ConnectionDiagnostics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * initialCameras is used only when no saved camera ids match a camera in allCameras.
 */
class MultiviewViewModel(
    private val prefs: UserPreferences,
    private val allCameras: List<Camera>,
    private val allowedLayouts: List<String>,
    initialCameras: List<Camera>
) : ViewModel() {

    private val _uiState = MutableStateFlow(MultiviewUiState())
    val uiState: StateFlow<MultiviewUiState> = _uiState.asStateFlow()

    private val _focusedIdx = MutableStateFlow(0)
    val focusedIdx: StateFlow<Int> = _focusedIdx.asStateFlow()

    private val _slowConnectionWarning = MutableStateFlow<String?>(null)
    val slowConnectionWarning: StateFlow<String?> = _slowConnectionWarning.asStateFlow()

    /**
     * Grid order is list order: index i fills cell i, and trimming always removes from the end.
     */
    private val selected = initialCameras.toMutableList()
    /**
     * Maps each camera id to its resolved HLS URL and server status. Ids absent here fall back to
     * the camera's own online flag.
     */
    private var streamInfo: Map<Int, Pair<String?, String?>> = emptyMap()
    /**
     * Records every camera id the server has returned since creation, including ones later
     * removed, so stopAllStreams can stop them all.
     */
    private val startedIds = mutableSetOf<Int>()

    /**
     * Layouts allowed but missing from MULTIVIEW_LAYOUTS are dropped, and the rest are ordered
     * from smallest to largest capacity.
     */
    private val sortedLayouts = allowedLayouts
        .filter { MULTIVIEW_LAYOUTS.containsKey(it) }
        .sortedBy { layoutCapacity(it) }

    /**
     * The capacity of the largest allowed layout, or 4 when none is allowed, capped by
     * MAX_SAFE_CONCURRENT_DECODERS.
     */
    val maxCells = minOf(
        sortedLayouts.lastOrNull()?.let { layoutCapacity(it) } ?: 4,
        MAX_SAFE_CONCURRENT_DECODERS
    )

    private var manualLayout: String? = null

    /**
     * A chosen layout's capacity replaces the general cap, so picking a small layout lowers how
     * many cameras can be added.
     */
    private fun currentMaxCells(): Int = manualLayout?.let { layoutCapacity(it) } ?: maxCells

    init {
        // Restoring comes first so the first server call uses the saved cameras and layout. The
        // trim then follows, because a saved list can be longer than the current cap.
        viewModelScope.launch {
            restorePersistedState()
            if (selected.size > currentMaxCells()) {
                while (selected.size > currentMaxCells()) selected.removeAt(selected.size - 1)
            }
            rebuild(isStarting = true)
            refreshStreams()
            startHeartbeat()
            checkSlowConnection()
        }
    }

    /**
     * Returns every entry of LAYOUT_PICKER_ORDER with whether it is allowed here, so the picker
     * can show unavailable layouts as disabled.
     */
    fun layoutPickerOptions(): List<Pair<String, Boolean>> =
        LAYOUT_PICKER_ORDER.map { it to (it in sortedLayouts) }

    private suspend fun restorePersistedState() {
        val savedLayout = prefs.multiviewLastLayout.first()
        // A saved layout that is no longer allowed is ignored and adaptive sizing is used.
        if (savedLayout != null && savedLayout in sortedLayouts) manualLayout = savedLayout
        val savedIds = prefs.multiviewLastCameraIds.first()
        if (savedIds != null) {
            val byId = allCameras.associateBy { it.id }
            // Saved ids with no matching camera are dropped. If none match, the current selection
            // stays as it was.
            val restored = savedIds.mapNotNull { byId[it] }
            if (restored.isNotEmpty()) {
                selected.clear()
                selected.addAll(restored)
            }
        }
    }

    private fun persistMultiviewState() {
        // Ids and layout are copied before launching, so the coroutine saves this call's state
        // even if the selection changes before it runs.
        val ids = selected.map { it.id }
        val layout = manualLayout
        viewModelScope.launch {
            prefs.setMultiviewLastCameraIds(ids)
            prefs.setMultiviewLastLayout(layout)
        }
    }

    private fun checkSlowConnection() {
        viewModelScope.launch {
            // Runs once, 6 s after start, and measures against the bandwidth needed for the number
            // of cameras selected at that moment. Missing credentials or a failed measurement end
            // it silently.
            delay(6_000)
            val serverUrl = prefs.serverUrl.first() ?: return@launch
            val token = prefs.accessToken.first() ?: return@launch
            val requiredKbps = ConnectionDiagnostics.gridRequiredKbps(selected.size)
            val result = try {
                ConnectionDiagnostics.measureSpeed(serverUrl, token, requiredKbps)
            } catch (_: Exception) {
                return@launch
            }
            // Only the slow tier sets a warning, and the warning is never cleared here.
            if (result.tier == ConnectionDiagnostics.SpeedTier.LENTA) {
                val actualMbps = result.kbps / 1000.0
                val requiredMbps = requiredKbps / 1000.0
                _slowConnectionWarning.value =
                    "Conexión lenta (%.1f Mbps) — necesitás al menos %.1f Mbps para ver estas %d cámaras juntas".format(
                        actualMbps, requiredMbps, selected.size
                    )
            }
        }
    }

    fun openLayoutPicker() {
        _uiState.value = _uiState.value.copy(menuIdx = null, layoutPickerOpen = true)
    }

    fun closeLayoutPicker() {
        _uiState.value = _uiState.value.copy(layoutPickerOpen = false)
    }

    fun onPickLayout(name: String) {
        // Names outside the allowed set are ignored. Otherwise cameras beyond the new layout's
        // capacity are dropped from the end before redrawing.
        if (name !in sortedLayouts) return
        manualLayout = name
        val cap = layoutCapacity(name)
        while (selected.size > cap) selected.removeAt(selected.size - 1)
        _uiState.value = _uiState.value.copy(layoutPickerOpen = false, manualLayout = name)
        rebuild()
        refreshStreams()
        persistMultiviewState()
    }

    /**
     * With no manual layout, picks the smallest allowed layout that holds n cameras. For example,
     * with capacities 4 and 9 and n = 5 it picks the 9-cell layout. If n exceeds all of them it
     * uses the largest, and "2x2" is used only when none is allowed.
     */
    private fun layoutForCount(n: Int): String {
        if (manualLayout != null) return manualLayout!!
        return sortedLayouts.firstOrNull { layoutCapacity(it) >= n }
            ?: sortedLayouts.lastOrNull()
            ?: "2x2"
    }

    /**
     * A null isStarting keeps the previous flag. Without a manual layout the grid is sized by
     * adaptiveDims for the camera count, using at least 1 so an empty selection still gets a grid.
     */
    private fun rebuild(isStarting: Boolean? = null) {
        val spec = manualLayout?.let { MULTIVIEW_LAYOUTS[it] }
            ?: run {
                val (r, c) = adaptiveDims(maxOf(1, selected.size))
                MvLayoutSpec.Grid(r, c)
            }
        val cells = spec.cells
        // Only the first free cell becomes "add", and only while below the cap. With 3 cameras in
        // a 4-cell grid and a cap of 4, cells 0 to 2 show cameras and cell 3 is "add". With 4
        // cameras no cell is "add".
        val addIdx =
            if (selected.size < currentMaxCells() && selected.size < cells) selected.size else -1
        val newCells = (0 until cells).map { i ->
            when {
                i < selected.size -> {
                    val cam = selected[i]
                    val info = streamInfo[cam.id]
                    MvCell(cam, info?.first, info?.second ?: if (cam.isOnline) "ok" else "offline")
                }

                i == addIdx -> MvCell(null, null, "add")
                else -> MvCell(null, null, "empty")
            }
        }
        val prev = _uiState.value
        _uiState.value = prev.copy(
            cells = newCells,
            layoutSpec = spec,
            isStarting = isStarting ?: prev.isStarting,
            maxCells = currentMaxCells(),
            manualLayout = manualLayout
        )
        // Keeps focus on an existing cell when the grid shrinks. With 4 cells, a focus of 6
        // becomes 3.
        _focusedIdx.value = _focusedIdx.value.coerceIn(0, (cells - 1).coerceAtLeast(0))
    }

    private fun refreshStreams() {
        viewModelScope.launch { doRefreshStreams() }
    }

    /**
     * Unlike reload, suspends until the server call and redraw finish, so a caller can act on the
     * result.
     */
    suspend fun reloadAndAwait() {
        doRefreshStreams()
    }

    private suspend fun doRefreshStreams() {
        val serverUrl = prefs.serverUrl.first()
        val token = prefs.accessToken.first()
        if (serverUrl.isNullOrBlank() || token.isNullOrBlank()) {
            _uiState.value =
                _uiState.value.copy(isStarting = false, errorMessage = "Sin credenciales")
            return
        }
        // An empty selection makes no server call. It clears stream info and redraws, leaving only
        // the add cell.
        if (selected.isEmpty()) {
            streamInfo = emptyMap()
            rebuild(isStarting = false)
            return
        }
        try {
            val api = ApiClient.getApi(serverUrl)
            val ids = selected.map { it.id }
            val layout = layoutForCount(selected.size)
            // Every call sends the whole selection with the layout, not only the camera that
            // changed.
            val response = api.startMultiview(token, MultiviewStartRequest(ids, layout))
            val base = serverUrl.trimEnd('/')
            streamInfo = response.streams.associate { s ->
                // Relative HLS paths are resolved against the server base URL
                val hls = s.hlsUrl?.let { url ->
                    val path = if (url.startsWith("/")) url else "/$url"
                    // URLs that already start with http are kept unchanged. Otherwise the base
                    // with its trailing slash trimmed is joined to a path with one leading slash,
                    // so the result never has a doubled or missing slash.
                    if (url.startsWith("http")) url else "$base$path"
                }
                startedIds.add(s.cameraId)
                s.cameraId to (hls to s.status)
            }
            _uiState.value = _uiState.value.copy(errorMessage = null)
            rebuild(isStarting = false)
        } catch (e: HttpException) {
            // A 402 prefers the server's detail text. On any failure the cells are not rebuilt, so
            // the previous stream info stays shown beside the error.
            val msg = when (e.code()) {
                402 -> ApiErrorParser.detailMessage(e) ?: "Plan inactivo — contactá a soporte@proveedor.example"
                403 -> "Tu plan no permite esta cantidad de cámaras"
                else -> "Error del servidor (${e.code()})"
            }
            _uiState.value = _uiState.value.copy(isStarting = false, errorMessage = msg)
        } catch (_: Exception) {
            _uiState.value = _uiState.value.copy(isStarting = false, errorMessage = "Sin conexión al servidor")
        }
    }

    fun setFocused(idx: Int) {
        if (_focusedIdx.value != idx) _focusedIdx.value = idx
    }

    /**
     * Out-of-range indexes do nothing. An "add" cell opens the picker to append, an "empty" cell
     * does nothing, and any camera cell opens its menu.
     */
    fun onCellOk(idx: Int) {
        val cell = _uiState.value.cells.getOrNull(idx) ?: return
        when (cell.status) {
            "add" -> openPicker(target = null)
            "empty" -> Unit
            else -> _uiState.value = _uiState.value.copy(menuIdx = idx)
        }
    }

    fun closeMenu() { _uiState.value = _uiState.value.copy(menuIdx = null) }

    fun openPicker(target: Int?) {
        val selectedIds = selected.map { it.id }.toSet()
        // Offers only cameras not already in the grid, with the highest ids first.
        val options = allCameras.filter { it.id !in selectedIds }.sortedByDescending { it.id }
        _uiState.value = _uiState.value.copy(
            menuIdx = null, pickerOpen = true, pickerTarget = target, availableCams = options
        )
    }

    fun closePicker() {
        _uiState.value = _uiState.value.copy(pickerOpen = false, pickerTarget = null, availableCams = emptyList())
    }

    fun onPickCamera(cam: Camera) {
        val target = _uiState.value.pickerTarget
        // Replaces the camera at target when target is a filled cell. Otherwise it appends only
        // below the cap, so at full capacity the pick is dropped while the picker still closes and
        // streams refresh.
        if (target != null && target < selected.size) selected[target] = cam
        else if (selected.size < currentMaxCells()) selected.add(cam)
        _uiState.value = _uiState.value.copy(
            menuIdx = null, pickerOpen = false, pickerTarget = null, availableCams = emptyList()
        )
        rebuild()
        refreshStreams()
        persistMultiviewState()
    }

    fun onReplace(idx: Int) {
        _uiState.value = _uiState.value.copy(menuIdx = null)
        openPicker(target = idx)
    }

    fun onRemove(idx: Int) {
        // The stop request is sent on its own, and the refresh that follows starts streams only
        // for the cameras that remain.
        if (idx < selected.size) {
            val cam = selected.removeAt(idx)
            stopStream(cam.id)
        }
        _uiState.value = _uiState.value.copy(menuIdx = null)
        rebuild()
        refreshStreams()
        persistMultiviewState()
    }

    fun cameraAt(idx: Int): Camera? = selected.getOrNull(idx)
    fun reload() { refreshStreams() }
    fun onNetworkAvailable() { reload() }
    /**
     * Only sets the message; streams and heartbeats keep running until onNetworkAvailable reloads.
     */
    fun onNetworkLost() {
        _uiState.value = _uiState.value.copy(
            errorMessage = "Sin conexión a internet — revisá el WiFi o el cable de red de esta TV"
        )
    }

    private var heartbeatJob: Job? = null

    // Periodically pings the server for every stream currently reported as "ok"
    private fun startHeartbeat() {
        heartbeatJob = viewModelScope.launch {
            while (true) {
                delay(30_000)
                // A paused loop still wakes every 30 s and only skips sending. Missing credentials
                // end the loop for good, and it does not restart.
                if (heartbeatPaused) continue
                val serverUrl = prefs.serverUrl.first() ?: break
                val token = prefs.accessToken.first() ?: break
                // Only cameras whose last reported status is "ok" are pinged, and a failed ping
                // for one camera does not stop the others.
                val activeIds = selected.filter { streamInfo[it.id]?.second == "ok" }
                for (cam in activeIds) {
                    try {
                        val api = ApiClient.getApi(serverUrl)
                        api.streamHeartbeat(token, cam.id)
                    } catch (_: Exception) {}
                }
            }
        }
    }

    private fun stopStream(camId: Int) {
        viewModelScope.launch {
            val serverUrl = prefs.serverUrl.first() ?: return@launch
            val token = prefs.accessToken.first() ?: return@launch
            try {
                val api = ApiClient.getApi(serverUrl)
                api.stopStream(token, camId)
            } catch (_: Exception) {}
        }
    }

    private fun stopAllStreams() {
        // viewModelScope is already cancelled when onCleared runs, so the stops get a scope of their own.
        CoroutineScope(Dispatchers.IO).launch {
            val serverUrl = prefs.serverUrl.first() ?: return@launch
            val token = prefs.accessToken.first() ?: return@launch
            // Every camera id in startedIds gets a stop, including ones already stopped when
            // removed.
            for (camId in startedIds) {
                try {
                    val api = ApiClient.getApi(serverUrl)
                    api.stopStream(token, camId)
                } catch (_: Exception) {}
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The heartbeat is cancelled before the stops are sent.
        heartbeatJob?.cancel()
        stopAllStreams()
    }

    private var heartbeatPaused = false

    fun pauseHeartbeat() { heartbeatPaused = true }

    fun resumeHeartbeat() { heartbeatPaused = false }
}
