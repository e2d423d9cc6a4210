package com.zalvotor.tv.util

import android.content.Context
import com.zalvotor.tv.data.api.ApiClient
import com.zalvotor.tv.receivers.ConnectivityMonitor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.HttpException
import java.io.IOException

object ConnectionDiagnostics {

    sealed class Result {
        data class Ok(val speed: SpeedResult) : Result()
        /** No hay interfaz de red con internet — el problema es local (WiFi/switch). */
        data class LocalOffline(val message: String = "Sin conexión a internet — revisá el WiFi o el cable de red de esta TV") : Result()
        /** Tenemos internet local pero no llegamos al servidor Zalvotor — problema de nuestro backend/servicio. */
        data class ServerUnreachable(val message: String) : Result()
    }

    enum class SpeedTier { LENTA, ACEPTABLE, BUENA }

    data class SpeedResult(val kbps: Double, val tier: SpeedTier)

    enum class Step { LOCAL, SERVER, SPEED }

    /**
     * @param token token que se envía al endpoint de prueba de velocidad.
     * @param onStep callback para que la UI muestre en qué paso está el diagnóstico.
     */
    suspend fun run(
        context: Context,
        serverUrl: String,
        token: String,
        onStep: (Step) -> Unit = {},
    ): Result {
        // Paso 1 — ¿hay internet?
        onStep(Step.LOCAL)
        if (!ConnectivityMonitor.isConnected(context)) return Result.LocalOffline()

        // Paso 2 — ¿llegamos al servidor de Zalvotor? Un "health check" barato.
        onStep(Step.SERVER)
        try {
            // Más liviano que medir la velocidad: un GET trivial ya confirma que el servidor contesta.
            ApiClient.getApi(serverUrl).getTvVersion()
        } catch (e: Exception) {
            return Result.ServerUnreachable(
                "Tu internet funciona, pero no llegamos al servidor de Zalvotor — puede ser un corte temporal del servicio, no de tu conexión."
            )
        }

        // Paso 3 — velocidad real hacia el servidor. Probe corto primero; el test completo
        // solo se hace si el probe supera PROBE_FOLLOWUP_THRESHOLD_KBPS.
        onStep(Step.SPEED)
        return try {
            Result.Ok(measureSpeed(serverUrl, token))
        } catch (_: IOException) {
            Result.ServerUnreachable(SPEED_TEST_FAILED)
        } catch (_: HttpException) {
            Result.ServerUnreachable(SPEED_TEST_FAILED)
        }
    }

    private const val SPEED_TEST_FAILED =
        "El servidor de Zalvotor contestó, pero la prueba de velocidad no se pudo completar — probá de nuevo."
    private const val PROBE_SIZE_KB = 256
    private const val PROBE_TIMEOUT_MS = 5_000L
    private const val FULL_SIZE_KB = 4096
    private const val FULL_TIMEOUT_MS = 10_000L
    private const val PROBE_FOLLOWUP_THRESHOLD_KBPS = 1500.0

    /** Descarga [sizeKb] KB del servidor y devuelve los kbps, o null si venció el tiempo o no hubo datos. */
    private suspend fun downloadAndMeasure(serverUrl: String, token: String, sizeKb: Int, timeoutMs: Long): Double? {
        return withTimeoutOrNull(timeoutMs) {
            val startTime = System.nanoTime()
            // The @Streaming body is read while the bytes arrive: off the main thread.
            val totalBytes = withContext(Dispatchers.IO) {
                ApiClient.getApi(serverUrl).speedTest(token, sizeKb).bytes().size
            }
            val elapsedSec = (System.nanoTime() - startTime) / 1_000_000_000.0
            if (elapsedSec <= 0.0 || totalBytes == 0) null else (totalBytes * 8 / 1000.0 / elapsedSec)
        }
    }

    private const val SLOW_THRESHOLD_KBPS = 800.0
    private const val GOOD_THRESHOLD_KBPS = 2500.0

    fun gridRequiredKbps(cellCount: Int): Double {
        val cells = cellCount.coerceAtLeast(1)
        return cells * when {
            cells <= 4 -> 1200.0
            cells <= 9 -> 700.0
            else -> 500.0
        }
    }

    private fun classify(kbps: Double, requiredKbps: Double?): SpeedResult {
        if (requiredKbps != null && requiredKbps > 0) {
            return SpeedResult(kbps, when {
                kbps < requiredKbps -> SpeedTier.LENTA
                kbps < requiredKbps * 2 -> SpeedTier.ACEPTABLE
                else -> SpeedTier.BUENA
            })
        }
        return SpeedResult(kbps, when {
            kbps < SLOW_THRESHOLD_KBPS -> SpeedTier.LENTA
            kbps < GOOD_THRESHOLD_KBPS -> SpeedTier.ACEPTABLE
            else -> SpeedTier.BUENA
        })
    }

    /**
     * Mide la velocidad de descarga hasta el servidor y la clasifica, contra [requiredKbps]
     * si se indica o contra los umbrales por defecto si no.
     */
    suspend fun measureSpeed(serverUrl: String, token: String, requiredKbps: Double? = null): SpeedResult {
        val probeKbps = downloadAndMeasure(serverUrl, token, PROBE_SIZE_KB, PROBE_TIMEOUT_MS)
            ?: return SpeedResult(0.0, SpeedTier.LENTA)

        if (probeKbps < PROBE_FOLLOWUP_THRESHOLD_KBPS) return classify(probeKbps, requiredKbps)

        val fullKbps = downloadAndMeasure(serverUrl, token, FULL_SIZE_KB, FULL_TIMEOUT_MS) ?: probeKbps
        return classify(fullKbps, requiredKbps)
    }
}
