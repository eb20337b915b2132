package com.talvelor.shop.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Global: net activity (kisi bhi screen se) pe loader dikhta hai.
 * Count 0 pe auto-hide (koi forever-spinner nahi).
 */
object NetActivity {
    var visible by mutableStateOf(false)
        internal set
    private val lock = Any()
    private var running = 0                  // begin/end guard (ref-count)
    internal var showJob: Job? = null        // delayed-show debounce
    private val main = CoroutineScope(Dispatchers.Main)

    /** Real network call ka raw touch time. */
    @Volatile private var lastTouch = 0L
    fun touched() { lastTouch = android.os.SystemClock.elapsedRealtime() }

    /** Har net call pe — loader dikhata hai; haal me real network call na ho to false. */
    fun begin(): Boolean {
        // Real network call ki kaafi der se nahi → loader mat dikha
        if (android.os.SystemClock.elapsedRealtime() - lastTouch >= 1500) return false
        var first: Boolean
        // Only the 0 to 1 transition schedules the show; nested calls just raise the count.
        synchronized(lock) { first = (++running == 1) }
        if (first) main.launch {
            // Runs on Main, the only thread that touches showJob.
            showJob?.cancel()
            // 350ms debounce: tez calls pe flash na kare
            showJob = launch { kotlinx.coroutines.delay(350); visible = true }
        }
        // True means the count was raised; pair it with exactly one end().
        return true
    }

    fun end() {
        var last: Boolean
        // Clamped at 0 so an unmatched end() cannot drive the count negative.
        synchronized(lock) { running = (running - 1).coerceAtLeast(0); last = (running == 0) }
        // Count 0 hote hi turant hide
        if (last) main.launch { showJob?.cancel(); visible = false }
    }
}
