package unnamed;

import androidx.savedstate.SavedStateRegistry;

/**
 * Exposes the saved-state registry in addition to what StateOwner provides.
 */
public interface SavedStateHolder extends StateOwner{
    SavedStateRegistry getSavedStateRegistry();
}
