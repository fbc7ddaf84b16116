package unnamed;

import com.talrenix.ui.landing.LandingActivity;

/** Members injection of LandingActivity: it has no injected members, so there is nothing to set. */
public interface LandingActivityInjector {
  /**
   * The default body is empty, so components that implement this need no override.
   */
  default void inject(LandingActivity landingActivity) {
  }
}
