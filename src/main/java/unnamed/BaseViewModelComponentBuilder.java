/*
 * Set the saved-state owner, then build a component that provides the view models.
 */
package unnamed;

import androidx.savedstate.SavedStateRegistryOwner;

public interface BaseViewModelComponentBuilder {
  BaseViewModelComponentBuilder setSavedStateHandleHolder(SavedStateRegistryOwner savedStateHandleHolder);

  BaseViewModelComponent build();
}
