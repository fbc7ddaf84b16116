/*
 * Holds typed references to the twenty-seven views of the filters layout: seven checkboxes, two
 * radio buttons, ten row layouts and eight count texts. inflate creates the layout without
 * attaching it, adds it to the parent only when asked, and passes the root to bind. bind looks up
 * every view by ID in a fixed order and throws on the first that is absent, so a returned binding
 * never holds a null view. The root is cast to ScrollView.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.talrenix.reader.R;

/**
 * View binding of layout/activity_filters.xml: status filters and sort order; each row (button*) and its checkbox toggle the same filter.
 */
public final class ActivityFiltersBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot; it is the view a caller adds to its hierarchy.
   */
  private final ScrollView rootView;

  /**
   * Filter checkboxes; bind requires each one, so callers can read and set their state without
   * null checks.
   */
  public final CheckBox checkBoxCollection;
  public final CheckBox checkBoxReading;
  public final CheckBox checkBoxReaded;
  public final CheckBox checkBoxUnread;
  public final CheckBox checkBoxNewBooks;
  public final CheckBox checkBoxDownloaded;
  public final CheckBox checkBoxWithoutDownloading;
  /**
   * The two sort choices, by author or by title; the binding only holds them and does nothing to
   * make them exclusive.
   */
  public final RadioButton radioButtonAuthor;
  public final RadioButton radioButtonTitle;
  /**
   * Row containers typed as LinearLayout; if the layout gives one of these IDs another view type,
   * the implicit cast in bind fails with ClassCastException.
   */
  public final LinearLayout buttonAuthor;
  public final LinearLayout buttonCaption;
  public final LinearLayout buttonCollection;
  public final LinearLayout buttonDownloaded;
  public final LinearLayout buttonNewBooks;
  public final LinearLayout buttonReaded;
  public final LinearLayout buttonShowAll;
  public final LinearLayout buttonTitle;
  public final LinearLayout buttonUnread;
  public final LinearLayout buttonWithoutDownloading;
  /**
   * Count labels; this binding never writes their text.
   */
  public final TextView textBookCount;
  public final TextView textReadingCount;
  public final TextView textReadedCount;
  public final TextView textUnreadCount;
  public final TextView textNewCount;
  public final TextView textDownloadedCount;
  public final TextView textNotDownloadedCount;
  public final TextView textCollectionsCount;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ActivityFiltersBinding(ScrollView rootView, CheckBox checkBoxCollection, CheckBox checkBoxReading, CheckBox checkBoxReaded, CheckBox checkBoxUnread, CheckBox checkBoxNewBooks, CheckBox checkBoxDownloaded, CheckBox checkBoxWithoutDownloading, RadioButton radioButtonAuthor, RadioButton radioButtonTitle, LinearLayout buttonAuthor, LinearLayout buttonCaption, LinearLayout buttonCollection, LinearLayout buttonDownloaded, LinearLayout buttonNewBooks, LinearLayout buttonReaded, LinearLayout buttonShowAll, LinearLayout buttonTitle, LinearLayout buttonUnread, LinearLayout buttonWithoutDownloading, TextView textBookCount, TextView textReadingCount, TextView textReadedCount, TextView textUnreadCount, TextView textNewCount, TextView textDownloadedCount, TextView textNotDownloadedCount, TextView textCollectionsCount) {
    this.rootView = rootView;
    this.checkBoxCollection = checkBoxCollection;
    this.checkBoxReading = checkBoxReading;
    this.checkBoxReaded = checkBoxReaded;
    this.checkBoxUnread = checkBoxUnread;
    this.checkBoxNewBooks = checkBoxNewBooks;
    this.checkBoxDownloaded = checkBoxDownloaded;
    this.checkBoxWithoutDownloading = checkBoxWithoutDownloading;
    this.radioButtonAuthor = radioButtonAuthor;
    this.radioButtonTitle = radioButtonTitle;
    this.buttonAuthor = buttonAuthor;
    this.buttonCaption = buttonCaption;
    this.buttonCollection = buttonCollection;
    this.buttonDownloaded = buttonDownloaded;
    this.buttonNewBooks = buttonNewBooks;
    this.buttonReaded = buttonReaded;
    this.buttonShowAll = buttonShowAll;
    this.buttonTitle = buttonTitle;
    this.buttonUnread = buttonUnread;
    this.buttonWithoutDownloading = buttonWithoutDownloading;
    this.textBookCount = textBookCount;
    this.textReadingCount = textReadingCount;
    this.textReadedCount = textReadedCount;
    this.textUnreadCount = textUnreadCount;
    this.textNewCount = textNewCount;
    this.textDownloadedCount = textDownloadedCount;
    this.textNotDownloadedCount = textNotDownloadedCount;
    this.textCollectionsCount = textCollectionsCount;
  }

  /**
   * Narrowed from the interface's View to ScrollView, so callers get the concrete type without a
   * cast.
   */
  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, layout parameters on the layout's root are not resolved against any container.
   */
  public static ActivityFiltersBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityFiltersBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is false here even when the caller asks to attach, so the returned view is
    // the layout's own root and bind can cast it; the addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_filters, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup goes through the shared id variable, so the exception built by missing names the
   * exact view that was absent; a layout without checkBoxReading, for example, fails right after
   * checkBoxCollection is found, with a message naming checkBoxReading.
   */
  public static ActivityFiltersBinding bind(View rootView) {
    int id;
    id = R.id.checkBoxCollection;
    CheckBox checkBoxCollection = rootView.findViewById(id);
    if (checkBoxCollection == null) {
      throw missing(rootView, id);
    }
    id = R.id.checkBoxReading;
    CheckBox checkBoxReading = rootView.findViewById(id);
    if (checkBoxReading == null) {
      throw missing(rootView, id);
    }
    id = R.id.checkBoxReaded;
    CheckBox checkBoxReaded = rootView.findViewById(id);
    if (checkBoxReaded == null) {
      throw missing(rootView, id);
    }
    id = R.id.checkBoxUnread;
    CheckBox checkBoxUnread = rootView.findViewById(id);
    if (checkBoxUnread == null) {
      throw missing(rootView, id);
    }
    id = R.id.checkBoxNewBooks;
    CheckBox checkBoxNewBooks = rootView.findViewById(id);
    if (checkBoxNewBooks == null) {
      throw missing(rootView, id);
    }
    id = R.id.checkBoxDownloaded;
    CheckBox checkBoxDownloaded = rootView.findViewById(id);
    if (checkBoxDownloaded == null) {
      throw missing(rootView, id);
    }
    id = R.id.checkBoxWithoutDownloading;
    CheckBox checkBoxWithoutDownloading = rootView.findViewById(id);
    if (checkBoxWithoutDownloading == null) {
      throw missing(rootView, id);
    }
    // Radio buttons follow the checkboxes in lookup order; the order only decides which absent
    // view is reported when several are missing.
    id = R.id.radioButtonAuthor;
    RadioButton radioButtonAuthor = rootView.findViewById(id);
    if (radioButtonAuthor == null) {
      throw missing(rootView, id);
    }
    id = R.id.radioButtonTitle;
    RadioButton radioButtonTitle = rootView.findViewById(id);
    if (radioButtonTitle == null) {
      throw missing(rootView, id);
    }
    // When adding a view, keep its lookup, its field, its constructor parameter and its argument
    // in the final call at the same position, because the constructor takes every view by
    // position.
    id = R.id.buttonAuthor;
    LinearLayout buttonAuthor = rootView.findViewById(id);
    if (buttonAuthor == null) {
      throw missing(rootView, id);
    }
    id = R.id.buttonCaption;
    LinearLayout buttonCaption = rootView.findViewById(id);
    if (buttonCaption == null) {
      throw missing(rootView, id);
    }
    id = R.id.buttonCollection;
    LinearLayout buttonCollection = rootView.findViewById(id);
    if (buttonCollection == null) {
      throw missing(rootView, id);
    }
    id = R.id.buttonDownloaded;
    LinearLayout buttonDownloaded = rootView.findViewById(id);
    if (buttonDownloaded == null) {
      throw missing(rootView, id);
    }
    id = R.id.buttonNewBooks;
    LinearLayout buttonNewBooks = rootView.findViewById(id);
    if (buttonNewBooks == null) {
      throw missing(rootView, id);
    }
    id = R.id.buttonReaded;
    LinearLayout buttonReaded = rootView.findViewById(id);
    if (buttonReaded == null) {
      throw missing(rootView, id);
    }
    id = R.id.buttonShowAll;
    LinearLayout buttonShowAll = rootView.findViewById(id);
    if (buttonShowAll == null) {
      throw missing(rootView, id);
    }
    id = R.id.buttonTitle;
    LinearLayout buttonTitle = rootView.findViewById(id);
    if (buttonTitle == null) {
      throw missing(rootView, id);
    }
    id = R.id.buttonUnread;
    LinearLayout buttonUnread = rootView.findViewById(id);
    if (buttonUnread == null) {
      throw missing(rootView, id);
    }
    id = R.id.buttonWithoutDownloading;
    LinearLayout buttonWithoutDownloading = rootView.findViewById(id);
    if (buttonWithoutDownloading == null) {
      throw missing(rootView, id);
    }
    // findViewById searches the whole subtree under the root, so the count texts may sit at any
    // depth inside the ScrollView.
    id = R.id.textBookCount;
    TextView textBookCount = rootView.findViewById(id);
    if (textBookCount == null) {
      throw missing(rootView, id);
    }
    id = R.id.textReadingCount;
    TextView textReadingCount = rootView.findViewById(id);
    if (textReadingCount == null) {
      throw missing(rootView, id);
    }
    id = R.id.textReadedCount;
    TextView textReadedCount = rootView.findViewById(id);
    if (textReadedCount == null) {
      throw missing(rootView, id);
    }
    id = R.id.textUnreadCount;
    TextView textUnreadCount = rootView.findViewById(id);
    if (textUnreadCount == null) {
      throw missing(rootView, id);
    }
    id = R.id.textNewCount;
    TextView textNewCount = rootView.findViewById(id);
    if (textNewCount == null) {
      throw missing(rootView, id);
    }
    id = R.id.textDownloadedCount;
    TextView textDownloadedCount = rootView.findViewById(id);
    if (textDownloadedCount == null) {
      throw missing(rootView, id);
    }
    id = R.id.textNotDownloadedCount;
    TextView textNotDownloadedCount = rootView.findViewById(id);
    if (textNotDownloadedCount == null) {
      throw missing(rootView, id);
    }
    id = R.id.textCollectionsCount;
    TextView textCollectionsCount = rootView.findViewById(id);
    if (textCollectionsCount == null) {
      throw missing(rootView, id);
    }
    // Arguments are positional and many share a type, so a swapped pair still compiles but binds
    // the wrong view; the order must match the constructor's parameter list.
    return new ActivityFiltersBinding((ScrollView) rootView, checkBoxCollection, checkBoxReading, checkBoxReaded, checkBoxUnread, checkBoxNewBooks, checkBoxDownloaded, checkBoxWithoutDownloading, radioButtonAuthor, radioButtonTitle, buttonAuthor, buttonCaption, buttonCollection, buttonDownloaded, buttonNewBooks, buttonReaded, buttonShowAll, buttonTitle, buttonUnread, buttonWithoutDownloading, textBookCount, textReadingCount, textReadedCount, textUnreadCount, textNewCount, textDownloadedCount, textNotDownloadedCount, textCollectionsCount);
  }

  /**
   * Builds, not throws, the exception; getResourceName turns the numeric ID into its resource name
   * for the message.
   */
  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: "
        + rootView.getResources().getResourceName(id));
  }
}
