/*
 * Shows one voting subject's questions as pages in a swipeable pager, with Prev/Next buttons and a
 * page counter. onCreate reads the subject id and status from the intent and closes unless both
 * are usable. Once the theme is applied, the presenter fetches the subject, and onBindSubject
 * builds one page fragment per question. For "In progress" that fragment is a single or
 * multi-select quiz, and for "Closed" it is a result view. Swipes and button clicks both move
 * mSelectedItemPosition and then call updateView, which swaps the Next button's view id on the
 * last page so a click finishes instead of advancing.
 */
package com.dalnobex.event.ui.voting.detail

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalnobex.event.R
import com.dalnobex.event.custom.MyViewPager
import com.dalnobex.event.dao.model.auth.AppEdition
import com.dalnobex.event.dao.model.voting.VotingQuestion
import com.dalnobex.event.dao.model.voting.VotingSubject
import com.dalnobex.event.helper.StateDrawableBuilder
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.voting.quiz.MultiQuizFragment
import com.dalnobex.event.ui.voting.quiz.QuizFragment
import com.dalnobex.event.ui.voting.result.QuizResultFragment
import com.dalnobex.event.utils.ColorUtil
import com.dalnobex.event.utils.DrawableUtil

class VotingActivity : BaseActivity(), VotingContract.View {

    /**
     * Extra keys the starting intent must carry.
     */
    companion object {
        const val SUBJECT_ID = "subject_id"
        const val SUBJECT_STATUS = "subject_status"
    }

    private lateinit var viewPager: MyViewPager
    private lateinit var textSubject: TextView
    private lateinit var textPageCount: TextView
    private lateinit var footerContainer: ViewGroup
    private lateinit var btnNext: AppCompatButton
    private lateinit var btnPrev: AppCompatButton

    /**
     * Only "In progress" and "Closed" get past onCreate, and the value also picks the fragment
     * type in onBindSubject.
     */
    private var mSubjectStatus: String? = null

