/*
 * Drives the exhibitor screens end to end under Robolectric against StubServer, after a setup that
 * logs in as an exhibitor. Each test chains activities by hand: it pops the intent the current
 * screen started, builds the target with open, acts on views, and feeds results back with
 * receiveResult. Outcomes are checked on three sides: visible view state, the StubServer stores,
 * and rows read from the app's SQLite database through query. The helpers at the top hide the
 * layout, dialog and database plumbing that every test repeats.
 */
package com.dalnobex.event.ui.exhibitor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dalnobex.event.R
import com.dalnobex.event.StubServer
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.helper.mvp.DataManager
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.leads.QRScannerActivity
import com.dalnobex.event.ui.leads.list.LeadListActivity
import com.dalnobex.event.ui.leads.registration.RegistrationActivity
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.product.create.AddProductActivity
import com.dalnobex.event.ui.product.detail.ProductDetailActivity
import com.dalnobex.event.ui.product.terms.ProductTermsActivity
import com.dalnobex.event.ui.product.userlist.MyProductListActivity
import com.dalnobex.event.ui.splash.AppSplashActivity
import com.dalnobex.event.waitUntil
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ExhibitorToolsTest {
    /**
     * Prefix for the implicit intent actions that open screens without an explicit component; open
     * resolves them through the package manager.
     */
    private val ACTION = "com.dalnobex.aeedccairo122019"

    @Before
    fun exhibitor() {
        StubServer.server
        // The splash must start its next activity before LoginActivity is built; next waits for
        // that start and drops the intent.
        val splash = open<AppSplashActivity>().get()
        next(splash)
        // The ids are written only after the splash has run and before LoginActivity is built, so
        // they are already stored when login starts.
        AppPreferences(splash).apply { activeAppEditionId = 1; editionPreferences.eventId = 5; editionPreferences.editionId = 11 }
        val login = open<LoginActivity>().get()
        login.set(R.id.edit_email, "exhibitor@example.com")
        login.set(R.id.edit_reg_no, "E2002")
        login.click(R.id.btn_login)
        // The login round trip gets a 60 second wait, four times the default of next.
        assertEquals(HomePageActivity::class.java.name, next(login, 60000).component!!.className)
    }

    /**
     * For an explicit component or a resolvable action, the resolved class must equal T. A bare
     * Intent() has neither, so target is null and nothing is checked. setup() takes the activity
     * through create, start and resume.
     */
    private inline fun <reified T : Activity> open(i: Intent = Intent()): ActivityController<T> {
        val target = i.component?.className ?: i.action?.let { RuntimeEnvironment.getApplication().packageManager.resolveActivity(i, 0)!!.activityInfo.name }
        target?.let { assertEquals(T::class.java.name, it) }
        return Robolectric.buildActivity(T::class.java, i).setup()
    }

    /**
     * nextStartedActivity removes each intent it returns, so polling drops any started intent that
     * has no component and keeps waiting.
     */
    private fun next(a: Activity, ms: Long = 15000): Intent {
        var i: Intent? = null
        waitUntil(ms) { i = shadowOf(a).nextStartedActivity; i?.component != null }
        return i!!
    }

    private fun rows(rv: RecyclerView, id: Int): Map<String, View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 5000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<View>(id) != null }
            .associateBy { (it.findViewById<View>(id) as? TextView)?.text.toString() }
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.set(id: Int, value: String) = findViewById<EditText>(id).setText(value)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Expects the EditText's grandparent to be its TextInputLayout and returns the error shown
     * there.
     */
    private fun Activity.error(id: Int) = (findViewById<View>(id).parent.parent as TextInputLayout).error
    /**
     * Button -1 is BUTTON_POSITIVE; both the support and the framework AlertDialog are accepted.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().let { (it as? AlertDialog)?.getButton(-1) ?: (it as android.app.AlertDialog).getButton(-1) }.performClick()
    private fun pick(i: Int) = shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(i)
    /**
     * Each result row becomes its columns joined by "|", with SQL NULL written as an empty string,
     * so (Karim Fathy, NULL) reads "Karim Fathy|".
     */
    private fun query(sql: String) = DataManager(RuntimeEnvironment.getApplication()).sqLiteDatabase.rawQuery(sql, null)
        .use { c -> generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString("|") { c.getString(it) ?: "" } else null }.toList() }
    /**
     * Returns the first stubbed product whose name matches, or null once it has been deleted.
     */
    private fun product(name: String) = StubServer.server.store("products").firstOrNull { it.get("name").asString == name }

    @Test
    fun myProducts() {
        val ctl = open<MyProductListActivity>(Intent("$ACTION.EXHIBITOR_MY_PRODUCTS"))
        val list = ctl.get()
        fun mine(): Map<String, View> = rows(list.recyclerView, R.id.text_prod_name)
        fun s2(): View = mine()["Suction Unit S2"]!!
        // "Curing Light" is stubbed data, so its row shows that the list has loaded.
        waitUntil { mine().containsKey("Curing Light") }
        assertEquals("Unpublished", mine()["Curing Light"]!!.findViewById<TextView>(R.id.text_status).text)

        list.fabAdd.performClick()
        val terms = open<ProductTermsActivity>(next(list)).get()
        terms.click(R.id.btn_accept)
        val add = open<AddProductActivity>(next(terms)).get()
        // Saving an empty form must fail at once, with the required-field error on the name.
        add.click(R.id.btn_save)
        assertEquals(add.getString(R.string.err_msg_field_required), add.error(R.id.edit_name))
        add.set(R.id.edit_name, "Suction Unit")
        add.set(R.id.edit_description, "Quiet portable suction")
        add.click(R.id.edit_category)
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        // List index 2 in the category dialog is stored on the server as product_category_id 2 and
        // shown as "Imaging" on edit.
        pick(2)
        add.click(R.id.btn_add_image)
        val png = File(add.cacheDir, "pick.png").apply { writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")) }
        // The picker intent is popped directly, because next would skip it if it had no component.
        // The file Uri is returned as its result.
        shadowOf(add).receiveResult(shadowOf(add).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        add.click(R.id.btn_save)
        waitUntil { add.isFinishing }
        val added = product("Suction Unit")!!
        // Server side: category 2, status 0 (unpublished), and one image.
        assertEquals(listOf(2, 0, 1), listOf(added.get("product_category_id").asInt, added.get("status").asInt, added.getAsJsonArray("product_images").size()))
        val id = added.get("exhibitor_product_id").asInt
        // The local copy must match: name, status 0 and one product_image row for the same id.
        assertEquals(listOf("Suction Unit|0|1"), query("SELECT prod_name, prod_status, (SELECT COUNT(*) FROM product_image WHERE pi_product_id = $id) FROM product WHERE prod_product_id = $id"))

        // The list is cycled through pause and resume; the next wait expects the new product to
        // appear after that.
        ctl.pause().resume()
        waitUntil { mine().containsKey("Suction Unit") }
        mine()["Suction Unit"]!!.findViewById<View>(R.id.btn_edit_product).performClick()
        val edit = open<AddProductActivity>(next(list)).get()
        waitUntil { edit.text(R.id.edit_name) == "Suction Unit" }
        assertEquals("Imaging", edit.text(R.id.edit_category))
        // The images list holds one row; its close view has no text, so its key is "null".
        rows(edit.findViewById(R.id.rv_images), R.id.img_close).values.single().findViewById<View>(R.id.img_close).performClick()
        edit.set(R.id.edit_name, "Suction Unit S2")
        edit.click(R.id.btn_save)
        waitUntil { edit.isFinishing }
        assertEquals(0, product("Suction Unit S2")!!.getAsJsonArray("product_images").size())

        ctl.pause().resume()
        waitUntil { mine().containsKey("Suction Unit S2") }
        s2().findViewById<View>(R.id.switch_publish).performClick()
        // Publishing asks for confirmation; status text, server status and local status must all
        // become 1/Published.
        confirm()
        waitUntil { s2().findViewById<TextView>(R.id.text_status).text == "Published" }
        assertEquals(1, product("Suction Unit S2")!!.get("status").asInt)
        assertEquals(listOf("1"), query("SELECT prod_status FROM product WHERE prod_product_id = $id"))

        s2().performClick()
        val detail = open<ProductDetailActivity>(next(list)).get()
        // Delete is only clicked once the options menu shows item_delete, which happens after the
        // detail has loaded.
        waitUntil { shadowOf(detail).optionsMenu?.findItem(R.id.item_delete)?.isVisible == true }
        shadowOf(detail).clickMenuItem(R.id.item_delete)
        confirm()
        waitUntil { detail.isFinishing }
        assertEquals(null, product("Suction Unit S2"))
        // After deletion both the server store and the local product table are empty for that id.
        assertEquals(emptyList<String>(), query("SELECT prod_name FROM product WHERE prod_product_id = $id"))
    }

    /**
     * Skips the camera: the decoded QR Result goes straight to handleResult. The scanner must
     * finish synchronously, and its result code and intent are sent back to the registration
     * screen.
     */
    private fun scan(reg: Activity, qr: String) {
        reg.click(R.id.btn_scan)
        val scanIntent = next(reg)
        val scanner = open<QRScannerActivity>(scanIntent).get()
        scanner.handleResult(Result(qr, null, null, BarcodeFormat.QR_CODE))
        assertTrue(scanner.isFinishing)
        shadowOf(reg).receiveResult(scanIntent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
    }

    @Test
    fun leads() {
        val list = open<LeadListActivity>(Intent("$ACTION.EXHIBITOR_LEADS")).get()
        val rv = list.findViewById<RecyclerView>(R.id.recycler_view)
        list.click(R.id.fab_scan)
        val regIntent = next(list)
        val reg = open<RegistrationActivity>(regIntent).get()
        // Product checkbox rows are keyed by their own text, so this finds the checkbox for
        // "Treatment Chair X1", or null before the list has loaded.
        fun chair() = rows(reg.findViewById(R.id.rv_leads), R.id.check_ex_product)["Treatment Chair X1"]?.findViewById<CheckBox>(R.id.check_ex_product)
        waitUntil { chair() != null }
        reg.click(R.id.btn_save)
        assertEquals(reg.getString(R.string.err_msg_field_required), reg.error(R.id.edit_name))
        // A numeric QR payload is looked up as a registration and fills name, email and company.
        scan(reg, "501")
        waitUntil { reg.text(R.id.edit_name) == "Sara Nabil" }
        assertEquals("visitor@example.com|Smile Clinic", reg.text(R.id.edit_email) + "|" + reg.text(R.id.edit_company))
        chair()!!.apply { isPressed = true; performClick() }
        reg.click(R.id.edit_priority)
        // Index 1 of the priority dialog is saved as lead_status "Hot".
        pick(1)
        reg.set(R.id.edit_notes, "Wants a demo")
        reg.click(R.id.btn_save)
        // A successful save clears the form, so an empty name marks the point where the save is
        // done.
        waitUntil { reg.text(R.id.edit_name).isEmpty() }
        // single() asserts that exactly one lead exists for exhibitor 301 and registration 501.
        val lead = StubServer.server.store("leads").single { it.get("exhibitor_id").asInt == 301 && it.get("registration_id")?.asInt == 501 }
        assertEquals("Hot|Wants a demo|[401]", lead.get("lead_status").asString + "|" + lead.get("note").asString + "|" + lead.get("product_ids"))

        reg.set(R.id.edit_name, "Karim Fathy")
        reg.set(R.id.edit_email, "karim@")
        reg.set(R.id.edit_company, "Delta Dental")
        // A malformed email is rejected with the same required-field message, shown on the email
        // field.
        reg.click(R.id.btn_save)
        assertEquals(reg.getString(R.string.err_msg_field_required), reg.error(R.id.edit_email))
        reg.set(R.id.edit_email, "karim@delta.example")
        reg.click(R.id.btn_save)
        waitUntil { reg.text(R.id.edit_name).isEmpty() }

        scan(reg, "501")
        waitUntil { reg.text(R.id.edit_notes) == "Wants a demo" }
        assertEquals("Hot", reg.text(R.id.edit_priority))
        assertTrue(chair()!!.isChecked)
        reg.set(R.id.edit_notes, "Demo booked")
        reg.click(R.id.btn_save)
        waitUntil { reg.text(R.id.edit_name).isEmpty() }
        assertEquals(listOf("Demo booked"), StubServer.server.store("leads").filter { it.get("registration_id")?.asInt == 501 }.map { it.get("note").asString })
        // A lead typed in by hand has no registration id, so its column reads empty.
        assertEquals(listOf("Karim Fathy|", "Sara Nabil|501"), query("SELECT exl_name, exl_registration_id FROM exhibitor_lead ORDER BY exl_name"))

        reg.onBackPressed()
        // The list is given the registration screen's result code with no data, then waits until
        // its refresh ends.
        shadowOf(list).receiveResult(regIntent, shadowOf(reg).resultCode, null)
        waitUntil { !list.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing }
        shadowOf(list).clickMenuItem(R.id.sort_by_alphabet)
        // Sorting alphabetically adds section headers, one per first letter of the two lead names.
        waitUntil { rows(rv, R.id.text_section_title).keys == setOf("K", "S") }
        rows(rv, R.id.text_name)["Karim Fathy"]!!.findViewById<View>(R.id.item_view).performClick()
        val upd = open<RegistrationActivity>(next(list)).get()
        waitUntil { upd.text(R.id.edit_company) == "Delta Dental" }
        shadowOf(upd).clickMenuItem(R.id.item_delete)
        confirm()
        waitUntil { upd.isFinishing }
        assertTrue(StubServer.server.store("leads").none { it.get("name").asString == "Karim Fathy" })
        assertEquals(listOf("Sara Nabil"), query("SELECT exl_name FROM exhibitor_lead"))
    }

    @Test
    fun productRules() {
        val list = open<MyProductListActivity>(Intent("$ACTION.EXHIBITOR_MY_PRODUCTS")).get()
        fun chair() = rows(list.recyclerView, R.id.text_prod_name)["Treatment Chair X1"]?.findViewById<SwitchCompat>(R.id.switch_publish)
        waitUntil { chair()?.isChecked == true }
        chair()!!.performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(-2).performClick()
        waitUntil { chair()!!.isChecked }
        assertEquals(1, product("Treatment Chair X1")!!.get("status").asInt)

        list.fabAdd.performClick()
        val terms = open<ProductTermsActivity>(next(list)).get()
        terms.click(R.id.chk_dont_t_show_again)
        terms.click(R.id.btn_accept)
        val add = open<AddProductActivity>(next(terms)).get()
        add.set(R.id.edit_name, "Mixer")
        add.click(R.id.btn_save)
        // A name without a category fails with its own message on the category field.
        assertEquals("Select a category", add.error(R.id.edit_category))
        list.fabAdd.performClick()
        assertEquals(AddProductActivity::class.java.name, next(list).component!!.className)
    }

    @Test
    fun leadScanErrors() {
        val reg = open<RegistrationActivity>().get()
        scan(reg, "V-501")
        assertEquals("Invalid format V-501", ShadowToast.getTextOfLatestToast())
        scan(reg, "999")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Registration not found" }
        assertEquals("", reg.text(R.id.edit_name))
        // UPDATE_LEAD_ACTION without a lead to load finishes the screen during setup and shows
        // lead_not_found.
        val noLead = open<RegistrationActivity>(Intent(reg, RegistrationActivity::class.java).setAction(RegistrationActivity.UPDATE_LEAD_ACTION)).get()
        assertTrue(noLead.isFinishing)
        assertEquals(noLead.getString(R.string.lead_not_found), ShadowToast.getTextOfLatestToast())
    }
}
