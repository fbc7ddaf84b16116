/*
 * Creates the injection component of one activity on first request and returns that same object
 * afterwards. The parent retained component is built from the application's component inside a
 * view model held in the activity's ViewModelStore, so a recreated activity gets the same retained
 * component and a fresh activity component. When that view model is cleared, the retained
 * lifecycle is told to clear too.
 */
package unnamed;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Makes and holds the component of one activity. Its parent, the activity-retained component, is
 * kept in a view model of the activity, so it survives configuration changes and its lifecycle
 * ends when the activity finishes.
 */
public class ActivityComponentManager implements GeneratedComponentManager<Object> {
  /**
   * volatile together with componentLock makes the double-checked creation hand other threads the
   * component only once it is fully built.
   */
  private volatile Object component;

  private final Object componentLock = new Object();

  protected final Activity activity;

  public ActivityComponentManager(Activity activity) {
    this.activity = activity;
  }

  @Override
  public Object generatedComponent() {
    if (component == null) {
      synchronized (componentLock) {
        if (component == null) {
          component = createComponent();
        }
      }
    }
    return component;
  }

  protected Object createComponent() {
    // The application must itself be a component manager, since its component is the root every
    // activity component is built from.
    if (!(activity.getApplication() instanceof GeneratedComponentManager)) {
      throw new IllegalStateException(
          "Hilt Activity must be attached to an @HiltAndroidApp Application. Found: "
              + activity.getApplication().getClass());
    }
    final BaseAppComponent appComponent = (BaseAppComponent)
        ((GeneratedComponentManager<?>) activity.getApplication()).generatedComponent();
    // The factory runs only when the activity's store holds no such view model yet, so a rotation
    // reuses the retained component instead of building one.
    ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
      @Override
      @SuppressWarnings("unchecked")
      public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new RetainedComponentViewModel(
            appComponent.activityRetainedComponentBuilder().build());
      }
    };
    BaseActivityRetainedComponent retainedComponent =
        new ViewModelProvider((ComponentActivity) activity, factory)
            .get(RetainedComponentViewModel.class).component;
    return retainedComponent.activityComponentBuilder().setActivity(activity).build();
  }

  public static final class RetainedComponentViewModel extends ViewModel {
    final BaseActivityRetainedComponent component;

    RetainedComponentViewModel(BaseActivityRetainedComponent component) {
      this.component = component;
    }

    @Override
    protected void onCleared() {
      super.onCleared();
      component.getActivityRetainedLifecycle().dispatchOnCleared();
    }
  }
}
