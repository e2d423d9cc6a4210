package com.zalvotor.tv

import android.app.Activity
import android.view.KeyEvent.KEYCODE_0
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.KeyEvent.KEYCODE_PERIOD
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.center
import androidx.compose.ui.unit.toOffset
import com.zalvotor.tv.testing.AppTest
import com.zalvotor.tv.ui.grid.GridActivity
import com.zalvotor.tv.ui.login.QrLoginActivity
import com.zalvotor.tv.ui.setup.SetupActivity
import kotlin.math.abs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 2-5: server address on Setup, QR login, e-mail login on the on-screen keyboard, token refresh. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {

    private val ana = "ana@zalvotor.test"

    private fun requested(path: String) = server.requests.filter { it.substringBefore('|').substringBefore('?').endsWith(path) }

    private fun token() = runBlocking { prefs.accessToken.first() }

    private fun settle(a: Activity) {
        layOut(a)
        idle()
    }

    private fun key(a: Activity, keyCode: Int, times: Int = 1) = repeat(times) { settle(a); press(a, keyCode) }

    private fun nodes(a: Activity): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        composeRoots(a.window.decorView).forEach { walk(it.semanticsOwner.rootSemanticsNode) }
        return out
    }

    /** Moves the D-pad focus to the on-screen key [label] (the rightmost clickable with that text) and presses it. */
    private fun tapKey(a: Activity, label: String) {
        focusOn(a, label)
        press(a, KEYCODE_DPAD_CENTER)
    }

    private fun focusOn(a: Activity, label: String) {
        repeat(40) {
            settle(a)
            val all = nodes(a)
            val focus = all.single { it.config.getOrNull(SemanticsProperties.Focused) == true }
            val target = all.filter {
                it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == label && SemanticsActions.OnClick in it.config
            }.maxBy { it.boundsInRoot.left }
            if (focus.id == target.id) return
            // Aimed at where the target is laid out, also when it is scrolled out of view.
            val d = target.positionInRoot + target.size.center.toOffset() - focus.boundsInRoot.center
            press(a, when {
                abs(d.y) > focus.size.height / 2 -> if (d.y > 0) KEYCODE_DPAD_DOWN else KEYCODE_DPAD_UP
                d.x > 0 -> KEYCODE_DPAD_RIGHT
                else -> KEYCODE_DPAD_LEFT
            })
        }
        fail("key \"$label\" not reached")
    }

    private fun type(a: Activity, text: String) = text.forEach { tapKey(a, it.toString()) }

    /** Opens the login screen (QR mode) and switches to the e-mail form. */
    private fun openManualForm(): QrLoginActivity {
        storeServer()
        val login = launch(QrLoginActivity::class.java)
        waitForText(login, "Ingresar manualmente")
        key(login, KEYCODE_DPAD_DOWN)
        key(login, KEYCODE_DPAD_CENTER)
        waitForText(login, "Bienvenido")
        return login
    }

    private fun submit(a: Activity, email: String, password: String) {
        type(a, email)
        tapKey(a, "SIGUIENTE")
        type(a, password)
        tapKey(a, "INGRESAR")
    }

    /** The QR codes the screen has polled, in order. */
    private fun polledCodes() = requested("/status").map { it.substringAfter("/api/auth/qr/").substringBefore("/status") }.distinct()

    @Test
    fun setupStoresATypedLanAddressAndOpensLogin() {
        val setup = launch(SetupActivity::class.java)
        waitForText(setup, "Personalizado")
        key(setup, KEYCODE_DPAD_DOWN, 2)
        key(setup, KEYCODE_DPAD_CENTER)
        waitForText(setup, "Conectar")
        key(setup, KEYCODE_DPAD_DOWN)
        key(setup, KEYCODE_DPAD_CENTER)
        waitForText(setup, "Ingresá la dirección del servidor")
        assertNull(runBlocking { prefs.serverUrl.first() })

        key(setup, KEYCODE_DPAD_UP)
        "192.168.1.50".forEach { key(setup, if (it == '.') KEYCODE_PERIOD else KEYCODE_0 + (it - '0')) }
        waitForText(setup, "192.168.1.50")
        key(setup, KEYCODE_DPAD_DOWN)
        key(setup, KEYCODE_DPAD_CENTER)
        waitUntil(what = "login opened") { nextStartedActivity()?.component?.className == QrLoginActivity::class.java.name }
        assertEquals("http://192.168.1.50", runBlocking { prefs.serverUrl.first() })
    }

    @Test
    fun approvedQrOpensGridAndExpiredQrOffersANewOne() {
        storeServer()
        val login = launch(QrLoginActivity::class.java)
        waitForText(login, "Esperando escaneo…")
        waitUntil(what = "the first poll") { idle(1000); polledCodes().isNotEmpty() }
        val first = polledCodes().single()
        server.expireQr(first)
        waitUntil(what = "the expired status") { idle(1000); texts(login).contains("QR vencido. Generá uno nuevo.") }
        // A login screen left by an earlier test in this process may ask for a code too: count from here.
        val generated = requested("/api/auth/qr/generate").size
        tapKey(login, "Generar nuevo QR")
        waitUntil(what = "a new code") { requested("/api/auth/qr/generate").size > generated }

        waitUntil(what = "the new code polled") { idle(1000); polledCodes().size >= 2 }
        server.approveQr(polledCodes().last(), ana)
        waitUntil(what = "grid opened") { idle(1000); nextStartedActivity()?.component?.className == GridActivity::class.java.name }
        assertTrue(token()!!.startsWith("Bearer "))
        assertEquals("Ana Pérez", runBlocking { prefs.userName.first() })
    }

    /**
     * The node showing [label] is laid out whole: not squashed to nothing, not cut by its panel or the window. A focused
     * control is drawn scaled up, so its bounds may be larger than its layout, never smaller.
     */
    private fun shownWhole(a: Activity, label: String): SemanticsNode {
        val node = nodes(a).first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == label }
        val window = Rect(0f, 0f, a.window.decorView.width.toFloat(), a.window.decorView.height.toFloat())
        val bounds = node.boundsInRoot
        assertTrue("\"$label\" at $bounds, ${node.size}", node.size.height > 0 &&
            bounds.width >= node.size.width && bounds.height >= node.size.height && window.intersect(bounds) == bounds)
        return node
    }

    @Test
    fun bothModesFitThe1080pTvScreen() {
        storeServer()
        val login = launch(QrLoginActivity::class.java)
        waitUntil(what = "the first poll") { idle(1000); polledCodes().isNotEmpty() }
        server.expireQr(polledCodes().single())
        waitUntil(what = "the expired status") { idle(1000); texts(login).contains("QR vencido. Generá uno nuevo.") }
        settle(login)
        shownWhole(login, "QR vencido. Generá uno nuevo.")
        shownWhole(login, "Generar nuevo QR")

        val manual = openManualForm()
        settle(manual)
        val submit = shownWhole(manual, "Iniciar sesión")
        assertEquals(48f * manual.resources.displayMetrics.density, submit.size.height.toFloat()) // the compact set
        // With the e-mail's domain chips shown the form is taller than 540dp; on the password field it fits whole.
        type(manual, ana)
        tapKey(manual, "SIGUIENTE")
        settle(manual)
        shownWhole(manual, "Ingresar con QR")

        // The error box pushes the form down: the page scrolls so the submit row and the shortcut below it stay whole.
        type(manual, "clave999")
        tapKey(manual, "INGRESAR")
        waitForText(manual, "Email o contraseña incorrectos")
        settle(manual)
        shownWhole(manual, "Iniciar sesión")
        focusOn(manual, "Iniciar sesión")
        key(manual, KEYCODE_DPAD_DOWN)
        settle(manual)
        val qr = shownWhole(manual, "Ingresar con QR")
        assertEquals(38f * manual.resources.displayMetrics.density, qr.size.height.toFloat())
        focusOn(manual, "1")
        settle(manual)
        shownWhole(manual, "1")
        focusOn(manual, "Iniciar sesión")
        key(manual, KEYCODE_DPAD_DOWN)
        key(manual, KEYCODE_DPAD_CENTER)
        waitForText(manual, "Ingresá a tu cuenta")
    }

    @Test
    fun emailLoginOpensGridAndIsRememberedNextTime() {
        val login = openManualForm()
        submit(login, ana, "clave123")
        waitUntil(what = "grid opened") { nextStartedActivity()?.component?.className == GridActivity::class.java.name }
        assertTrue(token()!!.startsWith("Bearer "))

        // The next login opens on the e-mail form with the address filled in.
        val again = launch(QrLoginActivity::class.java)
        waitForText(again, "Bienvenido")
        assertTrue(texts(again).contains(ana))
        assertFalse(texts(again).contains("Ingresá a tu cuenta"))
    }

    @Test
    fun wrongPasswordShowsTheMessageAndBadInputIsCheckedLocally() {
        val login = openManualForm()
        type(login, "ana@zalvotor")
        tapKey(login, "SIGUIENTE")
        tapKey(login, "INGRESAR")
        // The message shows above the form; the empty field keeps the same words as its placeholder.
        waitUntil(what = "the missing-password message") { texts(login).count { it == "Ingresá tu contraseña" } == 2 }
        type(login, "clave123")
        tapKey(login, "INGRESAR")
        waitForText(login, "Ese email no es válido")
        assertTrue(requested("/api/auth/login").isEmpty())

        val next = openManualForm()
        submit(next, ana, "clave999")
        waitForText(next, "Email o contraseña incorrectos")
        assertEquals(1, requested("/api/auth/login").size)
        assertNull(token())
    }

    @Test
    fun expiredAccessTokenIsRefreshedAndTheRequestRetried() {
        signIn()
        val old = token()
        server.expireAccessTokens()
        val grid = launch(GridActivity::class.java)
        waitUntil(what = "the cameras shown") { settle(grid); texts(grid).contains("Entrada") }
        assertTrue(requested("/api/auth/refresh").isNotEmpty())
        assertNotEquals(old, token())
        // The grid's calls went out with the expired token; the list came with a renewed one.
        assertTrue(server.requests.any { it.endsWith("|$old") })
        assertNotEquals(old, requested("/api/cameras/").last().substringAfter('|'))
    }
}
