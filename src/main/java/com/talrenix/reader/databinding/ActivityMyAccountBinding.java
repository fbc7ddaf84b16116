/*
 * Binding for the account screen's layout. inflate loads the layout and passes its root to bind.
 * bind looks up each required view by id and fails fast on the first one that is missing.
 * Otherwise it builds an instance holding the root and every view, exposed through public final
 * fields.
 */
package com.talrenix.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.talrenix.reader.R;

/**
 * View binding of layout/activity_my_account.xml: the user's data, statistics and log out.
 */
public final class ActivityMyAccountBinding implements ViewBinding {
  /**
   * bind casts the layout's root to ScrollView, so a root of any other type throws
   * ClassCastException.
   */
  private final ScrollView rootView;

  public final TextView loginTextView;
  public final TextView versionTextView;
  public final TextView serialHeaderTextView;
  public final TextView serialTextView;
  public final TextView deviceIdTextView;
  public final Button statisticsButton;
  public final Button closeSessionButton;

  private ActivityMyAccountBinding(ScrollView rootView, TextView loginTextView, TextView versionTextView, TextView serialHeaderTextView, TextView serialTextView, TextView deviceIdTextView, Button statisticsButton, Button closeSessionButton) {
    this.rootView = rootView;
    this.loginTextView = loginTextView;
    this.versionTextView = versionTextView;
    this.serialHeaderTextView = serialHeaderTextView;
    this.serialTextView = serialTextView;
    this.deviceIdTextView = deviceIdTextView;
    this.statisticsButton = statisticsButton;
    this.closeSessionButton = closeSessionButton;
  }

  @Override
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout parameters from a container.
   */
  public static ActivityMyAccountBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityMyAccountBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always inflates with attachToParent false, so inflate returns the layout's own root rather
    // than the parent, while the parent still supplies layout parameters. The root is then
    // attached by hand if asked.
    View root = inflater.inflate(R.layout.activity_my_account, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true; otherwise addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityMyAccountBinding bind(View rootView) {
    // The same variable holds each id in turn, so the exception names whichever lookup failed.
    int id;
    id = R.id.loginTextView;
    TextView loginTextView = rootView.findViewById(id);
    // Views are checked in order. Example: if only serialTextView is missing, the first three
    // lookups succeed and the exception names R.id.serialTextView.
    if (loginTextView == null) {
      throw missing(rootView, id);
    }
    id = R.id.versionTextView;
    TextView versionTextView = rootView.findViewById(id);
    if (versionTextView == null) {
      throw missing(rootView, id);
    }
    id = R.id.serialHeaderTextView;
    TextView serialHeaderTextView = rootView.findViewById(id);
    if (serialHeaderTextView == null) {
      throw missing(rootView, id);
    }
    id = R.id.serialTextView;
    TextView serialTextView = rootView.findViewById(id);
    if (serialTextView == null) {
      throw missing(rootView, id);
    }
    id = R.id.deviceIdTextView;
    TextView deviceIdTextView = rootView.findViewById(id);
    if (deviceIdTextView == null) {
      throw missing(rootView, id);
    }
    id = R.id.statisticsButton;
    Button statisticsButton = rootView.findViewById(id);
    if (statisticsButton == null) {
      throw missing(rootView, id);
    }
    id = R.id.closeSessionButton;
    Button closeSessionButton = rootView.findViewById(id);
    if (closeSessionButton == null) {
      throw missing(rootView, id);
    }
    // The cast happens only after every view is found, so a missing view is reported before a
    // wrong root type.
    return new ActivityMyAccountBinding((ScrollView) rootView, loginTextView, versionTextView, serialHeaderTextView, serialTextView, deviceIdTextView, statisticsButton, closeSessionButton);
  }

  /**
   * Returns the exception rather than throwing it, so callers write throw. The message holds the
   * full resource name, such as package:id/name.
   */
  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: "
        + rootView.getResources().getResourceName(id));
  }
}
