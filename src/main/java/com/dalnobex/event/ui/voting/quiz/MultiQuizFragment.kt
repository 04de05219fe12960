/*
 * Shows one multiple-choice voting question, taken from the host VotingActivity by position, as a
 * list of checkboxes. Tapping an option while online starts an UpdateAnswerTask with the option,
 * its checkbox, this fragment as the answer callback, and the adapter. The result comes back
 * through answerUpdated, answerNotUpdated or subjectClosed. The order of calls matters: onAttach
 * stores the activity, onViewCreated reads the position, and onActivityCreated then loads the
 * question. The position, question id and last selected option id are saved with the instance
 * state and restored when the fragment is recreated.
 */
package com.dalnobex.event.ui.voting.quiz

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalnobex.event.R
import com.dalnobex.event.custom.EmptyStateLayout
import com.dalnobex.event.dao.api.ApiServiceUtil
import com.dalnobex.event.dao.model.voting.VotingOption
import com.dalnobex.event.dao.model.voting.VotingQuestion
import com.dalnobex.event.helper.recyclerview.BaseRecyclerViewAdapter
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.voting.detail.VotingActivity
import com.dalnobex.event.utils.Constants
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.TopRoundedOutlineProvider

class MultiQuizFragment : BaseFragment(),  QuizContract.View {

    private var mQuestion: VotingQuestion? = null
    private lateinit var imgQuestion: AppCompatImageView
    private lateinit var textQuestion: TextView
    private var presenter: QuizContract.Presenter? = null
    private lateinit var optionAdapter: MultiOptionListAdapter
    private lateinit var asyncTask: AsyncTask<Int, Void, Any>
    private lateinit var mVotingActivity: VotingActivity
    private lateinit var rvOption: RecyclerView
    private lateinit var emptyStateLayout: EmptyStateLayout
    private lateinit var quizContainer: ViewGroup
    private var mQuestionId = -1
    private var mPosition = -1
    private var mLastSelectedOptionId = -1
    private var verticalPadding = 28
    private var horizontalPadding = 32

