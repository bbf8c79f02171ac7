/*
 * Keeps MainActivity in front by checking every two seconds on the main thread whether the app's
 * process is in the foreground, and starting MainActivity again when it is not. onCreate starts a
 * Runnable that reschedules itself after each check. Each check first reads two shared-preference
 * flags that can pause it: debug mode, or a 30-second window after Android settings were opened.
 * It then asks ActivityManager about the app's process. The companion start/stop helpers drive the
 * lifecycle, and onDestroy removes the pending Runnable so the loop ends with the service.
 */
package com.zenbenor.ofsugarcane.service

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.zenbenor.ofsugarcane.ui.MainActivity
import com.zenbenor.ofsugarcane.utils.MyLog
import com.zenbenor.ofsugarcane.utils.SPUtil

class KioskGuardianService : Service() {

    /**
     * Both are created in startMonitoring. In onDestroy the handler is set to null only after the
     * pending Runnable has been removed from it.
     */
    private var handler: Handler? = null
    private var checkRunnable: Runnable? = null

    companion object {
        private const val TAG = "KioskGuardian"
        private const val CHECK_INTERVAL = 2000L // Check every 2 seconds

        fun start(context: Context) {
            val intent = Intent(context, KioskGuardianService::class.java)
            context.startService(intent)
        }

        fun stop(context: Context) {
            val intent = Intent(context, KioskGuardianService::class.java)
            context.stopService(intent)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        MyLog.e(TAG, "✓ Guardian service started")
        startMonitoring()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed; the new
        // instance's onCreate then starts monitoring again.
        return START_STICKY // Restart if killed
    }

    private fun startMonitoring() {
        handler = Handler(Looper.getMainLooper())

        checkRunnable = object : Runnable {
            override fun run() {
                checkAndRestoreApp()
                // The next run is scheduled after the check ends, so passes are at least
                // CHECK_INTERVAL apart. Once handler is null, nothing is reposted.
                handler?.postDelayed(this, CHECK_INTERVAL)
            }
        }

        handler?.post(checkRunnable!!)
    }

    private fun checkAndRestoreApp() {
        // Don't check if debug mode enabled
        if (SPUtil.getBoolean("DEBUG_MODE_ENABLED", false)) {
            return
        }

        // Check if Android settings intentionally opened
        val isInSettings = SPUtil.getBoolean("OPENING_ANDROID_SETTINGS", false)
        val settingsOpenTime = SPUtil.getLong("SETTINGS_OPEN_TIME")
        // Example: if SETTINGS_OPEN_TIME was stored 12,000 ms ago, 12000 < 30000 and the check is
        // skipped. From 30,000 ms on, the app is pulled back even while the flag stays set.
        val timeSinceOpen = System.currentTimeMillis() - settingsOpenTime

        MyLog.e(TAG,"Time Since Opem : "+timeSinceOpen)

        // Allow settings access for 30 seconds
        if (isInSettings && timeSinceOpen < 30000) {
            // Settings are intentionally open - don't interfere
            return
        }

        // Check if our app is in foreground
        if (!isAppInForeground()) {
            MyLog.e(TAG, "⚠️ App not in foreground - bringing back")
            bringAppToFront()
        }
    }

    private fun isAppInForeground(): Boolean {
        try {
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // A null process list counts as not in the foreground, so it leads to a relaunch.
            val runningProcesses = activityManager.runningAppProcesses ?: return false

            val packageName = applicationContext.packageName

            for (process in runningProcesses) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (process.processName == packageName) {
                        return true
                    }
                }
            }

            return false

        } catch (e: Exception) {
            MyLog.e(TAG, "Error checking foreground: ${e.message}")
            // Returning true here means a failed query never starts MainActivity.
            return true // Assume it's fine
        }
    }

    private fun bringAppToFront() {
        try {
            // Force start the main activity
            val intent = Intent(this, MainActivity::class.java).apply {
                // NEW_TASK is required when an activity is started from a service context.
                // CLEAR_TOP with SINGLE_TOP removes any activities above an existing MainActivity
                // and hands the intent to that instance instead of creating a new one.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

            startActivity(intent)

            MyLog.e(TAG, "✓ Brought app to front")

        } catch (e: Exception) {
            MyLog.e(TAG, "❌ Failed to bring app to front: ${e.message}")
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        checkRunnable?.let { handler?.removeCallbacks(it) }
        handler = null

        MyLog.e(TAG, "Guardian service stopped")
    }
}
