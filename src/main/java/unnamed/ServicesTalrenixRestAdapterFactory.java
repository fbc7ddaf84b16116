/*
 * Builds, through the module, the Retrofit adapter for SERVICES_TALRENIX_BASE_URL on the given
 * HTTP client.
 */
package unnamed;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class ServicesTalrenixRestAdapterFactory {
  private ServicesTalrenixRestAdapterFactory() {
  }

  public static Retrofit provide(AppModule module, OkHttpClient httpClient) {
    return module.retrofit(AppModule.SERVICES_TALRENIX_BASE_URL, httpClient);
  }
}
