/*
 * Binds the settings screen (two checkboxes and three buttons) to typed fields. bind checks for
 * each view by ID in declaration order and throws a NullPointerException naming the first missing
 * one. inflate is a thin wrapper that builds the layout and then calls bind, so both entry points
 * apply the same checks.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import androidx.viewbinding.ViewBinding;
import com.talrenix.reader.R;

/**
 * View binding of layout/activity_settings.xml: the settings switches and links.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  private final ScrollView rootView;

  public final CheckBox analyticsCheckbox;
  public final CheckBox notificationsCheckbox;
  public final Button aboutButton;
  public final Button legalButton;
  public final Button rateButton;

  private ActivitySettingsBinding(ScrollView rootView, CheckBox analyticsCheckbox, CheckBox notificationsCheckbox, Button aboutButton, Button legalButton, Button rateButton) {
    this.rootView = rootView;
    this.analyticsCheckbox = analyticsCheckbox;
    this.notificationsCheckbox = notificationsCheckbox;
    this.aboutButton = aboutButton;
    this.legalButton = legalButton;
    this.rateButton = rateButton;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  public static ActivitySettingsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching gives correct layout params; the optional addView
    // then attaches it once. attachToParent with a null parent throws there.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root itself is not null-checked; a null root fails at the first findViewById.
   */
  public static ActivitySettingsBinding bind(View rootView) {
    int id;
    id = R.id.analyticsCheckbox;
    CheckBox analyticsCheckbox = rootView.findViewById(id);
    if (analyticsCheckbox == null) {
      throw missing(rootView, id);
    }
    id = R.id.notificationsCheckbox;
    CheckBox notificationsCheckbox = rootView.findViewById(id);
    if (notificationsCheckbox == null) {
      throw missing(rootView, id);
    }
    id = R.id.aboutButton;
    Button aboutButton = rootView.findViewById(id);
    if (aboutButton == null) {
      throw missing(rootView, id);
    }
    id = R.id.legalButton;
    Button legalButton = rootView.findViewById(id);
    if (legalButton == null) {
      throw missing(rootView, id);
    }
    id = R.id.rateButton;
    Button rateButton = rootView.findViewById(id);
    if (rateButton == null) {
      throw missing(rootView, id);
    }
    // All five lookups succeeded by this point. A root other than a ScrollView fails at this cast.
    return new ActivitySettingsBinding((ScrollView) rootView, analyticsCheckbox, notificationsCheckbox, aboutButton, legalButton, rateButton);
  }

  /**
   * getResourceName turns the int ID into its package:type/entry name for the message.
   */
  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: "
        + rootView.getResources().getResourceName(id));
  }
}
