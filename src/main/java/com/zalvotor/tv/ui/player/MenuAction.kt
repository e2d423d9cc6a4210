package com.zalvotor.tv.ui.player

/** An entry of the player's quick menu: its label and what OK on it does. */
data class MenuAction(val label: String, val action: () -> Unit)
