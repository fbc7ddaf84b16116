/*
 * Holds the views of one collection row as fields. inflate builds the layout and hands its root to
 * bind, which finds the image and title views by id and fails at once if either is absent. getRoot
 * returns that root for the caller to show, and the root is also the container field.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.talrenix.reader.R;

/**
 * View binding of layout/item_recycle_collection.xml: one collection row.
 */
public final class ItemRecycleCollectionBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout container;
  public final ImageView image;
  public final TextView title;

  private ItemRecycleCollectionBinding(LinearLayout rootView, LinearLayout container, ImageView image, TextView title) {
    this.rootView = rootView;
    this.container = container;
    this.image = image;
    this.title = title;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemRecycleCollectionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemRecycleCollectionBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always inflates detached and adds the row by hand afterwards, so bind gets the row's own
    // root; attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.item_recycle_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemRecycleCollectionBinding bind(View rootView) {
    // id keeps the id currently being looked up, so missing can name whichever view was not found.
    int id;
    // The root is cast to LinearLayout, so a root of another type throws ClassCastException;
    // container and rootView are the same view.
    LinearLayout container = (LinearLayout) rootView;
    id = R.id.image;
    ImageView image = rootView.findViewById(id);
    if (image == null) {
      throw missing(rootView, id);
    }
    id = R.id.title;
    TextView title = rootView.findViewById(id);
    if (title == null) {
      throw missing(rootView, id);
    }
    return new ItemRecycleCollectionBinding((LinearLayout) rootView, container, image, title);
  }

  /**
   * Turns the id into its resource name, for example "com.talrenix.reader:id/title", so the
   * message says which view is missing.
   */
  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: "
        + rootView.getResources().getResourceName(id));
  }
}
