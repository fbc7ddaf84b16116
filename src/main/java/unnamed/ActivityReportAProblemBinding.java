/*
 * Binds the report-a-problem form (user label, books spinner, description field and send button)
 * to typed fields. Both inflate paths end in bind, which finds each view by ID and throws on the
 * first one missing, so a binding only exists when all four views are there.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.talrenix.reader.R;

/**
 * View binding of layout/activity_report_a_problem.xml: the report-a-problem form.
 */
public final class ActivityReportAProblemBinding implements ViewBinding {
  private final ScrollView rootView;

  public final TextView userTextView;
  public final Spinner booksSpinner;
  public final EditText problemDescriptionTextView;
  public final Button sendButton;

  private ActivityReportAProblemBinding(ScrollView rootView, TextView userTextView, Spinner booksSpinner, EditText problemDescriptionTextView, Button sendButton) {
    this.rootView = rootView;
    this.userTextView = userTextView;
    this.booksSpinner = booksSpinner;
    this.problemDescriptionTextView = problemDescriptionTextView;
    this.sendButton = sendButton;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  public static ActivityReportAProblemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityReportAProblemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent only shapes the root's layout params here. Attaching happens separately, and a
    // null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_report_a_problem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityReportAProblemBinding bind(View rootView) {
    int id;
    id = R.id.userTextView;
    TextView userTextView = rootView.findViewById(id);
    if (userTextView == null) {
      throw missing(rootView, id);
    }
    id = R.id.booksSpinner;
    Spinner booksSpinner = rootView.findViewById(id);
    if (booksSpinner == null) {
      throw missing(rootView, id);
    }
    id = R.id.problemDescriptionTextView;
    // The description is an EditText despite its field name; a TextView or any other type at this
    // ID fails at this assignment with a ClassCastException.
    EditText problemDescriptionTextView = rootView.findViewById(id);
    if (problemDescriptionTextView == null) {
      throw missing(rootView, id);
    }
    id = R.id.sendButton;
    Button sendButton = rootView.findViewById(id);
    if (sendButton == null) {
      throw missing(rootView, id);
    }
    // The root must be a ScrollView, or this cast throws.
    return new ActivityReportAProblemBinding((ScrollView) rootView, userTextView, booksSpinner, problemDescriptionTextView, sendButton);
  }

  /**
   * The message gives the ID's resource name, so a missing view is named as it appears in the
   * layout.
   */
  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: "
        + rootView.getResources().getResourceName(id));
  }
}
