/*
 * Gives the application its dependency component and injects the application from it. The
 * component manager holds a supplier that builds AppComponent around an ApplicationContextModule
 * wrapping this application. generatedComponent asks the manager for that component.
 * hiltInternalInject casts the component to BaseAppComponent and injects the application, as a
 * TalrenixApp, into it.
 */
package com.talrenix;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import unnamed.BaseAppComponent;

/**
 * Base for TalrenixApp. It builds the application component on first use and injects the
 * application before its own onCreate runs.
 */
public abstract class Hilt_TalrenixApp extends Application implements GeneratedComponentManager<Object> {
  /**
   * This flag is set before the inject call, so a second call to hiltInternalInject does nothing.
   * A subclass that calls it again before or after onCreate gets at most one injection.
   */
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return AppComponent.builder()
          .setContextModule(new ApplicationContextModule(Hilt_TalrenixApp.this))
          .build();
    }
  });

  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((BaseAppComponent) generatedComponent()).inject(UnsafeCasts.<TalrenixApp>unsafeCast(this));
    }
  }
}
