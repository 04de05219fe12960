/*
 * Shows one voting question as text, an optional image and a single-choice radio group, and sends
 * each user pick to the server through the presenter. The question comes from the hosting
 * VotingActivity by position, so the fragment must be attached to a VotingActivity before
 * onActivityCreated runs. onViewCreated restores position and the last accepted option from saved
 * state or arguments, then onActivityCreated binds the question or shows the empty layout. After a
 * tap, answerUpdated records the accepted option, while answerNotUpdated rolls the group back to
 * it through resetOption or opens the closed-voting dialog on a 405 response.
 */
package com.dalnobex.event.ui.voting.quiz

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.CompoundButtonCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatRadioButton
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.voting.VotingOption
import com.dalnobex.event.dao.model.voting.VotingQuestion
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.voting.detail.VotingActivity
import com.dalnobex.event.utils.TopRoundedOutlineProvider

import java.net.HttpURLConnection

class QuizFragment : BaseFragment(), QuizContract.View {

    private var mQuestionId: Int = -1
    /**
     * Index handed to VotingActivity.getQuestion; -1 when neither saved state nor arguments supply
     * one.
     */
    private var mPosition: Int = -1
    /**
     * Option the server last accepted, or that arrived checked; resetOption rolls the group back
     * to it, and -1 means none.
     */
    private var mLastSelectedOptionId: Int = -1
    /**
     * Replaced with dimension pixel sizes in onViewCreated before any button is built; each radio
     * button gets 0.8 of the vertical value top and bottom, e.g. 28 px gives 22.
     */
    private var verticalPadding = 28
    private var horizontalPadding = 32

    /**
     * Created at most once per fragment instance and reused when only the view is recreated;
     * attached in onResume and told of view destruction in onDestroyView.
     */
    private var presenter: QuizContract.Presenter? = null

    /**
     * Set only when the host is a VotingActivity; with any other host this lateinit stays unset
     * and onActivityCreated throws on first use.
     */
    private lateinit var mVotingActivity: VotingActivity

    private var mQuestion: VotingQuestion? = null

