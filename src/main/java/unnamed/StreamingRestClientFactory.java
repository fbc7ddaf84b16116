/*
 * Hands the streaming HTTP client, the authenticator and the API proxy to the module, which
 * combines them into the StreamingRestClient.
 */
package unnamed;

import com.talrenix.rest.StreamingAuthenticator;
import com.talrenix.rest.clients.StreamingRestClient;
import com.talrenix.rest.services.StreamingApiRest;

import okhttp3.OkHttpClient;

public final class StreamingRestClientFactory {
  private StreamingRestClientFactory() {
  }

  public static StreamingRestClient provide(AppModule module, OkHttpClient httpClient, StreamingAuthenticator authenticator, StreamingApiRest api) {
    return module.provideStreamingRestClient(httpClient, authenticator, api);
  }
}
