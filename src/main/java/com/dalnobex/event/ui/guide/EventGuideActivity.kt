/*
 * Shows the guide screen for an event edition: logo, title, an expandable description, date and
 * time, location, and contact, website, mail and feedback cards. onCreate binds the views through
 * initView, and onApplyTheme later fills them from mAppEdition and tints them with mPrimaryColor.
 * Most sections are filled inside Runnables posted to their views, so the work runs later on the
 * UI thread, and each one reveals its container at the end. The phone, website and mail cards are
 * set up only when their value is non-empty. Tapping a card opens a maps app, a browser, an email
 * chooser or SupportActivity.
 */
package com.dalnobex.event.ui.guide

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dalnobex.event.R
import com.dalnobex.event.custom.CardInfoView
import com.dalnobex.event.custom.ExpandableTextView
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.support.SupportActivity
import com.dalnobex.event.utils.NetworkUtil
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class EventGuideActivity : BaseActivity() {

    private lateinit var imgLogo: ImageView
    internal lateinit var textEventTitle: TextView
    private var eventTitle: String? = null
    internal lateinit var textShowMore: TextView
    internal lateinit var layoutDescription: ViewGroup
    internal lateinit var expandableTextView: ExpandableTextView
    private var eventLocation: String? = null
    private lateinit var layoutDateTime: CardInfoView
    internal lateinit var layoutLocation: CardInfoView
    internal lateinit var layoutContact: CardInfoView
    internal lateinit var layoutWebsite: CardInfoView
    internal lateinit var layoutMail: CardInfoView
    private lateinit var layoutFeedback: CardInfoView
    /**
     * Line threshold for the description. It stays 0 until onApplyTheme copies the view's
     * maxLines. While it is 0, lineCount < 0 is never true, so "see more" would stay visible.
     */
    internal var maxLines = 0


    /**
     * initView must run before anything reads the lateinit views. Reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_guide)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)
        initView()
        getAppEditionDetail()
    }

    private fun initView() {
        imgLogo = findViewById(R.id.img_logo)
        layoutDescription = findViewById(R.id.layout_description_container)
        textEventTitle = findViewById(R.id.text_event_title)
        textShowMore = findViewById(R.id.text_show_more)
        // The listener only calls onClickShowMore, which reads expandableTextView. That view is
        // assigned on the next line, before any click can happen.
        textShowMore.setOnClickListener{onClickShowMore()}
        expandableTextView = findViewById(R.id.text_description)
        layoutDateTime = findViewById(R.id.layout_date_time)
        layoutLocation = findViewById(R.id.layout_location)
        layoutWebsite = findViewById(R.id.layout_website)
        layoutContact = findViewById(R.id.layout_contact)
        layoutMail = findViewById(R.id.layout_mail)
        layoutFeedback = findViewById(R.id.layout_feedback)
    }

    /**
     * Reads the views from initView, so it needs them bound first. Each onBind/init step below
     * reads mAppEdition, most of them inside posted Runnables.
     */
    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)

        //Logo
        val logoUrl = ApiServiceUtil.makeUrl(appPreferenceManager, appEdition.logo)
        // Glide loads the logo URL asynchronously as a bitmap, so imgLogo fills in after this
        // method returns.
        Glide.with(this)
            .asBitmap()
            .load(logoUrl)
            .into(imgLogo)
        textShowMore.setTextColor(mPrimaryColor)

        eventTitle = getString(R.string.event_title)
        eventLocation = "Dubai Internet City"

        // Captured before onBindDescription posts its Runnable, so the pre-draw check compares
        // against the view's configured limit.
        maxLines = expandableTextView.maxLines

        //Description
        onBindDescription()

        //Date Time
        onBindDateTime()

        //Location
        onBindLocation()

        //Initialize contact
        initContact()

        //Initialize website
        initWebsite()

        //Initialize mail
        initMail()

        //Initialize feedback
        initFeedback()
    }


    /**
     * expandableTextView expand/collapse
     */
    private fun onClickShowMore() {
        // Toggles between the two states and keeps the label in step: collapsed shows see_more,
        // expanded shows show_less.
        if(expandableTextView.isExpanded()) {
            expandableTextView.collapse()
            textShowMore.setText(R.string.see_more)
        } else {
            expandableTextView.expand()
            textShowMore.setText(R.string.show_less)
        }
    }


    /**
     * Bind Description
     */
    private fun onBindDescription() {
        // Deferred with post so the text is set once the layout is attached.
        val runnable = object : Runnable {
            override fun run() {
                textEventTitle.text = mAppEdition.event?.fullName
                expandableTextView.text = mAppEdition.edition?.description
                // The line count is only reliable after layout, so it is checked just before the
                // next draw.
                expandableTextView.getViewTreeObserver().addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // Removing itself makes the check run once per bind rather than on every
                        // frame.
                        expandableTextView.getViewTreeObserver().removeOnPreDrawListener(this)
                        // With maxLines 3, a description of 2 lines hides the toggle. With 3 or
                        // more lines, the toggle is shown.
                        if (expandableTextView.lineCount < maxLines)
                            textShowMore.visibility = View.GONE
                        else
                            textShowMore.visibility = View.VISIBLE
                        // Returning false cancels this draw pass, so the frame is redrawn with the
                        // updated toggle visibility.
                        return false
                    }
                })
                layoutDescription.visibility = View.VISIBLE
            }
        }
        layoutDescription.post(runnable)
    }


    /**
     * Bind Date Time to layout
     */
    @SuppressLint("SetTextI18n")
    private fun onBindDateTime() {
        val runnable = object : Runnable {
            override fun run() {
                val edition = mAppEdition.edition
                layoutDateTime.setIconColor(mPrimaryColor)
                // Kotlin string templates and concatenation turn null into "null". A missing
                // edition therefore yields the title "null - null, null".
                layoutDateTime.setTitle(edition?.startDateFullMonth + " - " + edition?.endDateFullMonth + ", " + edition?.endYear)
                layoutDateTime.setSubTitle(edition?.startTime + " - " + edition?.endTime)

                // This local shadows the layoutDateTime field. The visibility change applies to
                // the layout_dt_container parent, not the card.
                val layoutDateTime = findViewById<ConstraintLayout>(R.id.layout_dt_container)
                layoutDateTime.visibility = View.VISIBLE
            }
        }
        layoutDateTime.post(runnable)
    }


    /**
     * Binds Location to layout
     */
    private fun onBindLocation() {
        // The address is built eagerly, and only the finished string is captured by the posted
        // Runnable.
        val edition = mAppEdition.edition
        var address = ""
        val addressLine1 = edition?.addressLine1
        val addressLine2 = edition?.addressLine2
        if(!addressLine1.isNullOrEmpty())
            address = addressLine1
        if(!addressLine2.isNullOrEmpty())
            // Line1 "A" and line2 "B" give "A , B". Only line2 gives "B". Both empty or null leave
            // "".
            address = if(addressLine1.isNullOrEmpty()) addressLine2 else "$addressLine1 , $addressLine2"

        val addressLiteral = address
        val runnable = object : Runnable {
            override fun run() {
                layoutLocation.setIconColor(mPrimaryColor)
                layoutLocation.setTitle(addressLiteral)
                layoutLocation.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        try{
                            // Create a Uri from an intent string. Use the result to create an Intent.
                            val uri = Uri.parse("geo:0,0?q=" + URLEncoder.encode(addressLiteral, "UTF-8"))
                            val mapIntent = Intent(Intent.ACTION_VIEW, uri)
                            // Restricting the Intent to one package means other map apps are not
                            // offered.
                            mapIntent.`package` = "com.google.android.apps.maps"
                            // Checking resolveActivity first avoids ActivityNotFoundException when
                            // the package is absent. In that case a toast is shown instead.
                            if(mapIntent.resolveActivity(packageManager) != null) {
                                // Attempt to start an activity that can handle the Intent
                                startActivity(mapIntent)
                            }
                            else
                                showToastMessage("Google maps not found")
                        }catch (e: UnsupportedEncodingException){
                            e.printStackTrace()
                            showToastMessage("Failed to open google maps")
                        }
                    }
                })

                val eventLocationContainer = findViewById<ConstraintLayout>(R.id.layout_location_container)
                eventLocationContainer.visibility = View.VISIBLE
            }
        }
        layoutLocation.post(runnable)
    }


    /**
     * Initialize contact
     */
    private fun initContact() {
        val edition = mAppEdition.edition
        val phone = edition?.editionManagerPhone
        // With a null or empty phone, nothing is posted and the contact card is left as the layout
        // defines it.
        if(!phone.isNullOrEmpty()) {
            val runnable = object : Runnable {
                override fun run() {
                    layoutContact.setIconColor(mPrimaryColor)
                    layoutContact.setTitle(phone)
                    layoutContact.setOnClickListener(ContactClickListener(this@EventGuideActivity))
                    layoutContact.visibility = View.VISIBLE

                    // Shadows the layoutContact field. It reveals the parent
                    // layout_contact_container, which the website and mail steps also reveal.
                    val layoutContact = findViewById<LinearLayout>(R.id.layout_contact_container)
                    layoutContact.visibility = View.VISIBLE
                }
            }
            layoutContact.post(runnable)
        }
    }


    /**
     * Initialize website
     */
    private fun initWebsite() {
        val event = mAppEdition.event
        val website = event?.website
        // Same pattern as initContact: the card is configured and shown only for a non-empty
        // website.
        if(!website.isNullOrEmpty()) {
            val runnable = object : Runnable {
                override fun run() {
                    layoutWebsite.setIconColor(mPrimaryColor)
                    layoutWebsite.setTitle(website)
                    layoutWebsite.setOnClickListener(object: View.OnClickListener{
                        override fun onClick(view: View?) {
                            NetworkUtil.openChromeBrowser(this@EventGuideActivity, website)
                        }
                    })
                    layoutWebsite.visibility = View.VISIBLE

                    // The website card shares layout_contact_container, so any one of phone,
                    // website or mail being present makes that container visible.
                    val layoutContact = findViewById<LinearLayout>(R.id.layout_contact_container)
                    layoutContact.visibility = View.VISIBLE
                }
            }
            layoutWebsite.post(runnable)
        }
    }


    /**
     * Initialize mail
     */
    private fun initMail() {
        val edition = mAppEdition.edition
        val mail = edition?.editionManagerEmail
        if(!mail.isNullOrEmpty()) {
            val runnable = object : Runnable {
                override fun run() {
                    layoutMail.setIconColor(mPrimaryColor)
                    layoutMail.setTitle(mail)
                    layoutMail.setOnClickListener(object: View.OnClickListener{
                        override fun onClick(view: View?) {
                            // SENDTO with a mailto URI limits the handlers to mail apps.
                            // createChooser then lets the user pick one when several apps resolve.
                            val uri = Uri.parse("mailto:$mail").buildUpon().build()
                            val emailIntent = Intent(Intent.ACTION_SENDTO, uri)
                            if(emailIntent.resolveActivity(packageManager) != null) {
                                startActivity(Intent.createChooser(emailIntent, "Send Email"))
                            }
                            else
                                showToastMessage("Email apps not found")
                        }
                    })
                    layoutMail.visibility = View.VISIBLE

                    val layoutContact = findViewById<LinearLayout>(R.id.layout_contact_container)
                    layoutContact.visibility = View.VISIBLE
                }
            }
            layoutMail.post(runnable)
        }
    }


    /**
     * Initialize feedback
     */
    private fun initFeedback() {
        // Not posted and never hidden here: the feedback card is tinted and made clickable right
        // away, whatever the edition holds.
        layoutFeedback.setIconColor(mPrimaryColor)
        layoutFeedback.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                navigateTo(SupportActivity::class.java)
            }
        })
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when(requestCode) {
            11 -> {
                // An empty result array is treated as denied. This covers a request interrupted
                // before the user answered.
                if(grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToastMessage("Permission has been denied")
                }
            }
        }
    }

    companion object {
        private val TAG = EventGuideActivity::class.java.simpleName
    }
}
