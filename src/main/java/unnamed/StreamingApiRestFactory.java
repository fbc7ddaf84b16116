/*
 * Builds the StreamingApiRest interface as a Retrofit proxy over the given adapter and its base
 * URL.
 */
package unnamed;

import com.talrenix.rest.services.StreamingApiRest;

import retrofit2.Retrofit;

public final class StreamingApiRestFactory {
  private StreamingApiRestFactory() {
  }

  public static StreamingApiRest provide(AppModule module, Retrofit retrofit) {
    return retrofit.create(StreamingApiRest.class);
  }
}
