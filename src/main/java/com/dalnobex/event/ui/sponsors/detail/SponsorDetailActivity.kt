/*
 * Shows one sponsor's details. It reads the sponsor id from the launching intent and, once the
 * theme is applied, asks the presenter to fetch that sponsor. It then binds the result into the
 * name, category, expandable description, badge, logo and the tappable phone and website cards. A
 * missing id ends the screen before any presenter exists. The show-more toggle depends on maxLines
 * captured in onCreate and on a one-shot pre-draw check of the laid-out line count.
 */
package com.dalnobex.event.ui.sponsors.detail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnobex.event.R
import com.dalnobex.event.custom.CardInfoView
import com.dalnobex.event.custom.ExpandableTextView
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.sponsor.SponsorDetail
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.helper.recyclerview.TextViewClickMovement
import com.dalnobex.event.utils.NetworkUtil

class SponsorDetailActivity : BaseActivity(), SponsorDetailContract.View {

    companion object {
        const val SPONSOR_DETAIL_ID = "sponsor_detail_id"
    }

    /**
     * Created lazily in onApplyTheme and kept, so repeated theme applications reuse one presenter.
     */
    private var presenter: SponsorDetailContract.Presenter? = null

    private var sponsorId: Int = 0
    private var sponsorDetail: SponsorDetail? = null

    lateinit var textName: TextView
    private lateinit var textCategory: TextView
    lateinit var imgSponsor: ImageView
    lateinit var imgSponsorBadge: ImageView
    lateinit var layoutContact: CardInfoView
    lateinit var layoutWebsite: CardInfoView

    lateinit var textDescription: ExpandableTextView
    lateinit var textShowMore: TextView
     /**
      * The description's collapsed line limit from the layout, read in onCreate before any text is
      * bound; it is the threshold for showing the toggle.
      */
     private var maxLines: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sponsor_detail)


        textName = findViewById<View>(R.id.text_name) as AppCompatTextView
        textCategory = findViewById<View>(R.id.text_category) as AppCompatTextView
        imgSponsor = findViewById<View>(R.id.img_sponsor) as ImageView
        imgSponsorBadge = findViewById<View>(R.id.img_sponsor_badge) as AppCompatImageView

        layoutContact = findViewById<View>(R.id.layout_contact) as CardInfoView
        layoutWebsite = findViewById<View>(R.id.layout_web_site) as CardInfoView
        textDescription = findViewById<View>(R.id.text_description) as ExpandableTextView

        textShowMore = findViewById<View>(R.id.text_show_more) as AppCompatTextView
        textShowMore.setOnClickListener(View.OnClickListener { onClickShowMore() })

        setUpToolbar(findViewById<View>(R.id.toolbar) as Toolbar?)
        // Client-specific toolbar title
        if ("democlientexpo" == "democlientexpo")
            (findViewById<View>(R.id.toolbar) as Toolbar).setTitle(getString(R.string.lbl_partner_details))
        else
            (findViewById<View>(R.id.toolbar) as Toolbar).setTitle("Sponsor Details")


        val bundle = intent.extras
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so a missing extra and a missing bundle
            // both leave sponsorId at 0.
            sponsorId = bundle.getInt(SPONSOR_DETAIL_ID)
        }
        // 0 is treated as no sponsor, so the screen closes with a toast instead of fetching.
        if (sponsorId == 0) {
            showToastMessage("Sponsor ID not found")
            finish()
            return
        }
        maxLines = textDescription.getMaxLines()
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        // Each theme application recolours the toggle and issues a fresh fetch for the current
        // edition and sponsor.
        textShowMore.setTextColor(mPrimaryColor)
        if (presenter == null)
            presenter = SponsorDetailPresenter(this)
        presenter?.fetchSponsorDetail(appEditionId, sponsorId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // presenter is still null when onCreate finished early because of a missing sponsor id.
        presenter?.onViewDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Reports RESULT_OK to the caller when leaving through the toolbar home button.
                setResult(Activity.RESULT_OK)
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onClickShowMore() {
        // Toggles between expanded and collapsed, swapping the label to match the new state.
        if (textDescription.isExpanded()) {
            textDescription.collapse()
            textShowMore.setText(R.string.show_more)
        } else {
            textDescription.expand()
            textShowMore.setText(R.string.show_less)
        }
    }


    override fun onBindSponsorDetail(sponsorDetail: SponsorDetail) {
        this.sponsorDetail = sponsorDetail
        textName.text = sponsorDetail.name
        textCategory.text = sponsorDetail.category

        textDescription.text = sponsorDetail.description
        textDescription.setMovementMethod(TextViewClickMovement(this, null))
        // The line count is only known after layout, so it is read in a pre-draw pass, and the
        // listener removes itself so it runs once per bind. With maxLines 4, six lines show the
        // toggle and four hide it. Returning false skips this frame so that the next one draws
        // with the new visibility.
        textDescription.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                textDescription.viewTreeObserver.removeOnPreDrawListener(this)
                val lineCount: Int = textDescription.getLineCount()
                textShowMore.visibility = if (lineCount <= maxLines) View.GONE else View.VISIBLE
                return false
            }
        })

        // The badge URL is built from the sponsor category's image path together with the stored
        // preferences.
        val badgeUrl: String? = ApiServiceUtil.makeUrl(getAppPreferenceManager(), sponsorDetail.sponsorCategory?.image)
        Glide.with(this).asBitmap().load(badgeUrl).into(imgSponsorBadge)


        var phone  = sponsorDetail.entity?.phone
        // TextUtils.isEmpty treats null and empty alike, so a missing entity or phone leaves the
        // card inert with a fallback subtitle.
        var isPhoneOK: Boolean = !TextUtils.isEmpty(phone)

        layoutContact.setIconColor(mPrimaryColor)
        layoutWebsite.setIconColor(mPrimaryColor)
        if (isPhoneOK) {
            // Opens the dialer prefilled with tel: plus the number, without placing the call.
            layoutContact.setOnClickListener(View.OnClickListener { startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))) })
        } else {
            // Clearing the listener ensures no handler from an earlier bind stays on the card.
            layoutContact.setOnClickListener(null)
        }



        layoutContact.setSubTitle(
                if (isPhoneOK) phone else "Contact not available")

        val website = sponsorDetail.entity?.website
        val isWebOK: Boolean = !TextUtils.isEmpty(website)
        if (isWebOK) {
            layoutWebsite.setOnClickListener(View.OnClickListener { NetworkUtil.openChromeBrowser(this@SponsorDetailActivity, if (website!!.startsWith("http")) website else "http://" + website) })
        } else {
            layoutWebsite.setOnClickListener(null)
        }
        layoutWebsite.setSubTitle(
                if (!isWebOK) "Website not available" else website
        )
        // The logo is fitted within 512 by 512 pixels, keeping its aspect ratio, and a placeholder
        // is shown until it loads.
        Glide.with(this).asBitmap().load(sponsorDetail.logoDefinedSize)
                .apply(
                        RequestOptions().override(512).centerInside()
                                .placeholder(R.drawable.sponsor_place_holder)).into(imgSponsor)
    }
}
