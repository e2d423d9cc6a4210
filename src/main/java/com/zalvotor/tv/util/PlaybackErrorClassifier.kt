package com.zalvotor.tv.util

import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource

/**
 * Clasifica un error de playback en un mensaje LEGIBLE para el diagnóstico
 * en pantalla (overlay): en vez de un "Error de reproducción" genérico, el
 * técnico ve el MOTIVO real (backend caído, token vencido, códec sin soporte,
 * etc.). Despacha por código de error estable de Media3 —
 * no por string de mensaje, que varía según versión/fabricante.
 */
object PlaybackErrorClassifier {

    /** Mensaje legible del error. Nunca vacío ni null. */
    fun describe(error: PlaybackException): String {
        val http = findHttpCause(error)
        if (http != null) {
            return when (val code = http.responseCode) {
                401, 403 -> "Sesión expirada — reconectando…"
                404 -> "Cámara no encontrada en el servidor"
                429 -> "Demasiados intentos — esperando antes de reintentar"
                in 500..599 -> "El servidor no responde"
                else -> "Error del servidor ($code)"
            }
        }
        return when (error.errorCode) {
            // Sin conectividad / timeout.
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
            PlaybackException.ERROR_CODE_TIMEOUT,
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT ->
                "Sin conexión al servidor"

            // Fallas del decodificador del aparato.
            PlaybackException.ERROR_CODE_DECODING_FAILED,
            PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED,
            PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
            PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED,
            PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES ->
                "Error del decodificador de video de esta TV"

            // Formato de media no soportado (parser/contenedor).
            PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED,
            PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED,
            PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED,
            PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED ->
                "Formato de video no soportado"

            PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW ->
                "Se perdió el video en vivo — reconectando…"

            PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND ->
                "Transmisión no encontrada en el servidor"

            else -> "Error de reproducción"
        }
    }

    /** Recorre la cadena de causas (hasta 10 niveles) buscando un error HTTP
     * con código de respuesta. */
    private fun findHttpCause(error: Throwable?): HttpDataSource.InvalidResponseCodeException? {
        var current = error
        var depth = 0
        while (current != null && depth < 10) {
            if (current is HttpDataSource.InvalidResponseCodeException) return current
            current = current.cause
            depth++
        }
        return null
    }
}
