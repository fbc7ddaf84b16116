/*
 * Binds the privacy policy layout: inflate creates it detached, adds it to the parent only when
 * asked, and hands the root to bind, which casts the root to ScrollView and looks up the accept
 * button.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import androidx.viewbinding.ViewBinding;
import com.talrenix.reader.R;

/**
 * View binding of layout/activity_privacy_policy.xml: the privacy policy text and its accept button.
 */
public final class ActivityPrivacyPolicyBinding implements ViewBinding {
  private final ScrollView rootView;

  public final Button acceptPolicyButton;

  private ActivityPrivacyPolicyBinding(ScrollView rootView, Button acceptPolicyButton) {
    this.rootView = rootView;
    this.acceptPolicyButton = acceptPolicyButton;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  public static ActivityPrivacyPolicyBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityPrivacyPolicyBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityPrivacyPolicyBinding bind(View rootView) {
    // No null check is made: if the layout lacks this ID, the binding is still built with a null
    // acceptPolicyButton, and the absence shows only when a caller uses it.
    return new ActivityPrivacyPolicyBinding((ScrollView) rootView,
        (Button) rootView.findViewById(R.id.acceptPolicyButton));
  }

}
