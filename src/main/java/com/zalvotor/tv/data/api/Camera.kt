/*
 * Camera record decoded from JSON, with snake_case keys mapped by SerializedName and flags derived
 * from its status and company strings.
 */
package com.zalvotor.tv.data.api

import com.google.gson.annotations.SerializedName

data class Camera(
    val id: Int,
    val name: String,
    val location: String?,
    val status: String = "unknown",
    @SerializedName("effective_status")
    val effectiveStatus: String? = null,
    val company: String = "hikvision",
    @SerializedName("stream_active") val streamActive: Boolean = false,
    @SerializedName("snapshot_url") val snapshotUrl: String? = null,
    @SerializedName("client_name") val clientName: String? = null,
    @SerializedName("is_favorite") val isFavorite: Boolean = false,
) {
    /**
     * Uses effectiveStatus when present, else status; e.g. effectiveStatus "p2p_only" with status
     * "online" gives false, while isP2pOnly is true.
     */
    val isOnline: Boolean get() = (effectiveStatus ?: status) == "online"
    val isP2pOnly: Boolean get() = effectiveStatus == "p2p_only"
    val isEzviz: Boolean get() = company == "ezviz"
}
