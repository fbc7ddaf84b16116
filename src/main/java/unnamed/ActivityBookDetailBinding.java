/*
 * Holds a typed reference to the book detail layout's fragment container. inflate creates the
 * layout and passes its root to bind, which looks up the container and throws if it is absent. The
 * root is cast to FrameLayout, so the layout's top view must be one.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.viewbinding.ViewBinding;
import com.talrenix.reader.R;

/**
 * View binding of layout/activity_book_detail.xml: the store book detail screen, a container for the book fragment.
 */
public final class ActivityBookDetailBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final FrameLayout detalleFragmentContainer;

  private ActivityBookDetailBinding(FrameLayout rootView, FrameLayout detalleFragmentContainer) {
    this.rootView = rootView;
    this.detalleFragmentContainer = detalleFragmentContainer;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityBookDetailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityBookDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching so that the returned view is the layout's own root, which bind
    // can cast; it is added to the parent afterwards only when asked.
    View root = inflater.inflate(R.layout.activity_book_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityBookDetailBinding bind(View rootView) {
    int id;
    id = R.id.detalle_fragment_container;
    FrameLayout detalleFragmentContainer = rootView.findViewById(id);
    if (detalleFragmentContainer == null) {
      throw missing(rootView, id);
    }
    return new ActivityBookDetailBinding((FrameLayout) rootView, detalleFragmentContainer);
  }

  /**
   * Returns rather than throws, and names the missing view by its resource name so a layout that
   * lacks it can be traced.
   */
  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: "
        + rootView.getResources().getResourceName(id));
  }
}
