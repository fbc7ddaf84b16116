/*
 * Shows a selection panel with cancel, accept and select-all buttons by shrinking a host view so
 * the panel appears, and reports each button press to listener. onCreateView must run first,
 * because it inflates the layout and builds the click and animation listeners that showPanel and
 * hidePanel later use. Both methods check panelShown, so each transition runs only once. The
 * buttons have click listeners only while the panel is shown. The view to resize comes from the id
 * passed to create, or from the activity's bookshelf container when the fragment has no arguments.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.talrenix.reader.R

class MultipleSelectionFragment :  Fragment() {
    /**
     * Records what select-all did last; true means the button now offers to unselect all.
     */
    private var allSelected = false

    interface MultipleSelectionListener {
        fun onCancel()
        fun onAccept()
        fun onSelectAllChanged(allSelected: Boolean)
    }

    private var cancelClickListener : View.OnClickListener? = null
    private var acceptClickListener : View.OnClickListener? = null
    private var selectAllClickListener : View.OnClickListener? = null

    private var expandListener : Animation.AnimationListener? = null
    private var collapseListener : Animation.AnimationListener? = null

    private var rootView : ViewGroup? = null

    private var panelShown = false

    /**
     * Must be set before any button is pressed, since the click handlers dereference it with !!.
     */
    var listener : MultipleSelectionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.multiple_selection_fragment, container, false) as ViewGroup

        cancelClickListener = View.OnClickListener {
            listener!!.onCancel()
        }
        acceptClickListener = View.OnClickListener {
            listener!!.onAccept()
        }
        // Label and icon are set from the state before the toggle, so they show the next action:
        // starting from false, a press shows the unselect-all text and icon and reports true.
        selectAllClickListener = View.OnClickListener {

            if (allSelected) {
                rootView!!.findViewById<TextView>(R.id.tvSelectAll).setText(R.string.dialog_multiple_selection_select_all)
                rootView!!.findViewById<ImageView>(R.id.selectAllICon).setImageResource(R.drawable.ic_select_all)
            } else {
                rootView!!.findViewById<TextView>(R.id.tvSelectAll).setText(R.string.dialog_multiple_selection_unselect_all)
                rootView!!.findViewById<ImageView>(R.id.selectAllICon).setImageResource(R.drawable.ic_unselect_all)
            }

            allSelected = !allSelected
            listener!!.onSelectAllChanged(allSelected)
        }

        // Both animation listeners hold this panel: the expand one makes it visible when the
        // animation starts, and the collapse one hides it when the animation ends.
        val view = rootView!!.findViewById<LinearLayout>(R.id.downloadAllPanel)

        expandListener = ExpandAnimationListener(view)
        collapseListener = CollapseAnimationListener(view)

        return rootView
    }

    private fun attachClickListeners() {
        rootView!!.findViewById<View>(R.id.cancelButton).setOnClickListener(cancelClickListener)
        rootView!!.findViewById<View>(R.id.rlAcceptButton).setOnClickListener(acceptClickListener)
        rootView!!.findViewById<View>(R.id.selectAllButton).setOnClickListener(selectAllClickListener)
    }

    private fun detachClickListeners() {
        rootView!!.findViewById<View>(R.id.cancelButton).setOnClickListener(null)
        rootView!!.findViewById<View>(R.id.rlAcceptButton).setOnClickListener(null)
        rootView!!.findViewById<View>(R.id.selectAllButton).setOnClickListener(null)
    }

    private fun animatePanelIn() {
        attachClickListeners()

        val bookShelfView = resizableView

        val popupView = rootView!!.findViewById<LinearLayout>(R.id.downloadAllPanel)

        // Shrinks the resizable view by the panel's height, for example from 800 to 680 pixels for
        // a 120-pixel panel.
        bookShelfView.startAnimation(
            createAnimation(
                bookShelfView,
                bookShelfView.height - popupView.height,
                expandListener
            )
        )
    }

    fun showPanel() {
        // Repeated calls are ignored, so the host view is never shrunk twice by the panel's
        // height.
        if (panelShown) {
            return
        }
        panelShown = true
        animatePanelIn()
    }

    fun hidePanel() {
        if (!panelShown) {
            return
        }
        panelShown = false
        animatePanelOut()
    }

    private fun animatePanelOut() {
        detachClickListeners()

        val bookShelfView = resizableView

        val popupView = rootView!!.findViewById<LinearLayout>(R.id.downloadAllPanel)

        // Grows the view back by the panel's height, which restores its earlier size if neither
        // view changed size in between.
        bookShelfView.startAnimation(
            createAnimation(
                bookShelfView,
                bookShelfView.height + popupView.height,
                collapseListener
            )
        )
    }

    private val resizableView : View
        get() {
            return if (arguments != null) {
                // The id stored by create is looked up in the activity, not in this fragment's
                // layout, each time the property is read.
                requireActivity().findViewById(requireArguments().getInt(KEY_RESIZABLE_VIEW_ID))
            } else {
                requireActivity().findViewById(R.id.bookshelfContainer) // No arguments: fall back to the bookshelf container
            }
        }

    val isPanelShown: Boolean
        get() = panelShown

    /**
     * Same flag as isPanelShown: selection mode is on exactly while the panel is shown.
     */
    val isMultipleSelectionEnabled: Boolean
        get() = panelShown

    /** Starts the selection over: nothing selected, and the select-all button offers to select all. */
    fun clearSelection() {
        allSelected = false
        // The ?. calls leave the views alone when onCreateView has not run yet, while the flag is
        // still reset; the listener is not notified.
        rootView?.findViewById<TextView>(R.id.tvSelectAll)?.setText(R.string.dialog_multiple_selection_select_all)
        rootView?.findViewById<ImageView>(R.id.selectAllICon)?.setImageResource(R.drawable.ic_select_all)
    }

    fun dismiss() = hidePanel()

    companion object Factory {

        private const val KEY_RESIZABLE_VIEW_ID = "KEY_RESIZABLE_VIEW_ID"

        // The id goes into the fragment arguments, which the framework restores when it recreates
        // the fragment.
        fun create(resizableViewId: Int): MultipleSelectionFragment {
            val fragment = MultipleSelectionFragment()
            val args = Bundle()
            args.putInt(KEY_RESIZABLE_VIEW_ID, resizableViewId)
            fragment.arguments = args
            return fragment
        }
    }
}

/**
 * Animates the view's height from its current value to targetHeight; the height stays set after
 * the animation ends.
 */
private fun createAnimation(view: View, targetHeight: Int, listener: Animation.AnimationListener?): Animation {
    // Captured once, so every frame interpolates from the same start: with start 800, target 680
    // and interpolated time 0.5, the height becomes 740.
    val startHeight = view.height
    val animation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            view.layoutParams.height = startHeight + ((targetHeight - startHeight) * interpolatedTime).toInt()
            view.requestLayout()
        }

        // Tells the framework that this animation changes the view's layout bounds.
        override fun willChangeBounds(): Boolean = true
    }
    // Duration in milliseconds.
    animation.duration = 250
    animation.setAnimationListener(listener)
    return animation
}

/** Makes the panel visible as the resizable view starts shrinking. */
private class ExpandAnimationListener(private val panel: View) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
        panel.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}
}

/** Hides the panel once the resizable view has grown back over it. */
private class CollapseAnimationListener(private val panel: View) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        // INVISIBLE rather than GONE, so the panel keeps its space in the layout.
        panel.visibility = View.INVISIBLE
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
