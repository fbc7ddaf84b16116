/*
 * Wires the privacy-policy screen into Hilt injection: a context listener set up at construction
 * runs inject(), which casts the lazily made activity component to PrivacyPolicyActivityInjector
 * and injects this instance as PrivacyPolicyActivity, one time only. View models come from a
 * wrapping factory.
 */
package com.talrenix.ui.privacypolicy;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.talrenix.ui.base.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManager;
import unnamed.PrivacyPolicyActivityInjector;
import androidx.activity.contextaware.OnContextAvailableListener;
import unnamed.HiltViewModelFactory;
import unnamed.ActivityComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_PrivacyPolicyActivity extends BaseActivity
    implements GeneratedComponentManager {
  // Generated Component holder.
  public volatile ActivityComponentManager componentManager;

  /**
   * Shared lock for the one-time creation in getComponentManager.
   */
  public final Object componentManagerLock = new Object();

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  public final ActivityComponentManager getComponentManager() {
    // Unsynchronised check first for speed, then a locked recheck to keep a single manager when
    // threads race.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public final void registerOnContextAvailableListener() {
    // Added in the constructor, so injection happens when the context arrives rather than during
    // construction.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return HiltViewModelFactory.createFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  public void inject() {
    // Setting the flag before the inject call makes every later call skip it.
    if (!injected) {
      injected = true;
      ((PrivacyPolicyActivityInjector) generatedComponent())
          .inject((PrivacyPolicyActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  public boolean injected = false;

  public Hilt_PrivacyPolicyActivity() {
    super();
    registerOnContextAvailableListener();
  }
}
