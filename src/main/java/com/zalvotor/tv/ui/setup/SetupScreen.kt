/*
 * Lets a TV user pick the server address the app connects to, either one of two fixed addresses or
 * one they type in, and passes it out through the onConnect callback. SetupScreen holds the state:
 * whether the custom field is shown, the typed text and an error message. Its option buttons and
 * field report back to it through lambdas. Typed text goes through resolveServerUrl, which adds
 * http for private or loopback hosts and https for anything else, and then through a length check
 * before onConnect is called. Focus goes to the first button on launch, then to the field once it
 * is revealed. Up and down on the D-pad leave the field.
 */
package com.zalvotor.tv.ui.setup

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Glow
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.zalvotor.tv.R
import com.zalvotor.tv.ui.theme.ZalvotorTvTheme
import com.zalvotor.tv.ui.theme.accentBlue
import com.zalvotor.tv.ui.theme.accentRed
import com.zalvotor.tv.ui.theme.loginBg
import com.zalvotor.tv.ui.theme.loginInputBg
import com.zalvotor.tv.ui.theme.loginInputBorder
import com.zalvotor.tv.ui.theme.loginLabel
import com.zalvotor.tv.ui.theme.loginPanelBg
import com.zalvotor.tv.ui.theme.loginTextDark
import com.zalvotor.tv.ui.theme.loginTextMuted
import com.zalvotor.tv.ui.theme.loginTextSecondary
import kotlinx.coroutines.delay
import kotlin.text.Regex
import kotlin.text.RegexOption

// Setup en TV:
// Ofrecemos presets de Producción y Desarrollo (elegibles con un botón) más
// un modo "Personalizado" para conectar a servidores LAN (IP privada) o a
// dominios propios. La elección de Personalizado revela un input para URL/IP.
private const val URL_PROD = "https://www.cctv-provider.example"
private const val URL_DEV = "https://dev.app.cctv-provider.example"

private val PRIVATE_HOST_PATTERNS = listOf(
    Regex("""^192\.168\.\d{1,3}\.\d{1,3}$"""),
    Regex("""^10\.\d{1,3}\.\d{1,3}\.\d{1,3}$"""),
    Regex("""^172\.(1[6-9]|2\d|3[01])\.\d{1,3}\.\d{1,3}$"""),
    Regex("""^127\.0\.0\.1$"""),
    Regex("""^localhost$""", RegexOption.IGNORE_CASE),
)

/**
 * Host names are compared as given, with no DNS lookup. Only localhost ignores case.
 */
private fun isPrivateHost(host: String): Boolean =
    PRIVATE_HOST_PATTERNS.any { it.matches(host) }

/**
 * Resuelve un input del usuario a una URL completa.
 * - `192.168.x.x`, `10.x.x.x`, `172.16-31.x.x`, `127.0.0.1`, `localhost` → `http://...`
 * - Cualquier otra cosa (dominios públicos, IPs públicas) → `https://...`
 * - Si ya trae esquema (`http://` o `https://`), se respeta tal cual.
 */
fun resolveServerUrl(rawInput: String): String {
    // Trimming first means that input made only of spaces becomes empty and returns early, which
    // lets the caller reject it.
    val trimmed = rawInput.trim()
    if (trimmed.isEmpty()) return trimmed
    if (trimmed.startsWith("http://", ignoreCase = true) ||
        trimmed.startsWith("https://", ignoreCase = true)
    ) return trimmed
    val host = trimmed.substringBefore("/").substringBefore(":")
    val scheme = if (isPrivateHost(host)) "http" else "https"
    // The scheme is put in front of the full trimmed input, so any port and path are kept.
    return "$scheme://$trimmed"
}

