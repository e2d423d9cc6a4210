/*
 * Ticket body whose priority and category take fixed defaults when omitted.
 */
package com.zalvotor.tv.data.api

data class TicketCreateRequest(
    val title: String,
    val description: String,
    val priority: String = "medium",
    val category: String = "camara",
)
