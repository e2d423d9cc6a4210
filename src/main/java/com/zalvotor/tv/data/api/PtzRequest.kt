/*
 * PTZ command body: an action name and a speed that defaults to 4 when omitted.
 */
package com.zalvotor.tv.data.api

data class PtzRequest(
    val action: String,
    val speed: Int = 4
)