// Pantalla de elección de servidor: presets o dirección personalizada.
@Composable
fun SetupScreen(onConnect: (String) -> Unit = {}) {
    // Once set to true by the Personalizado button, this flag reveals the field and moves focus to
    // it.
    var showCustomInput by remember { mutableStateOf(false) }
    var customText by remember { mutableStateOf("") }
    // An empty string means no error. The left panel shows the message only when it is not empty.
    var statusMsg by remember { mutableStateOf("") }
    // Only the Producción button gets a requester, so it is the only one that code can focus.
    val prodFocusRequester = remember { FocusRequester() }
    val customFocusRequester = remember { FocusRequester() }

    // Foco inicial en el primer botón.
    LaunchedEffect(Unit) { prodFocusRequester.requestFocus() }
    // This effect restarts whenever the flag changes. It asks for focus only when the flag turns
    // true, and does nothing when it is false.
    LaunchedEffect(showCustomInput) {
        if (showCustomInput) customFocusRequester.requestFocus()
    }

    // Resuelve la URL ingresada, valida que haya algo después del esquema y
    // despacha onConnect o un mensaje de error.
    fun tryConnectCustom() {
        // This local function is rebuilt on each recomposition, so it always reads the latest
        // customText.
        val url = resolveServerUrl(customText)
        val schemeLength = when {
            url.startsWith("http://") -> 7
            url.startsWith("https://") -> 8
            else -> 0
        }
        // Both empty input and input made of a bare scheme show the error and never reach
        // onConnect.
        if (url.isEmpty() || url.length <= schemeLength) {
            statusMsg = "Ingresá la dirección del servidor"
            return
        }
        // The old error is cleared before the address is handed off, so a success never leaves a
        // stale message behind.
        statusMsg = ""
        onConnect(url)
    }

    ZalvotorTvTheme {
        // imePadding shrinks the layout while the on-screen keyboard is up. The gap between the
        // panels comes from the paddingEnd on the left column, not from the arrangement.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .background(loginBg)
                .imePadding()
                .padding(horizontal = 48.dp, vertical = 48.dp),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // === Panel izquierdo: logo + bajada ===
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .paddingEnd(40.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // ContentScale.Fit with a fixed height of 64dp scales the logo to that height and
                // keeps its aspect ratio.
                Image(
                    painter = painterResource(id = R.drawable.zalvotor_logo_lockup_color),
                    contentDescription = "Zalvotor",
                    modifier = Modifier
                        .padding(bottom = 6.dp)
                        .height(64.dp),
                    contentScale = ContentScale.Fit,
                )
                Text(
                    text = "Sistema de monitoreo CCTV",
                    color = loginTextSecondary,
                    fontSize = 16.sp,
                    modifier = Modifier.padding(bottom = 48.dp),
                )
                Text(
                    text = "SERVIDOR",
                    color = loginLabel,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.1.sp,
                    modifier = Modifier.padding(bottom = 10.dp),
                )
                Text(
                    text = "Elegí un entorno o ingresá una dirección\npersonalizada (IP de LAN o dominio).",
                    color = loginTextSecondary,
                    fontSize = 14.sp,
                )
                // The error text sits under the instructions in the left panel, away from the
                // field that caused it.
                if (statusMsg.isNotEmpty()) {
                    Text(
                        text = statusMsg,
                        color = accentRed,
                        fontSize = 14.sp,
                        modifier = Modifier.padding(top = 16.dp),
                    )
                }
            }

            // === Panel derecho: opciones de servidor ===
            Box(
                modifier = Modifier.weight(1f).fillMaxHeight(),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The scroll state is what the field's bringIntoView request acts on once the
                // revealed field makes the column taller than the space left.
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Botón Producción (autofocus)
                    EnvOptionButton(
                        label = "Producción",
                        subtitle = URL_PROD,
                        onClick = { onConnect(URL_PROD) },
                        focusRequester = prodFocusRequester,
                    )
                    // Each gap between buttons is a fixed 14dp.
                    Spacer(modifier = Modifier.height(14.dp))
                    // Botón Desarrollo
                    EnvOptionButton(
                        label = "Desarrollo",
                        subtitle = URL_DEV,
                        onClick = { onConnect(URL_DEV) },
                    )
                    Spacer(modifier = Modifier.height(14.dp))
                    // Botón Personalizado → revela el input
                    EnvOptionButton(
                        label = "Personalizado",
                        subtitle = "IP de LAN o dominio propio",
                        onClick = {
                            showCustomInput = true
                            statusMsg = ""
                        },
                    )

                    // Input + Conectar — aparece con animación al tocar Personalizado
                    AnimatedVisibility(
                        visible = showCustomInput,
                        enter = fadeIn() + expandVertically(),
                        exit = fadeOut() + shrinkVertically(),
                    ) {
                        // This column is the only content of the animated block, so the field and
                        // the Conectar button appear and disappear together.
                        Column(
                            modifier = Modifier.padding(top = 20.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // Focus comes to the field through customFocusRequester from the
                            // effect in SetupScreen. The keyboard's Go action takes the same
                            // tryConnectCustom path as the button.
                            ServerUrlField(
                                value = customText,
                                onValueChange = { customText = it },
                                onSubmit = { tryConnectCustom() },
                                focusRequester = customFocusRequester,
                            )
                            Spacer(modifier = Modifier.height(14.dp))
                            // Focused and unfocused colours are the same, and focusedScale of 1.0
                            // turns off growth on focus. This keeps the button from changing
                            // shape, unlike the option buttons.
                            Button(
                                onClick = { tryConnectCustom() },
                                colors = ButtonDefaults.colors(
                                    containerColor = accentBlue,
                                    contentColor = Color.White,
                                    focusedContainerColor = accentBlue,
                                    focusedContentColor = Color.White,
                                ),
                                shape = ButtonDefaults.shape(RoundedCornerShape(10.dp)),
                                scale = ButtonDefaults.scale(focusedScale = 1.0f),
                                modifier = Modifier.fillMaxWidth(0.85f),
                            ) {
                                Text(
                                    text = "Conectar",
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.padding(vertical = 8.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// Botón de opción de entorno (Producción / Desarrollo / Personalizado).
// Surface con scale 1.05 al foco, borde fino que pasa a azul, glow azul al
// foco y ancho 85%, con título + subtítulo.
@Composable
private fun EnvOptionButton(
    label: String,
    subtitle: String,
    onClick: () -> Unit,
    focusRequester: FocusRequester? = null,
) {
    // Passing the same source to the Surface lets isFocused follow the Surface's own focus. The
    // text colours below are switched from it.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val baseModifier = Modifier.fillMaxWidth(0.85f)
    // The requester goes on the outer modifier only when one is given. Buttons without one are
    // still reached by D-pad movement.
    val withFocus = if (focusRequester != null) {
        baseModifier.focusRequester(focusRequester)
    } else baseModifier
    // The Surface's focus styling covers scale, border, glow and container colour. The two texts
    // set their own colours, so they change through isFocused instead of contentColor.
    Surface(
        onClick = onClick,
        modifier = withFocus,
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(10.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = loginPanelBg,
            contentColor = loginTextSecondary,
            focusedContainerColor = accentBlue,
            focusedContentColor = Color.White,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f),
        border = ClickableSurfaceDefaults.border(
            border = Border(BorderStroke(1.dp, loginInputBorder), shape = RoundedCornerShape(10.dp)),
            focusedBorder = Border(BorderStroke(2.dp, accentBlue), shape = RoundedCornerShape(10.dp)),
        ),
        glow = ClickableSurfaceDefaults.glow(
            glow = Glow(elevationColor = Color.Black.copy(alpha = 0.08f), elevation = 2.dp),
            focusedGlow = Glow(elevationColor = accentBlue.copy(alpha = 0.45f), elevation = 12.dp),
        ),
        interactionSource = interactionSource,
    ) {
        Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp)) {
            Text(
                text = label,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = if (isFocused) Color.White else loginTextDark,
            )
            Spacer(modifier = Modifier.height(3.dp))
            // The subtitle uses a separate colour on focus so it stays less prominent than the
            // label on the blue background.
            Text(
                text = subtitle,
                fontSize = 13.sp,
                color = if (isFocused) Color(0xCCFFFFFF) else loginTextMuted,
            )
        }
    }
}

// Campo de texto para la URL/IP del servidor: fondo + borde azul al foco,
// teclado URI y acción Go que dispara onSubmit. Las flechas arriba/abajo
// mueven el foco fuera del campo.
@Composable
private fun ServerUrlField(
    value: String,
    onValueChange: (String) -> Unit,
    onSubmit: () -> Unit,
    focusRequester: FocusRequester,
) {
    // This flag is updated from the text field's onFocusChanged. Both the border and the keyboard
    // effect depend on it.
    var isFocused by remember { mutableStateOf(false) }
    // The controller can be null, and the safe calls below then skip showing the keyboard.
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val bringIntoView = remember { BringIntoViewRequester() }

    // Al tomar foco muestra el teclado dos veces (con pausas) y luego
    // desplaza el campo a la vista.
    LaunchedEffect(isFocused) {
        if (isFocused) {
            keyboard?.show()
            delay(150)
            keyboard?.show()
            delay(150)
            // This runs about 300 ms after focus is gained. It asks the enclosing scrollable
            // column to scroll until the field's bounds are visible.
            bringIntoView.bringIntoView()
        }
    }

    // The focused style is a 2dp border in the accent colour. The unfocused style is a 1dp border
    // in the plain input border colour.
    val borderColor = if (isFocused) accentBlue else loginInputBorder
    val borderWidth = if (isFocused) 2.dp else 1.dp

    Box(
        modifier = Modifier
            .fillMaxWidth(0.85f)
            .bringIntoViewRequester(bringIntoView)
            .clip(RoundedCornerShape(8.dp))
            .background(loginInputBg)
            .border(borderWidth, borderColor, RoundedCornerShape(8.dp))
            .padding(horizontal = 18.dp, vertical = 14.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The placeholder is drawn first, under the text field in the same Box. It shows only
        // while the value is empty.
        if (value.isEmpty()) {
            Text(
                text = "ej: 192.168.1.50 o midominio.com",
                fontSize = 18.sp,
                color = loginTextMuted,
            )
        }
        // singleLine together with ImeAction.Go makes the keyboard's action key call onSubmit
        // instead of adding a line break.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            textStyle = TextStyle(
                color = loginTextDark,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            ),
            cursorBrush = SolidColor(accentBlue),
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Uri,
                imeAction = ImeAction.Go,
                capitalization = KeyboardCapitalization.None,
            ),
            keyboardActions = KeyboardActions(onGo = { onSubmit() }),
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester)
                .onFocusChanged { isFocused = it.isFocused }
                .onPreviewKeyEvent {
                    // Preview handling runs before the text field gets the key. Only key-down
                    // events are acted on, so the matching key-up is not handled twice.
                    if (it.type == KeyEventType.KeyDown) {
                        when (it.key) {
                            // Returning true consumes the event after moving focus, so the text
                            // field never sees the key.
                            Key.DirectionDown -> {
                                focusManager.moveFocus(FocusDirection.Down); true
                            }

                            // Moving up from the field leaves it, with the Personalizado button
                            // above being the likely target.
                            Key.DirectionUp -> {
                                focusManager.moveFocus(FocusDirection.Up); true
                            }

                            else -> false
                        }
                    } else {
                        // Key-up events and every key except up and down go on to the text field,
                        // so left and right are left to it.
                        false
                    }
                },
        )
    }
}

/**
 * This small helper pads only the end side, so the left panel keeps its distance from the right
 * panel.
 */
internal fun Modifier.paddingEnd(value: Dp): Modifier = this.padding(end = value)

@Preview
@Composable
private fun SetupScreenPreview() {
    // With no argument, the default onConnect does nothing, so the preview can be clicked without
    // any effect.
    SetupScreen()
}
