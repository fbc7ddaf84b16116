/*
 * Returns the HTTP logging interceptor that AppModule's provideLoggingInterceptor builds, without
 * changing it.
 */
package unnamed;

import okhttp3.logging.HttpLoggingInterceptor;

public final class LoggingInterceptorFactory {
  private LoggingInterceptorFactory() {
  }

  public static HttpLoggingInterceptor provide(AppModule module) {
    return module.provideLoggingInterceptor();
  }
}
