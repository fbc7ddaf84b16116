/*
 * Binds the views of the register form layout: inflate turns the layout into views, and bind looks
 * up the six EditText fields by id and keeps them with the root. A field the layout lacks makes
 * bind throw a NullPointerException naming that id, so a layout change that drops or renames a
 * field fails at bind time rather than later. The root must be a LinearLayout, because bind casts
 * it to one.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import com.talrenix.reader.R;

/**
 * View binding of layout/register_form.xml: the register form fields.
 */
public final class RegisterFormBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final EditText nameEditText;
  public final EditText surnameEditText;
  public final EditText emailEditText;
  public final EditText phoneNumberEditText;
  public final EditText passwordEditText;
  public final EditText repeatPasswordEditText;

  private RegisterFormBinding(LinearLayout rootView, EditText nameEditText, EditText surnameEditText, EditText emailEditText, EditText phoneNumberEditText, EditText passwordEditText, EditText repeatPasswordEditText) {
    this.rootView = rootView;
    this.nameEditText = nameEditText;
    this.surnameEditText = surnameEditText;
    this.emailEditText = emailEditText;
    this.phoneNumberEditText = phoneNumberEditText;
    this.passwordEditText = passwordEditText;
    this.repeatPasswordEditText = repeatPasswordEditText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the form with no parent and leaves it detached; the caller adds the root wherever it
   * is needed.
   */
  public static RegisterFormBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RegisterFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is always inflated unattached and added by hand below, so bind runs the same way
    // in both cases; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.register_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RegisterFormBinding bind(View rootView) {
    // One id variable is reused for each lookup, so missing can name whichever field failed.
    int id;
    id = R.id.nameEditText;
    EditText nameEditText = rootView.findViewById(id);
    if (nameEditText == null) {
      throw missing(rootView, id);
    }
    id = R.id.surnameEditText;
    EditText surnameEditText = rootView.findViewById(id);
    if (surnameEditText == null) {
      throw missing(rootView, id);
    }
    id = R.id.emailEditText;
    EditText emailEditText = rootView.findViewById(id);
    if (emailEditText == null) {
      throw missing(rootView, id);
    }
    id = R.id.phoneNumberEditText;
    EditText phoneNumberEditText = rootView.findViewById(id);
    if (phoneNumberEditText == null) {
      throw missing(rootView, id);
    }
    id = R.id.passwordEditText;
    EditText passwordEditText = rootView.findViewById(id);
    if (passwordEditText == null) {
      throw missing(rootView, id);
    }
    id = R.id.repeatPasswordEditText;
    EditText repeatPasswordEditText = rootView.findViewById(id);
    if (repeatPasswordEditText == null) {
      throw missing(rootView, id);
    }
    return new RegisterFormBinding((LinearLayout) rootView, nameEditText, surnameEditText, emailEditText, phoneNumberEditText, passwordEditText, repeatPasswordEditText);
  }

  /**
   * The message gives the id's full resource name, in package:type/entry form, rather than its
   * number.
   */
  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: "
        + rootView.getResources().getResourceName(id));
  }
}
