package com.dalnobex.event

import android.os.Looper
import android.os.SystemClock
import com.dalnobex.event.ui.base.BaseActivity
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper (and its clock) until the condition holds, while the app's worker threads talk to the server. */
fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/** Loads the screen's content again and closes it at once: the late answer must not reach the closed screen. */
fun closeWhileReloading(screen: ActivityController<out BaseActivity>) {
    screen.get().getAppEditionDetail()
    screen.pause().stop().destroy()
    val end = SystemClock.uptimeMillis() + 2000
    waitUntil { SystemClock.uptimeMillis() > end }
}
