/*
 * Click handler that connects to the fixed production portal address.
 */
package com.zalvotor.tv.ui.setup

internal class ConnectProdPreset(private val onConnect: (String) -> Unit) : () -> Unit {
    override fun invoke() = onConnect("https://www.portal.example")
}
