/*
 * Lets one object expose both its lifecycle and its saved-state registry.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

public interface SavedStateHolder extends LifecycleOwner{
    SavedStateRegistry getSavedStateRegistry();
}
