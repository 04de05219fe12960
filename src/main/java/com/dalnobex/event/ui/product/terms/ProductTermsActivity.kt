/*
 * Shows the product terms page and lets the exhibitor accept them before adding a product.
 * onCreate binds the views and wires the click handlers. When an AppEdition theme is applied,
 * onApplyTheme tints the controls and loads the user's exhibitor detail through a main-looper
 * Handler, then fills in the name, country and logo. Accepting can save a "don't show again"
 * preference, then opens AddProductActivity and closes this screen.
 */
package com.dalnobex.event.ui.product.terms

import android.content.ActivityNotFoundException
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.widget.CompoundButtonCompat
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalnobex.event.R
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.local.ExhibitorDao
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.exhibitor.ExhibitorDetail
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.ICredentialCallback
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.product.create.AddProductActivity
import com.dalnobex.event.utils.ColorUtil
import com.dalnobex.event.utils.NetworkUtil

class ProductTermsActivity : BaseActivity() {

    /**
     * Assigned in onCreate, so they cannot be read before it runs.
     */
    private lateinit var textProdTerms: TextView
    private lateinit var imgExhibitor: ImageView
    private lateinit var textName: TextView
    private lateinit var textExSubTitle: TextView
    private lateinit var textTermLink: TextView
    private lateinit var chkDontShowAgain: AppCompatCheckBox
    private lateinit var btnAccept: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_terms)
        setUpToolbar(findViewById<Toolbar>(R.id.toolbar))
        textProdTerms = findViewById(R.id.text_product_terms)
        imgExhibitor = findViewById(R.id.img_exhibitor)
        textName = findViewById(R.id.text_name)
        textExSubTitle = findViewById(R.id.text_ex_sub_title)
        textTermLink = findViewById(R.id.text_terms_link)
        chkDontShowAgain = findViewById(R.id.chk_dont_t_show_again)
        btnAccept = findViewById(R.id.btn_accept)

        btnAccept.setOnClickListener { onAcceptClick() }
        textTermLink.setOnClickListener { onLinkClick() }

        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)
        btnAccept.setBackgroundColor(mPrimaryColor)
        CompoundButtonCompat.setButtonTintList(chkDontShowAgain,
                ColorStateList.valueOf(mPrimaryColor))

        val dao = ExhibitorDao(this)
        // Uses the main looper so the result callback can touch views directly.
        val handler = Handler(Looper.getMainLooper(), object : MyHandlerImpl(this as ICredentialCallback) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                val bundle = msg.data
                // isSuccess comes from MyHandlerImpl and is read after super.receiveMessage has
                // handled the message.
                if (isSuccess) {
                    onBindMyExhibitorDetail(msg.obj as ExhibitorDetail)
                } else {
                    showToastMessage(bundle.getString("MESSAGE"))
                    // Without exhibitor data the page has nothing to show, so it closes after the
                    // error toast.
                    closeActivity()
                }
            }
        })
        dao.getMyExhibitorDetail(appEditionId, handler)

        val terms = getString(R.string.terms_amp_conditions)
        // Underlined so the text looks like a link.
        val textSpan = ColorUtil.getUnderLineSpan(terms)
        textTermLink.setText(textSpan, TextView.BufferType.SPANNABLE)
    }

    private fun onBindMyExhibitorDetail(exhibitorDetail: ExhibitorDetail) {
        textName.text = exhibitorDetail.catalogName
        textExSubTitle.text = exhibitorDetail.countryName
        val urlLogo = ApiServiceUtil.makeUrl(appPreferenceManager, exhibitorDetail.logo)
        Glide.with(this)
                .asBitmap()
                .load(urlLogo)
                .apply(RequestOptions().placeholder(R.drawable.exhibitor_place_holder).centerInside())
                .into(imgExhibitor)
    }

    private fun onLinkClick() {
        try {
            NetworkUtil.openChromeBrowser(this, "https://www.google.ae/")
        } catch (ex: ActivityNotFoundException) {
            showToastMessage("Please install a web browser or check your URL.")
            ex.printStackTrace()
        }

    }

    private fun onAcceptClick() {
        val dontShowAgain = chkDontShowAgain.isChecked
        // Only a checked box writes the preference. Unchecked never clears an earlier true.
        if (dontShowAgain) {
            editionPreferences.termsNoShowAgain = true
        }
        // Being offline only shows a warning, and navigation still goes ahead.
        if (!isNetworkConnected) {
            showToastMessage(R.string.no_internet)
        }
        navigateTo(AddProductActivity::class.java)
        // Finished so Back from the add-product screen skips the terms page.
        this@ProductTermsActivity.finish()
    }
}
