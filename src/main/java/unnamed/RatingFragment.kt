/*
 * Runs an in-app rating dialog as one fragment that swaps between overlapping panels. The initial
 * panel offers three answers: satisfied leads to the store panel, neutral and unsatisfied lead
 * logged-in users to the comment panel, and the close button leads to the exit panel. showView
 * hides one panel, shows the next, sets the header texts and rebinds the single close button for
 * the panel shown. A sent comment goes to registerIncidence; the submitting flag, held until the
 * callback runs, blocks dismissal, and a valid response moves on to the thanks panel.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import com.talrenix.TalrenixApp
import com.talrenix.reader.R
import com.talrenix.rest.responses.IncidenceResponse
import com.talrenix.utils.LogUtil
import com.talrenix.utils.SessionManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class RatingFragment : BackHandlingFragment() {

    /**
     * Panel and header references are filled in onViewCreated; the !! uses elsewhere rely on that
     * having run.
     */
    private var initialView: View? = null
    private var exitView: View? = null
    private var playStoreView: View? = null
    private var commentView: View? = null
    private var thanksView: View? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var closeButton: ImageButton? = null
    /**
     * Sent with the comment: true after the neutral button, false after the unsatisfied button.
     */
    private var neutralRating = false
    /**
     * True from a comment send until its callback runs; dismissFragment and the comment panel's
     * close button do nothing meanwhile.
     */
    private var submitting = false

    /**
     * Bound as the close action until showView rebinds the button, so closing from the initial
     * panel moves to the exit panel with its yes and no buttons.
     */
    private fun onCloseClicked(view: View) {
        LogUtil.d("button close")
        showView(initialView!!, exitView!!)
    }

    private fun onSatisfiedClicked(view: View) {
        LogUtil.d("button satisfied")
        showView(initialView!!, playStoreView!!)
    }

    /**
     * Only the matching branch sets texts and a new close listener; for the comment panel the
     * texts are left to the neutral and unsatisfied handlers, which set them right after this
     * call.
     */
    private fun showView(hidden: View, shown: View) {
        hidden.visibility = View.INVISIBLE
        shown.visibility = View.VISIBLE

        if (shown == exitView) {
            titleView!!.setText(R.string.title_exit_view)
            subtitleView!!.setText(R.string.subtitle_exit_view)
            closeButton!!.setOnClickListener {
                Analytics.trackExit()
                dismissFragment()
            }
        } else if (shown == playStoreView) {
            titleView!!.setText(R.string.title_store_view)
            subtitleView!!.setText(R.string.subtitle_store_view)
            closeButton!!.setOnClickListener {
                Analytics.trackRating()
                dismissFragment()
            }
        } else if (shown == commentView) {
            // Ignored while submitting; otherwise records a rating, switches to the thanks panel
            // and removes the fragment in the same click.
            closeButton!!.setOnClickListener {
                if (!submitting) {
                    Analytics.trackRating()
                    showView(commentView!!, thanksView!!)
                    dismissFragment()
                }
            }
        } else if (shown == thanksView) {
            titleView!!.setText(R.string.title_thanks_view)
            subtitleView!!.setText(R.string.subtitle_thanks_view)
            closeButton!!.setOnClickListener { dismissFragment() }
        }
    }

    /**
     * Returns true in every panel, including while a comment is being sent.
     */
    override fun onBackPressed(): Boolean {
        return true
    }

    /**
     * When no user is logged in, shows a short message and returns false, so the caller leaves the
     * initial panel on screen.
     */
    private fun requireLogin(): Boolean {
        if (SessionManager.getInstance()!!.userIsLogged()) {
            return true
        } else {
            MessageUtil.showMessage(activity, R.string.msg_need_register, MessageDuration.SHORT).show()
            return false
        }
    }

    /**
     * Does nothing while a comment is being sent; otherwise hides the keyboard and removes this
     * fragment with a committed transaction, which needs the fragment to be attached.
     */
    private fun dismissFragment() {
        if (!submitting) {
            hideKeyboard()
            this.requireFragmentManager().beginTransaction().remove(this).commit()
        }
    }

    private fun hideKeyboard() {
        // Uses the comment panel's window token; before setupCommentView has run, commentView is
        // null and the keyboard is left alone.
        if (commentView != null) {
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(commentView!!.windowToken, 0)
        }
    }

    private fun setupCommentView(view: View) {
        commentView = view.findViewById(R.id.comment_view)
        commentView!!.visibility = View.INVISIBLE
        val text = view.findViewById<EditText>(R.id.text_comment)
        val button = view.findViewById<Button>(R.id.button_send_comment)
        val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar_rating)
        // The progress bar stays gone until a send starts.
        progressBar.visibility = View.GONE

        // The listener gets the views it must lock and restore around a send.
        button.setOnClickListener(CommentSubmitListener(text, this, progressBar, button))
    }

    private fun setupExitView(view: View) {
        exitView = view.findViewById(R.id.exit_view)
        exitView!!.visibility = View.INVISIBLE
        val yes = view.findViewById<View>(R.id.button_yes)
        val no = view.findViewById<View>(R.id.button_no)
        // Yes records an exit, while no records a rating and a dismiss; both then remove the
        // fragment.
        yes.setOnClickListener {
            LogUtil.d("button yes")
            Analytics.trackExit()
            dismissFragment()
        }
        no.setOnClickListener {
            LogUtil.d("button no")
            Analytics.trackRating()
            Analytics.trackDismiss()
            dismissFragment()
        }
    }

    private fun setupRatingView(view: View) {
        titleView = view.findViewById(R.id.title_rating)
        subtitleView = view.findViewById(R.id.subtitle_rating)
        closeButton = view.findViewById(R.id.button_close_rating)
        closeButton!!.setOnClickListener { v -> onCloseClicked(v) }
    }

    private fun setupInitialView(view: View) {
        initialView = view.findViewById(R.id.initial_view)
        // Only the initial panel starts visible; each other setup makes its own panel invisible.
        initialView!!.visibility = View.VISIBLE
        titleView!!.setText(R.string.title_initial_view)
        subtitleView!!.setText(R.string.subtitle_initial_view)
        view.findViewById<View>(R.id.button_satisfied).setOnClickListener { v -> onSatisfiedClicked(v) }
        view.findViewById<View>(R.id.button_neutral).setOnClickListener {
            LogUtil.d("button neutral")
            if (requireLogin()) {
                // commentView is set later in onViewCreated than this listener is bound, but
                // before any click can arrive.
                showView(initialView!!, commentView!!)
                titleView!!.setText(R.string.title_comment_view_neutral)
                subtitleView!!.setText(R.string.subtitle_comment_view_neutral)
                neutralRating = true
            }
        }
        view.findViewById<View>(R.id.button_unsatisfied).setOnClickListener {
            LogUtil.d("button unsatisfied")
            if (requireLogin()) {
                showView(initialView!!, commentView!!)
                titleView!!.setText(R.string.title_comment_view)
                subtitleView!!.setText(R.string.subtitle_comment_view)
                neutralRating = false
            }
        }
    }

    private fun setupPlayStoreView(view: View) {
        playStoreView = view.findViewById(R.id.play_store_view)
        playStoreView!!.visibility = View.INVISIBLE
        val button = view.findViewById<View>(R.id.go_play_store)
        button.setOnClickListener {
            LogUtil.d("button go play store")
            // Removes the fragment only when openPlayStore returns true; otherwise the store panel
            // stays up.
            if (Analytics.openPlayStore(requireActivity())) {
                dismissFragment()
            }
        }
    }

    private fun setupThanksView(view: View) {
        thanksView = view.findViewById(R.id.thanks_view)
        thanksView!!.visibility = View.INVISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rating_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before setupInitialView, which writes to titleView and subtitleView through
        // !!.
        setupRatingView(view)
        setupInitialView(view)
        setupExitView(view)
        setupPlayStoreView(view)
        setupCommentView(view)
        setupThanksView(view)
    }

    /**
     * Validates and sends the comment, locking the text field and send button until
     * IncidenceCallback restores them.
     */
    internal class CommentSubmitListener(
        private val text: EditText,
        private val fragment: RatingFragment,
        private val progressBar: ProgressBar,
        private val button: Button
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val comment = text.text.toString()
            // Blank means empty or whitespace only; for example two spaces and a tab shrink to
            // length 0 once the \s+ runs are removed, so the need-comment message is shown
            // instead.
            val allSpaces = comment.length == 0 || comment.replace("\\s+".toRegex(), "").length == 0
            if (!allSpaces) {
                progressBar.visibility = View.VISIBLE
                button.visibility = View.GONE
                text.isEnabled = false
                // Set before the request so dismissal stays blocked for its whole duration.
                fragment.submitting = true
                val login = SessionManager.getInstance()!!.user.login
                // Sends the login, the neutral flag and the raw, untrimmed comment text.
                TalrenixApp.getInstance()!!.servicesCdlClient!!
                    .registerIncidence(
                        login, fragment.neutralRating, comment,
                        IncidenceCallback(progressBar, button, text, fragment)
                    )
            } else {
                MessageUtil.showMessage(fragment.activity, R.string.msg_need_comment, MessageDuration.SHORT).show()
            }
        }

        /**
         * Both outcomes first restore the progress bar, button, text field and submitting flag, so
         * the user can try again or close.
         */
        private class IncidenceCallback(
            private val progressBar: ProgressBar,
            private val button: Button,
            private val text: EditText,
            private val fragment: RatingFragment
        ) : Callback<IncidenceResponse> {

            override fun onFailure(call: Call<IncidenceResponse>, t: Throwable) {
                LogUtil.w("Register incidence error: " + t.message)
                progressBar.visibility = View.GONE
                button.visibility = View.VISIBLE
                text.isEnabled = true
                fragment.submitting = false
                // A failure while showing the error message is logged instead of escaping the
                // callback.
                try {
                    MessageUtil.showMessage(fragment.activity, R.string.msg_error_internet, MessageDuration.LONG).show()
                } catch (ex: Exception) {
                    LogUtil.e(ex)
                }

            }

            override fun onResponse(
                call: Call<IncidenceResponse>,
                response: Response<IncidenceResponse>
            ) {
                progressBar.visibility = View.GONE
                button.visibility = View.VISIBLE
                text.isEnabled = true
                fragment.submitting = false
                try {
                    // Only a non-null body with isValid true counts as success; otherwise the
                    // comment panel stays up with its text for another try.
                    if (response.body() != null && response.body()!!.isValid) {
                        LogUtil.i("Register incidence OK")
                        Analytics.trackRating()
                        // The thanks panel replaces the comment panel and gets its own close
                        // action.
                        fragment.showView(fragment.commentView!!, fragment.thanksView!!)
                        fragment.hideKeyboard()
                    } else {
                        MessageUtil.showMessage(fragment.activity, R.string.msg_error_send_incidence, MessageDuration.LONG).show()
                    }
                } catch (ex: Exception) {
                    LogUtil.e(ex)
                }

            }
        }
    }
}
