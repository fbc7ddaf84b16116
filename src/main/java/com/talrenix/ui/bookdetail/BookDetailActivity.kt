/*
 * Runs the book detail screen: onCreate shows the loading dialog, attaches observers to the view
 * model's result and book LiveData, then asks the view model to load the book from the intent.
 * Observer callbacks go through companion helpers into showBookFragment or showErrorDialog, and
 * both return early once isClosing() is true. Between onStart and onStop the activity is
 * registered on the default EventBus. Its handlers use bookIsbn and bookFragment, set only when a
 * book is shown, and the view model's login and connection state.
 */
package com.talrenix.ui.bookdetail

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.talrenix.TalrenixApp
import com.talrenix.events.AddToWishListEvent
import com.talrenix.events.AddedToWishListEvent
import com.talrenix.events.BookDownloadFinishedEvent
import com.talrenix.events.BookDownloadStartedEvent
import com.talrenix.events.LookInsideEvent
import com.talrenix.jobs.AddToWishListJob
import com.talrenix.model.ParcelableBook
import com.talrenix.reader.R
import com.talrenix.rest.utils.ApiResult
import com.talrenix.rest.utils.DefaultError
import com.talrenix.utils.LogUtil
import com.talrenix.utils.observe
import dagger.hilt.android.AndroidEntryPoint
import de.greenrobot.event.EventBus
import unnamed.ActivityBookDetailBinding
import unnamed.StoreBookDetailFragment
import unnamed.DialogHelper
import unnamed.MessageDuration
import unnamed.MessageUtil

/**
 * Shows one book's details: waits on a downloading dialog, then shows StoreBookDetailFragment or an error
 * dialog, and reacts to download and wishlist events from the EventBus.
 */
@AndroidEntryPoint
class BookDetailActivity : Hilt_BookDetailActivity() {

    /**
     * Each helper takes the activity explicitly and only forwards to one of its private methods;
     * onBackButtonClicked ignores the clicked view.
     */
    companion object {
        val TAG = BookDetailActivity::class.java.simpleName

        private fun hideDownloadingDialog(activity: BookDetailActivity) {
            activity.dismissDownloadingDialog()
        }

        private fun displayBook(activity: BookDetailActivity, book: ParcelableBook) {
            run {
                activity.showBookFragment(book)

            }
        }

        private fun displayError(activity: BookDetailActivity, message: String) {
            run {
                activity.showErrorDialog(message = message)
            }
        }

        private fun onBackButtonClicked(activity: BookDetailActivity, view: View) {
            activity.finish()
        }
    }

    private val viewModel: BookDetailViewModel by viewModels()
    /**
     * Set by showDownloadingDialog; ensureDownloadingDialog reads null as not yet shown.
     */
    private var downloadingDialog: DialogHelper? = null
    /**
     * Null until showBookFragment runs, so download events that arrive before a book is shown are
     * ignored.
     */
    private var bookIsbn: String? = null
    private var bookFragment: StoreBookDetailFragment? = null
    private lateinit var binding: ActivityBookDetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout exists before any fragment is placed in it, and observers are attached before
        // loadBookFromIntent, whose outcomes arrive only through the LiveData.
        inflateLayout()
        ensureDownloadingDialog()
        setupObservers()
        viewModel.loadBookFromIntent(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Every state save also finishes the screen; with BaseActivity's saved flag set,
        // isClosing() is true, so late results no longer try to show a fragment or dialog.
        finish()
    }

    override fun onStart() {
        super.onStart()
        // The check keeps the same subscriber from being registered twice when onStart runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Events posted while the screen is stopped are not delivered to it.
        EventBus.getDefault().unregister(this)
    }

    fun ensureDownloadingDialog() {
        if (downloadingDialog == null) {
            showDownloadingDialog()
        }
    }

    private fun setupObservers() {
        observe(viewModel.resultLiveData) { apiResult: ApiResult ->
            when (apiResult) {
                // Every result hides the loading dialog and shows an error. CONNECTION picks the
                // connection text, and ERROR or any other value picks the download-error text. The
                // branches compare by equals against newly built ApiResult.Default values.
                ApiResult.Default(DefaultError.CONNECTION) ->
                    run {
                        hideDownloadingDialog(
                            this@BookDetailActivity
                        )
                        displayError(
                            this@BookDetailActivity,
                            getString(R.string.need_connection_dialog_text)
                        )
                    }
                ApiResult.Default(DefaultError.ERROR) ->
                    run {
                        hideDownloadingDialog(
                            this@BookDetailActivity
                        )
                        displayError(
                            this@BookDetailActivity,
                            getString(R.string.dialog_info_download_error_text)
                        )
                    }
                else ->
                    run {
                        hideDownloadingDialog(
                            this@BookDetailActivity
                        )
                        displayError(
                            this@BookDetailActivity,
                            getString(R.string.dialog_info_download_error_text)
                        )
                    }
            }
        }
        observe(viewModel.bookLiveData) { book ->
            when (book) {
                // A null book shows the download-error dialog; any other book is handed to
                // showBookFragment.
                null ->
                    run {
                        displayError(
                            this@BookDetailActivity,
                            getString(R.string.dialog_info_download_error_text)
                        )
                    }
                else ->
                    run {
                        displayBook(
                            this@BookDetailActivity,
                            book
                        )
                    }
            }
        }
    }

