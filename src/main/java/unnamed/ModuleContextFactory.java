package unnamed;

import android.content.Context;

public final class ModuleContextFactory {
  private ModuleContextFactory() {
  }

  public static Context provide(ContextModule module) {
    return module.provideContext();
  }
}
