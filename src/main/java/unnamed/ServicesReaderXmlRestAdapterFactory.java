/*
 * Builds the Retrofit adapter for SERVICES_READER_BASE_URL, the same base URL the reader JSON
 * adapter uses.
 */
package unnamed;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class ServicesReaderXmlRestAdapterFactory {
  private ServicesReaderXmlRestAdapterFactory() {
  }

  public static Retrofit provide(AppModule module, OkHttpClient httpClient) {
    return module.retrofit(AppModule.SERVICES_READER_BASE_URL, httpClient);
  }
}
