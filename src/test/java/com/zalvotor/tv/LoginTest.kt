package com.zalvotor.tv

import android.app.Activity
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.KeyEvent.KEYCODE_PERIOD
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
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

    // A TV is not in touch mode; key events sent straight to the activity do not leave it. TODO(lead): AppTest
    @org.junit.Before
    fun noTouchMode() = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false)

    private fun requested(path: String) = server.requests.filter { it.substringBefore('|').substringBefore('?').endsWith(path) }

    private fun token() = runBlocking { prefs.accessToken.first() }

    private fun nodes(a: Activity): List<SemanticsNode> {
        fun roots(v: View): List<ViewRootForTest> = when (v) {
            is ViewRootForTest -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { roots(v.getChildAt(it)) }
            else -> emptyList()
        }
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        roots(a.window.decorView).forEach { walk(it.semanticsOwner.rootSemanticsNode) }
        return out
    }

    /** Moves the D-pad focus to the on-screen key [label] (the rightmost clickable with that text) and presses it. */
    private fun tapKey(a: Activity, label: String) {
        repeat(40) {
            val all = nodes(a)
            val focus = all.single { it.config.getOrNull(SemanticsProperties.Focused) == true }
            val key = all.filter {
                it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == label && SemanticsActions.OnClick in it.config
            }.maxBy { it.boundsInRoot.left }
            if (focus.id == key.id) return press(a, KEYCODE_DPAD_CENTER)
            val d = key.boundsInRoot.center - focus.boundsInRoot.center
            press(a, when {
                abs(d.y) > focus.size.height / 2 -> if (d.y > 0) KEYCODE_DPAD_DOWN else KEYCODE_DPAD_UP
                d.x > 0 -> KEYCODE_DPAD_RIGHT
                else -> KEYCODE_DPAD_LEFT
            })
        }
        fail("key \"$label\" not reached")
    }

    private fun type(a: Activity, text: String) = text.forEach { tapKey(a, it.toString()) }

    /** Opens the login screen in QR mode and switches to the e-mail form. */
    private fun openManualForm(): QrLoginActivity {
        storeServer()
        val login = launch(QrLoginActivity::class.java)
        waitForText(login, "Ingresar manualmente")
        press(login, KEYCODE_DPAD_DOWN)
        press(login, KEYCODE_DPAD_CENTER)
        waitForText(login, "Bienvenido")
        return login
    }

    private fun submit(a: Activity, email: String, password: String) {
        type(a, email)
        tapKey(a, "SIGUIENTE")
        type(a, password)
        tapKey(a, "INGRESAR")
    }

    private fun dbg(a: Activity, tag: String) = println("DBG $tag focused=" + nodes(a).filter { it.config.getOrNull(SemanticsProperties.Focused) == true }.map { it.config.getOrNull(SemanticsProperties.Text) to it.boundsInRoot } + " focusables=" + nodes(a).count { SemanticsProperties.Focused in it.config } + " hasFocus=" + a.window.decorView.hasFocus() + " wf=" + a.hasWindowFocus())

    @Test
    fun debugFocus() {
        storeServer()
        val login = launch(QrLoginActivity::class.java)
        waitForText(login, "Ingresar manualmente")
        dbg(login, "start")
        val cv = login.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as android.view.ViewGroup
        val acv = cv.getChildAt(0)
        println("DBG touchMode=" + acv.isInTouchMode + " focusable=" + acv.isFocusable + " fitm=" + acv.isFocusableInTouchMode + " cls=" + acv.javaClass.name)
        println("DBG reqFocus=" + acv.requestFocus())
        idle()
        dbg(login, "after requestFocus")
        press(login, KEYCODE_DPAD_DOWN)
        dbg(login, "down")
        press(login, KEYCODE_DPAD_CENTER)
        idle(500)
        dbg(login, "center")
        println("DBG texts " + texts(login))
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
        waitForText(login, "Ingresá tu contraseña")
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

}
