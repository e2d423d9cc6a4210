package com.zalvotor.tv.data.api

import android.content.Context
import coil.ImageLoader

/**
 * A Coil [ImageLoader] that sends the account's auth token with every image
 * request.
 *
 * This loader shares the app's OkHttp client and simply adds the same
 * `Authorization` header the API calls use.
 */
object AuthenticatedImageLoader {
    private var instance: ImageLoader? = null
    private var currentToken: String? = null

    fun get(context: Context, token: String): ImageLoader {
        if (instance == null || currentToken != token) {
            currentToken = token
            instance = ImageLoader.Builder(context.applicationContext)
                .okHttpClient {
                    com.zalvotor.tv.data.api.ApiClient.okHttpClient.newBuilder()
                        .addInterceptor { chain ->
                            val req = chain.request().newBuilder()
                                .addHeader("Authorization", token)
                                .build()
                            chain.proceed(req)
                        }
                        .build()
                }
                .build()
        }
        return instance!!
    }

    /** Release decoded bitmaps from RAM (called on low-memory). */
    fun trim() { instance?.memoryCache?.clear() }
}
