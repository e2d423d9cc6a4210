/*
 * Builds and caches the OkHttp clients and Retrofit service used for server calls, and renews
 * expired access tokens. init must run first so prefs is set; until then the authenticator
 * declines every 401. On a 401, TokenAuthenticator reads the stored refresh token and server URL,
 * posts them through bareClient via refreshSync, saves the returned tokens and retries the request
 * with the new Authorization header. The retrofit, currentBaseUrl and prefs fields are plain
 * mutable state shared by all callers.
 */
package com.zalvotor.tv.data.api

import android.content.Context
import com.zalvotor.tv.data.prefs.UserPreferences
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Rebuilt by getApi whenever the normalized base URL differs from currentBaseUrl.
     */
    private var retrofit: Retrofit? = null
    private var currentBaseUrl = ""
    private var prefs: UserPreferences? = null

    // ── Timeout policy ────────────────────────────────────────────────────
    // API calls use a generous read timeout for browse responses.
    private const val CONNECT_TIMEOUT_SEC = 20L
    private const val READ_TIMEOUT_SEC    = 45L

    // Sends a consistent User-Agent with every request.
    private val userAgentInterceptor = Interceptor { chain ->
        val req = chain.request().newBuilder()
            .header("User-Agent", "ZalvotorTV/3.16.2 (Android TV)")
            .build()
        chain.proceed(req)
    }

    /**
     * Has no authenticator, so a 401 from the refresh endpoint is returned as it is instead of
     * re-entering TokenAuthenticator.
     */
    private val bareClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(userAgentInterceptor)
            .connectTimeout(CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SEC, TimeUnit.SECONDS)
            .build()
    }

    // Main API client; refreshes expired tokens through TokenAuthenticator.
    internal val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(userAgentInterceptor)
            .authenticator(TokenAuthenticator())
            .connectTimeout(CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SEC, TimeUnit.SECONDS)
            .build()
    }

    private val gson = Gson()

    private const val VIDEO_CONNECT_TIMEOUT_SEC = 20L
    private const val VIDEO_READ_TIMEOUT_SEC = 45L

    // Separate client for video: same auth and interceptors as the API
    // client, with its own timeouts.
    internal val videoHttpClient: OkHttpClient by lazy {
        // newBuilder keeps okHttpClient's interceptor and TokenAuthenticator; only the timeouts
        // are set again.
        okHttpClient.newBuilder()
            .connectTimeout(VIDEO_CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
            .readTimeout(VIDEO_READ_TIMEOUT_SEC, TimeUnit.SECONDS)
            .build()
    }

    fun init(context: Context) {
        // Only the first call stores preferences; later calls change nothing. The application
        // context is kept rather than the caller's context.
        if (prefs == null) prefs = UserPreferences(context.applicationContext)
    }

    fun getApi(baseUrl: String): ZalvotorApi {
        val url = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        if (retrofit == null || currentBaseUrl != url) {
            currentBaseUrl = url
            retrofit = Retrofit.Builder()
                .baseUrl(url)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        // A new service proxy is created on every call, even when retrofit is reused.
        return retrofit!!.create(ZalvotorApi::class.java)
    }

    // Called synchronously by TokenAuthenticator.
    private fun refreshSync(baseUrl: String, refreshToken: String): Pair<String, String?>? {
        return try {
            val url = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
            val bodyJson = JsonObject().apply { addProperty("refresh_token", refreshToken) }.toString()
            val request = Request.Builder()
                .url("${url}api/auth/refresh")
                .post(bodyJson.toRequestBody("application/json".toMediaType()))
                .build()
            bareClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                // A null or empty body makes fromJson return null, which ends the refresh with
                // null; any thrown exception also yields null.
                val json = gson.fromJson(response.body?.string(), JsonObject::class.java)
                if (json == null) return null
                val newAccess = json.get("access_token")?.asString ?: return null
                // If the server omits the refresh token or sends it as JSON null, the second value
                // is null.
                val newRefresh = json.get("refresh_token")?.takeIf { !it.isJsonNull }?.asString
                Pair(newAccess, newRefresh)
            }
        } catch (_: Exception) { null }
    }

    // Authenticator that transparently refreshes expired tokens
    private class TokenAuthenticator : Authenticator {
        override fun authenticate(route: Route?, response: Response): Request? {
            val p = prefs ?: return null
            // Ensure we don't try to refresh endlessly if the token is definitely dead
            if (response.responseCount >= 2) return null
            
            // Stops a refresh loop when the request that failed is the refresh call itself.
            if (response.request.url.encodedPath.endsWith("/api/auth/refresh")) return null
            // Blocks the calling thread until the first stored value is read; a missing token or
            // URL cancels the retry.
            val refreshToken = runBlocking { p.refreshToken.first() } ?: return null
            val baseUrl = runBlocking { p.serverUrl.first() } ?: return null
            
            val result = refreshSync(baseUrl, refreshToken) ?: return null
            // The Bearer prefix is added here, so updateTokens receives the full header value.
            val newAccessToken = "Bearer ${result.first}"
            
            runBlocking { p.updateTokens(newAccessToken, result.second) }
            
            return response.request.newBuilder()
                .header("Authorization", newAccessToken)
                .build()
        }

        /**
         * Counts this response plus its prior responses. The first 401 gives 1; if the retried
         * request also gets a 401, the count is 2 and authenticate returns null, so each call is
         * refreshed at most once.
         */
        private val Response.responseCount: Int
            get() { var r: Response? = this; var c = 1; while (r?.priorResponse != null) { c++; r = r.priorResponse }; return c }
    }
}
