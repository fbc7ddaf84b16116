package unnamed;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.lifecycle.RetainedLifecycle;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The lifecycle of one activity-retained component: it ends when the activity finishes for good
 * (not on a configuration change), and then tells its listeners once.
 */
public final class RetainedActivityLifecycle implements ActivityRetainedLifecycle {
  private final Set<RetainedLifecycle.OnClearedListener> listeners = new LinkedHashSet<>();
  private boolean cleared;

  @Override
  public synchronized void addOnClearedListener(RetainedLifecycle.OnClearedListener listener) {
    if (cleared) {
      throw new IllegalStateException("The retained lifecycle has already ended");
    }
    listeners.add(listener);
  }

  @Override
  public synchronized void removeOnClearedListener(RetainedLifecycle.OnClearedListener listener) {
    listeners.remove(listener);
  }

  public void dispatchOnCleared() {
    RetainedLifecycle.OnClearedListener[] toCall;
    synchronized (this) {
      if (cleared) {
        return;
      }
      cleared = true;
      toCall = listeners.toArray(new RetainedLifecycle.OnClearedListener[0]);
      listeners.clear();
    }
    for (RetainedLifecycle.OnClearedListener listener : toCall) {
      listener.onCleared();
    }
  }
}
