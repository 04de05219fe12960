/*
 * Runs Robolectric tests of announcements, push messages, read state, the exhibitor's visitor
 * directory, chat and the visitor inbox, against the stub server. Activities are opened through
 * open, recorded in opened, and destroyed in reverse order after each test. login goes from the
 * launcher to Home for a given account. announce and serverMessage add records to the server
 * stores, and push hands a data message to the app's messaging service. Checks read the adapters,
 * the local tables inbox and messages, and the notifications that were posted.
 */
package com.dalnobex.event.ui

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.database.DatabaseUtils
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.inputmethod.EditorInfo
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalnobex.event.R
import com.dalnobex.event.StubServer
import com.dalnobex.event.helper.mvp.DataManager
import com.dalnobex.event.ui.announcement.AnnouncementListAdapter
import com.dalnobex.event.ui.directory.VisitorDirectoryActivity
import com.dalnobex.event.ui.directory.chat.ChatActivity
import com.dalnobex.event.ui.directory.chat.ChatAdapter
import com.dalnobex.event.ui.directory.message.ExMessagingAdapter
import com.dalnobex.event.ui.directory.search.SearchVisitorActivity
import com.dalnobex.event.ui.directory.visitor.VisitorFavExListAdapter
import com.dalnobex.event.ui.directory.visitor.VisitorFavProdListAdapter
import com.dalnobex.event.ui.inbox.list.InboxActivity
import com.dalnobex.event.ui.inbox.message.VisitorMessagingAdapter
import com.dalnobex.event.ui.inbox.message.VisitorMessagingFragment
import com.dalnobex.event.ui.inbox.notification.NotificationFragment
import com.dalnobex.event.ui.exhibition.ExhibitionSelectionActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.inbox.detail.InboxDetailActivity
import com.dalnobex.event.ui.login.LoginActivity
import com.dalnobex.event.ui.splash.AppSplashActivity
import com.dalnobex.event.waitUntil
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class InboxMessagingTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A new DataManager is created on each access.
     */
    private val data get() = DataManager(app)

    /**
     * Filled by open, so that close can end every screen a test built.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun server() {
        StubServer.server
    }

    @After
    fun close() {
        // Screens are destroyed newest first. runCatching lets one failing controller not stop the
        // rest.
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { opened += it }.setup().get()

    /**
     * Consumes every started intent until one names cls, so intents started earlier are dropped.
     */
    private fun started(cls: Class<*>): Intent {
        var next: Intent? = null
        waitUntil { next = shadowOf(app).nextStartedActivity; next?.component?.className == cls.name }
        return next!!
    }

    /**
     * Goes from the launcher through the first edition and a login to Home.
     */
    private fun login(email: String, ref: String): HomePageActivity {
        open(AppSplashActivity::class.java)
        started(ExhibitionSelectionActivity::class.java)
        val sel = open(ExhibitionSelectionActivity::class.java)
        // More than one row must be present before the first row is clicked.
        waitUntil { sel.adapter.itemCount > 1 }
        sel.adapter.onViewClick(sel.recyclerView, sel.recyclerView, 0)
        val login = open(LoginActivity::class.java)
        // A non-zero primary color means login has applied the edition's theme before any fields
        // are filled in.
        waitUntil { login.primaryColor != 0 }
        login.findViewById<EditText>(com.dalnobex.aeedccairo122019.R.id.edit_email).setText(email)
        login.findViewById<EditText>(R.id.edit_reg_no).setText(ref)
        login.findViewById<View>(R.id.btn_login).performClick()
        val home = open(HomePageActivity::class.java, started(HomePageActivity::class.java))
        // Home counts as ready once the notifyFromDate preference is set.
        waitUntil { !data.editionPreferences.notifyFromDate.isNullOrEmpty() }
        return home
    }

    /** Taps "Announcements" in Home's grid and opens the screen its action resolves to. */
    private fun openInbox(home: HomePageActivity): InboxActivity {
        tap(home.findViewById(R.id.recycler_view), "Announcements", com.dalnobex.aeedccairo122019.R.id.item_view)
        var next: Intent? = null
        // Waits for the announcements action, then checks that it resolves to InboxActivity.
        waitUntil { next = shadowOf(app).nextStartedActivity; next?.action == "com.dalnobex.aeedccairo122019.VISITOR_ANNOUNCEMENTS" }
        assertEquals(InboxActivity::class.java.name, next!!.resolveActivity(app.packageManager).className)
        return open(InboxActivity::class.java, next)
    }

    /**
     * Returns the first fragment of that class, or null before the pager has created it.
     */
    private fun <T : Fragment> page(inbox: InboxActivity, cls: Class<T>) = inbox.supportFragmentManager.fragments.filterIsInstance(cls).firstOrNull()

    /**
     * Adds an announcement to the server store, with registration type 0 by default. The hour
     * comes from the id's last digit: 880001 gives 11:00 and 880003 gives 13:00, so a later id is
     * newer.
     */
    private fun announce(id: Int, title: String, type: Int = 0) = StubServer.server.store("notifications").add(JsonParser().parse(
        """{"id":$id,"edition_id":11,"event_id":5,"registration_type":$type,"title":"$title","body":"$title body","created_at":"2019-12-03 1${id % 10}:00:00","updated_at":"2019-12-03 10:00:00"}""").asJsonObject)

    /**
     * Builds a RemoteMessage with the given data pairs.
     */
    private fun push(vararg pairs: Pair<String, String>) =
        FirebaseMessagingService.deliver(app, RemoteMessage("sender", mapOf(*pairs), null))

    private fun titles(rv: RecyclerView) = (rv.adapter as AnnouncementListAdapter).items.map { it.title }

    /**
     * Counts unread inbox rows that also match the condition.
     */
    private fun unread(where: String) = DatabaseUtils.queryNumEntries(data.sqLiteDatabase, "inbox", "ib_is_read = 0 AND $where")

    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun announcementsListPushAndReadState() {
        val home = login("exhibitor@example.com", "E2002")
        announce(880001, "Raffle at noon")
        announce(880002, "Visitors only", 1)
        // A push without app_edition_id posts no notification; the same push with app_edition_id
        // "1" posts one.
        push("is_chat" to "false", "title" to "Raffle at noon", "body" to "Raffle at noon body")
        assertEquals(0, notifications.size)
        push("is_chat" to "false", "app_edition_id" to "1", "title" to "Raffle at noon", "body" to "Raffle at noon body")
        assertEquals(1, notifications.size)

        val inbox = openInbox(home)
        waitUntil { page(inbox, NotificationFragment::class.java)?.view != null }
        // After an exhibitor login the tabs are hidden and the pager has only the notifications
        // page.
        assertEquals(View.GONE, inbox.tabLayout.visibility)
        assertEquals(1, inbox.inboxPagerAdapter.count)
        val notes = page(inbox, NotificationFragment::class.java)!!
        val list = notes.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { "Raffle at noon" in titles(list) }
        // The announcement with registration_type 1 is not listed for this login.
        assertFalse("Visitors only" in titles(list))
        // Once the inbox is shown, the notification posted earlier is gone.
        assertEquals(0, notifications.size)

        announce(880003, "Hall B opens")
        push("is_chat" to "false", "app_edition_id" to "1", "title" to "Hall B opens", "body" to "Hall B opens body")
        waitUntil { "Hall B opens" in titles(list) }
        // An announcement pushed while the inbox is open lands above the older one and posts no
        // notification.
        assertTrue(titles(list).run { indexOf("Hall B opens") < indexOf("Raffle at noon") })
        assertEquals(0, notifications.size)
        assertEquals(2L, unread("ib_inbox_id IN (880001, 880003)"))

        notes.onItemViewClick((list.adapter as AnnouncementListAdapter).items.first { it.title == "Hall B opens" }, list, list, 0)
        val detail = open(InboxDetailActivity::class.java, started(InboxDetailActivity::class.java))
        // Opening the detail shows the body and marks only that announcement read.
        waitUntil { detail.findViewById<TextView>(R.id.text_msg).text.toString() == "Hall B opens body" && unread("ib_inbox_id = 880003") == 0L }
        assertEquals(1L, unread("ib_inbox_id = 880001"))
        // A row of edition 2 is added so the check can show that mark-all-read touches only
        // edition 1.
        data.sqLiteDatabase.execSQL("INSERT INTO inbox (ib_inbox_id, ib_app_edition_id, ib_is_read) VALUES (880009, 2, 0)")
        shadowOf(inbox).clickMenuItem(R.id.item_mark_all_read)
        waitUntil { unread("ib_app_edition_id = 1") == 0L }
        assertEquals(1L, unread("ib_app_edition_id = 2"))

        // A detail screen opened without an intent finishes at once.
        val bad = open(InboxDetailActivity::class.java)
        assertTrue(bad.isFinishing)
    }

    private fun add(list: String, json: String) = StubServer.server.store(list).add(JsonParser().parse(json).asJsonObject)

    /**
     * The minute comes from the id's last digit, so 880701 is stored at 09:01.
     */
    private fun serverMessage(id: Int, exhibitor: Int, from: String, text: String) = add("messages",
        """{"id":$id,"app_edition_id":1,"edition_id":11,"event_id":5,"exhibitor_id":$exhibitor,"visitor_id":501,"from":"$from","message":"$text","status":1,"created_at":"2019-12-04 09:0${id % 10}:00","updated_at":"2019-12-04 09:00:00"}""")

    /**
     * Messages in the chat adapter, or null while it has no adapter.
     */
    private fun texts(rv: RecyclerView) = (rv.adapter as ChatAdapter?)?.list?.map { it?.message }

    private fun send(chat: ChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.edit_message).setText(text)
        chat.findViewById<View>(R.id.btn_send).performClick()
    }

    /**
     * The first server message with this text, or null if none exists yet.
     */
    private fun sent(text: String) = StubServer.server.store("messages").firstOrNull { it.get("message").asString == text }

    @Test
    fun exhibitorDirectorySearchAndChat() {
        // Seeds a second visitor, a favourite exhibitor by registration 501 and a favourite
        // product by that new visitor, all for exhibitor 301.
        add("registrations", """{"registration_id":880501,"app_edition_id":1,"edition_id":11,"event_id":5,"email":"karim@example.com","reference_number":"V8805","registration_category_id":1,"exhibitor_id":0,"first_name":"Karim","last_name":"Fathy","entity_name":"Delta Dental"}""")
        add("favorite_exhibitors", """{"id":880601,"registration_id":501,"exhibitor_id":301,"edition_id":11,"status":1}""")
        add("favorite_products", """{"id":880602,"registration_id":880501,"exhibitor_id":301,"exhibitor_product_id":401,"edition_id":11,"status":1}""")
        login("exhibitor@example.com", "E2002")
        val intent = Intent("com.dalnobex.aeedccairo122019.EXHIBITOR_MESSAGING")
        // The directory action is resolved to an explicit component.
        intent.component = intent.resolveActivity(app.packageManager)
        val dir = open(VisitorDirectoryActivity::class.java, intent)
        val favEx = { dir.findViewById<RecyclerView>(R.id.rv_ex_fav_by) }
        val favProd = { dir.findViewById<RecyclerView>(R.id.rv_favorite_by) }
        val inbox = { dir.findViewById<RecyclerView>(R.id.rv_message) }
        // Waits until all three lists are loaded: exhibitor favourites, product favourites and
        // messages.
        waitUntil {
            (favEx().adapter as VisitorFavExListAdapter).items.any { it.registration?.fullName?.trim() == "Sara Nabil" } &&
                (favProd().adapter as VisitorFavProdListAdapter).items.any { it.registration?.fullName?.trim() == "Karim Fathy" } &&
                (inbox().adapter as ExMessagingAdapter).items.any { it.visitorId == 501 }
        }

        shadowOf(dir).clickMenuItem(R.id.app_bar_search)
        val searchIntent = started(SearchVisitorActivity::class.java)
        val search = open(SearchVisitorActivity::class.java, searchIntent)
        waitUntil { search.primaryColor != 0 }
        val edit = search.findViewById<EditText>(R.id.edit_search)
        val found = search.adapter!!
        edit.setText("nobody-here")
        // The search runs on the IME search action; a query with no match ends with an empty list
        // once refreshing stops.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { !search.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing }
        assertEquals(0, found.itemCount)
        edit.setText("nabil")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { found.itemCount == 1 }
        // Picking a result finishes the search screen, and its result is handed back to the
        // directory, which starts the chat.
        found.onViewClick(null, edit, 0)
        waitUntil { search.isFinishing }
        shadowOf(dir).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).resultIntent)

        val chat = open(ChatActivity::class.java, started(ChatActivity::class.java))
        val rv = chat.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { texts(rv)?.contains("Hello, do you deliver to Alexandria?") == true }
        val before = rv.adapter!!.itemCount
        // The blank message must not be sent: the list grows by exactly one.
        send(chat, "   ")
        send(chat, "Yes, within two days.")
        // The new message is at index 0, above the older ones.
        waitUntil { sent("Yes, within two days.") != null && texts(rv)!![0] == "Yes, within two days." }
        assertEquals(before + 1, rv.adapter!!.itemCount)
        // The sent message carries exhibitor 301.
        assertEquals(301, sent("Yes, within two days.")!!.get("exhibitor_id").asInt)

        serverMessage(880701, 301, "Visitor", "Great, I will order.")
        // A chat push for the open conversation adds the message to it without posting a
        // notification.
        push("is_chat" to "true", "app_edition_id" to "1", "app_message_id" to "880701")
        waitUntil { texts(rv)!![0] == "Great, I will order." }
        assertEquals(0, notifications.size)
    }

    @Test
    fun visitorMessagesInTheInbox() {
        val home = login("visitor@example.com", "V1001")
        // Opens the chat as visitor 501 with exhibitor 302.
        val chat = open(ChatActivity::class.java, Intent(app, ChatActivity::class.java)
            .putExtra("VISITOR_REG_ID", 501).putExtra("EXHIBITOR_ID", 302).putExtra("MSG_RECEIVED_FROM_NAME", "ClearView Imaging"))
        val rv = chat.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits until the adapter exists and holds no null message.
        waitUntil { texts(rv)?.contains(null) == false }
        send(chat, "Do you have demo units?")
        waitUntil { sent("Do you have demo units?") != null }
        // Removed from opened so that close does not run its lifecycle a second time.
        opened.removeAt(opened.lastIndex).pause().stop().destroy()

        announce(880004, "Free coffee")
        val inbox = openInbox(home)
        val messages = { page(inbox, VisitorMessagingFragment::class.java)?.recyclerView }
        val notes = { page(inbox, NotificationFragment::class.java)?.view?.findViewById<RecyclerView>(R.id.recycler_view) }
        val exhibitors = { (messages()?.adapter as VisitorMessagingAdapter?)?.items?.map { it.exhibitorId } ?: emptyList() }
        // The visitor inbox lists conversations with 301 and 302 plus the new announcement, but
        // nothing with 303 yet.
        waitUntil { exhibitors().containsAll(listOf(301, 302)) && notes()?.let { "Free coffee" in titles(it) } == true }
        assertFalse(303 in exhibitors())
        // A visitor sees both tabs, messages first.
        assertEquals(listOf("Messages", "Notifications"), (0 until inbox.tabLayout.tabCount).map { inbox.inboxPagerAdapter.getPageTitle(it) })

        serverMessage(880702, 303, "Exhibitor", "Welcome to our stand C3.")
        // A chat push for a conversation that is not open adds it to the list and posts one
        // notification.
        push("is_chat" to "true", "app_edition_id" to "1", "app_message_id" to "880702")
        waitUntil { 303 in exhibitors() }
        assertEquals(1, notifications.size)
        val row = (messages()!!.adapter as VisitorMessagingAdapter).items.first { it.exhibitorId == 303 }
        assertEquals(1, row.read)
        page(inbox, VisitorMessagingFragment::class.java)!!.onItemViewClick(row, null, null, 0)
        val reply = open(ChatActivity::class.java, started(ChatActivity::class.java))
        val replyList = reply.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { texts(replyList)?.contains("Welcome to our stand C3.") == true }
        // After the message is shown in the opened chat, its local row still has msg_is_read 0.
        assertEquals(1L, DatabaseUtils.queryNumEntries(data.sqLiteDatabase, "messages", "msg_message_id = 880702 AND msg_is_read = 0"))
    }
}
