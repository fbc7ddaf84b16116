/*
 * The setters store fields and return the builder for chaining, and send reads all the fields at
 * once into an ACTION_SEND intent.
 */
package unnamed

import android.app.Activity
import android.content.Intent

/** Builds an e-mail and hands it to the user's mail app through a chooser titled with the tag. */
class EmailBuilder(private val activity: Activity) {
    /**
     * This default MIME type stays on the intent unless setType replaces it.
     */
    private var type: String = "message/rfc822"
    private var recipient: String? = null
    private var subject: String? = null
    private var tag: String? = null
    private var body: String? = null

    fun setType(type: String) = apply { this.type = type }
    fun setRecipient(recipient: String) = apply { this.recipient = recipient }
    fun setSubject(subject: String) = apply { this.subject = subject }
    fun setTag(tag: String) = apply { this.tag = tag }
    fun setBody(body: String) = apply { this.body = body }

    fun send() {
        // The recipient goes in as a one-element array because EXTRA_EMAIL takes a String array;
        // unset fields are put as null extras.
        val intent = Intent(Intent.ACTION_SEND)
            .setType(type)
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)
        // Each call to send builds a fresh intent from the current fields, so the builder can be
        // changed and sent again.
        activity.startActivity(Intent.createChooser(intent, tag))
    }
}
