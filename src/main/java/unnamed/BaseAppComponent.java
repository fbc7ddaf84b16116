package unnamed;

import com.talrenix.TalrenixApp;

import dagger.hilt.internal.GeneratedComponent;

/** The application component: injects the application and makes activity-retained components. */
public abstract class BaseAppComponent implements GeneratedComponent {
  /**
   * Members injection of the application, the component everything else is built from.
   */
  public abstract void inject(TalrenixApp talrenixApp);

  public abstract BaseActivityRetainedComponentBuilder activityRetainedComponentBuilder();
}
