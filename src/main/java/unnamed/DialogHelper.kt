package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * One dialog for the whole app, configured through chained setters before show(fm, tag).
 * Type 0 is a progress dialog (spinner, title, message, not cancelable), type 1 has a single
 * button and type 2 a positive and a negative button. Without a type, a dialog with button texts
 * or input lines gets its buttons and any other is a progress dialog. Input lines add a text field.
 * A positive click runs its listener, which dismisses the dialog itself when done; without a
 * listener the click just dismisses. The negative button always dismisses.
 */
class DialogHelper : DialogFragment() {

    /**
     * Null means dialogType() infers the type from the button texts and input lines.
     */
    private var type: Int? = null
    private var iconRes = 0
    private var title: String? = null
    private var message: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    /**
     * Above zero adds a text field with this many as its maximum lines, except in a type 0 dialog.
     */
    private var inputLines = 0
    private var positiveListener: ((View) -> Unit)? = null
    /**
     * Set in onCreateDialog. It stays null before that and for dialogs without input.
     */
    private var input: EditText? = null

    fun setType(type: Int): DialogHelper = apply { this.type = type }

    fun setDialogType(type: Int): DialogHelper = setType(type)

    /**
     * The style here is the dialog type, not DialogFragment's setStyle(int, int).
     */
    fun setStyle(style: Int): DialogHelper = setType(style)

    fun setIcon(iconRes: Int): DialogHelper = apply { this.iconRes = iconRes }

    fun setTitle(title: String?): DialogHelper = apply { this.title = title }

    fun setMessage(message: String?): DialogHelper = apply { this.message = message }

    fun setText(text: String?): DialogHelper = setMessage(text)

    fun setDescription(text: String?): DialogHelper = setMessage(text)

    fun setInputLines(lines: Int): DialogHelper = apply { inputLines = lines }

    fun setPositiveButton(text: String?): DialogHelper = apply { positiveText = text }

    fun setPositiveText(text: String?): DialogHelper = setPositiveButton(text)

    fun setAcceptText(text: String?): DialogHelper = setPositiveButton(text)

    fun setButtonText(text: String?): DialogHelper = setPositiveButton(text)

    fun setNegativeButton(text: String?): DialogHelper = apply { negativeText = text }

    fun setNegativeText(text: String?): DialogHelper = setNegativeButton(text)

    fun setCancelText(text: String?): DialogHelper = setNegativeButton(text)

    /**
     * All the listener setters write the same field, so the last one set wins.
     */
    fun setPositiveClickListener(listener: (View?) -> Unit): DialogHelper = apply { positiveListener = listener }

    fun setOnPositiveClick(listener: (View) -> Unit): DialogHelper = apply { positiveListener = listener }

    fun setOnButtonClickListener(listener: (View) -> Unit): DialogHelper = apply { positiveListener = listener }

    /** The accept listener runs after the dialog is dismissed. */
    fun setOnAcceptListener(listener: (View) -> Unit): DialogHelper = apply {
        // This replaces any listener set earlier.
        positiveListener = { v -> dismissAllowingStateLoss(); listener(v) }
    }

    /**
     * Empty before the dialog is created, and for a dialog without a text field.
     */
    fun getInputText(): String = input?.text?.toString() ?: ""

    fun showError(error: String?) {
        input?.error = error
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A progress dialog cannot be closed by the back key or by touching outside it.
        if (dialogType() == 0) isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireActivity throws when the fragment is not attached.
        val builder = AlertDialog.Builder(requireActivity())
        if (title != null) builder.setTitle(title)
        if (message != null) builder.setMessage(message)
        if (iconRes != 0) builder.setIcon(iconRes)
        val type = dialogType()
        when {
            // A progress dialog gets the spinner and no text field, even when inputLines is set.
            type == 0 -> builder.setView(ProgressBar(requireActivity()))
            inputLines > 0 -> {
                input = EditText(requireActivity()).apply { maxLines = inputLines }
                builder.setView(input)
            }
        }
        if (type != 0) {
            // The real click handling is set in onStart, so a positive click does not always close.
            builder.setPositiveButton(positiveText ?: getString(android.R.string.ok), null)
            // A type 1 dialog also gets a negative button once a negative text is set.
            if (type == 2 || negativeText != null) {
                builder.setNegativeButton(negativeText ?: getString(android.R.string.cancel), null)
            }
        }
        return builder.create()
    }

    /**
     * The inferred type is never 1. An untyped dialog with only a positive text still gets a
     * Cancel button.
     */
    private fun dialogType(): Int =
        type ?: if (positiveText != null || negativeText != null || inputLines > 0) 2 else 0

    /**
     * The buttons exist only once the dialog is shown, so their click handling is replaced here.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog as? AlertDialog ?: return
        // Replacing the listener stops AlertDialog from dismissing on every click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener { v ->
            val listener = positiveListener
            // The listener is read at click time, so one set after showing still applies.
            if (listener != null) listener(v) else dismissAllowingStateLoss()
        }
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setOnClickListener { dismissAllowingStateLoss() }
    }

    companion object {
        /** Shows the no-connection notice. */
        fun show(activity: Activity?, fragmentManager: FragmentManager?) {
            showNoConnectionDialog(activity, fragmentManager)
        }

        fun showNoConnectionDialog(activity: Activity?, fragmentManager: FragmentManager?) {
            // Nothing is shown without both an activity and a fragment manager.
            if (activity == null || fragmentManager == null) return
            ConnectionDialog.create(activity).show(fragmentManager, "Connection Dialog")
        }
    }
}
