/*
 * Binds the tutorial screen: an image switcher, a skip button and a radio group with four
 * indicator buttons, under a RelativeLayout root. bind rejects a null root, then resolves each
 * child through the generic helper, which throws naming the field when an ID finds nothing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

import com.talrenix.reader.R;

/** View binding of layout activity_tutorial. */
public final class ActivityTutorialBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final ImageSwitcher imageSwitcher;

  public final Button skipButton;

  public final RadioGroup radioGroup;

  public final RadioButton firstIndicator;

  public final RadioButton secondIndicator;

  public final RadioButton thirdIndicator;

  public final RadioButton fourthIndicator;

  private ActivityTutorialBinding(RelativeLayout rootView, ImageSwitcher imageSwitcher,
      Button skipButton, RadioGroup radioGroup, RadioButton firstIndicator,
      RadioButton secondIndicator, RadioButton thirdIndicator, RadioButton fourthIndicator) {
    this.rootView = rootView;
    this.imageSwitcher = imageSwitcher;
    this.skipButton = skipButton;
    this.radioGroup = radioGroup;
    this.firstIndicator = firstIndicator;
    this.secondIndicator = secondIndicator;
    this.thirdIndicator = thirdIndicator;
    this.fourthIndicator = fourthIndicator;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityTutorialBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityTutorialBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent only sets the root's layout params here; addView attaches it when asked, and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityTutorialBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Java evaluates the arguments left to right, so lookups run from imageSwitcher to
    // fourthIndicator and the first absent one is reported. Each result is typed by the
    // constructor parameter it fills.
    return new ActivityTutorialBinding((RelativeLayout) rootView,
        required(rootView, R.id.imageSwitcher, "imageSwitcher"),
        required(rootView, R.id.skipButton, "skipButton"),
        required(rootView, R.id.radioGroup, "radioGroup"),
        required(rootView, R.id.firstIndicator, "firstIndicator"),
        required(rootView, R.id.secondIndicator, "secondIndicator"),
        required(rootView, R.id.thirdIndicator, "thirdIndicator"),
        required(rootView, R.id.fourthIndicator, "fourthIndicator"));
  }

  /**
   * The cast to T is unchecked and erased, so a view of the wrong type is only caught where the
   * result is used, as a ClassCastException in bind. The error names the field, not the resource.
   */
  @SuppressWarnings("unchecked")
  private static <T extends View> T required(View rootView, int id, String name) {
    View view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + name);
    }
    return (T) view;
  }
}
