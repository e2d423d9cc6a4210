/*
 * Renders the custom server address section as content for an AnimatedVisibilityScope: a bold
 * label, a URL text field and a connect button stacked in a top-aligned column. Every edit to the
 * field writes into customTextState and clears statusMsgState, so any earlier status message
 * disappears as soon as the text changes. The keyboard Done action and the button both call
 * tryConnectCustom with the same callback and states, so the two paths behave the same. The field
 * receives customFocusRequester, so code holding that requester can move focus into it.
 */
package com.zalvotor.tv.ui.setup

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.zalvotor.tv.ui.theme.accentBlue
import com.zalvotor.tv.ui.theme.accentBlueFocus
import com.zalvotor.tv.ui.theme.loginLabel

// Content of the custom server address section shown inside AnimatedVisibility.
internal class SetupScreenSetupScreenClosure4x1x2x1x4(
    private val onConnect: (String) -> Unit,
    private val customFocusRequester: FocusRequester,
    private val customTextState: MutableState<String>,
    private val statusMsgState: MutableState<String>,
) : @Composable AnimatedVisibilityScope.() -> Unit {
    /**
     * The animatedVisibilityScope parameter is never read; implementing the function type is what
     * lets an instance serve as AnimatedVisibility content.
     */
    @Composable
    override fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        Column(
            modifier = Modifier.padding(top = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "DIRECCIÓN PERSONALIZADA",
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                color = loginLabel,
                letterSpacing = 0.08.sp,
                modifier = Modifier.padding(bottom = 8.dp)
            )
            // The field reads customTextState.value on each recomposition, so the writes made in
            // onValueChange are what the field shows next.
            ServerUrlField(
                value = customTextState.value,
                onValueChange = {
                    customTextState.value = it
                    statusMsgState.value = ""
                },
                onDone = { tryConnectCustom(onConnect, customTextState, statusMsgState) },
                focusRequester = customFocusRequester
            )
            Spacer(Modifier.height(14.dp))
            // The focused colours switch only the container to accentBlueFocus while the text
            // stays white, which makes focus visible during D-pad navigation.
            Button(
                onClick = { tryConnectCustom(onConnect, customTextState, statusMsgState) },
                shape = ButtonDefaults.shape(shape = RoundedCornerShape(8.dp)),
                colors = ButtonDefaults.colors(
                    containerColor = accentBlue, contentColor = Color.White,
                    focusedContainerColor = accentBlueFocus, focusedContentColor = Color.White
                )
            ) {
                Text("Guardar y conectar", fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
