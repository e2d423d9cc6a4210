package com.zalvotor.tv.util

import com.google.gson.JsonParser
import retrofit2.HttpException

object ApiErrorParser {

    // Returns the "detail" text of the server's JSON error body, or null when there is none.
    fun detailMessage(e: HttpException): String? {
        return try {
            val body = e.response()?.errorBody()?.string() ?: return null
            val json = JsonParser.parseString(body)
            if (!json.isJsonObject) return null
            val detail = json.asJsonObject.get("detail") ?: return null
            if (detail.isJsonPrimitive) detail.asString.takeIf { it.isNotBlank() } else null
        } catch (_: Exception) {
            null
        }
    }
}
