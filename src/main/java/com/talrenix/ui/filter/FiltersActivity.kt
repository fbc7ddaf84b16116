/*
 * Shows the library's book status filters and the sort choice, each with a count label, and
 * applies every change to the library as soon as it is made. onCreate inflates the layout and sets
 * up the action bar. If the app has a library manager, it then has FiltersViewModel load the
 * manager's filters and sort, and binds click listeners and count texts. Each click toggles one
 * filter or picks one sort in the view model, redraws every check state from the view model, and
 * calls applyFilters, so nothing is left to save when the screen closes. Listeners are attached
 * only after the view model is loaded, so no click can reach an unloaded model.
 */
package com.talrenix.ui.filter

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import com.talrenix.TalrenixApp
import com.talrenix.model.BookStatusFilter
import com.talrenix.reader.R
import dagger.hilt.android.AndroidEntryPoint
import unnamed.ActivityFiltersBinding
import unnamed.MessageDuration
import unnamed.MessageUtil

@AndroidEntryPoint
class FiltersActivity : Hilt_FiltersActivity(), View.OnClickListener {
    /**
     * Set in inflateBinding; being lateinit, any read through binding before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _binding: ActivityFiltersBinding

    private val binding: ActivityFiltersBinding
        get() = _binding

    private val viewModel: FiltersViewModel by viewModels()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before loadFilters, because bindViews and updateFilterStates read views from
        // the binding.
        inflateBinding()
        setOnlyTitleActionBarWithBackButton()
        setActionBarTitle(R.string.filters_activity_name)
        loadFilters()
    }

    private fun inflateBinding() {
        _binding = ActivityFiltersBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    private fun loadFilters() {
        // Without a library manager the screen shows a long message and returns before loading or
        // binding. The view model is never loaded, no listener is attached, and the non-null
        // assertion in loadFromLibraryManager is never reached.
        if (viewModel.isLibraryManagerMissing) {
            MessageUtil.make(
                this,
                R.string.filters_activity_library_manager_null_error,
                MessageDuration.LONG,
            )
                .show()
            return
        }

        viewModel.loadFromLibraryManager()
        bindViews()
    }

    private fun bindViews() {
        // Each checkbox or radio button and its paired button share this activity as listener, and
        // onClick maps both ids to one action. For example, checkBoxReading and buttonCaption both
        // toggle READING.
        binding.apply {
            checkBoxCollection.bindClickListener()
            checkBoxReading.bindClickListener()
            checkBoxReaded.bindClickListener()
            checkBoxUnread.bindClickListener()
            checkBoxNewBooks.bindClickListener()
            checkBoxDownloaded.bindClickListener()
            checkBoxWithoutDownloading.bindClickListener()
            radioButtonAuthor.bindClickListener()
            radioButtonTitle.bindClickListener()
            buttonAuthor.bindClickListener()
            buttonCaption.bindClickListener()
            buttonCollection.bindClickListener()
            buttonDownloaded.bindClickListener()
            buttonNewBooks.bindClickListener()
            buttonReaded.bindClickListener()
            buttonShowAll.bindClickListener()
            buttonTitle.bindClickListener()
            buttonUnread.bindClickListener()
            buttonWithoutDownloading.bindClickListener()
            // Counts come from the view model and read 0 when the manager has no books view. With
            // 12 books in total, filters_show_all is formatted with 12.
            textBookCount.setTextSafely(String.format(getString(R.string.filters_show_all), viewModel.bookCount))
            textReadingCount.setTextSafely(
                String.format(
                    getString(R.string.filters_placeholder_reading),
                    viewModel.readingCount,
                )
            )
            textReadedCount.setTextSafely(
                String.format(
                    getString(R.string.filters_placeholder_readed),
                    viewModel.readedCount,
                )
            )
            textUnreadCount.setTextSafely(
                String.format(
                    getString(R.string.filters_placeholder_unread),
                    viewModel.unreadCount,
                )
            )
            textNewCount.setTextSafely(String.format(getString(R.string.filters_placeholder_new), viewModel.newCount))
            textDownloadedCount.setTextSafely(
                String.format(
                    getString(R.string.filters_placeholder_downloaded),
                    viewModel.downloadedCount,
                ),
            )
            textNotDownloadedCount.setTextSafely(
                String.format(
                    getString(R.string.filters_placeholder_not_downloaded),
                    viewModel.notDownloadedCount,
                ),
            )
            // No count is passed for collections, so only the plain format result is shown.
            textCollectionsCount.setTextSafely(
                String.format(getString(R.string.filters_placeholder_collections))
            )
        }
        updateFilterStates()
    }

    /**
     * Sends the receiver's clicks to onClick.
     */
    private fun View.bindClickListener() {
        setOnClickListener(this@FiltersActivity)
    }

