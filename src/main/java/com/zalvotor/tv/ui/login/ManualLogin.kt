/*
 * Runs the manual e-mail and password sign-in and reports each outcome only through the view
 * model's UI state. It checks the input, reads the server URL from prefs and calls the login
 * endpoint. On success it saves the session and the last e-mail, cancels the QR polling and
 * countdown jobs, and marks the session as verified. Each early return and each caught failure
 * clears manualIsLoading and sets manualErrorText.
 */
package com.zalvotor.tv.ui.login

import com.zalvotor.tv.data.api.ApiClient
import com.zalvotor.tv.data.api.LoginRequest
import com.zalvotor.tv.util.ApiErrorParser
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import retrofit2.HttpException

internal class ManualLogin(
    private val emailRaw: String,
    private val password: String,
    private val viewModel: QrLoginViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the e-mail is trimmed. The password is sent exactly as typed.
        val email = emailRaw.trim()
        if (email.isEmpty() || password.isEmpty()) {
            // Example: an e-mail of only spaces with password "x" trims to empty and gives
            // "Ingresá tu email".
            val missing = when {
                email.isEmpty() && password.isEmpty() -> "Ingresá tu email y tu contraseña"
                email.isEmpty() -> "Ingresá tu email"
                else -> "Ingresá tu contraseña"
            }
            viewModel._uiState.value = viewModel._uiState.value.copy(manualIsLoading = false, manualErrorText = missing)
            return
        }

        // The format check runs before any network call. The pattern is defined on
        // QrLoginViewModel.
        if (!QrLoginViewModel.EMAIL_REGEX.matches(email)) {
            viewModel._uiState.value = viewModel._uiState.value.copy(
                manualIsLoading = false,
                manualErrorText = "Ese email no es válido — revisá que tenga @ y dominio"
            )
            return
        }

        // Takes the current value of the stored server URL. A null or blank value stops the login
        // here.
        val baseUrl = viewModel.prefs.serverUrl.first()
        if (baseUrl.isNullOrBlank()) {
            viewModel._uiState.value = viewModel._uiState.value.copy(
                manualIsLoading = false,
                manualErrorText = "Servidor no configurado. Volvé atrás y configurá la URL."
            )
            return
        }

        try {
            val api = ApiClient.getApi(baseUrl)
            val response = api.login(LoginRequest(email = email, password = password))
            // The access token is stored with a "Bearer " prefix in front of it.
            viewModel.prefs.saveSession(
                token = "Bearer ${response.accessToken}",
                refresh = response.refreshToken,
                name = response.user.name,
                role = response.user.role
            )
            // The e-mail saved here is the trimmed one.
            viewModel.prefs.saveLastEmail(email)
            // Cancels the QR flow's polling and countdown jobs once the manual login has
            // succeeded.
            viewModel.pollJob?.cancel()
            viewModel.countdownTimer?.cancel()
            // On success, manualErrorText keeps whatever value it had before.
            viewModel._uiState.value = viewModel._uiState.value.copy(
                sessionVerified = true,
                manualIsLoading = false
            )
        } catch (e: HttpException) {
            // Example: a 500 response with no detail the parser can use gives "Error del servidor
            // (500)". A 422 reuses the format message shown above.
            val msg = when (e.code()) {
                401 -> "Email o contraseña incorrectos"
                422 -> "Ese email no es válido — revisá que tenga @ y dominio"
                else -> ApiErrorParser.detailMessage(e) ?: "Error del servidor (${e.code()})"
            }
            viewModel._uiState.value = viewModel._uiState.value.copy(manualIsLoading = false, manualErrorText = msg)
        } catch (_: UnknownHostException) {
            // Connection failures get their own messages. Any other exception falls through to the
            // generic message below.
            viewModel._uiState.value = viewModel._uiState.value.copy(
                manualIsLoading = false,
                manualErrorText = "Sin conexión al servidor. Verificá la URL y la red."
            )
        } catch (_: SocketTimeoutException) {
            viewModel._uiState.value = viewModel._uiState.value.copy(
                manualIsLoading = false,
                manualErrorText = "Tiempo de espera agotado. Verificá la conexión."
            )
        } catch (_: Exception) {
            viewModel._uiState.value = viewModel._uiState.value.copy(
                manualIsLoading = false,
                manualErrorText = "No se puede conectar al servidor"
            )
        }
    }
}
