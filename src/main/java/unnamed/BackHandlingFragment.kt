package unnamed

import androidx.fragment.app.Fragment

/**
 * A fragment that is offered the activity's back press first.
 */
abstract class BackHandlingFragment : Fragment() {
    /** True when the fragment consumed the back press. */
    open fun onBackPressed(): Boolean = false

    /**
     * This is final; override onBackPressed to handle the back press.
     */
    fun handlesBackPress(): Boolean = onBackPressed()
}
