/*
 * Crash report body serialized with snake_case keys, where only stackTrace must be present.
 */
package com.zalvotor.tv.data.api

import com.google.gson.annotations.SerializedName

/**
 * Any of the nullable fields left null is dropped from the JSON under Gson's default settings
 * rather than sent as null.
 */
data class TvCrashReportRequest(
    @SerializedName("device_name") val deviceName: String?,
    @SerializedName("app_version_name") val appVersionName: String?,
    @SerializedName("app_version_code") val appVersionCode: Int?,
    @SerializedName("android_version") val androidVersion: String?,
    @SerializedName("device_model") val deviceModel: String?,
    @SerializedName("exception_class") val exceptionClass: String?,
    val message: String?,
    @SerializedName("stack_trace") val stackTrace: String,
    @SerializedName("crashed_at") val crashedAt: Double?,
)
