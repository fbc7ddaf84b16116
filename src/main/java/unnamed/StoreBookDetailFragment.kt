/*
 * Shows a store book's details and one action button whose label and click action depend on the
 * book's library state and the session. onCreateView inflates the layout, binds the views, reads
 * the ParcelableBook from the "book" argument, loads the cover, fills the texts and then calls
 * updateButtonState. That method picks a show* method from the state property, which checks the
 * book's ISBN against the library database and the library manager. The look-inside and wish-list
 * buttons post events on the default EventBus, and adding a free book runs AddFreeBookTask behind
 * a loading dialog before moving to LibraryActivity.
 */
package unnamed

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.nostra13.universalimageloader.core.ImageLoader
import com.talrenix.TalrenixApp
import com.talrenix.events.AddToWishListEvent
import com.talrenix.events.LookInsideEvent
import com.talrenix.library.activities.LibraryActivity
import com.talrenix.model.Book
import com.talrenix.model.ParcelableBook
import com.talrenix.reader.R
import com.talrenix.utils.LogUtil
import com.talrenix.utils.SessionManager
import com.talrenix.views.DetailBookInfoButtonContainerView
import de.greenrobot.event.EventBus

class StoreBookDetailFragment : Fragment() {
    private var rootView: View? = null
    private var downloadButton: View? = null
    private var authorText: TextView? = null
    private var synopsisText: TextView? = null
    private var titleText: TextView? = null
    private var publisherText: TextView? = null
    private var progressBar: ProgressBar? = null
    private var coverImage: ImageView? = null
    private var book: ParcelableBook? = null

    private var downloadButtonText: TextView? = null
    private var isFree = false
    private var loadingDialog: DialogHelper? = null

    /**
     * Logged-in users get the button for the book's library state. Guests get the
     * download-without-login button for a free book and the buy button otherwise. Example: a
     * logged-in user with a free book not in the library gets the add-to-library button.
     */
    private fun updateButtonState() {
        if (SessionManager.getInstance()!!.userIsLogged()) {
            when (state) {
                STATE_NOT_IN_LIBRARY -> if (isFree) {
                    showAddToLibraryButton()
                } else {
                    showBuyButton()
                }
                STATE_NOT_DOWNLOADED -> showDownloadButton()
                STATE_DOWNLOADED -> showOpenButton()
                STATE_IS_DOWNLOADING -> showDownloadingState()
            }
        } else {
            if (isFree) {
                showDownloadWithoutLoginButton()
            } else {
                showBuyButton()
            }
        }
    }

    /**
     * Starts at STATE_NOT_IN_LIBRARY and changes only when the database holds a book whose ISBN
     * matches, ignoring case. A downloaded flag then wins over a download the library manager
     * marks as selected or running; otherwise the book counts as in the library but not
     * downloaded.
     */
    private val state: Int
        get() {
            var state = STATE_NOT_IN_LIBRARY

            if (book != null && book?.getIsbn()?.length!! > 0) {
                val dbBook = LibraryDatabase.getInstance()?.findBookByIsbn(book?.getIsbn()!!)

                if (dbBook != null
                    && book?.getIsbn().equals(dbBook.ISBN, true)
                ) {
                    val libraryBook =
                        TalrenixApp.getInstance()?.getLibraryManager()
                            ?.findBookByIsbn(book?.getIsbn())

                    // The database flag is checked first, so a downloaded book shows the open
                    // button even if the library manager still marks it for download.
                    if (dbBook.isDownloaded) {
                        state = STATE_DOWNLOADED
                    } else if (libraryBook != null &&
                        (libraryBook.isSelectedForDownload ||
                                libraryBook.isDownloading)
                    ) {
                        state = STATE_IS_DOWNLOADING
                    } else {
                        state = STATE_NOT_DOWNLOADED
                    }
                }
            }
            return state
        }

    fun bindBookInfo() {
        synopsisText?.setText(book?.getSynopsis())

        // The title is passed through Book.getTituloFiltrado before display, and getTitle must not
        // return null here.
        titleText?.setText(Book.getTituloFiltrado(book?.getTitle()!!))
        publisherText?.setText(book?.getPublisher())
        authorText?.setText(book?.getAuthorName())
    }

