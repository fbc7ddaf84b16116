/*
 * Gives the streaming HTTP client that the module derives from the given base client.
 */
package unnamed;

import okhttp3.OkHttpClient;

public final class StreamingHttpClientFactory {
  private StreamingHttpClientFactory() {
  }

  public static OkHttpClient provide(AppModule module, OkHttpClient httpClient) {
    return module.provideStreamingHttpClient(httpClient);
  }
}
