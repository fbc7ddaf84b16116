/*
 * Binds the statistics screen: six text views for the figures and two images, under a ScrollView
 * root. inflate builds the layout and calls bind, which finds every view by ID in field order and
 * throws on the first one missing, naming it by resource name. A binding therefore holds all eight
 * views or is never made.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.talrenix.reader.R;

/**
 * View binding of layout/activity_statistics.xml: the user's reading statistics.
 */
public final class ActivityStatisticsBinding implements ViewBinding {
  private final ScrollView rootView;

  /**
   * The six text fields come first and the two images last; bind and the constructor keep that
   * same order, so a new view must be added in the same place in all three.
   */
  public final TextView totalHoursReadingText;
  public final TextView booksReadText;
  public final TextView chunksPerHourText;
  public final TextView hoursPerBookText;
  public final TextView totalBooksText;
  public final TextView downloadedBooksText;
  public final ImageView totalReadImage;
  public final ImageView readingScheduleImage;

  private ActivityStatisticsBinding(ScrollView rootView, TextView totalHoursReadingText, TextView booksReadText, TextView chunksPerHourText, TextView hoursPerBookText, TextView totalBooksText, TextView downloadedBooksText, ImageView totalReadImage, ImageView readingScheduleImage) {
    this.rootView = rootView;
    this.totalHoursReadingText = totalHoursReadingText;
    this.booksReadText = booksReadText;
    this.chunksPerHourText = chunksPerHourText;
    this.hoursPerBookText = hoursPerBookText;
    this.totalBooksText = totalBooksText;
    this.downloadedBooksText = downloadedBooksText;
    this.totalReadImage = totalReadImage;
    this.readingScheduleImage = readingScheduleImage;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  public static ActivityStatisticsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityStatisticsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attaching is done by hand after inflation so the root gets parent-sized layout params in
    // either case. A null parent is only allowed when attachToParent is false.
    View root = inflater.inflate(R.layout.activity_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The single id variable is reused so that each failed lookup reports the ID it was just looking
   * for.
   */
  public static ActivityStatisticsBinding bind(View rootView) {
    int id;
    id = R.id.totalHoursReadingText;
    TextView totalHoursReadingText = rootView.findViewById(id);
    if (totalHoursReadingText == null) {
      throw missing(rootView, id);
    }
    id = R.id.booksReadText;
    TextView booksReadText = rootView.findViewById(id);
    if (booksReadText == null) {
      throw missing(rootView, id);
    }
    id = R.id.chunksPerHourText;
    TextView chunksPerHourText = rootView.findViewById(id);
    if (chunksPerHourText == null) {
      throw missing(rootView, id);
    }
    id = R.id.hoursPerBookText;
    TextView hoursPerBookText = rootView.findViewById(id);
    if (hoursPerBookText == null) {
      throw missing(rootView, id);
    }
    id = R.id.totalBooksText;
    TextView totalBooksText = rootView.findViewById(id);
    if (totalBooksText == null) {
      throw missing(rootView, id);
    }
    id = R.id.downloadedBooksText;
    TextView downloadedBooksText = rootView.findViewById(id);
    if (downloadedBooksText == null) {
      throw missing(rootView, id);
    }
    id = R.id.totalReadImage;
    // A view of another type at this ID, for example a TextView, fails at this assignment with a
    // ClassCastException rather than a missing-view error.
    ImageView totalReadImage = rootView.findViewById(id);
    if (totalReadImage == null) {
      throw missing(rootView, id);
    }
    id = R.id.readingScheduleImage;
    ImageView readingScheduleImage = rootView.findViewById(id);
    if (readingScheduleImage == null) {
      throw missing(rootView, id);
    }
    // The root cast fails if the layout's root is not a ScrollView.
    return new ActivityStatisticsBinding((ScrollView) rootView, totalHoursReadingText, booksReadText, chunksPerHourText, hoursPerBookText, totalBooksText, downloadedBooksText, totalReadImage, readingScheduleImage);
  }

  /**
   * Built, not thrown, so each caller's throw makes the null branch end.
   */
  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: "
        + rootView.getResources().getResourceName(id));
  }
}
