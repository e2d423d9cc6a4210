package com.zalvotor.tv.util

import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecList
import android.media.MediaFormat
import android.os.Build
import android.util.Log
import kotlin.ranges.coerceIn

/**
 * Detecta las capacidades REALES del hardware de decodificación de video de
 * este dispositivo Android TV, para que la app se adapte automáticamente:
 *  - cuántos streams RTSP puede decodificar en paralelo,
 *  - si soporta tunneled playback (vía TV mode),
 *  - si soporta HEVC por hardware (para H.265).
 *
 * Usa el método oficial `MediaCodecInfo.CodecCapabilities.getMaxSupportedInstances()`
 * (se consulta desde la API 23). Toda esta detección es `try/catch`-eada y cae
 * al piso seguro (6) si algo inesperado pasa.
 */
object HardwareCapabilityDetector {

    private const val TAG = "HwCapabilityDetector"
    private const val VIDEO_HEVC = MediaFormat.MIMETYPE_VIDEO_HEVC
    private const val VIDEO_AVC = MediaFormat.MIMETYPE_VIDEO_AVC

    /**
     * Piso absoluto incondicional.
     */
    const val SAFE_FLOOR = 6

    /**
     * Tope absoluto arriba.
     */
    const val SAFE_CEILING = 25

    /**
     * Número máximo SEGURO de streams H.264 (AVC) a decodificar en paralelo.
     *
     * Estrategia:
     *  1. `MediaCodecInfo.getMaxSupportedInstances()` indica el máximo
     *     TEÓRICO que reporta el hardware de decode.
     *  2. Se toma la MITAD como estimado conservador.
     *  3. El resultado se clampa al rango `[SAFE_FLOOR, SAFE_CEILING]`.
     *
     * Si el hardware no reporta nada usable, cae al piso seguro (6).
     */
    fun detectMaxConcurrentDecoders(): Int {
        return try {
            val avcMax = maxReportedInstances(VIDEO_AVC)
            if (!hasUsableHardwareDecoder(avcMax)) {
                Log.i(TAG, "No se pudo leer getMaxSupportedInstances() — usando piso seguro ($SAFE_FLOOR)")
                return SAFE_FLOOR
            }
            val maxAvc = avcMax!!
            val derived = deriveSafeLimit(maxAvc)
            Log.i(
                TAG,
                "Decoder H.264: hardware reporta max=$maxAvc instancias -> tope seguro aplicado=$derived",
            )
            derived
        } catch (e: Exception) {
            Log.w(TAG, "Detección de hardware falló, usando piso seguro ($SAFE_FLOOR)", e)
            SAFE_FLOOR
        }
    }

    /**
     * Deriva el tope seguro aplicado a partir del máximo que reporta el
     * hardware. FÓRMULA: MITAD, clampeado al rango `[SAFE_FLOOR, SAFE_CEILING]`.
     */
    internal fun deriveSafeLimit(rawMaxInstances: Int): Int {
        return (rawMaxInstances / 2).coerceIn(SAFE_FLOOR, SAFE_CEILING)
    }

    /**
     * true si el hardware reporta un valor usable (>0) de
     * `getMaxSupportedInstances()`. Si no, el caller debe usar el piso seguro.
     * Función pura y testeable (no toca APIs de Android).
     */
    internal fun hasUsableHardwareDecoder(rawMaxInstances: Int?): Boolean =
        rawMaxInstances != null && rawMaxInstances > 0

    /**
     * Información sobre el soporte HEVC (H.265) del hardware.
     */
    data class HevcSupport(
        val hasHardwareDecoder: Boolean,
        val maxConcurrentInstances: Int?,
    )

    fun detectHevcSupport(): HevcSupport {
        return try {
            val maxInstances = maxReportedInstances(VIDEO_HEVC)
            val hasHw = hasUsableHardwareDecoder(maxInstances)
            Log.i(TAG, "Decoder HEVC: soporte de hardware=$hasHw, max instancias=$maxInstances")
            HevcSupport(hasHardwareDecoder = hasHw, maxConcurrentInstances = maxInstances)
        } catch (e: Exception) {
            Log.w(TAG, "Detección de HEVC falló", e)
            HevcSupport(hasHardwareDecoder = false, maxConcurrentInstances = null)
        }
    }

    /**
     * `true` si algún decoder por hardware de este dispositivo soporta
     * reproducción "tunneled" vía el feature "tunneled-playback" de los
     * CodecCapabilities.
     *
     * Se lee UNA sola vez por proceso (lazy) y se cachea.
     */
    val tunneledPlaybackSupported: Boolean by lazy { supportsTunneledPlayback() }

    fun supportsTunneledPlayback(mimeType: String = VIDEO_AVC): Boolean {
        return try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
            MediaCodecList(MediaCodecList.REGULAR_CODECS)
                .codecInfos
                .asSequence()
                .filter { !it.isEncoder }
                .filter { mimeType in it.supportedTypes }
                .filter { it.isHardwareAcceleratedCompat() }
                .any { info ->
                    try {
                        info.getCapabilitiesForType(mimeType)
                            .isFeatureSupported(CodecCapabilities.FEATURE_TunneledPlayback)
                    } catch (e: IllegalArgumentException) {
                        false
                    }
                }
        } catch (e: Exception) {
            Log.w(TAG, "Detección de tunneling falló, asumiendo no soportado", e)
            false
        }
    }

    private fun maxReportedInstances(mimeType: String): Int? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null
        return MediaCodecList(MediaCodecList.REGULAR_CODECS)
            .codecInfos
            .asSequence()
            .filter { !it.isEncoder }
            .filter { mimeType in it.supportedTypes }
            .filter { it.isHardwareAcceleratedCompat() }
            .mapNotNull { codecInfo ->
                try {
                    val caps = codecInfo.getCapabilitiesForType(mimeType)
                    val max = caps.maxSupportedInstances
                    if (max > 0) max else null
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
            .maxOrNull()
    }

    private fun MediaCodecInfo.isHardwareAcceleratedCompat(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isHardwareAccelerated
        } else {
            val name = this.name
            !name.startsWith("OMX.google.") && !name.startsWith("c2.android.")
        }
    }
}
