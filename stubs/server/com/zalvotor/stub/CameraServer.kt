/*
 * STAND-IN, NOT PART OF THE APP: a small working replacement of the camera server that the TV app talks to.
 * It serves every endpoint of src/main/java/com/zalvotor/tv/data/api/ZalvotorApi.kt (plus api/auth/refresh) on
 * 127.0.0.1, with the JDK's HttpServer and Gson. Users, cameras and the offered app version come from
 * stubs/server/data.json; sessions, favourites, streams, QR codes, PTZ commands, tickets and crash reports are kept
 * in memory. The camera video is stubs/server/placeholder.ts, 1 s of a solid colour in H.264/MPEG-TS, made with
 *   ffmpeg -f lavfi -i color=c=0x1f3a5f:s=160x90:r=10:d=1 -c:v libx264 -preset veryslow -tune stillimage
 *          -profile:v baseline -pix_fmt yuv420p -g 10 -muxdelay 0 -muxpreload 0 -f mpegts placeholder.ts
 * and looped as a live HLS playlist. Tests start it in-process; `main` runs it alone (stubs/run-server.sh):
 *   CameraServer --port 8080 [--token-ttl S] [--version-code N] [--version-name S] [--data FILE]
 */
package com.zalvotor.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class CameraServer(
    port: Int = 0,
    tokenTtlSeconds: Long = 900,
    dataFile: File = File("stubs/server/data.json"),
) {
    var port: Int = port
        private set
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** Lifetime of new access tokens. */
    @Volatile var tokenTtlSeconds: Long = tokenTtlSeconds

    private val gson = GsonBuilder().serializeNulls().create()
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val users = data.getAsJsonArray("users").map { it.asJsonObject }
    private val cameras = data.getAsJsonArray("cameras").map { it.asJsonObject }.associateBy { it["id"].asInt }
    private val segment = File(dataFile.parentFile, "placeholder.ts").readBytes()
    private val version = data.getAsJsonObject("tv_version")

    /** Milliseconds a camera's stream start takes to answer, as a camera slow to connect over RTSP. */
    val streamStartDelayMs = ConcurrentHashMap<Int, Long>()

    @Volatile var latestVersionCode: Int = version["latest_version_code"].asInt
    @Volatile var latestVersionName: String = version["latest_version_name"].asString
    @Volatile var versionNotes: String = version["notes"].asString
    @Volatile var versionMandatory: Boolean = version["mandatory"].asBoolean
    private val apkPath = version["apk_url"].asString

    private class Access(val email: String, var expiresAtMs: Long)
    private class Qr(val device: String?, var expiresAtMs: Long, var email: String? = null,
                     var access: String? = null, var refresh: String? = null)
    private class HttpError(val code: Int, val detail: String) : Exception(detail)
    private class Reply(val code: Int, val body: ByteArray, val type: String)

    // All mutable state is guarded by `lock`.
    private val lock = Any()
    private val accessTokens = HashMap<String, Access>()
    private val refreshTokens = HashMap<String, String>()
    private val favs = HashMap<String, MutableSet<Int>>()
    private val streams = LinkedHashSet<Int>()
    private val qrs = HashMap<String, Qr>()
    private val log = ArrayList<String>()
    private val ptzLog = ArrayList<String>()
    private val ticketLog = ArrayList<Map<String, Any?>>()
    private val crashLog = ArrayList<Map<String, Any?>>()

    private val random = SecureRandom()
    private val signKey = ByteArray(32).also { random.nextBytes(it) }
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    val requests: List<String> get() = synchronized(lock) { log.toList() }
    val ptzCommands: List<String> get() = synchronized(lock) { ptzLog.toList() }
    val tickets: List<Map<String, Any?>> get() = synchronized(lock) { ticketLog.toList() }
    val crashReports: List<Map<String, Any?>> get() = synchronized(lock) { crashLog.toList() }
    fun activeStreams(): Set<Int> = synchronized(lock) { streams.toSet() }
    fun favorites(email: String): Set<Int> = synchronized(lock) { favs[email]?.toSet() ?: emptySet() }

    fun setCameraOnline(id: Int, online: Boolean) = synchronized(lock) {
        val cam = cameras[id] ?: throw IllegalArgumentException("Cámara inexistente: $id")
        val status = if (online) "online" else "offline"
        cam.addProperty("status", status)
        cam.addProperty("effective_status", status)
    }

    /** Every access token issued so far is expired from now on; refresh tokens stay valid. */
    fun expireAccessTokens() = synchronized(lock) {
        val now = System.currentTimeMillis()
        accessTokens.values.forEach { it.expiresAtMs = minOf(it.expiresAtMs, now) }
    }

    /** Every refresh token issued so far is refused from now on. */
    fun revokeRefreshTokens() = synchronized(lock) { refreshTokens.clear() }

    /** What a phone does after scanning the QR code: signs the code in as [email]. */
    fun approveQr(token: String, email: String) = synchronized(lock) {
        val qr = qrs[token] ?: throw IllegalArgumentException("Código QR inexistente")
        val user = userByEmail(email) ?: throw IllegalArgumentException("Usuario inexistente: $email")
        if (System.currentTimeMillis() >= qr.expiresAtMs) throw IllegalStateException("Código QR vencido")
        val mail = user["email"].asString
        qr.email = mail
        qr.access = issueAccess(mail)
        qr.refresh = issueRefresh(mail)
        info("QR $token approved as $mail (${qr.device})")
    }

    fun expireQr(token: String) = synchronized(lock) {
        (qrs[token] ?: throw IllegalArgumentException("Código QR inexistente")).expiresAtMs = System.currentTimeMillis()
    }

    fun start(): CameraServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        pool = Executors.newCachedThreadPool { r -> Thread(r, "camera-server").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        port = s.address.port
        return this
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    // ── HTTP plumbing ───────────────────────────────────────────────────────

    private inner class Req(val ex: HttpExchange, val groups: List<String>) {
        val auth: String? = ex.requestHeaders.getFirst("Authorization")
        val text: String by lazy { ex.requestBody.readBytes().toString(Charsets.UTF_8) }
        val query: Map<String, String> = parseForm(ex.requestURI.rawQuery)
        val id: Int get() = groups[1].toInt()

        @Suppress("UNCHECKED_CAST")
        val body: Map<String, Any?> by lazy {
            try {
                (gson.fromJson(text, Map::class.java) as Map<String, Any?>?) ?: emptyMap()
            } catch (e: Exception) {
                throw HttpError(422, "JSON inválido")
            }
        }

        /** The signed-in user of a `Authorization: Bearer <access token>` header, else 401. */
        fun user(): JsonObject {
            val header = auth ?: throw HttpError(401, "No autenticado")
            if (!header.startsWith("Bearer ")) throw HttpError(401, "No autenticado")
            val access = synchronized(lock) { accessTokens[header.removePrefix("Bearer ").trim()] }
                ?: throw HttpError(401, "Token inválido")
            if (System.currentTimeMillis() >= access.expiresAtMs) throw HttpError(401, "Token expirado")
            return userByEmail(access.email)!!
        }

        fun camera(): JsonObject = cameras[id] ?: throw HttpError(404, "Cámara no encontrada")
    }

    private fun parseForm(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val kv = it.split("=", limit = 2)
            URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }

    private val routes: List<Triple<String, Regex, (Req) -> Reply>> = listOf(
        Triple("POST", Regex("/api/auth/login"), ::login),
        Triple("POST", Regex("/api/auth/refresh"), ::refresh),
        Triple("GET", Regex("/api/auth/me/profile"), ::profile),
        Triple("GET", Regex("/api/cameras/?"), ::cameraList),
        Triple("POST", Regex("/api/cameras/(\\d+)/favorite"), ::toggleFavorite),
        Triple("GET", Regex("/api/cameras/(\\d+)/snapshot"), ::snapshot),
        Triple("POST", Regex("/api/stream/(\\d+)/start"), ::streamStart),
        Triple("POST", Regex("/api/stream/(\\d+)/stop"), ::streamStop),
        Triple("GET", Regex("/api/stream/(\\d+)/heartbeat"), ::heartbeat),
        Triple("GET", Regex("/stub/hls/(\\d+)/live\\.m3u8"), ::playlist),
        Triple("GET", Regex("/stub/hls/(\\d+)/seg(\\d+)\\.ts"), ::mediaSegment),
        Triple("POST", Regex("/api/multiview/start"), ::multiviewStart),
        Triple("PUT", Regex("/api/ptz/(\\d+)"), ::ptz),
        Triple("POST", Regex("/api/crm/tickets"), ::ticket),
        Triple("POST", Regex("/api/app/tv-crash"), ::crash),
        Triple("GET", Regex("/api/app/speedtest"), ::speedTest),
        Triple("GET", Regex("/api/app/tv-version"), ::tvVersion),
        Triple("GET", Regex(Regex.escape(apkPath)), ::apk),
        Triple("POST", Regex("/api/auth/qr/generate"), ::qrGenerate),
        Triple("GET", Regex("/api/auth/qr/([^/]+)/status"), ::qrStatus),
        Triple("GET", Regex("/stub/qr/([^/]+)"), ::qrPage),
        Triple("POST", Regex("/stub/qr/([^/]+)/approve"), ::qrApprove),
    )

    private fun handle(ex: HttpExchange) {
        try {
            val uri = ex.requestURI
            synchronized(lock) {
                log += "${ex.requestMethod} ${uri.rawPath}${uri.rawQuery?.let { "?$it" } ?: ""}|" +
                    (ex.requestHeaders.getFirst("Authorization") ?: "-")
            }
            val reply = try {
                val matches = routes.mapNotNull { r -> r.second.matchEntire(uri.rawPath)?.let { r to it } }
                val (route, m) = matches.firstOrNull { it.first.first == ex.requestMethod }
                    ?: throw HttpError(if (matches.isEmpty()) 404 else 405, if (matches.isEmpty()) "No encontrado" else "Método no permitido")
                route.third(Req(ex, m.groupValues))
            } catch (e: HttpError) {
                json(mapOf("detail" to e.detail), e.code)
            }
            ex.responseHeaders.set("Content-Type", reply.type)
            if (reply.code == 401) ex.responseHeaders.set("WWW-Authenticate", "Bearer")
            ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            if (reply.body.isNotEmpty()) ex.responseBody.write(reply.body)
        } catch (e: Exception) {
            info("error in ${ex.requestMethod} ${ex.requestURI}: $e")
        } finally {
            ex.close()
        }
    }

    private fun json(value: Any?, code: Int = 200) =
        Reply(code, gson.toJson(value).toByteArray(), "application/json; charset=utf-8")

    private fun info(msg: String) = println("[camera-server] $msg")

    private fun userByEmail(email: String) =
        users.firstOrNull { it["email"].asString.equals(email.trim(), ignoreCase = true) }

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun randomToken() = b64(ByteArray(24).also { random.nextBytes(it) })

    /** A JWT-shaped HS256 access token whose payload carries `exp`, kept in [accessTokens]. */
    private fun issueAccess(email: String): String = synchronized(lock) {
        val now = System.currentTimeMillis() / 1000
        val exp = now + tokenTtlSeconds
        val head = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = b64(gson.toJson(mapOf("sub" to email, "iat" to now, "exp" to exp, "jti" to randomToken())).toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(signKey, "HmacSHA256")) }
        val token = "$head.$payload.${b64(mac.doFinal("$head.$payload".toByteArray()))}"
        accessTokens[token] = Access(email, exp * 1000)
        token
    }

    private fun issueRefresh(email: String): String = synchronized(lock) {
        randomToken().also { refreshTokens[it] = email }
    }

    private fun planCheck(user: JsonObject) {
        if (!user["plan_active"].asBoolean) {
            throw HttpError(402, user["plan_status_message"]?.takeIf { !it.isJsonNull }?.asString ?: "Tu plan no está activo")
        }
    }

    private fun hlsPath(id: Int) = "/stub/hls/$id/live.m3u8"

    private fun isOnline(cam: JsonObject) = synchronized(lock) { cam["effective_status"].asString == "online" }

    // ── Auth ────────────────────────────────────────────────────────────────

    private fun login(r: Req): Reply {
        val email = r.body["email"] as? String
        val password = r.body["password"] as? String
        if (email == null || password == null) throw HttpError(422, "Faltan email o contraseña")
        val user = userByEmail(email)?.takeIf { it["password"].asString == password }
            ?: throw HttpError(401, "Email o contraseña incorrectos")
        val mail = user["email"].asString
        return json(mapOf(
            "access_token" to issueAccess(mail), "refresh_token" to issueRefresh(mail), "token_type" to "bearer",
            "user" to mapOf("id" to user["id"].asInt, "name" to user["name"].asString, "email" to mail, "role" to user["role"].asString),
        ))
    }

    private fun refresh(r: Req): Reply {
        val token = r.body["refresh_token"] as? String
        val email = synchronized(lock) { token?.let { refreshTokens[it] } } ?: throw HttpError(401, "Refresh token inválido")
        return json(mapOf("access_token" to issueAccess(email), "refresh_token" to token, "token_type" to "bearer"))
    }

    private fun profile(r: Req) = json(r.user().deepCopy().apply { remove("password") })

    // ── Cameras ─────────────────────────────────────────────────────────────

    private fun cameraList(r: Req): Reply {
        val email = r.user()["email"].asString
        return synchronized(lock) {
            json(cameras.values.sortedBy { it["id"].asInt }.map { cam ->
                cam.deepCopy().apply {
                    remove("ptz")
                    addProperty("stream_active", cam["id"].asInt in streams)
                    addProperty("is_favorite", favs[email]?.contains(cam["id"].asInt) == true)
                }
            })
        }
    }

    private fun toggleFavorite(r: Req): Reply {
        val email = r.user()["email"].asString
        r.camera()
        val now = synchronized(lock) {
            val set = favs.getOrPut(email) { LinkedHashSet() }
            if (!set.remove(r.id)) set.add(r.id)
            r.id in set
        }
        return json(mapOf("camera_id" to r.id, "is_favorite" to now))
    }

    /** A solid-colour PNG per camera (grey while offline). */
    private fun snapshot(r: Req): Reply {
        r.user()
        val cam = r.camera()
        val palette = intArrayOf(0x2E6FA8, 0x3C8D5A, 0x8A5A2E, 0x6A3C8D, 0x8D3C4E)
        val rgb = if (isOnline(cam)) palette[(r.id - 1).mod(palette.size)] else 0x505050
        return Reply(200, png(160, 90, rgb), "image/png")
    }

    private fun png(w: Int, h: Int, rgb: Int): ByteArray {
        val raw = ByteArrayOutputStream()
        repeat(h) {
            raw.write(0)
            repeat(w) { raw.write(rgb shr 16 and 255); raw.write(rgb shr 8 and 255); raw.write(rgb and 255) }
        }
        val idat = ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { it.write(raw.toByteArray()) } }
        val out = ByteArrayOutputStream()
        val d = DataOutputStream(out)
        d.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        fun chunk(type: String, bytes: ByteArray) {
            val typed = type.toByteArray() + bytes
            d.writeInt(bytes.size); d.write(typed); d.writeInt(CRC32().apply { update(typed) }.value.toInt())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", idat.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    // ── Streams ─────────────────────────────────────────────────────────────

    private fun streamStart(r: Req): Reply {
        val user = r.user()
        val cam = r.camera()
        planCheck(user)
        streamStartDelayMs[r.id]?.let { Thread.sleep(it) }
        if (!isOnline(cam)) throw HttpError(502, "La cámara no responde")
        synchronized(lock) { streams += r.id }
        return json(mapOf(
            "hls_url" to hlsPath(r.id), "rtsp_url" to null, "hls_ready" to true, "status" to "ok",
            "company" to cam["company"].asString, "has_ptz" to cam["ptz"].asBoolean,
        ))
    }

    private fun streamStop(r: Req): Reply {
        r.user(); r.camera()
        synchronized(lock) { streams -= r.id }
        return json(mapOf("status" to "stopped"))
    }

    private fun heartbeat(r: Req): Reply {
        r.user(); r.camera()
        if (r.id !in activeStreams()) throw HttpError(404, "No hay un stream activo para esta cámara")
        return json(mapOf("status" to "alive"))
    }

    private fun liveCamera(r: Req) {
        r.user(); r.camera()
        if (r.id !in activeStreams()) throw HttpError(404, "No hay un stream activo para esta cámara")
    }

    /** Live playlist: a sliding window of the last segments, numbered by wall-clock seconds. */
    private fun playlist(r: Req): Reply {
        liveCamera(r)
        val last = System.currentTimeMillis() / 1000
        val first = last - PLAYLIST_WINDOW + 1
        val text = buildString {
            append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n")
            append("#EXT-X-MEDIA-SEQUENCE:$first\n#EXT-X-DISCONTINUITY-SEQUENCE:$first\n")
            // Every segment is the same clip, so its timestamps restart: each one is a discontinuity.
            for (n in first..last) {
                if (n > first) append("#EXT-X-DISCONTINUITY\n")
                append("#EXTINF:1.000,\nseg$n.ts\n")
            }
        }
        return Reply(200, text.toByteArray(), "application/vnd.apple.mpegurl")
    }

    private fun mediaSegment(r: Req): Reply {
        liveCamera(r)
        if (r.groups[2].toLong() > System.currentTimeMillis() / 1000) throw HttpError(404, "Segmento inexistente")
        return Reply(200, segment, "video/mp2t")
    }

    private fun multiviewStart(r: Req): Reply {
        val user = r.user()
        val ids = (r.body["camera_ids"] as? List<*>)?.map { (it as Number).toInt() }
            ?: throw HttpError(422, "Falta camera_ids")
        planCheck(user)
        val max = user["max_cameras"].asInt
        if (ids.size > max) throw HttpError(403, "Tu plan permite hasta $max cámaras a la vez")
        val result = ids.map { id ->
            val cam = cameras[id]
            val status = when {
                cam == null -> "error"
                !isOnline(cam) -> "offline"
                else -> "ok".also { synchronized(lock) { streams += id } }
            }
            mapOf("camera_id" to id, "camera_name" to (cam?.get("name")?.asString ?: ""),
                "hls_url" to if (status == "ok") hlsPath(id) else null, "status" to status)
        }
        return json(mapOf("layout" to r.body["layout"], "streams" to result))
    }

    private fun ptz(r: Req): Reply {
        r.user()
        val cam = r.camera()
        if (!cam["ptz"].asBoolean) throw HttpError(400, "La cámara no tiene PTZ")
        val action = r.body["action"] as? String ?: throw HttpError(422, "Falta action")
        val speed = (r.body["speed"] as? Number)?.toInt() ?: 4
        synchronized(lock) { ptzLog += "${r.id}:$action:$speed" }
        info("PTZ camera ${r.id}: $action (speed $speed)")
        return json(mapOf("status" to "ok"))
    }

    // ── Tickets, crash reports, speed test, update ─────────────────────────

    private fun ticket(r: Req): Reply {
        val user = r.user()
        val n = synchronized(lock) { ticketLog += r.body; ticketLog.size }
        info("ticket #$n from ${user["email"].asString}: ${r.text}")
        return json(mapOf("id" to n, "status" to "open"), 201)
    }

    private fun crash(r: Req): Reply {
        val user = r.user()
        val n = synchronized(lock) { crashLog += r.body; crashLog.size }
        info("crash report #$n from ${user["email"].asString}: ${r.text.take(500)}")
        return json(mapOf("id" to n), 201)
    }

    private fun speedTest(r: Req): Reply {
        r.user()
        val kb = (r.query["size_kb"] ?: "256").toIntOrNull()?.takeIf { it >= 0 } ?: throw HttpError(422, "size_kb inválido")
        return Reply(200, ByteArray(kb * 1024) { (it * 31).toByte() }, "application/octet-stream")
    }

    private fun tvVersion(r: Req) = json(mapOf(
        "latest_version_code" to latestVersionCode, "latest_version_name" to latestVersionName,
        "apk_url" to apkPath, "notes" to versionNotes, "mandatory" to versionMandatory,
    ))

    /** A small zip standing for the APK of the offered version. */
    private fun apk(r: Req): Reply {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            // Entries carry no time, so the same version is the same file.
            zip.putNextEntry(ZipEntry("version.txt").apply { time = 0 })
            zip.write("$latestVersionName ($latestVersionCode)\n".toByteArray())
            zip.putNextEntry(ZipEntry("filler.bin").apply { time = 0; method = ZipEntry.STORED; size = 65536; crc = CRC32().apply { update(ByteArray(65536)) }.value })
            zip.write(ByteArray(65536))
        }
        return Reply(200, out.toByteArray(), "application/vnd.android.package-archive")
    }

    // ── QR login ────────────────────────────────────────────────────────────

    private fun qrGenerate(r: Req): Reply {
        val token = randomToken()
        synchronized(lock) {
            qrs[token] = Qr(r.ex.requestHeaders.getFirst("X-Device-Name"), System.currentTimeMillis() + QR_TTL_SECONDS * 1000)
        }
        return json(mapOf("token" to token, "qr_url" to "$baseUrl/stub/qr/$token", "expires_in" to QR_TTL_SECONDS))
    }

    private fun qrStatus(r: Req): Reply {
        val qr = synchronized(lock) { qrs[r.groups[1]] } ?: throw HttpError(404, "Código QR inexistente")
        val status = synchronized(lock) {
            when {
                System.currentTimeMillis() >= qr.expiresAtMs -> "expired"
                qr.email != null -> "verified"
                else -> "pending"
            }
        }
        val user = if (status == "verified") userByEmail(qr.email!!) else null
        return json(mapOf(
            "status" to status, "access_token" to user?.let { qr.access }, "refresh_token" to user?.let { qr.refresh },
            "user_name" to user?.get("name")?.asString, "user_role" to user?.get("role")?.asString,
        ))
    }

    /** The page a phone opens from the QR code: a form that approves it. */
    private fun qrPage(r: Req): Reply {
        if (synchronized(lock) { r.groups[1] !in qrs }) throw HttpError(404, "Código QR inexistente")
        val html = "<html><body><form method=\"post\" action=\"/stub/qr/${r.groups[1]}/approve\">" +
            "Email: <input name=\"email\"> <button>Aprobar</button></form></body></html>"
        return Reply(200, html.toByteArray(), "text/html; charset=utf-8")
    }

    private fun qrApprove(r: Req): Reply {
        val email = r.query["email"] ?: parseForm(r.text)["email"] ?: throw HttpError(422, "Falta email")
        try {
            approveQr(r.groups[1], email)
        } catch (e: IllegalArgumentException) {
            throw HttpError(404, e.message ?: "")
        } catch (e: IllegalStateException) {
            throw HttpError(410, e.message ?: "")
        }
        return json(mapOf("status" to "approved", "email" to email))
    }

    companion object {
        const val QR_TTL_SECONDS = 300
        private const val PLAYLIST_WINDOW = 4

        @JvmStatic
        fun main(args: Array<String>) {
            fun arg(name: String) = args.indexOf(name).takeIf { it >= 0 }?.let { args.getOrNull(it + 1) }
            val server = CameraServer(
                port = arg("--port")?.toInt() ?: 8080,
                tokenTtlSeconds = arg("--token-ttl")?.toLong() ?: 900,
                dataFile = File(arg("--data") ?: "stubs/server/data.json"),
            )
            arg("--version-code")?.let { server.latestVersionCode = it.toInt() }
            arg("--version-name")?.let { server.latestVersionName = it }
            server.start()
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            println("Camera server stand-in listening on ${server.baseUrl}")
        }
    }
}
