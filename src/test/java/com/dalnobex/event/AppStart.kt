/*
 * Walks the app from its launcher screen to Home as a guest while printing each screen's visible
 * text. Each round of the loop waits until the screen has loaded, prints it, acts on it if needed,
 * and then builds the next activity from the intent the app started.
 */
package com.dalnobex.event

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalnobex.event.ui.exhibition.ExhibitionSelectionActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.splash.AppSplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start command (README "Start"): the stub server, then the app from its launcher to Home as a guest. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        // Reading StubServer.server starts the server and sets the API URL property before any
        // activity is built.
        println("Event server at " + StubServer.server.url())
        var screen: Activity = Robolectric.buildActivity(AppSplashActivity::class.java).setup().get()
        // The loop ends only at HomePageActivity. A screen that starts nothing makes nextIntent
        // time out with an AssertionError.
        while (true) {
            waitUntil { settled(screen) }
            println("== " + screen.javaClass.simpleName)
            show(screen.window.decorView)
            // Edition selection gets a click on its first row and login continues as a guest. Any
            // other screen is left to move on by itself.
            when (screen) {
                is ExhibitionSelectionActivity -> screen.findViewById<RecyclerView>(R.id.rv_exhibition)
                        .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.exhibition_view).performClick()
                is LoginActivity -> screen.findViewById<View>(R.id.text_continue_guest).performClick()
                is HomePageActivity -> return
            }
            val intent = nextIntent()
            // The next activity is built from the class named in the intent's component and
            // receives that intent.
            screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        }
    }

    private fun nextIntent(): android.content.Intent {
        var i: android.content.Intent? = null
        // Waits up to 60 s, longer than the 15 s default, and consumes the started intent it
        // finds.
        waitUntil(60000) { i = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; i != null }
        return i!!
    }

    /**
     * List screens count as loaded once their adapter has at least one item; other screens count
     * as loaded at once.
     */
    private fun settled(a: Activity) = when (a) {
        is ExhibitionSelectionActivity -> a.findViewById<RecyclerView>(R.id.rv_exhibition).adapter!!.itemCount > 0
        is HomePageActivity -> a.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount > 0
        else -> true
    }

    private fun show(v: View) {
        // Invisible views are skipped together with all their children.
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) println(v.text)
        // Each adapter position is bound into a fresh view holder, so rows that are off screen are
        // printed too. The RecyclerView's own children are not walked.
        if (v is RecyclerView) v.adapter?.let { a ->
            for (p in 0 until a.itemCount) {
                val vh = a.createViewHolder(v, a.getItemViewType(p))
                a.bindViewHolder(vh, p)
                println("  - " + texts(vh.itemView).joinToString(" | "))
            }
        } else if (v is ViewGroup) for (c in 0 until v.childCount) show(v.getChildAt(c))
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
