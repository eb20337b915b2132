package com.talvelor.shop.ui

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.talvelor.shop.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Alert ringing — bundled clips (res/raw) via MediaPlayer + the built-in vibrator.
 * The ring is looped and the vibrator is driven by a job, so [stop] ends both.
 */
object Ringer {
    private val scope = MainScope()
    private var player: MediaPlayer? = null
    private var chimePlayer: MediaPlayer? = null
    private var buzzJob: Job? = null
    /**
     * Must be set before any method here runs, or access throws.
     */
    lateinit var app: Context

    /**
     * Returns null when the clip cannot be prepared; callers then skip playback.
     */
    private fun make(res: Int): MediaPlayer? = try {
        MediaPlayer.create(
            app,
            res,
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build(),
            0,
        )
    } catch (_: Exception) {
        null
    }

    /** One-shot buzz. */
    fun vibrate(ms: Long = 400) {
        try {
            val vib: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (app.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
            } else {
                @Suppress("DEPRECATION") app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
            vib.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE))
        } catch (_: Exception) {
        }
    }

    /** Loops the ring and buzzes every 2.8 s, up to 20 times, then pauses the ring; [stop] cuts it earlier. */
    fun startRinging() {
        if (player == null) player = make(R.raw.ring)
        // Restarts from the beginning on each call, reusing one player.
        player?.apply { isLooping = true; setVolume(0.9f, 0.9f); seekTo(0); start() }
        // Cancels an earlier loop so two buzz loops never overlap.
        buzzJob?.cancel()
        vibrate()
        buzzJob = scope.launch {
            // 20 buzzes 2.8 s apart end about 56 s after the first.
            repeat(20) {
                delay(2800)
                vibrate()
            }
            // Only pauses, so the player is kept for the next ring.
            player?.pause()
        }
    }

    fun stop() {
        try {
            // Pauses rather than releases, so startRinging can reuse the player.
            player?.pause()
        } catch (_: Exception) {
        }
        buzzJob?.cancel()
        buzzJob = null
    }

    /** Short chime. */
    fun chime() {
        if (chimePlayer == null) chimePlayer = make(R.raw.chime)
        chimePlayer?.apply { seekTo(0); start() }
    }

    /** The urgent clip as a new player (call start/stop on it yourself). */
    fun urgent(): MediaPlayer? = make(R.raw.urgent)
}