    /**
     * A null receiver skips the assignment instead of throwing.
     */
    private fun TextView?.setTextSafely(value: CharSequence?) {
        this?.text = value
    }

    private fun updateFilterStates() {
        val hasAllFilters = TalrenixApp.getInstance()?.libraryManager?.hasAllFilters() == true
        // The all-books label takes one of two fixed opaque colours, depending on whether the
        // library manager itself reports that all filters are on.
        val color = if (hasAllFilters) 0xFFAAAAAA.toInt() else 0xFF535353.toInt()
        binding.textBookCount.setTextColor(color)
        // Every check state is rewritten from the view model, so a widget's own toggle on tap is
        // replaced by what the model's set now holds.
        binding.checkBoxReading.setChecked(viewModel.isReadingSelected)
        binding.checkBoxReaded.setChecked(viewModel.isReadedSelected)
        binding.checkBoxUnread.setChecked(viewModel.isNotReadedSelected)
        binding.checkBoxNewBooks.setChecked(viewModel.isNewSelected)
        binding.checkBoxDownloaded.setChecked(viewModel.isDownloadedSelected)
        binding.checkBoxWithoutDownloading.setChecked(viewModel.isOnlineSelected)
        binding.checkBoxCollection.setChecked(viewModel.isCollectionsSelected)
        binding.radioButtonAuthor.setChecked(viewModel.isSortByAuthor)
        binding.radioButtonTitle.setChecked(viewModel.isSortByTitle)
    }

    /**
     * Each filter pair toggles membership: if the filter is in selectedFilters it is removed,
     * otherwise it is added. For example, tapping buttonUnread while NOT_READED is selected
     * removes it. Ids not listed skip the switch but still run the redraw, title change and
     * applyFilters below.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.buttonReaded,
            R.id.checkBoxReaded -> {
                if (viewModel.selectedFilters.contains(BookStatusFilter.READED)) {
                    viewModel.removeReaded()
                } else {
                    viewModel.addReaded()
                }
            }

            // Adds filters only and never removes any, so show-all cannot clear a selection.
            R.id.buttonShowAll -> viewModel.selectAllFilters()
            R.id.checkBoxReading,
            R.id.buttonCaption -> {
                if (viewModel.selectedFilters.contains(BookStatusFilter.READING)) {
                    viewModel.removeReading()
                } else {
                    viewModel.addReading()
                }
            }

            R.id.checkBoxCollection,
            R.id.buttonCollection -> {
                if (viewModel.selectedFilters.contains(BookStatusFilter.COLLECTIONS)) {
                    viewModel.removeCollections()
                } else {
                    viewModel.addCollections()
                }
            }

            R.id.checkBoxUnread,
            R.id.buttonUnread -> {
                if (viewModel.selectedFilters.contains(BookStatusFilter.NOT_READED)) {
                    viewModel.removeNotReaded()
                } else {
                    viewModel.addNotReaded()
                }
            }

            R.id.checkBoxNewBooks,
            R.id.buttonNewBooks -> {
                if (viewModel.selectedFilters.contains(BookStatusFilter.NEW)) {
                    viewModel.removeNew()
                } else {
                    viewModel.addNew()
                }
            }

            R.id.checkBoxDownloaded,
            R.id.buttonDownloaded -> {
                if (viewModel.selectedFilters.contains(BookStatusFilter.DOWNLOADED)) {
                    viewModel.removeDownloaded()
                } else {
                    viewModel.addDownloaded()
                }
            }

            R.id.checkBoxWithoutDownloading,
            R.id.buttonWithoutDownloading -> {
                if (viewModel.selectedFilters.contains(BookStatusFilter.ONLINE)) {
                    viewModel.removeOnline()
                } else {
                    viewModel.addOnline()
                }
            }

            // The opposite radio button is cleared directly, and then both are set again from the
            // view model's sort in updateFilterStates.
            R.id.radioButtonAuthor,
            R.id.buttonAuthor -> {
                binding.radioButtonTitle.setChecked(false)
                viewModel.setSortByAuthor()
            }

            R.id.radioButtonTitle,
            R.id.buttonTitle -> {
                binding.radioButtonAuthor.setChecked(false)
                viewModel.setSortByTitle()
            }
        }
        // Redraw, title change and applyFilters run after every click, so the library reflects
        // each toggle at once.
        updateFilterStates()
        setActionBarTitle(R.string.library_name)
        viewModel.applyFilters()
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home or up just finishes, because every change was already applied in onClick.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
