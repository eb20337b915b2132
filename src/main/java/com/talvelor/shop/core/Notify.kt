/*
 * Sets up two high-importance notification channels and posts notifications to them. The urgent
 * channel plays a bundled raw sound tagged as an alarm. init stores the context that the
 * permission check and post use later, so it must run first. post skips silently when the
 * permission is missing. Each notification opens MainActivity, with an optional URI passed as the
 * intent data.
 */
package com.talvelor.shop.core

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.talvelor.shop.MainActivity
import com.talvelor.shop.R

/** Team notifications: do channels (high importance). */
object Notify {
    const val CH_TEAM = "talvelor-team"
    const val CH_URGENT = "talvelor-urgent"     // alarm sound ke saath (R.raw.urgent)
    /**
     * Any use of allowed or post before init throws, because this property is still unset.
     */
    private lateinit var app: Context
    fun init(ctx: Context) {
        app = ctx
        val nm = ctx.getSystemService(NotificationManager::class.java)
        // Creating a channel that already exists does not fail, so init can run on every start.
        nm.createNotificationChannel(NotificationChannel(CH_TEAM, "Jaras", NotificationManager.IMPORTANCE_HIGH))
        // Urgent channel: res/raw/urgent sound, alarm usage
        val urgent = NotificationChannel(CH_URGENT, "Jaras urgent", NotificationManager.IMPORTANCE_HIGH).apply {
            // The channel sound comes from the app's raw resource URI, built from the package name
            // and resource id. Android fixes channel sound at creation, so later changes here do
            // not reach installed channels.
            setSound(
                android.net.Uri.parse("android.resource://" + ctx.packageName + "/" + R.raw.urgent),
                android.media.AudioAttributes.Builder()
                    .setUsage(android.media.AudioAttributes.USAGE_ALARM)
                    .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
        }
        nm.createNotificationChannel(urgent)
    }
    val allowed: Boolean
        get() = if (Build.VERSION.SDK_INT >= 33)
            /**
             * From API 33 posting needs the runtime POST_NOTIFICATIONS grant, and older versions
             * need none.
             */
            ContextCompat.checkSelfPermission(app, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        else true
    fun post(id: Int, title: String, body: String, urgent: Boolean = false, link: String? = null) {
        if (!allowed) return
        val open = Intent(app, MainActivity::class.java).apply {
            // If MainActivity is already on top, these flags reuse it and deliver the new intent
            // to it instead of stacking a second copy.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            if (link != null) data = android.net.Uri.parse(link)
        }
        // Using id as the request code keeps one PendingIntent per notification id. UPDATE_CURRENT
        // swaps in the latest link for a reused id.
        val pi = PendingIntent.getActivity(app, id, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        // The urgent flag only chooses the channel, so sound and alarm behaviour follow that
        // channel's settings.
        val n = NotificationCompat.Builder(app, if (urgent) CH_URGENT else CH_TEAM)
            .setSmallIcon(R.drawable.ic_stat_talvelor).setColor(0xFFF2A40F.toInt())
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))   // poora message tray me dikhe (truncate nahi)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true).setContentIntent(pi).build()
        // Posting again with the same id replaces the earlier notification. A SecurityException
        // from a permission revoked after the check is dropped.
        try { NotificationManagerCompat.from(app).notify(id, n) } catch (_: SecurityException) {}
    }
}