    /**
     * mVotingActivity is assigned only when the host is a VotingActivity; with any other host,
     * onActivityCreated fails on the uninitialized lateinit property.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is VotingActivity) {
            mVotingActivity = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quiz, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Replaces the default 28 and 32 with the pixel sizes of the activity margin dimensions.
        verticalPadding = resources.getDimensionPixelSize(R.dimen.activity_vertical_margin)
        horizontalPadding = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)

        // The presenter is kept when the view is recreated on the same fragment instance; it is
        // created only the first time.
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
        (requireView().findViewById<View>(R.id.rg_options) as RadioGroup).visibility = View.GONE
        textQuestion = requireView().findViewById(R.id.text_question)
        optionAdapter = MultiOptionListAdapter(baseActivity, onItemClickListener)
        optionAdapter.setPrimaryColor(baseActivity.getPrimaryColor())
        rvOption = requireView().findViewById(R.id.rv_options)
        rvOption.visibility = View.VISIBLE
        ControlUtil.getInstance().setUpLinearRecyclerView(rvOption, 1, false, false)
        rvOption.adapter = optionAdapter
        // Saved state takes precedence over the fragment arguments; any missing key falls back to
        // -1.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(POSITION, -1)
            mQuestionId = savedInstanceState.getInt(QUESTION_ID, -1)
            mLastSelectedOptionId = savedInstanceState.getInt(LAST_SELECTED_OPTION_ID, -1)

        } else {
            val args = arguments
            if (args != null) {
                mQuestionId = args.getInt(QUESTION_ID, -1)
                mPosition = args.getInt(POSITION, -1)
            }
        }
    }

    /**
     * Property initializers run when the fragment is constructed, so this listener already exists
     * when onViewCreated hands it to the adapter.
     */
    private val onItemClickListener = object : OnRecyclerViewClickListener {
        override fun onItemViewClick(o: Any?, viewGroup: ViewGroup?, view: View, position: Int) {
            if (o is VotingOption) {
                if (view.id == com.dalnobex.aeedccairo122019.R.id.check_option) {
                    if (isNetworkConnected) {
                        // Every tap creates a new task and replaces the stored reference; an
                        // earlier task keeps running.
                        asyncTask = UpdateAnswerTask(
                            baseActivity.appEditionId,
                            o,
                            view as AppCompatCheckBox,
                            this@MultiQuizFragment,
                            this@MultiQuizFragment as QuizContract.VotingAnswerCallback,
                            rvOption.adapter as BaseRecyclerViewAdapter<*, *>
                        )
                        // THREAD_POOL_EXECUTOR lets several answer tasks run at once, while
                        // execute() on newer platforms runs tasks one after another.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null)
                        } else {
                            asyncTask.execute()
                        }
                    } else {
                        showToastMessage(R.string.no_internet)
                        // Revert the check state since the answer could not be sent
                        if (view is CheckBox) {
                            view.isChecked = !view.isChecked
                        }
                    }
                }
            }
        }
    }

    /**
     * This runs after onViewCreated, so mPosition already holds the restored or argument value; a
     * null question switches to the empty state.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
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
        // The raw image value is turned into a full URL first; a null or empty result hides the
        // image view.
        val image = ApiServiceUtil.makeUrl(baseActivity.appPreferenceManager, question.image)
        if (!image.isNullOrEmpty()) {
            val builder: RequestBuilder<Bitmap> = Glide.with(this)
                .asBitmap().load(image)
                .listener(object : RequestListener<Bitmap> {
                    // Returning false in both callbacks lets Glide carry on with its normal
                    // handling of the target; the callbacks only toggle visibility.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        Log.e("TAG", "####onLoadFailed ${e?.message}")
                        imgQuestion.visibility = View.GONE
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
                        return false
                    }
                })
            builder.into(imgQuestion)
        } else {
            imgQuestion.visibility = View.GONE
        }
        // A question without options shows an empty list.
        val options: List<VotingOption> = question.votingOptions?: emptyList()

        optionAdapter.addItems(options)
    }

    /**
     * Remembered only so that it is saved with the instance state.
     */
    override fun answerUpdated(selectedOptionId: Int) {
        mLastSelectedOptionId = selectedOptionId
    }

    /**
     * The dialog cannot be dismissed by back or by touching outside, so OK is the only way out. OK
     * sets RESULT_OK on the activity and closes it.
     */
    override fun subjectClosed(message: String?) {
        val alertDialog = AlertDialog.Builder(baseActivity, R.style.AlertDialogTheme)
            .setTitle("Voting Closed")
            .setMessage(message)
            .setPositiveButton(R.string.ok) { _, _ ->
                mVotingActivity.setResult(Activity.RESULT_OK)
                closeActivity()
            }
            .create()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    override fun answerNotUpdated(message: String?, responseCode: Int) {
        // 405 means the voting subject has been closed
        if (responseCode != Constants.SUBJECT_CLOSED_STATUS) {
            showToastMessage(message)
        } else {
            subjectClosed(message)
        }
    }

    /**
     * These keys are the ones onViewCreated reads back when savedInstanceState is not null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(QUESTION_ID, mQuestionId)
        outState.putInt(POSITION, mPosition)
        outState.putInt(LAST_SELECTED_OPTION_ID, mLastSelectedOptionId)
    }

    /**
     * The presenter is attached on every resume, while onDestroyView is where its view is
     * released.
     */
    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onViewDestroy()
    }

    /**
     * The same keys serve both the fragment arguments and the saved instance state bundle.
     */
    companion object {
        const val QUESTION_ID = "question_id"
        const val POSITION = "position"
        const val LAST_SELECTED_OPTION_ID = "last_selected_option_id"
    }
}
