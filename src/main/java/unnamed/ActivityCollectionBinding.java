/*
 * Binds the collection picker layout: a list of collections, the text for an empty list and an add
 * button. inflate creates the layout detached, adds it to the parent only when asked, and hands
 * the root to bind. bind looks up the three views in order and throws for the first one that is
 * missing, so a returned binding holds no null view. The root must be a LinearLayout for the final
 * cast to hold.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.talrenix.reader.R;

/**
 * View binding of layout/activity_collection.xml: the collection picker.
 */
public final class ActivityCollectionBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final RecyclerView rvCollections;
  public final TextView tvEmptyCollections;
  public final Button btnAdd;

  private ActivityCollectionBinding(LinearLayout rootView, RecyclerView rvCollections, TextView tvEmptyCollections, Button btnAdd) {
    this.rootView = rootView;
    this.rvCollections = rvCollections;
    this.tvEmptyCollections = tvEmptyCollections;
    this.btnAdd = btnAdd;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityCollectionBinding inflate(LayoutInflater inflater) {
    // With no parent, layout parameters on the layout's root are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  public static ActivityCollectionBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityCollectionBinding bind(View rootView) {
    // The shared id variable is set before each lookup so that the thrown message names the view
    // whose lookup failed.
    int id;
    id = R.id.rvCollections;
    RecyclerView rvCollections = rootView.findViewById(id);
    if (rvCollections == null) {
      throw missing(rootView, id);
    }
    id = R.id.tvEmptyCollections;
    TextView tvEmptyCollections = rootView.findViewById(id);
    if (tvEmptyCollections == null) {
      throw missing(rootView, id);
    }
    id = R.id.btnAdd;
    Button btnAdd = rootView.findViewById(id);
    if (btnAdd == null) {
      throw missing(rootView, id);
    }
    return new ActivityCollectionBinding((LinearLayout) rootView, rvCollections, tvEmptyCollections, btnAdd);
  }

  /**
   * Builds the exception for bind to throw, with the ID turned into its resource name.
   */
  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: "
        + rootView.getResources().getResourceName(id));
  }
}