    private lateinit var quizContainer: ViewGroup
    private lateinit var emptyStateLayout: EmptyStateLayout
    private lateinit var rgOption: RadioGroup
    private lateinit var textQuestion: TextView
    private lateinit var imgQuestion: AppCompatImageView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is VotingActivity) {
            this.mVotingActivity = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quiz, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        verticalPadding = resources.getDimensionPixelSize(R.dimen.activity_vertical_margin)
        horizontalPadding = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)

        if (presenter == null) {
            presenter = QuizPresenter(this)
        }

        imgQuestion = requireView().findViewById(R.id.img_q_image)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgQuestion.outlineProvider = TopRoundedOutlineProvider()
            imgQuestion.clipToOutline = true
        }

        quizContainer = requireView().findViewById(R.id.quiz_container)
        emptyStateLayout = requireView().findViewById(R.id.empty_layout)
        rgOption = requireView().findViewById(R.id.rg_options)
        textQuestion = requireView().findViewById(R.id.text_question)

        // Saved state takes priority over arguments and is the only source of the last accepted
        // option; on a fresh start that id stays -1 until a checked option is bound.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(POSITION, -1)
            mQuestionId = savedInstanceState.getInt(QUESTION_ID, -1)
            mLastSelectedOptionId = savedInstanceState.getInt(LAST_SELECTED_OPTION_ID, -1)
        } else {
            arguments?.let {
                mQuestionId = it.getInt(QUESTION_ID, -1)
                mPosition = it.getInt(POSITION, -1)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The question is looked up on the host by position; null hides the quiz and shows the
        // empty layout.
        val question = mVotingActivity.getQuestion(mPosition)
        if (question != null) {
            emptyStateLayout.visibility = View.GONE
            quizContainer.visibility = View.VISIBLE
            onBindQuestion(question)
        } else {
            quizContainer.visibility = View.GONE
            emptyStateLayout.visibility = View.VISIBLE
        }
    }

    override fun onBindQuestion(question: VotingQuestion) {
        mQuestion = question
        textQuestion.text = question.name

        // A null or empty URL hides the image without starting a load.
        val url = ApiServiceUtil.makeUrl(baseActivity.appPreferenceManager, question.image)
        if (!url.isNullOrEmpty()) {
            Glide.with(this)
                    .asBitmap()
                    .load(url)
                    .listener(object : RequestListener<Bitmap> {
                        // Returning false keeps Glide's default handling, so the target still
                        // receives the failure or the bitmap; only visibility is changed here.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                            Log.e("TAG", "####onLoadFailed " + e?.message)
                            imgQuestion.visibility = View.GONE
                            return false
                        }

                        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            Log.i("TAG", "####onResourceReady")
                            imgQuestion.visibility = View.VISIBLE
                            return false
                        }
                    })
                    .into(imgQuestion)
        } else {
            imgQuestion.visibility = View.GONE
        }

        // A null options list binds as empty, leaving no buttons.
        val options = question.votingOptions ?: emptyList()
        onCreateRadioButtons(options)
    }

    /**
     * Rebuilds the group with one button per option, using the option id as view id and the option
     * as tag so the listener can recover it. Checked options become the selection and rollback
     * target; with several, the last wins.
     */
    private fun onCreateRadioButtons(options: List<VotingOption>) {
        val color = baseActivity.primaryColor

        // Clearing first keeps a rebind from stacking duplicate buttons and view ids.
        rgOption.removeAllViews()
        val params = RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        for (option in options) {
            // Options with a null, zero or negative id get no button.
            val id = option.id ?: 0
            if (id > 0) {
                val radioButton = AppCompatRadioButton(baseActivity)
                radioButton.layoutParams = params
                radioButton.id = id
                radioButton.text = option.name
                radioButton.tag = option
                if (option.checked) {
                    this.mLastSelectedOptionId = id
                    radioButton.isChecked = true
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    radioButton.setPadding(radioButton.paddingStart, (verticalPadding * 0.8).toInt(), radioButton.paddingEnd, (verticalPadding * 0.8).toInt())
                } else {
                    radioButton.setPadding(radioButton.paddingLeft, (verticalPadding * 0.8).toInt(), radioButton.paddingRight, (verticalPadding * 0.8).toInt())
                }

                // All three state sets map to the primary color, so checked and unchecked circles
                // share one tint.
                val colorStateList = ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked), intArrayOf()),
                        intArrayOf(color, color, color))
                CompoundButtonCompat.setButtonTintList(radioButton, colorStateList)
                rgOption.addView(radioButton)
            }
        }

        rgOption.setOnCheckedChangeListener { group, checkedId ->
            val button = group.findViewById<RadioButton>(checkedId)
            // Only a button still pressed counts as a user pick; checks made in code, from binding
            // or resetOption, re-enter this listener and stop at this test.
            if (button != null && button.isPressed) {
                val option = button.tag
                if (option is VotingOption) {
                    // Offline picks are refused locally and rolled back; null subject, question or
                    // option ids are sent as 0.
                    if (isNetworkConnected) {
                        presenter?.updateAnswer(baseActivity.appEditionId, option.subjectId ?: 0, option.questionId ?: 0, option.id ?: 0)
                    } else {
                        showToastMessage(R.string.no_internet)
                        resetOption()
                    }
                } else {
                    resetOption()
                }
            }
        }
    }

    /**
     * The server-accepted option is checked again. With no accepted option (-1) or no matching
     * button, the group is cleared.
     */
    private fun resetOption() {
        val button = rgOption.findViewById<RadioButton>(mLastSelectedOptionId)
        // Checking the stored button re-enters the change listener, which ignores it because the
        // button is not pressed.
        if (button != null) button.isChecked = true else rgOption.clearCheck()
    }

    /**
     * The accepted id becomes the rollback target for any later refused pick.
     */
    override fun answerUpdated(selectedOptionId: Int) {
        this.mLastSelectedOptionId = selectedOptionId
    }

    /**
     * The dialog cannot be dismissed by back or outside touch; OK is the only exit, setting
     * RESULT_OK on the host before closeActivity.
     */
    override fun subjectClosed(message: String?) {
        AlertDialog.Builder(baseActivity, R.style.AlertDialogTheme)
                .setTitle("Voting Closed")
                .setMessage(message)
                .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        mVotingActivity.setResult(RESULT_OK)
                        closeActivity()
                    }
                }).create().apply {
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                    show()
                }
    }

    override fun answerNotUpdated(message: String?, responseCode: Int) {
        // The group is rolled back first; a 405 (HTTP_BAD_METHOD) response is treated as the
        // subject being closed, any other code only shows the message.
        resetOption()
        if (responseCode != HttpURLConnection.HTTP_BAD_METHOD)
            showToastMessage(message)
        else
            subjectClosed(message)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(QUESTION_ID, mQuestionId)
        outState.putInt(POSITION, mPosition)
        outState.putInt(LAST_SELECTED_OPTION_ID, mLastSelectedOptionId)
    }

    /**
     * Attaching here lets the presenter's reply handler tell whether a view is present; replies
     * arriving while none is attached are dropped there.
     */
    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onViewDestroy()
    }

    companion object {
        const val QUESTION_ID: String = "question_id"
        const val POSITION: String = "position"
        const val LAST_SELECTED_OPTION_ID = "last_selected_option_id"
    }
}
