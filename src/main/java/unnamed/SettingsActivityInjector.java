package unnamed;

import com.talrenix.ui.settings.SettingsActivity;

/** Members injection of SettingsActivity; a component that can inject it implements this. */
public interface SettingsActivityInjector {
  /**
   * The component fills the activity's injected fields when this is called.
   */
  void inject(SettingsActivity settingsActivity);
}
