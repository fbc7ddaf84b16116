/*
 * Builds, through the module, the Retrofit adapter for SERVICES_CDL_BASE_URL on the given HTTP
 * client.
 */
package unnamed;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class ServicesCDLRestAdapterFactory {
  private ServicesCDLRestAdapterFactory() {
  }

  public static Retrofit provide(AppModule module, OkHttpClient httpClient) {
    return module.retrofit(AppModule.SERVICES_CDL_BASE_URL, httpClient);
  }
}
