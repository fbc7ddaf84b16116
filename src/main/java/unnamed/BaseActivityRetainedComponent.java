package unnamed;

import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.hilt.internal.GeneratedComponent;

/** Outlives configuration changes of one activity; makes that activity's components. */
public abstract class BaseActivityRetainedComponent implements GeneratedComponent {
  /**
   * This is the lifecycle of the retained scope, which survives configuration changes, unlike
   * activity components.
   */
  public abstract RetainedLifecycleImpl getActivityRetainedLifecycle();

  public abstract BaseActivityComponentBuilder activityComponentBuilder();
}
