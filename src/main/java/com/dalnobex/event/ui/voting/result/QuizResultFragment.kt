/*
 * Shows the results of one voting question, taken by position from the hosting VotingActivity.
 * onViewCreated finds the views, builds the option adapter tinted with the activity's primary
 * color, and reads the position and question id from the saved state or, failing that, from the
 * arguments. onActivityCreated then uses that position to fetch the question, so it depends on
 * onViewCreated having run and on onAttach having seen a VotingActivity. onBindQuestion sets the
 * question text, loads the image through Glide, and hands the options to the adapter. The
 * presenter is attached on each resume and told the view is gone in onDestroyView.
 */
package com.dalnobex.event.ui.voting.result

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.voting.VotingQuestion
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.voting.detail.VotingActivity
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.TopRoundedOutlineProvider

class QuizResultFragment : BaseFragment(), QuizResultContract.View {

    private lateinit var rvResult: RecyclerView
    /**
     * Assigned only when the attaching context is a VotingActivity; otherwise the first read in
     * onActivityCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var mVotingActivity: VotingActivity
    private lateinit var emptyStateLayout: EmptyStateLayout
    private lateinit var resultAdapter: ResultListAdapter
    private lateinit var resultContainer: ViewGroup
    private lateinit var textQuestion: TextView
    private lateinit var imgQuestion: AppCompatImageView

    /**
     * -1 marks "not supplied"; both values are written to the saved state so they survive
     * recreation.
     */
    private var mQuestionId = -1
    private var mPosition = -1
    private var mQuestion: VotingQuestion? = null
    private var presenter: QuizResultContract.Presenter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is VotingActivity) {
            mVotingActivity = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quiz_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps an existing presenter when the fragment instance outlives its view, so a recreated
        // view does not create a second presenter.
        presenter = presenter ?: QuizResultPresenter(this)
        imgQuestion = requireView().findViewById(R.id.img_q_image)
        // View outlines and clipToOutline exist from Lollipop; on older devices the image keeps
        // square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgQuestion.outlineProvider = TopRoundedOutlineProvider()
            imgQuestion.clipToOutline = true
        }
        resultContainer = requireView().findViewById(R.id.quiz_result_container)
        emptyStateLayout = requireView().findViewById(R.id.empty_layout)
        textQuestion = requireView().findViewById(R.id.text_question)
        resultAdapter = ResultListAdapter(baseActivity).apply {
            primaryColor = baseActivity.primaryColor
        }

        rvResult = requireView().findViewById(R.id.rv_result)
        ControlUtil.getInstance().setUpLinearRecyclerView(rvResult, RecyclerView.VERTICAL, false, false)
        rvResult.adapter = resultAdapter

        // Saved state takes priority over the arguments, and both use the same keys, so a restored
        // fragment reopens the same position.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(POSITION, -1)
            mQuestionId = savedInstanceState.getInt(QUESTION_ID, -1)
        } else if (arguments != null) {
            mQuestionId = arguments!!.getInt(QUESTION_ID, -1)
            mPosition = arguments!!.getInt(POSITION, -1)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A null question hides the result container and shows the empty layout instead, so the
        // screen never shows an unbound result.
        mVotingActivity.getQuestion(mPosition)?.apply {
            emptyStateLayout.visibility = View.GONE
            resultContainer.visibility = View.VISIBLE
            onBindQuestion(this)
        } ?: run {
            resultContainer.visibility = View.GONE
            emptyStateLayout.visibility = View.VISIBLE
        }
    }

    override fun onBindQuestion(question: VotingQuestion) {
        mQuestion = question
        textQuestion.text = mQuestion?.name

        // When the built URL is null or empty, no Glide request is made and the image view is
        // hidden.
        ApiServiceUtil.makeUrl(baseActivity.appPreferenceManager, question.image).takeIf {
            !it.isNullOrEmpty()
        }?.let {
            val requestBuilder = Glide.with(this)
                .asBitmap()
                .load(it)
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        Log.e("TAG", "####onLoadFailed ${e?.message}")
                        imgQuestion.visibility = View.GONE
                        // Returning false lets Glide carry on with its default handling of the
                        // target, after the view has been hidden.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        Log.i("TAG", "####onResourceReady")
                        imgQuestion.visibility = View.VISIBLE
                        // The view is made visible only once the bitmap has arrived, so a failed
                        // or pending load leaves no blank image area behind.
                        return false
                    }

                })

            // Because the request was started with Glide.with(this), it is tied to this fragment's
            // lifecycle.
            requestBuilder.into(imgQuestion)

        } ?: run {
            imgQuestion.visibility = View.GONE
        }

        // Options reach the adapter only when the list is non-null and non-empty; otherwise the
        // adapter is left untouched.
        mQuestion?.votingOptions.takeIf {
            !it.isNullOrEmpty()
        }?.apply {
            resultAdapter.addItems(this)
        }
    }

    /**
     * Uses the same keys as the arguments, so onViewCreated reads back whichever source is
     * present.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(QUESTION_ID, mQuestionId)
        outState.putInt(POSITION, mPosition)
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onViewDestroy()
    }

    /**
     * Callers build the fragment's arguments Bundle with these keys; a missing key falls back to
     * -1.
     */
    companion object {
        const val QUESTION_ID = "question_id"
        const val POSITION: String = "position"
    }
}
