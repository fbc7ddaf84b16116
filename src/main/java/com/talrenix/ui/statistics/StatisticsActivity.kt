/*
 * Shows the reader's statistics. On creation it binds the layout, subscribes to the view model's
 * statistics, shows any cached statistics at once and, when the device is online, asks the view
 * model for fresh ones. Each value the view model publishes either redraws the screen with a
 * confirmation message or, when it is null, shows an error message. Offline, only the cached
 * values (if any) stay visible, next to an error message.
 */
package com.talrenix.ui.statistics

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import com.talrenix.TalrenixApp
import com.talrenix.model.Statistics
import com.talrenix.reader.R
import com.talrenix.ui.base.BaseActivity
import com.talrenix.utils.CacheUtils
import com.talrenix.utils.LogUtil
import com.talrenix.utils.crouton
import com.talrenix.utils.observe
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import unnamed.ActivityStatisticsBinding
import unnamed.MessageDuration

@AndroidEntryPoint
class StatisticsActivity : Hilt_StatisticsActivity() {
    private lateinit var binding: ActivityStatisticsBinding

    private val viewModel: StatisticsViewModel by viewModels()

    private fun setupBinding() {
        trackMethod()
        binding = ActivityStatisticsBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        trackMethod()
        super.onCreate(savedInstanceState)
        setupBinding()
        setOnlyTitleActionBarWithBackButton()
        setActionBarTitle(R.string.statistics_activity_name)
        // The observer is attached before loadStatistics starts the fetch, so the fetched result
        // is delivered through it.
        observeStatistics()
        loadStatistics()
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the up/home item finishes the activity; every item is still passed on to the
        // superclass handler.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showStatistics(statistics: Statistics) {
        binding.totalHoursReadingText.setText(statistics.totalHoursReading)
        binding.booksReadText.setText(statistics.booksReaded)
        binding.chunksPerHourText.setText(statistics.chunksPerHour)
        binding.hoursPerBookText.setText(statistics.hoursPerBook)

        // The book counts are filled only when both the library manager and its books view exist;
        // otherwise those fields keep their previous text.
        TalrenixApp.getInstance()!!.libraryManager?.booksView?.let {
            binding.totalBooksText.text = it.totalBooks.toString()
            binding.downloadedBooksText.text = it.downloadedBooks.toString()
        }

        // Chart images stored in the working directory; a default image is shown when missing
        val dirImages = TalrenixApp.getWorkingDirectory() + File.separator
        // decodeFile returns null when the file is missing or cannot be decoded, and that null
        // selects the default drawable.
        BitmapFactory.decodeFile(dirImages + "totalLeido.jpg").let {
            binding.totalReadImage.setImageBitmap(it ?: BitmapFactory.decodeResource(binding.totalReadImage.resources, R.drawable.ic_stats_default))
        }
        BitmapFactory.decodeFile(dirImages + "tusHorarios.jpg").let {
            binding.readingScheduleImage.setImageBitmap(it ?: BitmapFactory.decodeResource(binding.readingScheduleImage.resources, R.drawable.ic_stats_default))
        }
    }

    private fun loadStatistics() {
        // A failed cache read is logged as a warning and treated like an empty cache, so nothing
        // is shown until the fetch answers.
        val userStats: Statistics? = try {
            CacheUtils.loadStatisticsFromCache(applicationContext) as Statistics?
        } catch (e: Exception) {
            LogUtil.w(e.message)
            null
        }
        if (userStats != null) {
            showStatistics(userStats)
        }
        // Online, the fetched result arrives later through observeStatistics; offline, no request
        // is made and only the error message is added.
        if (TalrenixApp.getInstance()!!.isNetworkConnected) {
            viewModel.fetchUserStatistics(this)
        } else {
            crouton(this@StatisticsActivity,
                    getString(R.string.error_updating_statistics),
                    MessageDuration.ERROR)
        }
    }

    private fun observeStatistics() {
        // A null value is how the view model signals a failed request or a response without a
        // body, so it maps to the error message instead of clearing the screen.
        observe(this, viewModel.statistics) { statistics ->
            if (statistics != null) {
                showStatistics(statistics)
                crouton(this@StatisticsActivity,
                    getString(R.string.statistics_updated),
                    MessageDuration.CONFIRM)
            } else {
                crouton(this@StatisticsActivity,
                    getString(R.string.error_updating_statistics),
                    MessageDuration.ERROR)
            }
        }
    }
}
