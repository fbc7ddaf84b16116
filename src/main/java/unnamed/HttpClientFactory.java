/*
 * Builds the OkHttp client by passing the given logging interceptor to AppModule's
 * provideHttpClient and returning the result.
 */
package unnamed;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpClientFactory {
  private HttpClientFactory() {
  }

  public static OkHttpClient provide(AppModule module, HttpLoggingInterceptor loggingInterceptor) {
    return module.provideHttpClient(loggingInterceptor);
  }
}
