package com.zalvotor.tv.util

/**
 * Perfiles de buffer de Media3 tuneados para el caso de uso del multiview:
 * N streams RTSP LAN simultáneos. Con más celdas se usan valores más
 * conservadores, que dan menor latencia y menor presión de memoria, a costa
 * de absorber menos jitter de red.
 */
object MultiviewBufferProfile {

    data class Durations(
        val minBufferMs: Int,
        val maxBufferMs: Int,
        val bufferForPlaybackMs: Int,
        val bufferForPlaybackAfterRebufferMs: Int,
    )

    /**
     * Dimensiona el buffer según la cantidad de celdas visibles:
     * - ≤4 celdas: buffer generoso (más jitter de red).
     * - 5–9 celdas: intermedio.
     * - más de 9 celdas: mínimo para bajar latencia y presión de memoria.
     */
    fun forCellCount(cellCount: Int): Durations = when {
        cellCount <= 4 -> Durations(
            minBufferMs = 4000,
            maxBufferMs = 15000,
            bufferForPlaybackMs = 2000,
            bufferForPlaybackAfterRebufferMs = 4000,
        )
        cellCount <= 9 -> Durations(
            minBufferMs = 3000,
            maxBufferMs = 10000,
            bufferForPlaybackMs = 1500,
            bufferForPlaybackAfterRebufferMs = 3000,
        )
        else -> Durations(
            minBufferMs = 2000,
            maxBufferMs = 6000,
            bufferForPlaybackMs = 1000,
            bufferForPlaybackAfterRebufferMs = 2000,
        )
    }
}
