/*
 * Builds the ServicesReaderXmlApiRest interface as a Retrofit proxy, so its calls go to the given
 * adapter's base URL.
 */
package unnamed;

import com.talrenix.rest.services.ServicesReaderXmlApiRest;

import retrofit2.Retrofit;

public final class ServicesReaderXmlApiRestFactory {
  private ServicesReaderXmlApiRestFactory() {
  }

  public static ServicesReaderXmlApiRest provide(AppModule module, Retrofit retrofit) {
    return retrofit.create(ServicesReaderXmlApiRest.class);
  }
}
