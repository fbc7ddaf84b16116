/*
 * Builds the ServicesTalrenixApiRest interface as a Retrofit proxy, so its calls go to the given
 * adapter's base URL.
 */
package unnamed;

import com.talrenix.rest.services.ServicesTalrenixApiRest;

import retrofit2.Retrofit;

public final class ServicesTalrenixApiRestFactory {
  private ServicesTalrenixApiRestFactory() {
  }

  public static ServicesTalrenixApiRest provide(AppModule module, Retrofit retrofit) {
    return retrofit.create(ServicesTalrenixApiRest.class);
  }
}
