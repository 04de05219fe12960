package com.dalnobex.event.ui.session

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.database.DatabaseUtils
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalnobex.event.R
import com.dalnobex.event.StubServer
import com.dalnobex.event.closeWhileReloading
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.helper.mvp.DataManager
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.session.list.dialog.SessionLocListDialog
import com.dalnobex.event.ui.splash.AppSplashActivity
import com.dalnobex.event.ui.speaker.detail.SpeakerDetailActivity
import com.dalnobex.event.ui.sponsors.detail.SponsorDetailActivity
import com.dalnobex.event.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProgrammeTest {
    /**
     * A getter, so the current application is looked up on every access.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        StubServer.server
    }

    /**
     * Runs every task queued on the main looper, such as posted adapter updates and filter
     * results.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Unlike the exhibitor helper, any started intent is accepted, with or without a component.
     */
    private fun next(a: Activity): Intent {
        var n: Intent? = null
        waitUntil { n = shadowOf(a).nextStartedActivity; n != null }
        return n!!
    }

    /**
     * The class comes from the explicit component or, for an implicit action, from the package
     * manager's resolution. It is then built and taken through setup.
     */
    private fun open(i: Intent): Activity = Robolectric.buildActivity(
        Class.forName(i.component?.className ?: app.packageManager.resolveActivity(i, 0).activityInfo.name) as Class<Activity>, i).setup().get()

    /**
     * Depth-first, in child order. A view that is not VISIBLE drops its whole subtree, and only
     * non-empty TextView texts are kept, so a header row yields ["J"] and a speaker row yields its
     * name first.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView && v.text.isNotEmpty() -> listOf(v.text.toString())
        else -> emptyList()
    }

    /**
     * Idling first lets pending adapter changes land before a fixed 1080x6000 layout binds the
     * children. Each child row is turned into its list of texts.
     */
    private fun rows(rv: RecyclerView): List<List<String>> {
        idle()
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 6000)
        return (0 until rv.childCount).map { texts(rv.getChildAt(it)) }
    }

    /**
     * The first text of the first row, or null for an empty list.
     */
    private fun top(rv: RecyclerView) = rows(rv).firstOrNull()?.firstOrNull()

    /**
     * Pre-order search that includes v itself and skips hidden matches, but still descends into
     * them.
     */
    private fun views(v: View, id: Int): List<View> =
        (if (v.id == id && v.visibility == View.VISIBLE) listOf(v) else emptyList()) +
            (if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it), id) } else emptyList())

    /**
     * Matches whole texts only. It clicks the first visible view with the given id inside the
     * first row holding the text, then returns the intent that click started.
     */
    private fun tap(a: Activity, text: String, id: Int): Intent {
        val rv = a.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { rows(rv).any { text in it } }
        views((0 until rv.childCount).map { rv.getChildAt(it) }.first { text in texts(it) }, id).first().performClick()
        return next(a)
    }

    /** Launcher -> edition list -> first edition -> splash (guest data) -> the login screen. */
    private fun loginScreen(): Activity {
        val sel = open(next(Robolectric.buildActivity(AppSplashActivity::class.java).setup().get()))
        val rv = sel.findViewById<RecyclerView>(R.id.rv_exhibition)
        // More than one edition has to be listed before the first one is picked; rows lays the
        // list out so that child 0 exists.
        waitUntil { rv.adapter!!.itemCount > 1 }
        views(rv.apply { rows(this) }.getChildAt(0), R.id.exhibition_view).first().performClick()
        return open(next(open(next(sel))))
    }

    private fun home(login: Activity, email: String? = null): Activity {
        // Without an email the guest link is used; otherwise the login uses that email with
        // registration number V1001.
        if (email == null) login.findViewById<View>(R.id.text_continue_guest).performClick() else {
            login.findViewById<TextView>(R.id.edit_email).text = email
            login.findViewById<TextView>(R.id.edit_reg_no).text = "V1001"
            login.findViewById<View>(R.id.btn_login).performClick()
        }
        return open(next(login))
    }

    private fun swipe(a: Activity, vararg x: Float) {
        val t = SystemClock.uptimeMillis()
        // Sends DOWN, MOVE and UP at x[0], x[1] and x[2] on y 500, 50 ms apart. For example, (900,
        // 500, 100) drags from right to left, and only the first three values are read.
        for (k in 0..2) a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * k, listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)[k], x[k], 500f, 0))
        idle()
    }

    private fun answer(button: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()

    /**
     * Status of the stubbed agenda entry for registration 501 and the given lecture, or null if
     * there is none.
     */
    private fun agenda(lecture: Int) = StubServer.server.store("agendas")
        .firstOrNull { it.get("registration_id").asInt == 501 && it.get("lecture_id").asInt == lecture }?.get("status")?.asInt

    @Test
    fun sessionsByDayAndAgenda() {
        val guest = open(tap(home(loginScreen()), "Sessions", R.id.item_view))
        val rv = guest.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { rows(rv).isNotEmpty() }
        views(rv, R.id.img_agenda).first().performClick()
        // A guest tapping the agenda icon gets a prompt; confirming it leads to login.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(app.getString(R.string.guest_agenda_prompt_msg)))
        answer(DialogInterface.BUTTON_POSITIVE)
        val login = open(next(guest))

        val sessions = open(tap(home(login, "visitor@example.com"), "Sessions", R.id.item_view))
        val list = sessions.findViewById<RecyclerView>(R.id.recycler_view)
        val day = sessions.findViewById<TextView>(R.id.text_filter)
        waitUntil { rows(list).isNotEmpty() }
        // The filter starts by location and switches to days only after sort_by_date.
        assertEquals("Main Hall", day.text.toString())
        shadowOf(sessions).clickMenuItem(R.id.sort_by_date)
        waitUntil { day.text.toString() == "03 Dec 2019" && top(list) == "Opening Session" }
        assertTrue(rows(list)[0].containsAll(listOf("Welcome Address", "Trends in Oral Health")))
        swipe(sessions, 900f, 500f, 100f)
        waitUntil { day.text.toString() == "04 Dec 2019" && top(list) == "Digital Practice" }
        sessions.findViewById<View>(R.id.btn_next).performClick()
        waitUntil { top(list) == "Hands-on Implants" }
        // btn_next turns INVISIBLE on this entry, and this day's rows have no agenda icons.
        assertEquals(View.INVISIBLE, sessions.findViewById<View>(R.id.btn_next).visibility)
        assertTrue(views(list, R.id.img_agenda).isEmpty())
        swipe(sessions, 100f, 500f, 900f)
        waitUntil { day.text.toString() == "04 Dec 2019" }
        val searchItem = shadowOf(sessions).optionsMenu.findItem(R.id.app_bar_search)
        searchItem.expandActionView()
        // While the search view is expanded, swiping leaves the day unchanged.
        swipe(sessions, 900f, 500f, 100f)
        assertEquals("04 Dec 2019", day.text.toString())
        searchItem.collapseActionView()
        sessions.findViewById<View>(R.id.layout_filter).performClick()
        val popup = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.spinner_drop_down_popup__recyclerView)
        assertEquals(listOf("03 Dec 2019", "04 Dec 2019", "05 Dec 2019"), rows(popup).map { it[0] })
        // The popup lists the three days in order; its first row goes back to 03 Dec.
        popup.getChildAt(0).performClick()
        waitUntil { day.text.toString() == "03 Dec 2019" && top(list) == "Opening Session" }

        views(list, R.id.img_agenda)[0].performClick()
        waitUntil { agenda(821) == 1 }
        // The agenda change must reach both the server (status 1) and the local my_agenda row.
        waitUntil { DatabaseUtils.longForQuery(DataManager(app).sqLiteDatabase, "SELECT ma_status FROM my_agenda WHERE ma_lecture_id = 821", null) == 1L }
        val myAgenda = open(Intent("com.dalnobex.aeedccairo122019.VISITOR_MY_AGENDA"))
        val days = myAgenda.findViewById<RecyclerView>(R.id.rv_agenda)
        waitUntil { rows(days).size == 2 }
        // A my-agenda row starts with day, month and year texts, then the first session title.
        assertEquals(listOf("03", "Dec", "2019", "Welcome Address"), rows(days)[0].take(4))
        assertEquals("Guided Implant Surgery", rows(days)[1][3])

        views(list, R.id.img_agenda)[0].performClick()
        // Removing an entry asks for confirmation; the negative answer keeps it, and only the
        // positive one sets the status to 0.
        answer(DialogInterface.BUTTON_NEGATIVE)
        views(list, R.id.img_agenda)[0].performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        waitUntil { agenda(821) == 0 }
        shadowOf(myAgenda).clickMenuItem(R.id.item_refresh)
        // After a refresh only one day remains.
        waitUntil { rows(days).size == 1 }
    }

    @Test
    fun sessionLectureAndLocationDetail() {
        val sessions = open(tap(home(loginScreen(), "visitor@example.com"), "Sessions", R.id.item_view))
        val list = sessions.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { rows(list).isNotEmpty() }
        // From the initial location filter, btn_next shows "Room 2", the one holding "Digital
        // Practice".
        sessions.findViewById<View>(R.id.btn_next).performClick()
        waitUntil { top(list) == "Digital Practice" }
        assertEquals("Room 2", sessions.findViewById<TextView>(R.id.text_filter).text.toString())
        val session = open(tap(sessions, "Digital Practice", R.id.session_item_view))
        waitUntil { texts(session.window.decorView).contains("Low-dose Imaging") }
        assertTrue(texts(session.window.decorView).containsAll(listOf("Main Conference", "Dr. James Carter", "Moderator", "CAD/CAM Workflows")))

        // The location dialog is built directly for location 903 and lists that location's
        // lectures.
        val dialog = SessionLocListDialog.newInstance(903, "Workshop Room")
        dialog.show((sessions as FragmentActivity).supportFragmentManager, "session_loc")
        idle()
        waitUntil { rows(dialog.recyclerView).isNotEmpty() }
        assertEquals(listOf(listOf("Guided Implant Surgery")), rows(dialog.recyclerView).map { it.take(1) })
        dialog.dismiss()
        val lecture = open(tap(sessions, "CAD/CAM Workflows", R.id.item_view))
        waitUntil { texts(lecture.window.decorView).contains("Dr. James Carter") }
        assertTrue(texts(lecture.window.decorView).containsAll(listOf("From scan to restoration in one visit.", "Technology", "Room 2", "Speaker")))
        lecture.findViewById<View>(R.id.img_ic_agenda).performClick()
        waitUntil { agenda(823) == 1 && !ShadowDialog.getLatestDialog().isShowing }
        lecture.findViewById<View>(R.id.img_ic_agenda).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        waitUntil { agenda(823) == 0 && !ShadowDialog.getLatestDialog().isShowing }
        // With the visitor's token removed, the next agenda tap sends the user to login with the
        // expiry message and leaves the status at 0.
        StubServer.server.store("tokens").removeIf { it.get("registration_id").asInt == 501 }
        lecture.findViewById<View>(R.id.img_ic_agenda).performClick()
        val out = next(lecture)
        assertEquals(LoginActivity::class.java.name, out.component!!.className)
        assertEquals("Session expired. Please login again.", out.getStringExtra(LoginActivity.FORCE_LOG_OUT_MSG))
        assertEquals(0, agenda(823))
    }

    @Test
    fun speakersByCourseWithDetail() {
        val speakers = open(tap(home(loginScreen()), "Speakers", R.id.item_view))
        val rv = speakers.findViewById<RecyclerView>(R.id.rv_speaker)
        val course = speakers.findViewById<TextView>(R.id.text_filter_sp)
        waitUntil { rows(rv).size == 2 }
        assertEquals("Implant Workshop", course.text.toString())
        speakers.findViewById<View>(R.id.layout_filter_sp).performClick()
        // rows lays out the popup so child 1, "Main Conference", can be clicked.
        shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.spinner_drop_down_popup__recyclerView).apply { rows(this) }.getChildAt(1).performClick()
        waitUntil { course.text.toString() == "Main Conference" && rows(rv).size == 4 }
        // Section header rows with initials sit between the speaker rows.
        assertEquals(listOf("J", "Dr. James Carter", "L", "Dr. Laila Farouk"), rows(rv).map { it[0] })
        shadowOf(speakers).clickMenuItem(R.id.sort_by_country)
        waitUntil { top(rv) == "Egypt" }
        assertEquals(listOf("Egypt", "Dr. Laila Farouk", "United Kingdom", "Dr. James Carter"), rows(rv).map { it[0] })
        val search = shadowOf(speakers).optionsMenu.findItem(R.id.app_bar_search).actionView as SearchView
        search.setQuery("zz", false)
        // rows idles first, so the filter result is in place before counting. Matching ignores
        // case, as "LAILA" finds "Dr. Laila Farouk".
        assertEquals(0, rows(rv).size)
        search.setQuery("LAILA", false)
        assertEquals(listOf("Egypt", "Dr. Laila Farouk"), rows(rv).map { it[0] })

        views(rv, R.id.item_view).first().performClick()
        val screen = Robolectric.buildActivity(SpeakerDetailActivity::class.java, next(speakers)).setup()
        val speaker = screen.get()
        waitUntil { texts(speaker.window.decorView).contains("Trends in Oral Health") }
        val shown = texts(speaker.window.decorView)
        assertTrue(shown.containsAll(listOf("Dr. Laila Farouk", "Cairo Medical School", "Egypt", "Opening Session", "Hands-on Implants", "Guided Implant Surgery")))
        // The detail lists only this speaker's sessions.
        assertTrue(!shown.contains("Dr. James Carter") && !shown.contains("CAD/CAM Workflows"))
        views(speaker.findViewById(R.id.rv_sessions), R.id.item_view)[1].performClick()
        // The second session row's click carries session_id 814.
        assertEquals(814, next(speaker).getIntExtra("session_id", 0))
        closeWhileReloading(screen)
    }

    @Test
    fun sponsorsByCategoryWithDetail() {
        val sponsors = open(tap(home(loginScreen()), app.getString(R.string.lbl_partners), R.id.item_view))
        val rv = sponsors.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { rows(rv).size == 4 }
        // Category headers are interleaved with the sponsors they group.
        assertEquals(listOf("Gold", "BrightTools", "Silver", "Pure Supplies"), rows(rv).map { it[0] })
        val search = shadowOf(sponsors).optionsMenu.findItem(R.id.app_bar_search).actionView as SearchView
        search.setQuery("nobody", false)
        assertEquals(0, rows(rv).size)
        // An empty query restores all four rows.
        search.setQuery("", false)
        assertEquals(4, rows(rv).size)
        val screen = Robolectric.buildActivity(SponsorDetailActivity::class.java, tap(sponsors, "Pure Supplies", R.id.item_view)).setup()
        val detail = screen.get()
        waitUntil { texts(detail.window.decorView).contains("Pure Supplies") }
        assertTrue(texts(detail.window.decorView).containsAll(listOf("Silver", "Sponsor of the coffee breaks.", "+20 2 4444 0000", "https://puresupplies.example")))
        closeWhileReloading(screen)
    }
}
