package unnamed;

import com.talrenix.ui.myaccount.MyAccountActivity;

/** Members injection of MyAccountActivity; a component that can inject it implements this. */
public interface MyAccountActivityInjector {
  /**
   * The component fills the activity's injected fields when this is called.
   */
  void inject(MyAccountActivity myAccountActivity);
}
