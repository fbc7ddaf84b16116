package unnamed;

import androidx.lifecycle.ViewModel;

import dagger.hilt.internal.GeneratedComponent;

import java.util.Map;

import javax.inject.Provider;

/** Makes the view models: one provider per view model, keyed by the view model's class name. */
public abstract class BaseViewModelComponent implements GeneratedComponent {
  /**
   * Keys are the strings the *ViewModelKey classes provide, e.g. BaseViewModelKey.
   */
  public abstract Map<String, Provider<ViewModel>> getViewModelMap();
}