    /**
     * Uses the book's own URL unless it is null, empty or contains "shop.example"; otherwise it
     * builds a generic search URL from the ISBN with ca=20863. The own URL gets "?ca=20863" only
     * when it contains "ebook". Example: ".../ebook/123" becomes ".../ebook/123?ca=20863".
     */
    private fun buildBookUrl(book: ParcelableBook?): String {
        if(book?.getUrl() != null && !book.getUrl().isEmpty() &&
            !book.getUrl().contains("shop.example")) {
            var url = book.getUrl()

            if (url.contains("ebook")) {
                url += "?ca=20863"
            }

            return url
        }else {
            return "https://www.store.example/busqueda-generica?busqueda="+book?.getIsbn()+"&ca=20863"
        }
    }

    /**
     * Reorder-to-front brings an existing LibraryActivity forward instead of stacking a new one.
     * This activity then finishes, so back does not return to the detail screen.
     */
    private fun startLibraryActivity(i: Intent) {
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(i)
        requireActivity().finish()
    }

    private fun finishActivity() {
        requireActivity().finish()
    }


    /**
     * If dismiss throws, the exception is logged and dismissAllowingStateLoss is tried instead.
     * The field is cleared either way, so a second call does nothing.
     */
    private fun dismissLoadingDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog!!.dismiss()
            } catch (e: Exception) {
                LogUtil.e(e)
                if (loadingDialog != null) {
                    loadingDialog!!.dismissAllowingStateLoss()
                }
            }

            loadingDialog = null
        }
    }

    /**
     * Needs rootView to be inflated first, as onCreateView does. The type and size rows stay
     * hidden, and the progress bar starts hidden; only showDownloadingState makes it visible.
     */
    private fun bindViews() {
        synopsisText = rootView?.findViewById(R.id.synopsis_text)

        titleText = rootView?.findViewById(R.id.txtTitulo)
        publisherText = rootView?.findViewById(R.id.txtEditorial)
        authorText = rootView?.findViewById(R.id.txtAutor)

        coverImage = rootView?.findViewById(R.id.imgBookCover)

        downloadButton = rootView?.findViewById(R.id.btnDescargar)
        downloadButtonText = rootView?.findViewById(R.id.downloadButtonText)

        val typeContainer = rootView?.findViewById<View>(R.id.bookTypeContainer)
        typeContainer?.visibility = View.GONE

        val size = rootView?.findViewById<View>(R.id.bookSizeContainer)
        size?.visibility = View.GONE

        progressBar = rootView?.findViewById(R.id.pgDownloadIcon)
        progressBar?.visibility = View.GONE
    }

    fun showAddToLibraryButton() {
        downloadButtonText?.setText(R.string.add_book_to_your_library)
        downloadButton?.setOnClickListener { addFreeBook() }

        progressBar?.visibility = View.GONE
    }

    fun showDownloadingState() {
        downloadButtonText?.setText(R.string.book_is_downloading)
        downloadButtonText?.setEnabled(false)
        progressBar?.visibility = View.VISIBLE
    }

    /**
     * A logged-in user without shop permission gets the button hidden and no listener. Guests and
     * allowed users get the buy label and a click that opens buildBookUrl in the app's web view.
     */
    fun showBuyButton() {
        if (SessionManager.getInstance()!!.userIsLogged()) {
            if (!SessionManager.getInstance()!!.getUser().isShopAllowed()) {
                downloadButton?.visibility = View.GONE
                return
            }
        }

        downloadButtonText?.setText(R.string.buy_book)
        downloadButton?.setOnClickListener(View.OnClickListener {
            TalrenixApp.getInstance()
                ?.openWebView(requireActivity(), buildBookUrl(book))
        })

        progressBar?.visibility = View.GONE
    }

    private fun showDownloadButton() {
        downloadButtonText?.setText(R.string.download_book)
        downloadButton?.setOnClickListener(View.OnClickListener {
            val i = Intent(getActivity(), LibraryActivity::class.java)
            i.putExtra("EXTRA_DOWNLOAD_BOOK", book?.getIsbn())

            startLibraryActivity(i)
        })

        progressBar?.visibility = View.GONE
    }

    /**
     * Shown through the activity's support fragment manager under the tag "dialog loading";
     * dismissLoadingDialog closes it and clears the field.
     */
    private fun showLoadingDialog() {
        loadingDialog =
            DialogHelper()
                .setStyle(ProgressDialog.STYLE_SPINNER)
                .setTitle(getString(R.string.dialog_free_book_title))
                .setMessage(getString(R.string.book_is_adding))
        if (loadingDialog != null) {
            loadingDialog!!.show(requireActivity().supportFragmentManager, "dialog loading")
        }
    }

    /**
     * For guests with a free book, the click passes the ISBN to setScreenName on the app and
     * closes the activity without opening the library.
     */
    fun showDownloadWithoutLoginButton() {
        downloadButtonText?.setText(R.string.detalle_descargar_sin_logear)
        downloadButton?.setOnClickListener {
            TalrenixApp.getInstance()
                ?.setScreenName(book?.getIsbn())
            finishActivity()
        }

        progressBar?.visibility = View.GONE
    }

    fun showOpenButton() {
        downloadButtonText?.setText(R.string.open_book)
        downloadButton?.setOnClickListener {
            val i = Intent(getActivity(), LibraryActivity::class.java)
            i.putExtra("EXTRA_OPEN_BOOK", book?.getIsbn())

            startLibraryActivity(i)
        }

        progressBar?.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(
            R.layout.book_detail_not_downloaded_fragment,
            container,
            false
        )
        bindViews()

        // book stays null when there are no arguments, and isFree is true only for a price of
        // exactly 0.0f. The havePreview check below needs a non-null book.
        book = (if (getArguments() != null) getArguments()!!.getParcelable(
            "book"
        ) else null)
        isFree = book?.getPrice() == 0.0f

        val imageLoader = ImageLoader.getInstance()
        imageLoader.displayImage(book?.getCover(), coverImage)


        bindBookInfo()
        updateButtonState()

        val buttonsContainer = rootView?.findViewById<DetailBookInfoButtonContainerView>(
            R.id.dbButtonContainer
        )
        buttonsContainer?.visibility = View.VISIBLE

        // Without a preview there is nothing to look inside
        if (!book!!.havePreview() && buttonsContainer != null) {
            buttonsContainer.hideLookInsideButton()
        }

        if (SessionManager.getInstance()!!.userIsLogged()) {
            if (!SessionManager.getInstance()!!.getUser().isFavouritesAllowed()) {
                buttonsContainer?.hideWishListButton()
            }
        }

        // The two buttons do no work here. They post LookInsideEvent with the ISBN and
        // AddToWishListEvent with the product id to the default EventBus, for whichever
        // subscribers are registered.
        buttonsContainer?.setOnAnyButtonClickListener(object :
            DetailBookInfoButtonContainerView.ButtonClickListener {
            override fun onLookInsideClick(v: View) {
                EventBus.getDefault().post(LookInsideEvent(book?.getIsbn()))
            }

            override fun onAddToWishListClick(v: View) {
                EventBus.getDefault().post(AddToWishListEvent(book?.getProductId()))
            }
        })

        return rootView
    }

    /**
     * Does nothing unless the book has a non-empty ISBN. Shows the loading dialog, then runs
     * AddFreeBookTask with the ISBN. Its callback closes the dialog and, if the fragment is still
     * added, either opens LibraryActivity with a sync-on-start extra when the result is "OK" or
     * logs the result and shows a toast.
     */
    private fun addFreeBook() {
        if (book != null && book?.getIsbn()?.length!! > 0) {
            showLoadingDialog()

            AddFreeBookTask({ isbn ->
                dismissLoadingDialog()
                // The user left the screen meanwhile: there is no activity to go on from.
                if (!isAdded) return@AddFreeBookTask
                if ("OK" == isbn) {
                    val i = Intent(getActivity(), LibraryActivity::class.java)
                    i.putExtra("EXTRA_SHOULD_SYNC_ON_START", true)

                    startLibraryActivity(i)
                } else {
                    LogUtil.w("Error adding free book: $isbn")
                    Toast.makeText(
                        requireActivity().getApplicationContext(), R.string.fallo_al_agregar_libro,
                        Toast.LENGTH_LONG
                    ).show()
                }
            },false).execute(
                book?.getIsbn()
            )
        }
    }

    companion object {
        // Button states of the book, as returned by the state property
        private const val STATE_NOT_IN_LIBRARY = 0
        private const val STATE_NOT_DOWNLOADED = 1
        private const val STATE_DOWNLOADED = 2
        private const val STATE_IS_DOWNLOADING = 3
    }
}
