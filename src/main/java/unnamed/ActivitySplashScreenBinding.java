/*
 * Wraps the splash screen's root FrameLayout. The layout has no bound child views, so bind only
 * checks the root and casts it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.talrenix.reader.R;

/** View binding of layout activity_splash_screen. */
public final class ActivitySplashScreenBinding implements ViewBinding {
  private final FrameLayout rootView;

  private ActivitySplashScreenBinding(FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivitySplashScreenBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySplashScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivitySplashScreenBinding bind(View rootView) {
    // An explicit check gives a clear message for a null root instead of a bare failure later.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root that is not a FrameLayout throws a ClassCastException here.
    return new ActivitySplashScreenBinding((FrameLayout) rootView);
  }
}
