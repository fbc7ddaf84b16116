package unnamed

import android.content.Context
import com.talrenix.reader.R

/**
 * The one-button dialog that tells the user a network connection is needed.
 */
object ConnectionDialog {
    fun create(context: Context?): DialogHelper {
        // Type 1 gives a single button.
        val dialog = DialogHelper().setDialogType(1)
        // Without a context the dialog has no title or message, and its button reads OK.
        if (context != null) {
            dialog.setTitle(context.getString(R.string.need_connection_dialog_title))
                .setMessage(context.getString(R.string.need_connection_dialog_text))
                .setButtonText(context.getString(R.string.accept_button))
        }
        return dialog
    }
}
