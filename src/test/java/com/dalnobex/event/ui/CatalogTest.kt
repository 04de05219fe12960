/*
 * Runs end-to-end Robolectric tests of exhibitors, products, the floor plan and favourites against
 * the stub server. Each test checks three places: the rows on screen, the app's local SQLite
 * tables and the server's stores. enter goes from the launcher through edition choice and login to
 * Home. Modules open through their intent action, and next waits for the activity a screen starts.
 * Favourites are followed from a tap to a local row and then to its synced state on the server.
 */
package com.dalnobex.event.ui

import android.app.Activity
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.database.DatabaseUtils
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.support.v4.app.*
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.*
import android.view.*
import android.widget.EditText
import android.widget.TextView
import com.dalnobex.event.*
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.helper.mvp.DataManager
import com.dalnobex.event.service.MyFirebaseJobService
import com.dalnobex.event.ui.exhibitor.detail.ExhibitorDetailActivity
import com.dalnobex.event.ui.favorite.BaseFavFragment
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.map.FloorPlanActivity
import com.dalnobex.event.ui.product.detail.ProductDetailActivity
import com.dalnobex.event.ui.splash.AppSplashActivity
import com.firebase.jobdispatcher.*
import com.github.chrisbanes.photoview.PhotoView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    /**
     * Getters, so every use reads the current application and its connectivity service.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val cm get() = app.getSystemService(ConnectivityManager::class.java)

    @Before
    fun server() {
        // Reading the lazy property starts the server once, before any test builds an activity.
        StubServer.server
    }

    /**
     * Unlike the texts in AppStart, this keeps blank texts and ignores visibility.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Measuring and laying out at 1080x5000 makes the RecyclerView create child views for its
     * rows. Each exhibitor row then flattens to its initial, name and stand, for example "B",
     * "BrightTools Ltd", "A12".
     */
    private fun rows(rv: RecyclerView): List<String> = texts(rv.apply { measure(0, 0); layout(0, 0, 1080, 5000) })

    /**
     * Clicks the view with the given id inside the first laid-out row whose texts include the
     * text. If no row matches, first throws and the test fails.
     */
    private fun tap(rv: RecyclerView, text: String, id: Int = R.id.item_view) = (0 until rv.childCount).map(rv::getChildAt)
            .first { texts(it).contains(text) }.findViewById<View>(id).performClick()

    private fun Activity.list() = findViewById<RecyclerView>(R.id.recycler_view)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.title() = findViewById<Toolbar>(R.id.toolbar).title

    /**
     * The class defaults to the intent's component, so the intent may be null only when the class
     * is given.
     */
    private fun open(i: Intent?, cls: Class<out Activity> = Class.forName(i!!.component!!.className).asSubclass(Activity::class.java)) =
            Robolectric.buildActivity(cls, i).setup().get()

    /**
     * The action is resolved through the package manager and made explicit. If no activity handles
     * it, the !! fails the test.
     */
    private fun module(name: String) = Intent("com.dalnobex.aeedccairo122019.$name")
            .let { open(it.setClassName(app, app.packageManager.resolveActivity(it, 0)!!.activityInfo.name)) }

    /**
     * Waits up to 30 s for an activity started from this screen, then consumes that intent.
     */
    private fun next(a: Activity): Intent = shadowOf(a).run { waitUntil(30000) { peekNextStartedActivity() != null }; nextStartedActivity }

    /**
     * Three rounds of sleeping and draining the main looper, so that work from worker threads can
     * post its results.
     */
    private fun idle() = repeat(3) { Thread.sleep(200); shadowOf(android.os.Looper.getMainLooper()).idle() }

    /**
     * The argument is placed after FROM, so callers pass a table name followed by its WHERE
     * clause.
     */
    private fun count(q: String) = DatabaseUtils.longForQuery(DataManager(app).sqLiteDatabase, "SELECT COUNT(*) FROM $q", null)

    /**
     * Looks for a server favourite of registration 501 with the given id and status. Products
     * match on exhibitor_product_id, exhibitors on exhibitor_id.
     */
    private fun fav(kind: String, id: Int, status: Int) = StubServer.server.store("favorite_${kind}s").any {
        it.get(if (kind == "product") "exhibitor_product_id" else "exhibitor_id").asInt == id && it.get("registration_id").asInt == 501 && it.get("status").asInt == status
    }

    /**
     * Clicks the positive button of the most recent dialog.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()

    /** Launch, pick the 2019 edition, log in (or go on as guest) and reach Home. */
    private fun enter(guest: Boolean = false): Intent {
        // The splash screen's started intent opens edition selection.
        val sel = open(next(open(null, AppSplashActivity::class.java)))
        waitUntil { rows(sel.findViewById(R.id.rv_exhibition)).contains("Trade Expo 2019") }
        tap(sel.findViewById(R.id.rv_exhibition), "Trade Expo 2019", R.id.exhibition_view)
        // The intent started by choosing an edition is consumed but not used; login is then built
        // directly.
        next(sel)
        val login = open(null, LoginActivity::class.java)
        if (guest) login.click(R.id.text_continue_guest) else {
            login.findViewById<EditText>(R.id.edit_email).setText("visitor@example.com")
            login.findViewById<EditText>(R.id.edit_reg_no).setText("V1001")
            login.click(R.id.btn_login)
        }
        // The Home intent is returned unopened so the caller can decide whether to build the
        // screen.
        return next(login).also { assertEquals(HomePageActivity::class.java.name, it.component!!.className) }
    }

    /**
     * The query is set without submitting it, so the list has to filter on the text change alone.
     */
    private fun search(a: Activity, query: String) = a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.app_bar_search)
            .apply { expandActionView() }.let { (it.actionView as SearchView).setQuery(query, false) }

    @Test
    fun exhibitorsListSearchDetailFavouriteMessageLocate() {
        enter()
        val list = module("VISITOR_EXHIBITORS")
        waitUntil { rows(list.list()).isNotEmpty() }
        assertEquals("Exhibitors", list.title())
        assertEquals(listOf("B", "BrightTools Ltd", "A12", "C", "ClearView Imaging", "B03", "P", "Pure Supplies Co", "A20"), rows(list.list()))
        search(list, "clear")
        // The lowercase query "clear" still keeps ClearView Imaging.
        assertEquals(listOf("C", "ClearView Imaging", "B03"), rows(list.list()))
        tap(list.list(), "ClearView Imaging")
        val detail = open(next(list))
        waitUntil { rows(detail.list()).isNotEmpty() }
        assertEquals("ClearView Imaging", detail.text(R.id.text_name))
        assertEquals(listOf("Panoramic X-ray", "Imaging"), rows(detail.list()))

        detail.click(R.id.btn_fav)
        // Waits for the local favourite row to be marked synced before checking that the server
        // holds it with status 1.
        waitUntil { count("fav_exhibitor WHERE fav_ex_exhibitor_id = 302 AND fav_ex_is_synced = 1") == 1L }
        assertTrue(fav("exhibitor", 302, 1))

        detail.click(R.id.btn_visitor_message)
        val chat = open(next(detail))
        assertEquals("ClearView Imaging", chat.title())
        waitUntil { chat.list().adapter != null }
        chat.findViewById<EditText>(R.id.edit_message).setText("Do you deliver to Alexandria?")
        chat.click(R.id.btn_send)
        // Reads a field of the last message stored on the server.
        val sent = { k: String -> StubServer.server.store("messages").last().get(k).asString }
        waitUntil { sent("message") == "Do you deliver to Alexandria?" }
        assertEquals(listOf("Visitor", "501", "302"), listOf("from", "visitor_id", "exhibitor_id").map(sent))

        detail.click(R.id.layout_location)
        val markers = open(next(detail)).findViewById<ViewGroup>(R.id.marker_container)
        waitUntil { markers.childCount > 0 }
        assertEquals(listOf("ClearView Imaging"), texts(markers))
    }

    @Test
    fun productsByCategoryFilterDetailFavouriteGallery() {
        enter()
        val cats = module("VISITOR_EXHIBITOR_PRODUCTS")
        waitUntil { rows(cats.list()).isNotEmpty() }
        // Each category row gives its product count before its name.
        assertEquals(listOf("1 Products", "Consumables", "1 Products", "Equipment", "2 Products", "Imaging"), rows(cats.list()))
        search(cats, "ima")
        assertEquals(listOf("2 Products", "Imaging"), rows(cats.list()))
        tap(cats.list(), "Imaging")
        val list = open(next(cats))
        waitUntil { rows(list.list()).isNotEmpty() }
        assertEquals("Imaging", list.title())
        assertEquals(listOf("I", "Intraoral Camera", "BrightTools Ltd", "P", "Panoramic X-ray", "ClearView Imaging"), rows(list.list()))
        tap(list.list(), "Panoramic X-ray")
        val detail = open(next(list))
        waitUntil { detail.text(R.id.text_prod_name).isNotEmpty() }
        // Lets the detail screen finish binding before all texts in its window are read.
        idle()
        assertTrue(texts(detail.window.decorView).containsAll(listOf("Panoramic X-ray", "Imaging", "ClearView Imaging", "B03")))

        detail.click(R.id.btn_fav)
        waitUntil { count("fav_product WHERE fav_prod_product_id = 404 AND fav_prod_is_synced = 1") == 1L }
        assertTrue(fav("product", 404, 1))

        // Clicking the first pager page's image opens the gallery, which must show 2 images.
        detail.findViewById<ViewPager>(R.id.view_pager).getChildAt(0).findViewById<View>(R.id.img_product).performClick()
        val gallery = open(next(detail))
        assertEquals(2, gallery.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        assertEquals("Panoramic X-ray", gallery.title())
    }

    @Test
    fun floorPlanDownloadedMarkersOpenTheirDetail() {
        enter()
        val map = module("VISITOR_FLOOR_PLAN") as FloorPlanActivity
        val photo = map.findViewById<PhotoView>(R.id.iv_photo)
        waitUntil { photo.drawable != null }
        idle()
        assertEquals("Hall A", map.title())
        // The floor plan is downloaded to FloorPlan/floorplan.png under the app's external files
        // directory.
        assertTrue(File(map.getExternalFilesDir(null), "FloorPlan/floorplan.png").length() > 0)
        val markers = map.findViewById<ViewGroup>(R.id.marker_container)
        // Matrix values 0 and 4 are the X and Y scales, and 2 and 5 are the X and Y translations.
        // tapAt uses them to turn image coordinates into view coordinates. For example, a scale of
        // 2 and an offset of 10 map image x 100 to view x 210.
        val m = FloatArray(9).also { photo.imageMatrix.getValues(it) }
        fun tapAt(x: Float, y: Float): List<String> {
            // The tap is repeated until markers appear.
            waitUntil { map.onViewTap(photo, x * m[0] + m[2], y * m[4] + m[5]); markers.childCount > 0 }
            return texts(markers).also { markers.getChildAt(0).performClick() }
        }
        assertEquals(listOf("BrightTools Ltd"), tapAt(100f, 120f))
        // An exhibitor marker opens its detail with exhibitor_id 301, a hall marker opens floor
        // plan 2, and a session hall opens the "session_loc" dialog.
        assertEquals(301, next(map).getIntExtra("exhibitor_id", 0))
        assertEquals(listOf("Hall B"), tapAt(360f, 150f))
        assertEquals(2, next(map).getIntExtra("floor_plan_id", 0))
        assertEquals(listOf("Main Hall"), tapAt(200f, 240f))
        val sessions = { (map.supportFragmentManager.findFragmentByTag("session_loc") as DialogFragment?)?.dialog?.window?.decorView }
        waitUntil { sessions()?.let { texts(it).containsAll(listOf("Main Hall", "Welcome Address", "Trends in Oral Health")) } == true }

        // An unknown floor_plan_id such as 99 ends in the empty layout with "Map not found".
        val missing = open(Intent(app, FloorPlanActivity::class.java).putExtra("floor_plan_id", 99)).findViewById<View>(R.id.empty_layout)
        waitUntil { missing.visibility == View.VISIBLE && texts(missing)[0] == "Map not found" }
        // With no active network, the floor plan screen still has to end up showing an image.
        shadowOf(cm).setActiveNetworkInfo(null)
        val offline = module("VISITOR_FLOOR_PLAN").findViewById<PhotoView>(R.id.iv_photo)
        waitUntil { offline.drawable != null }
    }

    @Test
    fun favouritesMadeOfflineAreSyncedByTheJobsAndCanBeRemoved() {
        val home = open(enter())
        // Job 12 must already be pending after login; otherwise the !! fails the test.
        val job = app.getSystemService(JobScheduler::class.java).getPendingJob(12)!!
        // Kept so the network can be restored later in the test.
        val online = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        val ex = open(Intent(home, ExhibitorDetailActivity::class.java).putExtra("exhibitor_id", 303))
        waitUntil { ex.text(R.id.text_name).isNotEmpty() }
        ex.click(R.id.btn_fav)
        val prod = open(Intent(home, ProductDetailActivity::class.java).putExtra("product_id", 405))
        waitUntil { prod.text(R.id.text_prod_name).isNotEmpty() }
        prod.click(R.id.btn_fav)
        // Favourites made offline stay local with is_synced 0.
        waitUntil { count("fav_product WHERE fav_prod_product_id = 405 AND fav_prod_is_synced = 0") == 1L }
        assertEquals(1L, count("fav_exhibitor WHERE fav_ex_exhibitor_id = 303 AND fav_ex_is_synced = 0"))

        val favorites = module("VISITOR_MY_FAVORITES") as FragmentActivity
        var tabs = listOf<RecyclerView>()
        waitUntil {
            tabs = favorites.supportFragmentManager.fragments.filterIsInstance<BaseFavFragment>().mapNotNull { it.view?.findViewById(R.id.recycler_view) }
            // Two BaseFavFragment tabs: exhibitors in the first, products in the second.
            tabs.size == 2 && rows(tabs[0]).containsAll(listOf("Pure Supplies Co", "A20")) && rows(tabs[1]).contains("Nitrile Gloves")
        }
        // The offline favourites screen shows a "No internet connection" toast.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        // The server has received neither favourite yet.
        assertFalse(fav("exhibitor", 303, 1) || fav("product", 405, 1))

        shadowOf(cm).setActiveNetworkInfo(online)
        // Runs the pending job's service directly once the network is back.
        Robolectric.buildService(Class.forName(job.service.className).asSubclass(JobService::class.java)).create().get().onStartJob(null)
        waitUntil { fav("exhibitor", 303, 1) && fav("product", 405, 1) }
        // Afterwards no local product favourite remains unsynced.
        waitUntil { count("fav_product WHERE fav_prod_is_synced = 0") == 0L }

        tap(tabs[0], "Pure Supplies Co")
        // The favourites screen opens the detail for a result, which is fed back below so its list
        // reloads.
        val req = shadowOf(favorites).nextStartedActivityForResult
        val detail = open(req.intent)
        waitUntil { detail.text(R.id.text_name).isNotEmpty() }
        idle()
        detail.click(R.id.btn_fav)
        // Removing a favourite asks for confirmation first; the server row then changes to status
        // 0.
        confirm()
        waitUntil { fav("exhibitor", 303, 0) }
        detail.onBackPressed()
        // The finished detail's result has to reach the favourites screen before the removed row
        // leaves its list.
        shadowOf(favorites).receiveResult(req.intent, Activity.RESULT_OK, null)
        waitUntil { !rows(tabs[0]).contains("Pure Supplies Co") }

        shadowOf(cm).setActiveNetworkInfo(null)
        prod.click(R.id.btn_fav)
        confirm()
        // A removal made offline is kept locally as status 0 and unsynced.
        waitUntil { count("fav_product WHERE fav_prod_status_id = 0 AND fav_prod_is_synced = 0") == 1L }
        shadowOf(cm).setActiveNetworkInfo(online)
        // A sticky battery broadcast reports the device as plugged in to AC.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC))
        // Schedules the app's job service with tag "fav" and a 0 to 60 s window through Firebase
        // JobDispatcher.
        FirebaseJobDispatcher(GooglePlayDriver(home)).run { mustSchedule(newJobBuilder().setService(MyFirebaseJobService::class.java)
                .setTag("fav").setTrigger(Trigger.executionWindow(0, 60)).setRetryStrategy(RetryStrategy.DEFAULT_LINEAR).setConstraints(2, 4).build()) }
        // The offline removal reaches the server with status 0.
        waitUntil { fav("product", 405, 0) }
    }

    @Test
    fun guestsAreAskedToLogInInsteadOfKeepingFavourites() {
        enter(true)
        val screen = open(Intent(app, ExhibitorDetailActivity::class.java).putExtra("exhibitor_id", 301))
        idle()
        screen.click(R.id.btn_fav)
        // A guest tapping favourite gets the guest_fav_prompt_msg dialog, and its positive button
        // opens login.
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.guest_fav_prompt_msg), prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())
        prompt.getButton(BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java.name, next(screen).component!!.className)
        // No local favourite is stored for a guest.
        assertEquals(0L, count("fav_exhibitor"))
    }
}
