/*
 * Robolectric tests for editing the profile and for voting, run against StubServer. The @Before
 * method goes from the splash to the first edition and logs in with V1001, so every test starts
 * logged in as registration 501 on edition 1. Helpers here take the activity explicitly. next(a)
 * takes the start intent from that activity, dialog() polls the fragment manager for a
 * DialogFragment by tag, and pick/choose drive the "master" list dialog. Tests that change server
 * data put back registration 501 or subject 981's status in a finally block.
 */
package com.dalnobex.event.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.*
import com.dalnobex.event.*
import com.dalnobex.event.dao.model.product.ProdCategoryResponse.ProductCategoryDetail
import com.dalnobex.event.dao.model.voting.VotingOption
import com.dalnobex.event.dao.preferences.AppPreferences
import com.dalnobex.event.helper.mvp.DataManager
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.ui.exhibition.ExhibitionSelectionActivity
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.profile.*
import com.dalnobex.event.ui.profile.edit.EditProfileActivity
import com.dalnobex.event.ui.splash.AppSplashActivity
import com.dalnobex.event.ui.voting.detail.VotingActivity
import com.dalnobex.event.ui.voting.quiz.*
import com.dalnobex.event.ui.voting.result.QuizResultFragment
import com.dalnobex.event.ui.voting.subject.SubjectListActivity
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
class ProfileVotingTest {
    @Before
    fun login() {
        StubServer.server
        // Only waits until the splash has started something and discards the intent. The selection
        // screen is then built directly.
        next(Robolectric.buildActivity(AppSplashActivity::class.java).setup().get())
        val select = Robolectric.buildActivity(ExhibitionSelectionActivity::class.java).setup().get()
        waitUntil { select.recyclerView.childCount > 0 }
        select.recyclerView.getChildAt(0).findViewById<View>(R.id.exhibition_view).performClick()
        next(select)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Login is used only once it has picked up edition 1, the first row.
        waitUntil { login.appEditionId == 1 }
        type(login, R.id.edit_email, "visitor@example.com")
        type(login, R.id.edit_reg_no, "V1001")
        click(login, R.id.btn_login)
        next(login)
    }

    /**
     * Takes the next intent from the given activity's started queue, waiting until there is one.
     */
    private fun next(a: Activity): Intent {
        var i: Intent? = null
        waitUntil { i = shadowOf(a).nextStartedActivity; i != null }
        return i!!
    }

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    private fun type(a: Activity, id: Int, value: String) = a.findViewById<EditText>(id).setText(value)
    private fun rows(g: ViewGroup) = (0 until g.childCount).map { g.getChildAt(it) }
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun text(a: Activity, id: Int) = text(a.window.decorView, id)
    /**
     * Assumes the field's grandparent is the TextInputLayout, otherwise the cast throws. It
     * returns null when no error is set.
     */
    private fun error(a: Activity, id: Int) = (a.findViewById<View>(id).parent.parent as TextInputLayout).error?.toString()
    /**
     * The view is pressed only during the click, as a touch would leave it.
     */
    private fun tap(v: View) = v.run { isPressed = true; performClick(); isPressed = false }
    /**
     * Returns the first column of every row as a string, or an empty list when no row matches.
     */
    private fun query(a: Activity, sql: String) = DataManager(a).sqLiteDatabase.rawQuery(sql, null).use { c -> List(c.count) { c.moveToPosition(it); c.getString(0) } }
    /**
     * Returns the store's own record, so changes made through it are seen by the server. first()
     * throws if no record has that id.
     */
    private fun record(list: String, key: String, id: Int) = StubServer.server.store(list).first { it[key].asInt == id }
    /**
     * Lists the option ids this device has answered on the server, sorted so that comparisons
     * don't depend on order.
     */
    private fun mine(device: String) = StubServer.server.store("voting_answers").filter { it["device_id"].asString == device }.map { it["voting_option_id"].asInt }.sorted()
    private fun status(id: Int, value: String) = record("voting_subjects", "id", id).addProperty("voting_status", value)

