package unnamed;

import com.talrenix.ui.register.RegisterActivity;

/** Members injection of RegisterActivity; a component that can inject it implements this. */
public interface RegisterActivityInjector {
  /**
   * The component fills the activity's injected fields when this is called.
   */
  void inject(RegisterActivity registerActivity);
}
