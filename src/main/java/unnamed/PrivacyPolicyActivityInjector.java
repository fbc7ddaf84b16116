package unnamed;

import com.talrenix.ui.privacypolicy.PrivacyPolicyActivity;

/** Members injection of PrivacyPolicyActivity; a component that can inject it implements this. */
public interface PrivacyPolicyActivityInjector {
  /**
   * The component fills the activity's injected fields when this is called.
   */
  void inject(PrivacyPolicyActivity privacyPolicyActivity);
}
