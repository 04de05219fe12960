/*
 * Robolectric tests that drive the app's launch flow from the first screen onwards: choosing an
 * edition, guest and member login, the home modules and drawer, settings and logout, an expired
 * session, and push-token registration. The top-level helpers form a chain. A click starts an
 * activity, started() polls until Robolectric records that start, and next() builds and sets up
 * the matching activity, so each screen is the input to the next step. After the UI actions, the
 * tests read StubServer stores by name to check what the app sent. The test that empties the
 * editions store restores it in finally.
 */
package com.dalnobex.event.ui

import android.app.Activity
import android.content.Intent
import android.support.design.widget.TextInputLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.*
import android.view.*
import android.widget.*
import com.dalnobex.event.R
import com.dalnobex.event.StubServer
import com.dalnobex.event.ui.AboutActivity
import com.dalnobex.event.dao.local.ExhibitionDao
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.helper.mvp.DataManager
import com.dalnobex.event.service.MyMessagingService
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.exhibition.*
import com.dalnobex.event.ui.guide.EventGuideActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.home.adapter.*
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.register.RegisterActivity
import com.dalnobex.event.ui.setting.SettingActivity
import com.dalnobex.event.ui.speaker.list.SpeakerListActivity
import com.dalnobex.event.ui.splash.*
import com.dalnobex.event.ui.support.SupportActivity
import com.dalnobex.event.waitUntil
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowToast
import com.dalnobex.aeedccairo122019.R as AR
import com.dalnobex.aeedccairo122019.R.id.item_view

/**
 * Returns the named StubServer collection. Its entries are read field by field with asString and
 * asInt.
 */
private fun store(name: String) = StubServer.server.store(name)

/**
 * Returns what performClick returns, which is true only when a click listener ran.
 */
private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/**
 * Polls the application's started-activity queue, with 60000 passed as waitUntil's limit. Each
 * read of nextStartedActivity removes that intent, so two calls in a row return two successive
 * starts and never the same one twice.
 */
private fun started(): Intent {
    var i: Intent? = null
    waitUntil(60000) { i = shadowOf(getApplication()).nextStartedActivity; i != null }
    return i!!
}

/** The screen the app started next, built from its intent as Android would. */
@Suppress("UNCHECKED_CAST")
private fun <T : Activity> next(i: Intent = started()): T =
        Robolectric.buildActivity(Class.forName(i.resolveActivity(getApplication().packageManager).className) as Class<T>, i).setup().get()

/**
 * Builds the activity with a default intent and runs setup so that it is created, started and
 * resumed.
 */
private fun <T : Activity> open(c: Class<T>) = Robolectric.buildActivity(c).setup().get()

/**
 * Waits until the activity has loaded an edition id above zero and then returns the same activity.
 * Forms that depend on the edition are filled only after this.
 */
private fun <T : BaseActivity> themed(a: T) = a.also { waitUntil { a.appEditionId > 0 } }

/**
 * Collects the non-blank text of visible TextViews in depth-first order, which includes EditTexts
 * and buttons. An INVISIBLE or GONE view hides its whole subtree, even if its children are
 * visible.
 */
