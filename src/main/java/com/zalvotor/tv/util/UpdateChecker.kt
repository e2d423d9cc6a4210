/*
 * Fetches version info from the server API and returns it only when its latest version code
 * exceeds the fixed code in isNewer; otherwise, or on any exception, it returns null.
 */
package com.zalvotor.tv.util

import com.zalvotor.tv.data.api.ApiClient
import com.zalvotor.tv.data.api.TvVersionResponse

object UpdateChecker {

    suspend fun checkSilently(serverUrl: String): TvVersionResponse? {
        return try {
            val api = ApiClient.getApi(serverUrl)
            val info = api.getTvVersion()
            if (isNewer(info.latestVersionCode)) info else null
        } catch (_: Exception) {
            null
        }
    }

    fun isNewer(latestVersionCode: Int): Boolean {
        return latestVersionCode > 77
    }
}