    private fun inflateLayout() {
        binding = ActivityBookDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    private fun showBookFragment(book: ParcelableBook) {
        // Committing a fragment transaction after state is saved throws, hence the early return.
        if (isClosing()) {
            return
        }

        // Hide dialog
        downloadingDialog?.dismissAllowingStateLoss()

        // Show fragment
        bookIsbn = book.isbn
        // bookIsbn is set before the fragment is created and both stay set afterwards, so from
        // here on the EventBus handlers match this book. The book goes in as the parcelable
        // argument under key book, and replace swaps out any earlier fragment in the container.
        bookFragment = StoreBookDetailFragment()
        val bundle = Bundle().apply {
            putParcelable("book", book)
        }
        bookFragment?.arguments = bundle
        bookFragment?.let {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.detalle_fragment_container, it
                )
                .commit()
        }
    }

    private fun dismissDownloadingDialog() {
        downloadingDialog?.let {
            // Dismisses only while the inner dialog is showing; a dialog that was never shown or
            // is already closed is left alone.
            if (it.dialog?.isShowing == true) {
                it.dismiss()
            }
        }
    }

    private fun showDownloadingDialog() {
        // The helper is kept in a field so that dismissDownloadingDialog and showBookFragment can
        // close it later; the error, connection and login dialogs are not kept.
        downloadingDialog = DialogHelper()
        downloadingDialog
            ?.setDialogType(0)
            ?.setTitle(getString(R.string.dialog_downloading_info_title))
            ?.setMessage(getString(R.string.dialog_downloading_info_text))
            ?.show(supportFragmentManager, "downloadingInfoFragment")
    }

    private fun showErrorDialog(message: String?) {
        // Same guard as showBookFragment: no dialog is shown once the screen is closing. The
        // dialog's button finishes the activity.
        if (isClosing()) {
            return
        }

        DialogHelper()
            .setDialogType(1)
            .setTitle(getString(R.string.dialog_info_download_error_title))
            .setMessage(message)
            .setButtonText(getString(R.string.dialog_button_back))
            .setOnButtonClickListener { view: View -> onBackButtonClicked(this@BookDetailActivity, view) }
            .show(supportFragmentManager, "errorDialog")
    }

    private fun showConnectionDialog() {
        DialogHelper()
            .setDialogType(1)
            .setMessage(getString(R.string.need_connection_dialog_text))
            .setTitle(getString(R.string.need_connection_dialog_title))
            .setButtonText(getString(R.string.accept_button))
            .show(supportFragmentManager, "Connection Dialog")
    }

    private fun showLoginRequiredDialog() {
        DialogHelper()
            .setDialogType(1)
            .setMessage(getString(R.string.user_must_be_logged_in_text))
            .setTitle(getString(R.string.user_must_be_logged_in_title))
            .setButtonText(getString(R.string.accept_button))
            .show(supportFragmentManager, "Connection Dialog")
    }

    /**
     * Only reacts to events for this screen's ISBN, set when the book is shown.
     */
    fun onEventMainThread(event: BookDownloadStartedEvent) {
        // The ISBN must match exactly. When a fragment is present it switches to its downloading
        // state; otherwise the event is only logged.
        if (bookIsbn != null && bookIsbn == event.book.ISBN) {
            if (bookFragment != null) {
                LogUtil.d(TAG, "Mostrando already downloading")
                bookFragment?.showDownloadingState()
            } else {
                LogUtil.w(
                    TAG,
                    "Se esta perdiendo el evento: " + BookDownloadStartedEvent::class.java.toString()
                )
            }
        }
    }

    fun onEventMainThread(event: BookDownloadFinishedEvent) {
        // Same ISBN matching as the start event; a match switches the fragment to its open button.
        if (bookIsbn != null && bookIsbn == event.book.ISBN) {
            if (bookFragment != null) {
                LogUtil.d(TAG, "Mostrando boton abrir")
                bookFragment?.showOpenButton()
            } else {
                LogUtil.w(
                    TAG,
                    "Se esta perdiendo el evento: " + BookDownloadFinishedEvent::class.java.toString(),
                    RuntimeException()
                )
            }
        }
    }

    fun onEventMainThread(event: AddedToWishListEvent) {
        // The event carries no ISBN, so every wishlist result posted while this screen is
        // registered shows a message here.
        if (event.success) {
            MessageUtil.make(this, R.string.detail_book_added_to_wishlist, MessageDuration.SUCCESS).show()
        } else {
            MessageUtil.make(this, R.string.detail_book_error_adding_to_wishlist, MessageDuration.ERROR).show()
        }
    }

    fun onEventMainThread(event: LookInsideEvent) {
        val isUserLogged = viewModel.isUserLogged
        val isNetworkConnected = viewModel.isConnected
        // Login is checked before connection, so a logged-out user who is also offline sees only
        // the login dialog. Only when both checks pass does the app's web view open, with the
        // event's ISBN appended to the URL.
        when {
            !isUserLogged -> {
                showLoginRequiredDialog()
            }
            !isNetworkConnected -> {
                showConnectionDialog()
            }
            else -> {
                TalrenixApp.getInstance()
                    ?.openWebView(this, "https://www.shop.example/leer?li=1&isbn=" + event.isbn)
            }
        }
    }

    /**
     * EventBus calls onEvent on the posting thread, not the main thread. A logged-in user gets an
     * AddToWishListJob queued in the background; nothing is queued if the app instance or its job
     * manager is null.
     */
    fun onEvent(event: AddToWishListEvent) {
        if (viewModel.isUserLogged) {
            TalrenixApp.getInstance()
                ?.jobManager
                ?.addJobInBackground(AddToWishListJob(event.productId))
        } else {
            showLoginRequiredDialog()
        }
    }

}
