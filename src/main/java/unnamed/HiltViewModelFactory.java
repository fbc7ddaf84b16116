package unnamed;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

/** Wraps an activity's default view model factory so view models come from its component. */
public final class HiltViewModelFactory {
  private HiltViewModelFactory() {
  }

  public static ViewModelProvider.Factory createFactory(ComponentActivity activity,
      ViewModelProvider.Factory delegateFactory) {
    // Same result as DefaultViewModelFactories.getActivityFactory; the activity must be a Hilt
    // entry point.
    return DefaultViewModelFactories.getActivityFactory(activity, delegateFactory);
  }
}