    /**
     * Stays 0 without extras and becomes -1 when the key is missing, and the check in onCreate
     * rejects both.
     */
    var mSubjectId: Int = 0
    private var presenter: VotingContract.Presenter? = null
    private var votingQuestions: List<VotingQuestion> = emptyList()
    /**
     * Index of the visible page, kept in step with the pager by the listener and both button
     * handlers.
     */
    private var mSelectedItemPosition: Int = 0
    /**
     * Rebuilt on every bind and handed to QuizPagerAdapter as its backing list.
     */
    private val pageFragments: MutableList<BaseFragment> = mutableListOf()

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
        }

        override fun onPageScrollStateChanged(p0: Int) {
        }

        // Swipes reach updateView only through this callback.
        override fun onPageSelected(position: Int) {
            mSelectedItemPosition = position
            updateView()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voting)
        setUpToolbar(findViewById(R.id.toolbar))

        val extras: Bundle? = intent.extras
        if (extras != null) {
            mSubjectId = extras.getInt(SUBJECT_ID, -1)
            mSubjectStatus = extras.getString(SUBJECT_STATUS, null)
        }

        if (mSubjectId <= 0) {
            showToastMessage("ID not found")
            closeActivity()
            return
        }

        // The status must match one of these strings exactly, so any other value closes the screen
        // silently.
        if (mSubjectStatus != "In progress" && mSubjectStatus != "Closed") {
            closeActivity()
            return
        }

        textSubject = findViewById(R.id.text_subject)
        textPageCount = findViewById(R.id.text_page_count)
        footerContainer = findViewById(R.id.layout_footer)
        btnNext = findViewById<AppCompatButton>(R.id.btn_next).apply {
            setOnClickListener {
                onClickNext(it)
            }
        }
        btnPrev = findViewById<AppCompatButton>(R.id.btn_prev).apply {
            setOnClickListener {
                onClickPrev()
            }
        }

        viewPager = findViewById<MyViewPager>(R.id.my_view_pager).apply {
            addOnPageChangeListener(onPageChangeListener)
        }

        // If onApplyTheme ran while presenter was still null, the safe call there would skip the
        // fetch.
        presenter = VotingPresenter(this)
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: AppEdition) {
        super.onApplyTheme(appEdition)

        // Both buttons stay disabled until a bound subject runs updateView.
        btnPrev.isEnabled = false
        btnNext.isEnabled = false

        btnPrev.setTextColor(getButtonTextSelector())
        btnPrev.background = getSelectionDrawable(mPrimaryColor)
        btnNext.setTextColor(getButtonTextSelector())
        btnNext.background = getSelectionDrawable(mPrimaryColor)

        // The result comes back through onBindSubject or subjectNotFound.
        presenter?.fetchSubject(appEditionId, mSubjectId)
    }

    override fun swipeRefreshing(refreshing: Boolean) {
    }

    /**
     * With 3 pages at position 2 it shows "3 of 3", enables Prev, and turns Next into the finish
     * button with id btn_finish.
     */
    private fun updateView() {
        val total = pageFragments.size
        textPageCount.text = String.format("%d of %d", mSelectedItemPosition + 1, total)
        btnPrev.isEnabled = mSelectedItemPosition > 0

        val isLastPage = mSelectedItemPosition == total - 1
        btnNext.isEnabled = true

        // The button id tells onClickNext whether to advance or to finish
        val checkId = btnNext.id
        val newId = if (isLastPage) {
            btnNext.text = getString(R.string.finish)
            R.id.btn_finish
        } else {
            btnNext.text = getString(R.string.next_q)
            com.dalnobex.aeedccairo122019.R.id.btn_next
        }

        btnNext.id = newId
        // Backgrounds change only when the id actually flips, so repeated calls on the same page
        // leave the drawable alone.
        if (checkId != newId) {
            when (newId) {
                com.dalnobex.aeedccairo122019.R.id.btn_next -> {
                    btnNext.background = getSelectionDrawable(primaryColor)
                }
                R.id.btn_finish -> {
                    btnNext.background = getSelectionDrawable(Color.parseColor("#C62828"))
                }
            }
        }
    }

    private fun onClickPrev() {
        // The guard keeps the position at 0 or above.
        if (pageFragments.size > 1 && mSelectedItemPosition > 0) {
            mSelectedItemPosition -= 1
            viewPager.setCurrentItem(mSelectedItemPosition, true)
            updateView()
        }
    }

    private fun onClickNext(view: View) {
        // Dispatches on the id that updateView last gave the button, not the one from the layout.
        when (view.id) {
            R.id.btn_finish -> {
                closeActivity()
            }

            com.dalnobex.aeedccairo122019.R.id.btn_next -> {
                val total = pageFragments.size
                // A single page is already the last page, so it only ever shows the finish id.
                if (total > 1 && mSelectedItemPosition < total - 1) {
                    mSelectedItemPosition += 1
                    viewPager.setCurrentItem(mSelectedItemPosition, true)
                    updateView()
                }
            }
        }
    }

    override fun onBindSubject(subject: VotingSubject) {
        // A null question list counts as empty, which hides the footer and counter, and Prev
        // appears only with two or more questions.
        votingQuestions = subject.votingQuestions ?: emptyList()
        textSubject.text = subject.name

        val total = votingQuestions.size
        mSelectedItemPosition = 0
        btnPrev.visibility = if (total > 1) View.VISIBLE else View.GONE
        footerContainer.visibility = if (total > 0) View.VISIBLE else View.GONE
        textPageCount.visibility = if (total > 0) View.VISIBLE else View.GONE

        pageFragments.clear()

        // Each fragment gets its question id, or 0 when absent, and its index i.
        votingQuestions.forEachIndexed { i, votingQuestion ->
            if (mSubjectStatus == "In progress") {
                if (votingQuestion.multiselect == 1) {
                    pageFragments.add(Fragment.instantiate(
                            this, MultiQuizFragment::class.java.name, Bundle().apply {
                        putInt("question_id", votingQuestion.id ?: 0)
                        putInt("position", i)
                    }) as BaseFragment)
                } else {
                    pageFragments.add(Fragment.instantiate(
                            this, QuizFragment::class.java.name, Bundle().apply {
                        putInt("question_id", votingQuestion.id ?: 0)
                        putInt("position", i)
                    }) as BaseFragment)
                }
            } else if (mSubjectStatus == "Closed") {
                pageFragments.add(Fragment.instantiate(
                        this, QuizResultFragment::class.java.name, Bundle().apply {
                    putInt("question_id", votingQuestion.id ?: 0)
                    putInt("position", i)
                }) as BaseFragment)
            }
        }

        viewPager.adapter = QuizPagerAdapter(supportFragmentManager, pageFragments)
        // Setting the limit to the page count keeps every page's fragment alive, not just the
        // neighbours of the current page.
        viewPager.offscreenPageLimit = total

        viewPager.setCurrentItem(0)
        updateView()
    }

    /**
     * An out-of-range index is caught and yields null instead of throwing.
     */
    fun getQuestion(position: Int): VotingQuestion? {
        var item: VotingQuestion? = null
        try {
            item = votingQuestions[position]
        } catch (e: Exception) {
            // Ignore
        }
        return item
    }

    override fun subjectNotFound(message: String) {
        val alertDialog: AlertDialog = AlertDialog.Builder(this)
                .setMessage("Poll not ready")
                .setPositiveButton(R.string.ok, { dialog, id ->
                    closeActivity()
                }).create()

        // The dialog can't be dismissed except through OK, which closes the activity.
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Serves the prebuilt fragments, and FragmentPagerAdapter calls getItem only when the
     * FragmentManager holds no fragment yet for that position.
     */
    class QuizPagerAdapter(fm: FragmentManager, private val mPageFragments: List<BaseFragment>) : FragmentPagerAdapter(fm) {
        override fun getItem(positoin: Int): Fragment {
            return mPageFragments[positoin]
        }

        override fun getCount(): Int {
            return mPageFragments.size
        }
    }

    /**
     * ColorStateList uses the first matching state set, so the accent color while pressed wins
     * over white when enabled, and grey covers disabled.
     */
    private fun getButtonTextSelector(): ColorStateList {
        val context = this
        val disabledColor = ContextCompat.getColor(context, R.color.md_grey_600)
        val selectColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorUtil.getAttributeColor(context, android.R.attr.colorAccent)
        } else {
            ColorUtil.getAttributeColor(context, R.attr.colorAccent)
        }

        return ColorStateList(arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)
        ), intArrayOf(selectColor, Color.WHITE, disabledColor))
    }

    /**
     * Flat shapes per state, with the pressed shape taking primaryColor passed through
     * manipulateColor with 0.8.
     */
    private fun getSelectionDrawable(primaryColor: Int): Drawable {
        val disabledColor = ContextCompat.getColor(this, R.color.md_grey_300)

        return StateDrawableBuilder()
                .setNormalDrawable(DrawableUtil.getShapeDrawable(0f, primaryColor))
                .setDisabledDrawable(DrawableUtil.getShapeDrawable(0f, disabledColor))
                .setSelectedDrawable(DrawableUtil.getShapeDrawable(0f, Color.RED))
                .setPressedDrawable(DrawableUtil.getShapeDrawable(0f, ColorUtil.manipulateColor(primaryColor, 0.8f)))
                .build()
    }
}
