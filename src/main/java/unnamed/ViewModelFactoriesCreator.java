/*
 * Builds the ViewModelFactories.Factory from the application, the view model key set and the view
 * model component builder, passing all three on unchanged.
 */
package unnamed;

import android.app.Application;

import java.util.Set;

public final class ViewModelFactoriesCreator {
  private ViewModelFactoriesCreator() {
  }

  public static ViewModelFactories.Factory create(Application application, Set<String> keySet,
      BaseViewModelComponentBuilder viewModelComponentBuilder) {
    return new ViewModelFactories.Factory(application, keySet, viewModelComponentBuilder);
  }
}