private fun texts(v: View): List<String> = when {
    v.visibility != View.VISIBLE -> emptyList()
    v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/** Taps the laid-out row of a list that shows the text. */
internal fun tap(list: RecyclerView, text: String, id: Int) {
    // Only rows that are laid out as children are searched, so a row outside the layout is never
    // found. The click goes to the view with the given id inside the first row whose texts contain
    // the text, for example item_view in the "My Agenda" tile.
    waitUntil { (0 until list.childCount).any { texts(list.getChildAt(it)).contains(text) } }
    (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }.findViewById<View>(id).performClick()
}

/**
 * Drawer rows are matched by their title string resource.
 */
private fun drawer(home: HomePageActivity, item: Int) = tap(home.findViewById(R.id.nav_recycler_view), home.getString(item), R.id.nav_item_view)

/** What a tap on an edition does: the editions stored, that one made active. */
private fun enterEdition(id: Int) {
    // syncAppEdition runs first so that getAppEditionDetail can find the edition. The !! calls
    // throw if the edition, its eventId or its editionId is missing.
    val dm = DataManager(getApplication())
    ExhibitionDao(dm).syncAppEdition()
    val edition = ExhibitionDao(dm).getAppEditionDetail(id)!!
    // Both the app-wide active id and the edition preferences are set, so screens opened
    // afterwards see a selected edition.
    AppPreferences(getApplication()).activeAppEditionId = id
    dm.editionPreferences.apply { eventId = edition.eventId!!; editionId = edition.editionId!! }
}

/**
 * Only fills the two fields and clicks login. Callers wait for the result themselves.
 */
private fun logIn(login: Activity, email: String, ref: String) {
    login.findViewById<EditText>(AR.id.edit_email).setText(email)
    login.findViewById<EditText>(R.id.edit_reg_no).setText(ref)
    login.click(R.id.btn_login)
}

/**
 * Reads the stored session token and asserts that the server holds it for the registration. Guests
 * use registration 0 and the logged-in visitor uses 501. It returns the token.
 */
private fun token(a: Activity, reg: Int) = DataManager(a).editionPreferences.token.also { t ->
    assertTrue(store("tokens").any { it["token"].asString == t && it["registration_id"].asInt == reg })
}

/**
 * Walks up the parent chain to the nearest TextInputLayout and returns its error. first() throws
 * if there is no such ancestor.
 */
private fun error(e: EditText) = generateSequence(e.parent) { it.parent }.filterIsInstance<TextInputLayout>().first().error

/**
 * Selects edition 1, logs in, and returns the HomePageActivity built from the next started intent.
 */
private fun loginAs(email: String, ref: String): HomePageActivity {
    enterEdition(1)
    logIn(themed(open(LoginActivity::class.java)), email, ref)
    return next()
}

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * Reading StubServer.server before each test makes the server exist before any activity asks
     * for it.
     */
    @Before
    fun server() {
        StubServer.server
    }

    /**
     * Asserts the list shows exactly two editions in this order, then taps one. Row 1 is "Trade
     * Expo 2020", which the first test expects to become active edition 2.
     */
    private fun pick(row: Int) {
        val list = next<ExhibitionSelectionActivity>().findViewById<RecyclerView>(R.id.rv_exhibition)
        waitUntil { list.adapter!!.itemCount > 0 }
        assertEquals(listOf("Trade Expo 2019", "Trade Expo 2020"), (list.adapter as ExhibitionListAdapter).items.map { it.name })
        // findViewHolderForAdapterPosition returns null for a row that isn't laid out, and !! then
        // throws.
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.exhibition_view).performClick()
        next<SplashActivity>()
    }

    @Test
    fun severalEditionsAreListedAndATapOpensThatEdition() {
        open(AppSplashActivity::class.java)
        pick(1)
        val login = next<LoginActivity>()
        assertEquals(2, AppPreferences(login).activeAppEditionId)
        // After edition 2 is chosen, its exhibitors are stored locally. Exactly one row named Nova
        // must exist.
        DataManager(login).sqLiteDatabase.rawQuery("SELECT ex_short_name FROM exhibitor WHERE app_edition_id = 2", null).use {
            assertTrue(it.count == 1 && it.moveToFirst() && it.getString(0) == "Nova")
        }
        // A token for edition 2 with registration_id 0 must exist before anyone logs in.
        assertTrue(store("tokens").any { it["app_edition_id"].asInt == 2 && it["registration_id"].asInt == 0 })
    }

    @Test
    fun noEditionShowsTheEmptySelectionAndOneEditionOpensDirectly() {
        val editions = store("app_editions")
        // Copied so that the finally block can put both editions back for the other tests.
        val seeded = editions.toList()
        try {
            editions.clear()
            // With no editions, the splash leads to the selection screen, which shows its empty
            // layout.
            open(AppSplashActivity::class.java)
            val empty = next<ExhibitionSelectionActivity>().findViewById<View>(R.id.empty_layout)
            waitUntil { empty.visibility == View.VISIBLE }
            assertTrue(texts(empty).contains("Events not found"))
            editions.add(seeded[0])
            // With one edition, the splash skips selection and makes edition 1 active directly.
            open(AppSplashActivity::class.java)
            assertEquals(1, AppPreferences(next<SplashActivity>()).activeAppEditionId)
        } finally {
            editions.clear()
            editions.addAll(seeded)
        }
    }

    @Test
    fun guestThenLogInFromHomeThenLogOutInSettings() {
        enterEdition(1)
        themed(open(LoginActivity::class.java)).click(R.id.text_continue_guest)
        val guestHome = next<HomePageActivity>()
        token(guestHome, 0)
        // A guest who taps My Agenda gets a prompt. The negative button dismisses it without
        // starting a screen.
        tap(guestHome.findViewById(R.id.recycler_view), "My Agenda", item_view)
        val prompt = getLatestDialog() as AlertDialog
        assertTrue(texts(prompt.window!!.decorView).contains(guestHome.getString(R.string.guest_agenda_prompt_msg)))
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Guests don't see the exhibitor tools. Instead a guest bar appears, and clicking it opens
        // login.
        assertEquals(View.GONE, guestHome.findViewById<View>(R.id.ex_tools_layout).visibility)
        val bar = guestHome.findViewById<View>(R.id.layout_4_guest_user)
        waitUntil { bar.visibility == View.VISIBLE }
        assertNull(shadowOf(guestHome).nextStartedActivity)
        bar.performClick()
        val login = themed(next<LoginActivity>())
        val error = login.findViewById<TextView>(R.id.text_error_msg)
        // Each case is checked right after the click with no wait, so validation runs
        // synchronously. An empty email shows email_validation_msg and an empty reference shows
        // reg_validation_msg.
        for ((mail, no, shown) in listOf(Triple("", "V1001", R.string.email_validation_msg), Triple("visitor@example.com", "", R.string.reg_validation_msg))) {
            logIn(login, mail, no)
            assertEquals(login.getString(shown), error.text.toString())
        }
        // An unknown reference is refused by the server, so this waits for the failure text.
        logIn(login, "visitor@example.com", "V9999")
        waitUntil { error.text.toString() == "Login Failed, Enter valid credential" }
        logIn(login, "visitor@example.com", "V1001")

        val home = next<HomePageActivity>()
        waitUntil { home.findViewById<TextView>(R.id.text_name)?.text?.toString() == "Sara Nabil" }
        // The session token is now tied to registration 501 instead of the guest's 0.
        val token = token(home, 501)
        drawer(home, R.string.action_settings)
        val settings = next<SettingActivity>()
        val logout = settings.findViewById<View>(R.id.layout_logout)
        // performClick does nothing until a listener is attached, so the test waits for one.
        waitUntil { logout.hasOnClickListeners() }
        logout.performClick()
        (getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        next<LoginActivity>()
        // Logout deletes the token on the server and empties the local user table.
        assertFalse(store("tokens").any { it["token"].asString == token })
        DataManager(settings).sqLiteDatabase.rawQuery("SELECT * FROM user", null).use { assertEquals(0, it.count) }
    }

    @Test
    fun aLoggedInUserGoesFromTheEditionStraightHomeWhereARefusedSessionLogsOut() {
        // The token is removed on the server only, so the app still holds a session that the
        // server no longer knows.
        val t = token(loginAs("visitor@example.com", "V1001"), 501)
        store("tokens").removeIf { it["token"].asString == t }
        open(AppSplashActivity::class.java)
        // A logged-in user who picks row 0 skips login and lands on the home of "Trade Expo 2019".
        pick(0)
        assertEquals("Trade Expo 2019", next<HomePageActivity>().findViewById<TextView>(R.id.text_title).text.toString())
        // Home then sends the user to login with a "Session expired" dialog and clears the
        // logged-in flag.
        val login = next<LoginActivity>()
        waitUntil { (getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertTrue(texts(getLatestDialog().window!!.decorView).contains("Session expired. Please login again."))
        assertFalse(DataManager(login).editionPreferences.isUserLoggedIn)
    }

    @Test
    fun askForAReferenceNumber() {
        enterEdition(1)
        val login = open(LoginActivity::class.java)
        login.findViewById<EditText>(AR.id.edit_email).setText("not-an-email")
        login.click(R.id.hint_req_reg_layout)
        val register = themed(next<RegisterActivity>())
        val email = register.findViewById<EditText>(R.id.edit_email)
        val error = register.findViewById<TextView>(R.id.text_error_msg)
        assertEquals("", email.text.toString())
        val send = { mail: String -> email.setText(mail); register.click(R.id.btn_request_register) }
        for (mail in listOf("", "someone@")) {
            send(mail)
            assertEquals(register.getString(R.string.email_validation_msg), error.text.toString())
        }
        send("nobody@example.com")
        send("visitor@example.com")
        waitUntil { getLatestDialog() is AlertDialog && error.text.toString() == "Registration not found" }
        assertTrue(texts(getLatestDialog().window!!.decorView).contains("We have e-mailed your reference number to visitor@example.com"))
        assertTrue(store("ref_number_requests").any { it["email"].asString == "visitor@example.com" && it["registration_id"].asInt == 501 })
    }

    @Test
    fun homeShowsModulesSliderAndDrawerAndAModuleTapOpensItsScreen() {
        // Explore and tool tiles together give 14 modules in this order. The tools layout is
        // visible for an exhibitor.
        val home = loginAs("exhibitor@example.com", "E2002")
        val explore = home.findViewById<RecyclerView>(R.id.recycler_view)
        val tools = home.findViewById<RecyclerView>(R.id.rv_tools)
        val nav = home.findViewById<RecyclerView>(R.id.nav_recycler_view)
        waitUntil { tools.adapter!!.itemCount > 0 && nav.adapter!!.itemCount > 0 }
        val modules = (explore.adapter as MenuGridAdapter).items + (tools.adapter as ExToolGridAdapter).items
        assertEquals(listOf("Exhibitors", "Exhibitor Products", "Sessions", "My Agenda", "Speakers", "Sponsors", "Floor Plan", "My Favorites",
                "Announcements", "Event Guide", "Voting", "Leads", "My Products", "Messaging"), modules.map { it.appModule!!.name })
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ex_tools_layout).visibility)
        assertEquals(3, home.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        assertEquals(listOf(R.string.switch_exhibition, R.string.support, R.string.about_app, R.string.terms_of_use, R.string.action_settings)
                .map { home.getString(it) }, (nav.adapter as NavMenuAdapter).items.map { it.menuTitle })
        // Every module action, with the package prefix added, must resolve to an activity. The
        // assertion message is the action.
        for (m in modules) assertNotNull(m.action, Intent("com.dalnobex.aeedccairo122019." + m.action).resolveActivity(home.packageManager))
        tap(explore, "Speakers", item_view)
        // Tapping Speakers starts SpeakerListActivity with the visitor speakers action.
        assertEquals("com.dalnobex.aeedccairo122019.VISITOR_SPEAKERS", next<SpeakerListActivity>().intent.action)
    }

    @Test
    fun drawerSupportAboutTermsAndTheEventGuide() {
        val home = loginAs("visitor@example.com", "V1001")
        drawer(home, R.string.support)
        val support = next<SupportActivity>()
        val email = support.findViewById<EditText>(R.id.edit_email)
        val comment = support.findViewById<EditText>(R.id.edit_comment)
        // The email field is prefilled from the login.
        waitUntil { email.text.toString() == "visitor@example.com" }
        // An empty comment is refused on the comment field and a malformed email on the email
        // field. The last case leaves "Where is Hall B?" in the comment, so correcting the email
        // alone completes the form.
        for ((mail, text, refused) in listOf(Triple("visitor@example.com", "", comment), Triple("visitor@", "Where is Hall B?", email))) {
            email.setText(mail)
            comment.setText(text)
            support.click(R.id.btn_send)
            assertEquals(support.getString(R.string.err_msg_field_required), error(refused))
        }
        email.setText("visitor@example.com")
        support.click(R.id.btn_send)
        waitUntil { support.isFinishing }
        assertEquals(support.getString(R.string.support_sucess_response), ShadowToast.getTextOfLatestToast())
        // The last support request carries type, message and registration 501, all compared as
        // strings.
        val sent = store("support_requests").last()
        assertEquals(listOf("Suggestion", "Where is Hall B?", "501"), listOf("type", "message", "registration_id").map { sent[it].asString })

        drawer(home, R.string.about_app)
        assertTrue(texts(next<AboutActivity>().window.decorView).contains("Version 1.0.0"))
        drawer(home, R.string.terms_of_use)
        // Terms opens a URL intent rather than an app screen, so it is read with started() instead
        // of next().
        assertEquals("https://expo.example.org/terms", started().dataString)
        tap(home.findViewById(R.id.recycler_view), "Event Guide", item_view)
        val guide = next<EventGuideActivity>()
        waitUntil { texts(guide.window.decorView).contains("manager@expo.example.org") }
        assertTrue(texts(guide.window.decorView).containsAll(listOf("Trade Expo and Conference", "Exhibition Centre, Hall A , Cairo", "+20 2 1234 5678")))
    }

    @Test
    fun homeRegistersThePushTokenSettingsTurnsItOffANewTokenReplacesIt() {
        val home = loginAs("visitor@example.com", "V1001")
        // Looks up the push record by this device's unique id. It re-reads the store on every
        // call, so later updates are seen.
        val pushed = { store("push_registrations").firstOrNull { it["device_id"].asString == DataManager(home).appUniqueId } }
        // Waits for both the server record and the locally stored notifyFromDate.
        waitUntil { pushed() != null && DataManager(home).editionPreferences.notifyFromDate != null }
        assertEquals(FirebaseInstanceId.getInstance().instanceId.result!!.token, pushed()!!["fcm_token"].asString)
        assertEquals(listOf(501, 1, 1), listOf("registration_id", "registration_type", "status").map { pushed()!![it].asInt })

        drawer(home, R.string.action_settings)
        val switch = next<SettingActivity>().findViewById<SwitchCompat>(R.id.switch_notification)
        // The switch is marked pressed before the click, as a touch would leave it.
        switch.isPressed = true
        switch.performClick()
        waitUntil { !DataManager(home).editionPreferences.isNotificationEnabled }
        // Turning notifications off unchecks the switch and sets the server status to 0.
        assertFalse(switch.isChecked || pushed()!!["status"].asInt != 0)
        // A renewed Firebase token replaces fcm_token in the same record and leaves the status at
        // 0.
        Robolectric.buildService(MyMessagingService::class.java).create().get().onNewToken("renewed-token")
        assertEquals(listOf("renewed-token", "0"), listOf("fcm_token", "status").map { pushed()!![it].asString })
    }
}
