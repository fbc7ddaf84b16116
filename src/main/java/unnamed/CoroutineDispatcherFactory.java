/*
 * Hands out the coroutine dispatcher that AppModule's provideCoroutineDispatcher returns, without
 * changing it.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CoroutineDispatcherFactory {
  private CoroutineDispatcherFactory() {
  }

  public static CoroutineDispatcher provide(AppModule module) {
    return module.provideCoroutineDispatcher();
  }
}
