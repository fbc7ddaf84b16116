/*
 * Makes the recommendation Retrofit; the server setting can override its base URL.
 */
package unnamed;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class BarillianceRestAdapterFactory {
  private BarillianceRestAdapterFactory() {
  }

  public static Retrofit provide(AppModule module, OkHttpClient httpClient) {
    return module.retrofit(AppModule.BARILLIANCE_BASE_URL, httpClient);
  }
}