    /**
     * Returns only once the tagged fragment exists and has created its dialog.
     */
    private fun dialog(a: AppCompatActivity, tag: String): Dialog {
        var d: Dialog? = null
        waitUntil { d = (a.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog; d != null }
        return d!!
    }

    private fun pick(a: EditProfileActivity, field: Int, value: String) {
        click(a, field)
        choose(a, value)
    }

    /**
     * After the click, waits for the "master" fragment to be removed so that the choice is applied
     * before the next pick.
     */
    private fun choose(a: EditProfileActivity, value: String) {
        val list = dialog(a, "master").findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { list.childCount > 0 }
        rows(list).first { text(it, android.R.id.text1) == value }.findViewById<View>(android.R.id.text1).performClick()
        waitUntil { a.supportFragmentManager.findFragmentByTag("master") == null }
    }

    /**
     * Returns the Name and Job Title rows followed by every interest chip, for example "Dr. Sara
     * Nabil", "Practitioner", "Equipment", "Imaging".
     */
    private fun profile(a: ProfileDetailActivity): List<String?> {
        val rows = a.findViewById<RecyclerView>(R.id.recycler_view).adapter as BaseRecyclerViewAdapter<ProfileRowDetail, *>
        val chips = a.findViewById<RecyclerView>(R.id.rv_interest).adapter as BaseRecyclerViewAdapter<ProductCategoryDetail, *>
        waitUntil { rows.itemCount > 0 && chips.itemCount > 0 }
        return rows.items.filter { it.hint == "Name" || it.hint == "Job Title" }.map { it.name } + chips.items.map { it.name }
    }

    /**
     * The form counts as loaded once the city shows "Nasr City". This works with the detail
     * screen's intent or with null.
     */
    private fun editProfile(intent: Intent?) = Robolectric.buildActivity(EditProfileActivity::class.java, intent).setup().get()
            .also { edit -> waitUntil { text(edit, R.id.edit_city) == "Nasr City" } }

    @Test
    fun profileIsEditedWithTheMasterListsAndSaved() {
        val reg = record("registrations", "registration_id", 501)
        // reg is the live store entry. The deep copy lets the finally block refill that same
        // object, so the store keeps its reference.
        val seed = reg.deepCopy()
        try {
            val detail = Robolectric.buildActivity(ProfileDetailActivity::class.java).setup().get()
            assertEquals(listOf("Dr. Sara Nabil", "Practitioner", "Equipment", "Imaging"), profile(detail))
            click(detail, R.id.fab_edit_profile)
            val edit = editProfile(next(detail))
            // Changing the country clears the state, so saving is refused with "Select a state".
            pick(edit, R.id.edit_country, "United Kingdom")
            assertEquals("", text(edit, R.id.edit_state))
            click(edit, R.id.btn_save)
            waitUntil { error(edit, R.id.edit_state) == "Select a state" }
            listOf(R.id.edit_state to "England", R.id.edit_city to "London", R.id.edit_industry to "Manufacturing",
                    R.id.edit_job_function to "Sales", R.id.edit_job_title to "Sales Manager", R.id.edit_salutation to "Ms.",
                    R.id.edit_seniority to "Executive", R.id.edit_age_group to "35-44").forEach { pick(edit, it.first, it.second) }
            click(edit, R.id.edit_gender)
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
            click(edit, R.id.btn_edit_interest)
            val interests = dialog(edit, "interest")
            val boxes = interests.findViewById<RecyclerView>(R.id.recycler_view)
            waitUntil { boxes.childCount == 3 }
            // Tapping every box except Imaging toggles each of them. Equipment was checked and
            // becomes unchecked, Consumables becomes checked, and Imaging stays checked, giving
            // "Consumables, Imaging".
            rows(boxes).map { it.findViewById<CheckBox>(R.id.text_title) }.filter { it.text != "Imaging" }.forEach { tap(it) }
            interests.findViewById<View>(R.id.btn_ok).performClick()
            assertEquals("Consumables, Imaging", text(edit, R.id.text_interests))
            type(edit, R.id.edit_first_name, "Sarah")
            click(edit, R.id.btn_save)
            waitUntil { edit.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
            val keys = "first_name salutation_id gender age_group_id country_id state_id city_id industry_id industry_job_function_id job_title_id seniority_level_id"
            // The eleven values are read as strings in key order, followed by the interests as a
            // JSON array.
            assertEquals("Sarah 3 Male 3 2 3 4 2 3 3 3 [3,2]", keys.split(" ").joinToString(" ") { reg[it].asString } + " " + reg["interested_product_categories"])
            // Saving also updates the local contact table.
            assertEquals(listOf("United Kingdom London"), query(edit, "SELECT country_name || ' ' || city_name FROM contact"))
            // The salutation now starts the Name row.
            assertEquals(listOf("Ms. Sarah Nabil", "Sales Manager", "Consumables", "Imaging"),
                    profile(Robolectric.buildActivity(ProfileDetailActivity::class.java).setup().get()))
        } finally {
            reg.keySet().toList().forEach { reg.remove(it) }
            seed.entrySet().forEach { reg.add(it.key, it.value) }
        }
    }

    @Test
    fun profileSaveRefusesIncompleteFields() {
        val edit = editProfile(null)
        val email = edit.findViewById<EditText>(R.id.edit_email)
        // Clicks save and waits until the given field shows the required-field error.
        fun refused(field: Int) = click(edit, R.id.btn_save).also { waitUntil { error(edit, field) == "This field is required" } }
        // A malformed email gets the same "This field is required" message.
        email.setText("sara@")
        refused(R.id.edit_email)
        email.setText("visitor@example.com")
        pick(edit, R.id.edit_industry, "Manufacturing")
        refused(R.id.edit_job_function)
        // Fixing the email clears its error on the next save.
        assertNull(error(edit, R.id.edit_email))
        pick(edit, R.id.edit_job_function, "Sales")
        pick(edit, R.id.edit_job_title, "Others")
        // The job title "Others" makes the other-title field required.
        refused(R.id.edit_other_title)
        assertFalse(edit.isFinishing)
        // No save reached the server, so updated_at was never set.
        assertNull(record("registrations", "registration_id", 501)["updated_at"])
    }

    @Test
    fun pickDialogsOutliveARotationAndCloseAfterARestart() {
        // Keeping the controller lets recreate() replace the activity as a configuration change
        // does.
        val screen = Robolectric.buildActivity(EditProfileActivity::class.java).setup()
        waitUntil { text(screen.get(), R.id.edit_business_activity) == "Patient care" }
        click(screen.get(), R.id.edit_country)
        dialog(screen.get(), "master")
        val turned = screen.recreate().get()
        waitUntil { text(turned, R.id.edit_business_activity) == "Patient care" }
        // The country dialog opened before the first recreate is still usable afterwards.
        choose(turned, "United Kingdom")
        assertEquals("United Kingdom", text(turned, R.id.edit_country))
        click(turned, R.id.edit_business_activity)
        dialog(turned, "activities")
        val edit = screen.recreate().get()
        waitUntil { text(edit, R.id.edit_business_activity) == "Patient care" }
        val boxes = dialog(edit, "activities").findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { boxes.childCount == 2 }
        // "Patient care" is already set, and ticking "Laboratory" adds it after it.
        tap(rows(boxes).map { it.findViewById<CheckBox>(R.id.check_box) }.first { it.text == "Laboratory" })
        dialog(edit, "activities").findViewById<View>(R.id.btn_ok).performClick()
        assertEquals("Patient care, Laboratory", text(edit, R.id.edit_business_activity))
        waitUntil { edit.supportFragmentManager.findFragmentByTag("activities") == null }
        click(edit, R.id.edit_business_activity)
        dialog(edit, "activities")
        click(edit, R.id.edit_country)
        dialog(edit, "master")
        // The state is saved with both dialogs open. A fresh activity set up from that bundle must
        // restore no fragments.
        val saved = Bundle().also { screen.saveInstanceState(it) }
        val restarted = Robolectric.buildActivity(EditProfileActivity::class.java).setup(saved).get()
        waitUntil { text(restarted, R.id.edit_business_activity) == "Patient care" }
        assertEquals(emptyList<Fragment>(), restarted.supportFragmentManager.fragments)
    }

    private fun subjects(): Pair<SubjectListActivity, RecyclerView> {
        val intent = Intent("com.dalnobex.aeedccairo122019.VISITOR_VOTING")
        val list = Robolectric.buildActivity(SubjectListActivity::class.java, intent).setup().get()
        // The voting action must resolve to SubjectListActivity.
        assertEquals(SubjectListActivity::class.java.name, intent.resolveActivity(list.packageManager).className)
        val rv = list.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { rv.childCount == 2 }
        return list to rv
    }

    private fun open(rv: RecyclerView, name: String) = rows(rv).first { text(it, R.id.text_title) == name }.findViewById<View>(R.id.voting_item_view).performClick()

    /**
     * Builds the voting screen from the intent that the list screen just started.
     */
    private fun voting(list: Activity) = Robolectric.buildActivity(VotingActivity::class.java, next(list)).setup().get()

    private inline fun <reified T : Fragment> pages(a: VotingActivity, n: Int): List<View> {
        var v = emptyList<View>()
        // Waits until exactly n fragments of type T have views. reified lets filterIsInstance see
        // T.
        waitUntil { v = a.supportFragmentManager.fragments.filterIsInstance<T>().mapNotNull { it.view }; v.size == n }
        return v
    }

    @Test
    fun votingWithAuthCodeSingleAndMultiOptionsAndResults() {
        try {
            val (list, rv) = subjects()
            assertEquals(listOf("Speaker Award Poll Started", "Conference Feedback Poll Started"), rows(rv).map { text(it, R.id.text_title) + " " + text(it, R.id.text_status) })
            open(rv, "Speaker Award")
            val code = dialog(list, "auth_code")
            // The code dialog refuses "" as required and "1111" as incorrect, and accepts "4321"
            // with an empty error.
            val errors = listOf("", "1111", "4321").map {
                code.findViewById<EditText>(R.id.edit_auth).setText(it)
                code.findViewById<View>(R.id.btn_ok).performClick()
                text(code.window!!.decorView, R.id.text_error_msg)
            }
            assertEquals(listOf("This field is required", "Incorrect Code", ""), errors)
            // Once accepted, subject 982 opens and the local access flag is set to 1.
            assertEquals(982, next(list).getIntExtra(VotingActivity.SUBJECT_ID, 0))
            assertEquals(listOf("1"), query(list, "SELECT vs_access_enabled FROM voting_subjects WHERE vs_id = 982"))

            open(rv, "Conference Feedback")
            val vote = voting(list)
            val device = DataManager(vote).appUniqueId!!
            val nextButton = vote.findViewById<TextView>(R.id.btn_next)
            val radios = pages<QuizFragment>(vote, 1)[0].findViewById<RadioGroup>(R.id.rg_options)
            assertEquals("Conference Feedback 1 of 2 Next", text(vote, R.id.text_subject) + " " + text(vote, R.id.text_page_count) + " " + nextButton.text)
            tap(rows(radios).first { (it as TextView).text == "Good" })
            // A single-choice tap saves the answer locally and on the server at once.
            waitUntil { query(vote, "SELECT va_option_id FROM voting_answers") == listOf("991") }
            assertEquals(listOf(991), mine(device))
            nextButton.performClick()
            assertEquals("2 of 2 Finish", text(vote, R.id.text_page_count) + " " + nextButton.text)
            val boxes = pages<MultiQuizFragment>(vote, 1)[0].findViewById<RecyclerView>(R.id.rv_options)
            waitUntil { boxes.childCount == 3 }
            fun box(name: String) = rows(boxes).map { it.findViewById<CheckBox>(R.id.check_option) }.first { it.text == name }
            val options = (boxes.adapter as BaseRecyclerViewAdapter<VotingOption, *>).items
            tap(box("Implants"))
            tap(box("Imaging"))
            // Waits until both checked options have answer ids from the server, giving 991, 993
            // and 994.
            waitUntil { options.count { it.checked && (it.answerId ?: 0) > 0 } == 2 }
            assertEquals(listOf(991, 993, 994), mine(device))
            // Unticking Imaging deletes option 994 locally and on the server, which leaves 993 for
            // Implants.
            tap(box("Imaging"))
            waitUntil { query(vote, "SELECT va_option_id FROM voting_answers ORDER BY 1") == listOf("991", "993") }
            assertEquals(listOf(991, 993), mine(device))
            nextButton.performClick()
            waitUntil { vote.isFinishing }

            // Closing subject 981, Conference Feedback, on the server and refreshing the list
            // shows "Poll Closed".
            status(981, "Closed")
            shadowOf(list).clickMenuItem(R.id.item_refresh)
            waitUntil { rows(rv).any { text(it, R.id.text_status) == "Poll Closed" } }
            open(rv, "Speaker Award")
            // Speaker Award opens subject 982 again from the tap.
            assertEquals(982, next(list).getIntExtra(VotingActivity.SUBJECT_ID, 0))
            open(rv, "Conference Feedback")
            // Conference Feedback, now closed, shows two result pages.
            val results = pages<QuizResultFragment>(voting(list), 2)
                    .map { it.findViewById<RecyclerView>(R.id.rv_result) }
            waitUntil { results.all { it.childCount == 3 } }
            // Only this device voted, so the remaining answers 991 and 993 give Good and Implants
            // 100.0% each and 0.0% for the rest.
            assertEquals("Excellent 0.0%, Good 100.0%, Fair 0.0%, Implants 100.0%, Imaging 0.0%, Digital practice 0.0%",
                    results.flatMap { rows(it) }.joinToString { text(it, R.id.text_option) + " " + text(it, R.id.text_vote_percentage) })
        } finally {
            // Puts subject 981 back to "In progress" for the other tests.
            status(981, "In progress")
        }
    }

    @Test
    fun aVoteOnClosedVotingIsRefused() {
        try {
            val (list, rv) = subjects()
            open(rv, "Conference Feedback")
            val vote = voting(list)
            val radios = pages<QuizFragment>(vote, 1)[0].findViewById<RadioGroup>(R.id.rg_options)
            // The subject is closed on the server after its page has loaded, so the first answer
            // hits a closed poll.
            status(981, "Closed")
            tap(rows(radios).first { (it as TextView).text == "Excellent" })
            waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
            val closed = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("Voting Closed", text(closed.window!!.decorView, android.R.id.message))
            // The refusal also updates the local status to Closed.
            assertEquals(listOf("Closed"), query(vote, "SELECT vs_voting_status FROM voting_subjects WHERE vs_id = 981"))
            closed.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitUntil { vote.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(vote).resultCode)
            // No answer from this device reached the server.
            assertEquals(emptyList<Int>(), mine(DataManager(vote).appUniqueId!!))
        } finally {
            status(981, "In progress")
        }
    }
}
