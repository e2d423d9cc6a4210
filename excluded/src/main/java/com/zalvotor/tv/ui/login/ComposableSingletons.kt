/*
 * Holds two fixed composable bodies for RowScope content, such as the inside of a button: a bold
 * label on its own, and an icon, gap and smaller label. As values on an object, each lambda is
 * created once and the same instance is reused wherever it is passed.
 */
package com.zalvotor.tv.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.zalvotor.tv.R

object `ComposableSingletons$LoginFormPanelKt` {
  internal val lambda_1: @Composable RowScope.() -> Unit = {
    Text(
            "INGRESAR",
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
  }

  /**
   * Icon, then a 10 dp gap, then the text; the null contentDescription leaves the text as the only
   * thing accessibility services read.
   */
  internal val lambda_2: @Composable RowScope.() -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_camera),
        contentDescription = null,
        modifier = Modifier.size(16.dp),
    )
    Spacer(modifier = Modifier.width(10.dp))
    Text(
            "Ingresar con QR",
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
    )
  }
}
