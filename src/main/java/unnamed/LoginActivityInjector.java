package unnamed;

import com.talrenix.ui.login.LoginActivity;

/** Members injection of LoginActivity; a component that can inject it implements this. */
public interface LoginActivityInjector {
  /**
   * Fills the injected members of the given activity.
   */
  void inject(LoginActivity loginActivity);
}
