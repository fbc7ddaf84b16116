/*
 * Builds the ServicesReaderJsonApiRest interface as a Retrofit proxy, so its calls go to the given
 * adapter's base URL.
 */
package unnamed;

import com.talrenix.rest.services.ServicesReaderJsonApiRest;

import retrofit2.Retrofit;

public final class ServicesReaderJsonApiRestFactory {
  private ServicesReaderJsonApiRestFactory() {
  }

  public static ServicesReaderJsonApiRest provide(AppModule module, Retrofit retrofit) {
    return retrofit.create(ServicesReaderJsonApiRest.class);
  }
}
