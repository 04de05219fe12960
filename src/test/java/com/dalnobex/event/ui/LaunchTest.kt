package com.dalnobex.event.ui

import com.dalnobex.event.StubServer
import com.dalnobex.event.ui.exhibition.ExhibitionSelectionActivity
import com.dalnobex.event.ui.splash.AppSplashActivity
import com.dalnobex.event.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before
    fun server() {
        StubServer.server
    }

    @Test
    fun severalEditionsOpenTheSelectionScreen() {
        val splash = Robolectric.buildActivity(AppSplashActivity::class.java).setup().get()
        var next: android.content.Intent? = null
        waitUntil { next = shadowOf(splash).nextStartedActivity; next != null }
        assertEquals(ExhibitionSelectionActivity::class.java.name, next!!.component!!.className)
    }
}
