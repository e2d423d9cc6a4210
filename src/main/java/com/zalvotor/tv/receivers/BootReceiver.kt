package com.zalvotor.tv.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalvotor.tv.data.prefs.UserPreferences
import com.zalvotor.tv.ui.SplashActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Auto-start: when the TV finishes booting, opens the app if the "Inicio automático"
 * setting is on (it is on by default).
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        // A single small DataStore read; fine within a receiver's time limit.
        val enabled = runBlocking { UserPreferences(context).autoStartEnabled.first() }
        if (!enabled) return
        context.startActivity(
            Intent(context, SplashActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        )
    }
}
