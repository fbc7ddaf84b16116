/*
 * Provides dependency injection for the tutorial activity. The constructor registers a listener
 * that calls inject once the activity's context is available, and inject asks the lazily created
 * component manager for its component, which then fills in this activity's fields. The component
 * manager is built at most once behind a lock and is shared by generatedComponent and inject. The
 * default view model factory is wrapped so view models are created through the activity's
 * component factories.
 */
package com.talrenix.ui.tutorial;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import unnamed.ActivityComponentManager;
import unnamed.DefaultViewModelFactories;
import androidx.activity.contextaware.OnContextAvailableListener;
import unnamed.TutorialActivityInjector;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_TutorialActivity extends com.talrenix.ui.base.BaseActivity
      implements dagger.hilt.internal.GeneratedComponentManager {
  /**
   * Volatile so that the unlocked null check in componentManager sees a manager fully built by
   * another thread.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentLock = new Object();

  /**
   * Set before the injector call, so repeated context callbacks or direct calls to inject inject
   * only once.
   */
  public boolean injected = false;

  public Hilt_TutorialActivity() {
    _registerOnContextAvailableListener();
  }

  public final void _registerOnContextAvailableListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        Hilt_TutorialActivity.this.inject();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
        synchronized (componentLock) {
            // Checked again under the lock so two threads that both saw null still create only one
            // manager.
            if (componentManager == null) {
                componentManager = createComponentManager();
            }
        }
    }
    return componentManager;
  }

  public void inject() {
    if (!injected) {
      injected = true;
      ((TutorialActivityInjector) generatedComponent()).injectTutorialActivity((TutorialActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
