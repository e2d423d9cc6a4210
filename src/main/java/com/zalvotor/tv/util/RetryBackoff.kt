package com.zalvotor.tv.util

import kotlin.math.pow
import kotlin.random.Random

/**
 * Backoff exponencial con jitter para los reintentos de reconexión por
 * celda.
 */
object RetryBackoff {
    private const val BASE_MS = 5_000L
    private const val CAP_MS = 60_000L

    /** Banda de jitter: ±20%. */
    private const val JITTER_FRACTION = 0.2

    /** @param attempt intento ya agotado (0-based). Devuelve la demora hasta
     *  el próximo: 5s → 10s → 20s → 40s → 60s (tope), ±20% de jitter
     *  para que N streams no peguen al server en el mismo instante.
     *  Nunca menos de 1s. */
    fun delayMillis(attempt: Int): Long {
        val base = (BASE_MS * 2.0.pow(attempt.coerceAtLeast(0)))
            .coerceAtMost(CAP_MS.toDouble())
        val jitter = base * JITTER_FRACTION
        return (base + Random.nextDouble(-jitter, jitter)).toLong()
            .coerceAtLeast(1_000L)
    }
}
