package unnamed;

import android.app.Application;

public final class ModuleApplicationFactory {
  private ModuleApplicationFactory() {
  }

  public static Application provide(ContextModule module) {
    return module.provideApplication();
  }
}
