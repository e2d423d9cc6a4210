package com.zalvotor.tv.data.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface ZalvotorApi {

    // ── Auth ────────────────────────────────────────────────────────────────
    @POST("api/auth/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    @POST("api/auth/refresh")
    suspend fun refresh(@Body request: RefreshRequest): TokenResponse

    // Perfil do próprio usuário
    @GET("api/auth/me/profile")
    suspend fun getUserProfile(
        @Header("Authorization") token: String
    ): UserProfileResponse

    // ── Cameras ─────────────────────────────────────────────────────────────
    @GET("api/cameras/")
    suspend fun getCameras(
        @Header("Authorization") token: String
    ): List<Camera>

    // ── Stream (HLS) ────────────────────────────────────────────────────────
    @POST("api/stream/{id}/start")
    suspend fun startStream(
        @Header("Authorization") token: String,
        @Path("id") cameraId: Int
    ): StreamStartResponse

    @POST("api/stream/{id}/stop")
    suspend fun stopStream(
        @Header("Authorization") token: String,
        @Path("id") cameraId: Int
    )

    // ── Multiview ────────────────────────────────────────────────────────────
    @POST("api/multiview/start")
    suspend fun startMultiview(
        @Header("Authorization") token: String,
        @Body  request: MultiviewStartRequest
    ): MultiviewStartResponse

    /**
     * Heartbeat keepalive do stream HLS.
     */
    @GET("api/stream/{id}/heartbeat")
    suspend fun streamHeartbeat(
        @Header("Authorization") token: String,
        @Path("id") cameraId: Int
    ): Response<Unit>

    // ── PTZ ─────────────────────────────────────────────────────────────────
    @PUT("api/ptz/{id}")
    suspend fun sendPtz(
        @Header("Authorization") token: String,
        @Path("id") cameraId: Int,
        @Body  request: PtzRequest
    ): Response<Unit>

    // ── Favoritos ────────────────────────────────────────────────────────────
    /** Alterna o status de favorito da câmera para o usuário autenticado. */
    @POST("api/cameras/{id}/favorite")
    suspend fun toggleFavoriteCamera(
        @Header("Authorization") token: String,
        @Path("id") cameraId: Int,
    ): FavoriteToggleResponse

    // ── Crash report ─────────────────────────────────────────────────────────
    /**
     * Envia um crash report da TV.
     */
    @POST("api/app/tv-crash")
    suspend fun reportCrash(
        @Header("Authorization") token: String,
        @Body request: TvCrashReportRequest,
    ): Response<Unit>

    // ── Speed test ───────────────────────────────────────────────────────────────
    /**
     * Baixa `size_kb` KB do endpoint de speed test.
     */
    @Streaming
    @GET("api/app/speedtest")
    suspend fun speedTest(
        @Header("Authorization") token: String,
        @Query("size_kb")        sizeKb : Int = 256,
    ): ResponseBody

    // ── CRM Tickets ──────────────────────────────────────────────────────────
    /** Cria um chamado via TV. */
    @POST("api/crm/tickets")
    suspend fun createTicket(
        @Header("Authorization") token: String,
        @Body                    request : TicketCreateRequest,
    ): Response<Unit>

    // ── App Update (TV) ───────────────────────────────────────────────────────
    /**
     * Consulta a versão mais recente do APK disponível para o app de TV.
     * Não requer autenticação.
     */
    @GET("api/app/tv-version")
    suspend fun getTvVersion(): TvVersionResponse

    // ── QR Code Login ─────────────────────────────────────────────────────────
    /**
     * Gera um novo token de sessão QR para a TV exibir na tela de login.
     */
    @POST("api/auth/qr/generate")
    suspend fun qrGenerate(
        @Header("X-Device-Name") deviceName: String,
    ): QrGenerateResponse

    /**
     * Verifica o status do QR token.
     */
    @GET("api/auth/qr/{token}/status")
    suspend fun qrStatus(
        @retrofit2.http.Path("token") token: String,
    ): QrStatusResponse
}
