package com.zalvotor.tv.util

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.util.Log
import com.zalvotor.tv.data.api.ApiClient
import com.zalvotor.tv.data.api.TvCrashReportRequest
import com.zalvotor.tv.data.prefs.UserPreferences
import com.zalvotor.tv.ui.CrashActivity
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Reporte de crashes de la app TV hacia ZalvoTor.
 *
 * Handler global de excepciones no capturadas. Guarda el trace en un archivo
 * local; la subida al servidor se hace con [uploadPending].
 */
object CrashReporter {

    private const val TAG = "CrashReporter"
    private const val DIR_NAME = "crash_reports"

    /** Máximo de crashes locales pendientes; los más viejos se borran. */
    private const val MAX_PENDING = 20

    /**
     * Instala el catcher global. Después de guardar el crash programamos
     * [CrashActivity] vía AlarmManager y matamos el proceso.
     */
    fun install(app: Application) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Log.e(TAG, "Crash no capturado — reportando y reiniciando", throwable)
            try {
                writeCrashFile(app, throwable)
            } catch (e: Throwable) {
                // El catcher nunca debe lanzar, o perdemos el recovery también.
                Log.e(TAG, "no se pudo guardar el crash local", e)
            }
            try {
                triggerBrandedRestart(app)
            } catch (e: Throwable) {
                Log.e(TAG, "no se pudo programar el restart branded", e)
                // Fallback: dejar que el sistema maneje el error (comportamiento
                // normal de Android), así al menos no nos tragamos el crash.
                previous?.uncaughtException(thread, throwable)
                    ?: run {
                        Process.killProcess(Process.myPid())
                        System.exit(10)
                    }
                return@setDefaultUncaughtExceptionHandler
            }
            Process.killProcess(Process.myPid())
            System.exit(10)
        }
    }

    /**
     * Crash-loop guard. Contamos crashes en una ventana corta; si llegan a
     * [LOOP_THRESHOLD] dentro de [LOOP_WINDOW_MS], [CrashActivity] recibe
     * "loop_detected" = true.
     * commit() síncrono: el proceso muere en milisegundos.
     */
    private const val LOOP_PREFS = "zalvotor_crash_loop"
    private const val KEY_LAST_CRASH = "last_crash_at_ms"
    private const val KEY_STREAK = "crash_streak"
    private const val LOOP_WINDOW_MS = 20_000L
    private const val LOOP_THRESHOLD = 3

    /** Programa la apertura de [CrashActivity] poco después de morir el proceso. */
    private fun triggerBrandedRestart(app: Application) {
        val loopDetected = recordCrashAndCheckLoop(app)
        val intent = Intent(app, CrashActivity::class.java).apply {
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK,
            )
            putExtra(CrashActivity.EXTRA_LOOP_DETECTED, loopDetected)
        }
        val pendingIntent = PendingIntent.getActivity(
            app,
            0,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE,
        )
        val alarmManager = app.getSystemService(Application.ALARM_SERVICE) as AlarmManager
        // RTC (no wakeup): damos 300ms para que termine el I/O del crash file.
        // `set()` (no exactAndAllowWhileIdle): un restart no amerita alarma exacta.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 300, pendingIntent)
    }

    /** Graba un crash y devuelve true si ya parece un bucle (crash-loop). */
    private fun recordCrashAndCheckLoop(app: Application): Boolean {
        val prefs = app.getSharedPreferences(LOOP_PREFS, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val last = prefs.getLong(KEY_LAST_CRASH, 0L)
        var streak = prefs.getInt(KEY_STREAK, 0)
        streak = if (now - last < LOOP_WINDOW_MS) streak + 1 else 1
        prefs.edit()
            .putLong(KEY_LAST_CRASH, now)
            .putInt(KEY_STREAK, streak)
            .commit()
        return streak >= LOOP_THRESHOLD
    }

    /** Rompe la racha de crashes. */
    fun resetCrashLoop(context: Context) {
        context.getSharedPreferences(LOOP_PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }

    private fun writeCrashFile(app: Application, throwable: Throwable) {
        val report = TvCrashReportRequest(
            deviceName = (Build.MANUFACTURER + " " + Build.MODEL).trim(),
            appVersionName = "3.16.2",
            appVersionCode = 77,
            androidVersion = "${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
            deviceModel = Build.MODEL,
            exceptionClass = throwable.javaClass.name,
            message = throwable.message,
            stackTrace = Log.getStackTraceString(throwable).take(20_000),
            crashedAt = System.currentTimeMillis() / 1000.0,
        )
        persistReport(app, report)
    }

    private fun persistReport(app: Context, report: TvCrashReportRequest) {
        val dir = File(app.filesDir, DIR_NAME)
        dir.mkdirs()
        // Nombre = epoch ms → el orden lexicográfico es cronológico.
        val file = File(dir, "${System.currentTimeMillis()}.json")
        file.writeText(Gson().toJson(report))
    }

    /**
     * ANR sospechado: el main thread no respondió a tiempo. Lo guardamos como
     * reporte pendiente e intentamos subirlo; el proceso sigue vivo.
     */
    fun reportAnr(app: Application, stackTrace: String) {
        try {
            persistReport(
                app,
                TvCrashReportRequest(
                    deviceName = (Build.MANUFACTURER + " " + Build.MODEL).trim(),
                    appVersionName = "3.16.2",
                    appVersionCode = 77,
                    androidVersion = "${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
                    deviceModel = Build.MODEL,
                    exceptionClass = "ANR_SUSPECTED",
                    message = "El thread principal no respondió a tiempo",
                    stackTrace = stackTrace.take(20_000),
                    crashedAt = System.currentTimeMillis() / 1000.0,
                ),
            )
            uploadPending(app)
        } catch (e: Throwable) {
            Log.w(TAG, "no se pudo reportar el ANR sospechado", e)
        }
    }

    /**
     * Sube los crashes guardados localmente. Fire-and-forget, best-effort:
     * si no hay servidor configurado o no hay red, los archivos quedan y se
     * reintentan más tarde.
     */
    fun uploadPending(app: Application) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val dir = File(app.filesDir, DIR_NAME)
                val allReports = dir.listFiles()?.sortedBy { it.name } ?: return@launch
                if (allReports.isEmpty()) return@launch

                // El server del usuario NUNCA va hardcodeado: se lee de las prefs.
                // Si aún no logueó, no sabemos dónde reportar → esperamos a una
                // sesión futura (los archivos siguen en disco).
                val prefs = UserPreferences(app)
                val baseUrl = prefs.serverUrl.first()
                if (baseUrl.isNullOrBlank()) return@launch

                val token = prefs.accessToken.first() ?: return@launch
                val api = ApiClient.getApi(baseUrl)
                val gson = Gson()

                // Trim local: borra los más viejos si excedimos el cap.
                val reports = if (allReports.size > MAX_PENDING) {
                    val toDrop = allReports.size - MAX_PENDING
                    allReports.take(toDrop).forEach { it.delete() }
                    allReports.takeLast(MAX_PENDING)
                } else allReports

                for (file in reports) {
                    try {
                        val report = gson.fromJson(file.readText(), TvCrashReportRequest::class.java)
                        val resp = api.reportCrash(token, report)
                        if (resp.isSuccessful) file.delete()
                        // Si el server lo rechaza, el archivo queda y se reintenta
                        // en otra subida.
                    } catch (e: Exception) {
                        // Sin red o parse error: dejamos el archivo y seguimos.
                        Log.w(TAG, "no se pudo subir crash pendiente (sin red?): ${e.message}")
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "uploadPending falló", e)
            }
        }
    }
}
