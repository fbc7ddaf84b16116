/*
 * Binds the register screen to typed fields. inflate builds the layout and passes its root to
 * bind, which looks up the included form and four views by ID and stops at the first one that is
 * absent. The binding is built once and its fields never change, so a reshaped layout needs a
 * fresh bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.talrenix.customView.PrivacyPolicyCheckbox;
import com.talrenix.reader.R;

/**
 * View binding of layout/activity_register.xml: the register screen.
 */
public final class ActivityRegisterBinding implements ViewBinding {
  private final ScrollView rootView;

  public final RegisterFormBinding registerForm;
  public final LinearLayout policyContainer;
  public final PrivacyPolicyCheckbox policyCheckbox;
  public final TextView privacyPolicyLink;
  public final Button submitButton;

  private ActivityRegisterBinding(ScrollView rootView, RegisterFormBinding registerForm, LinearLayout policyContainer, PrivacyPolicyCheckbox policyCheckbox, TextView privacyPolicyLink, Button submitButton) {
    this.rootView = rootView;
    this.registerForm = registerForm;
    this.policyContainer = policyContainer;
    this.policyCheckbox = policyCheckbox;
    this.privacyPolicyLink = privacyPolicyLink;
    this.submitButton = submitButton;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  public static ActivityRegisterBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityRegisterBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent lets the inflater give the root layout params that suit that parent, while
    // the view is attached, when asked, only by the step below. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityRegisterBinding bind(View rootView) {
    int id;
    id = R.id.registerForm;
    // The included form is looked up as a plain View and handed to RegisterFormBinding.bind; only
    // its presence is checked here.
    View registerFormView = rootView.findViewById(id);
    if (registerFormView == null) {
      throw missing(rootView, id);
    }
    RegisterFormBinding registerForm = RegisterFormBinding.bind(registerFormView);
    id = R.id.policyContainer;
    LinearLayout policyContainer = rootView.findViewById(id);
    if (policyContainer == null) {
      throw missing(rootView, id);
    }
    id = R.id.policyCheckbox;
    PrivacyPolicyCheckbox policyCheckbox = rootView.findViewById(id);
    if (policyCheckbox == null) {
      throw missing(rootView, id);
    }
    id = R.id.privacyPolicyLink;
    TextView privacyPolicyLink = rootView.findViewById(id);
    if (privacyPolicyLink == null) {
      throw missing(rootView, id);
    }
    id = R.id.submitButton;
    Button submitButton = rootView.findViewById(id);
    if (submitButton == null) {
      throw missing(rootView, id);
    }
    // Checks run in field order, so the first missing view is the one reported. A root that is not
    // a ScrollView fails at this cast with a ClassCastException.
    return new ActivityRegisterBinding((ScrollView) rootView, registerForm, policyContainer, policyCheckbox, privacyPolicyLink, submitButton);
  }

  /**
   * Returns the exception rather than throwing it, so each caller writes throw and the branch
   * visibly ends. The message names the ID in its package:type/entry resource form, not as a raw
   * number.
   */
  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: "
        + rootView.getResources().getResourceName(id));
  }
}
