package unnamed;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

/** The default view model factory of an entry-point activity, taken from its activity component. */
public final class DefaultViewModelFactories {
  private DefaultViewModelFactories() {
  }

  public static ViewModelProvider.Factory getActivityFactory(ComponentActivity activity,
      ViewModelProvider.Factory delegateFactory) {
    // The activity must implement GeneratedComponentManager, or the cast throws
    // ClassCastException.
    Object component = ((GeneratedComponentManager<?>) activity).generatedComponent();
    // The delegate factory handles view models that the component does not make.
    return ((BaseActivityComponent) component).getViewModelFactoryBuilder()
        .fromActivity(activity, delegateFactory);
  }
}
