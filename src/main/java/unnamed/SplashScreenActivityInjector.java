package unnamed;

import com.talrenix.ui.splash.SplashScreenActivity;

/** Members injection of SplashScreenActivity; a component that can inject it implements this. */
public interface SplashScreenActivityInjector {
  /**
   * The component fills the activity's injected fields when this is called.
   */
  void inject(SplashScreenActivity splashScreenActivity);
}
