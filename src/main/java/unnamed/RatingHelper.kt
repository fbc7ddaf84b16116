package unnamed

import android.content.Context
import androidx.fragment.app.FragmentActivity

/**
 * Shows the rating panel (RatingFragment) over the activity's content, under the tag the activity
 * uses to give it the back press first.
 */
object RatingHelper {
    const val FRAGMENT_TAG = "FRAGMENT_TAG"

    /**
     * Only for fragment activities; an automatic request (manual false means automatic) is skipped
     * while a panel is already shown.
     */
    fun showRatingDialog(context: Context, manual: Boolean) {
        // Any other kind of context returns without showing anything.
        val activity = context as? FragmentActivity ?: return
        val fragmentManager = activity.supportFragmentManager
        // Skipped for either value of manual; once the state is saved, commit would throw.
        if (fragmentManager.findFragmentByTag(FRAGMENT_TAG) != null || fragmentManager.isStateSaved) {
            return
        }
        fragmentManager.beginTransaction()
            .add(android.R.id.content, RatingFragment(), FRAGMENT_TAG)
            .commit()
    }
}
