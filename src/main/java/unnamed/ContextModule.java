package unnamed;

import android.app.Application;
import android.content.Context;

/** Supplies the application context to the application component. */
public final class ContextModule {
  private final Context applicationContext;

  public ContextModule(Context applicationContext) {
    this.applicationContext = applicationContext;
  }

  public Context provideContext() {
    return applicationContext;
  }

  public Application provideApplication() {
    return (Application) applicationContext.getApplicationContext();
  }
}
