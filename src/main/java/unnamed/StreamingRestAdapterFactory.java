/*
 * Builds, through the module, the Retrofit adapter for STREAMING_BASE_URL on the given HTTP
 * client.
 */
package unnamed;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class StreamingRestAdapterFactory {
  private StreamingRestAdapterFactory() {
  }

  public static Retrofit provide(AppModule module, OkHttpClient httpClient) {
    return module.retrofit(AppModule.STREAMING_BASE_URL, httpClient);
  }
}
