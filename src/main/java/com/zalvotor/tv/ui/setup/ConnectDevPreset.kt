/*
 * Click handler that connects to the fixed test portal address.
 */
package com.zalvotor.tv.ui.setup

internal class ConnectDevPreset(private val onConnect: (String) -> Unit) : () -> Unit {
    override fun invoke() = onConnect("https://test.portal.example")
}
