package com.zalvotor.tv.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import com.zalvotor.tv.BuildConfig
import com.zalvotor.tv.data.api.ApiClient
import com.zalvotor.tv.data.prefs.UserPreferences
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

/**
 * Downloads the update APK into the cache folder shared through the FileProvider
 * (res/xml/file_paths.xml) and builds the intents the installer needs.
 */
object ApkDownloader {

    private const val AUTHORITY = "${BuildConfig.APPLICATION_ID}.fileprovider"
    private const val UPDATES_DIR = "updates"
    private const val APK_FILE_NAME = "update.apk"

    /** Whether the app may hand an APK to the installer ("install unknown apps", API 26+). */
    fun canRequestInstallPackages(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
        return context.packageManager.canRequestPackageInstalls()
    }

    /** The system screen where the user allows this app to install packages. */
    fun unknownSourcesSettingsIntent(context: Context): Intent {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return Intent(Settings.ACTION_SECURITY_SETTINGS)
        return Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${context.packageName}")
        )
    }

    /**
     * Downloads [url] (absolute, or relative to the stored server address) and reports the bytes
     * received and the total (-1 when the server does not say).
     */
    suspend fun download(context: Context, url: String, progress: (Long, Long) -> Unit): File =
        withContext(Dispatchers.IO) {
            val serverUrl = UserPreferences(context).serverUrl.first()
            val httpUrl = url.toHttpUrlOrNull()
                ?: serverUrl?.let { "$it/".toHttpUrlOrNull()?.resolve(url) }
                ?: throw IOException("Dirección de descarga inválida: $url")

            val dir = File(context.cacheDir, UPDATES_DIR).apply { mkdirs() }
            val target = File(dir, APK_FILE_NAME)
            val request = Request.Builder().url(httpUrl).build()
            ApiClient.okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                val body = response.body ?: throw IOException("Respuesta vacía")
                val total = body.contentLength()
                var received = 0L
                body.byteStream().use { input ->
                    target.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            ensureActive()
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            received += read
                            progress(received, total)
                        }
                    }
                }
            }
            target
        }

    /** content:// URI of [file] that the installer may read. */
    fun contentUriFor(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, AUTHORITY, file)
}
