/*
 * Lets an activity get its view models either from a view model component or from its own default
 * factory. Factory holds what the activity component supplies, and fromActivity wraps the
 * activity's default factory in a ComponentViewModelFactory. That factory checks the name of each
 * requested class against the key set: a match builds a view model component and takes the view
 * model from its map, and any other class goes to the delegate.
 */
package unnamed;

import android.app.Application;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.savedstate.SavedStateRegistryOwner;

import java.util.Set;

import javax.inject.Provider;

/**
 * The view model factories of the entry-point activities: a view model whose class name is one of
 * the component's keys comes from the view model component; any other goes to the activity's own
 * default factory.
 */
public final class ViewModelFactories {
  private ViewModelFactories() {
  }

  /** What an activity component gives to build its activity's view model factory. */
  public static final class Factory {
    private final Application application;
    private final Set<String> keySet;
    private final BaseViewModelComponentBuilder viewModelComponentBuilder;

    public Factory(Application application, Set<String> keySet,
        BaseViewModelComponentBuilder viewModelComponentBuilder) {
      this.application = application;
      this.keySet = keySet;
      this.viewModelComponentBuilder = viewModelComponentBuilder;
    }

    public ViewModelProvider.Factory fromActivity(final ComponentActivity activity,
        ViewModelProvider.Factory delegateFactory) {
      // The activity also serves as the SavedStateRegistryOwner given to each component built for
      // it.
      return new ComponentViewModelFactory(keySet, delegateFactory, viewModelComponentBuilder, activity);
    }
  }

  static final class ComponentViewModelFactory implements ViewModelProvider.Factory {
    private final Set<String> keySet;
    private final ViewModelProvider.Factory delegateFactory;
    private final BaseViewModelComponentBuilder viewModelComponentBuilder;
    private final SavedStateRegistryOwner savedStateOwner;

    ComponentViewModelFactory(Set<String> keySet, ViewModelProvider.Factory delegateFactory,
        BaseViewModelComponentBuilder viewModelComponentBuilder, SavedStateRegistryOwner savedStateOwner) {
      this.keySet = keySet;
      this.delegateFactory = delegateFactory;
      this.viewModelComponentBuilder = viewModelComponentBuilder;
      this.savedStateOwner = savedStateOwner;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
      // For example, with "com.talrenix.ui.settings.SettingsViewModel" in the key set,
      // SettingsViewModel comes from the component, and a class that isn't listed falls through to
      // the delegate.
      if (keySet.contains(modelClass.getName())) {
        return fromComponent(modelClass);
      }
      return delegateFactory.create(modelClass);
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
      if (keySet.contains(modelClass.getName())) {
        return fromComponent(modelClass);
      }
      return delegateFactory.create(modelClass, extras);
    }

    private <T extends ViewModel> T fromComponent(Class<T> modelClass) {
      // A new component is built on every call, so two requests get view models from separate
      // components.
      BaseViewModelComponent component =
          viewModelComponentBuilder.setSavedStateHandleHolder(savedStateOwner).build();
      Provider<ViewModel> provider = component.getViewModelMap().get(modelClass.getName());
      // A null provider means the key set names a class the component's map lacks; the two must be
      // kept in step.
      if (provider == null) {
        throw new IllegalStateException("Expected the view model " + modelClass.getName()
            + " in the view model component's map");
      }
      // cast throws a ClassCastException if the provider yields a view model of another class.
      return modelClass.cast(provider.get());
    }
  }
}
