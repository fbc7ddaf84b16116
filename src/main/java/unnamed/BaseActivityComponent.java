package unnamed;

/**
 * The component of one activity instance: injects the entry-point activities and gives the
 * factory of their view models.
 */
public abstract class BaseActivityComponent implements dagger.hilt.internal.GeneratedComponent, TutorialActivityInjector, PrivacyPolicyActivityInjector, BookDetailActivityInjector, SplashScreenActivityInjector, LoginActivityInjector, StatisticsActivityInjector, MyAccountActivityInjector, RegisterActivityInjector, CollectionActivityInjector, SettingsActivityInjector, FiltersActivityInjector, LandingActivityInjector {
  /**
   * DefaultViewModelFactories calls fromActivity on this for each entry-point activity, passing
   * the activity's default factory.
   */
  public abstract ViewModelFactories.Factory getViewModelFactoryBuilder();
}
