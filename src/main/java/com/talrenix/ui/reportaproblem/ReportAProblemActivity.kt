/*
 * Lets a signed-in user describe a problem, optionally tied to one of their library books, and
 * sends it as an email. onCreate inflates the binding, fills in the login label and the book
 * spinner, then wires up the send button. onSendClicked checks for a connection and non-empty text
 * before sendEmail builds the message from the spinner selection, device data and app version. The
 * activity finishes after every send attempt, whether it succeeded or not, and a failed attempt is
 * posted to EventBus as a ReportErrorEvent.
 */
package com.talrenix.ui.reportaproblem

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import com.talrenix.TalrenixApp
import com.talrenix.events.ReportErrorEvent
import com.talrenix.model.Book
import com.talrenix.reader.R
import com.talrenix.ui.base.BaseActivity
import com.talrenix.utils.LogUtil
import com.talrenix.utils.SessionManager
import com.talrenix.utils.Utils
import com.talrenix.utils.crouton
import com.talrenix.utils.text
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Vector
import unnamed.ActivityReportAProblemBinding
import unnamed.DialogHelper
import unnamed.EmailBuilder
import unnamed.MessageUtil
import de.greenrobot.event.EventBus

class ReportAProblemActivity : BaseActivity() {

    lateinit var binding: ActivityReportAProblemBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        trackMethod()
        super.onCreate(savedInstanceState)
        // Must run before initViews and setupListeners, because both read the lateinit binding and
        // would throw UninitializedPropertyAccessException otherwise.
        inflateBinding()
        setActionBarTitle(R.string.app_name_talrenix)
        setOnlyTitleActionBarWithBackButton()
        initViews()
        setupListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home finishes the screen, but the item still goes to the base class, and its result is
        // returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        trackMethod()
        super.onPause()
        MessageUtil.dismiss()
    }


    private fun setupListeners() {
        binding.sendButton.setOnClickListener { v ->
            onSendClicked(binding, this, v)
        }
    }

    private fun inflateBinding() {
        trackMethod()
        binding = ActivityReportAProblemBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    private fun initViews() {
        setUserLogin()
        setupSpinner()
    }

    private fun setupSpinner() {
        val spinner = binding.booksSpinner
        // Both lookups use !!, so a missing app instance or library manager throws a
        // NullPointerException here.
        val talrenixApp = TalrenixApp.getInstance()!!
        val libraryManager = talrenixApp.getLibraryManager()!!
        val allBooks = libraryManager.getAllBooks()

        val adaptador = createBookAdapter(allBooks)
        spinner.adapter = adaptador
        // Index 0 is always the generic entry that getBookTitles inserts, so the form starts with
        // no specific book chosen.
        spinner.setSelection(0)
    }

    private fun setUserLogin() {
        val userName = SessionManager.getInstance()!!.user.login
        binding.userTextView.text = userName
    }

    private fun createBookAdapter(allBooks: Vector<Book>): ArrayAdapter<String> {
        val books = getBookTitles(allBooks)
        return ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, books).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
    }

    /**
     * Drops void books, cleans each title with Book.getTituloFiltrado and sorts with plain
     * String.compareTo, which is case-sensitive: the titles "b" and "A" come out as "A", "b"
     * because uppercase letters sort first. Duplicate titles are kept, and with no books the list
     * holds only the generic entry.
     */
    private fun getBookTitles(allBooks: Vector<Book>): MutableList<String> {
        val noVoidBooks = allBooks
            .filter { !it.isBookVoid() }
            .map { Book.getTituloFiltrado(it.titulo) }
            .sortedWith { a, b -> a.compareTo(b) }
            .toMutableList()
        // Inserted after sorting, so the generic entry stays first whatever its text is.
        noVoidBooks.add(0, getString(R.string.report_a_problem_question_any))
        return noVoidBooks
    }

    private fun onSendClicked(binding: ActivityReportAProblemBinding, activity: ReportAProblemActivity, v: View) {
        val description = binding.problemDescriptionTextView.text()
        // The check returns true when offline, after it has shown the no-connection dialog, so
        // nothing is sent in that case.
        if (!activity.checkConnectionOrShowDialog()) {
            // Only completely empty text is rejected; text made only of whitespace is still sent.
            if (description.equals("", ignoreCase = true)) {
                // Mostrar mensaje de error, campo vacío
                activity.crouton(getString(R.string.report_a_problem_question_error_empty))
            } else {
                try {
                    activity.sendEmail(description)
                } catch (e: Exception) {
                    LogUtil.e(e)
                    EventBus.getDefault().post(ReportErrorEvent())
                }
                // Reached after success and after a caught failure alike, so the user leaves the
                // screen either way.
                activity.finish()
            }
        }
    }

    /**
     * Comprueba si hay conexión de red, si no hay muestra un dialogo.
     */
    private fun ReportAProblemActivity.checkConnectionOrShowDialog(): Boolean =
        if (TalrenixApp.getInstance()!!.isNetworkConnected)  {
            false
        } else {
            DialogHelper.showNoConnectionDialog(this, supportFragmentManager)
            true
        }

    private fun sendEmail(description: String) {
        // The selected item is either a book title or the generic entry text, and it is passed on
        // unchanged.
        val bookSelected = binding.booksSpinner.selectedItem.toString()
        EmailBuilder(this)
                .setType("message/rfc822")
                .setRecipient(getString(R.string.report_mail_talrenix_recipient))
                .setSubject(getString(R.string.report_mail_talrenix_subject))
                .setTag("Email")
                .setBody(buildEmailBody(bookSelected, description))
                .send()
    }

    private fun buildEmailBody(bookTitle: String, description: String): String {
        // Gives day-month-year, 24-hour time and a numeric zone offset, followed by a trailing
        // space, formatted with the device locale.
        val formatter = SimpleDateFormat("dd-MM-yyyy HH:mm Z ", Locale.getDefault())
        val date = formatter.format(Date())
        // Argument order must match the placeholders of report_mail_talrenix_body: login, OS, app
        // version, device, book, date, description.
        return getString(R.string.report_mail_talrenix_body,
                SessionManager.getInstance()!!.user.login,
                "${android.os.Build.VERSION.CODENAME}, ${android.os.Build.VERSION.SDK_INT}",
                getVersionInfo(),
                "${Build.MANUFACTURER}: ${Build.MODEL}",
                bookTitle,
                date,
                description)
    }

    private fun getVersionInfo(): String {
        val appVersionName = Utils.getAppVersionName()
        val appVersionCode = Utils.getAppVersionCode()
        val partnerInfo = TalrenixApp.getPartnerInfo()!!
        // Produces "<name> (build <code>) - <market>"; a null partner info throws because of the
        // !!.
        return "$appVersionName (build $appVersionCode) - ${partnerInfo.infoMarket}"
    }
}
