/*
 * Holds one shared composable lambda with the connect button's label, a bold 15sp text for a
 * row-scoped content slot.
 */
package com.zalvotor.tv.ui.setup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

internal object `ComposableSingletons$SetupScreenKt` {
    // Content of the setup screen's connect button.
    val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text("CONECTAR", fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}
