/*
 * Builds the ServicesCDLEcommerceApiRest interface as a Retrofit proxy, so its calls go to the
 * base URL of the given adapter.
 */
package unnamed;

import com.talrenix.rest.services.ServicesCDLEcommerceApiRest;

import retrofit2.Retrofit;

public final class ServicesCDLEcommerceApiRestFactory {
  private ServicesCDLEcommerceApiRestFactory() {
  }

  public static ServicesCDLEcommerceApiRest provide(AppModule module, Retrofit retrofit) {
    return retrofit.create(ServicesCDLEcommerceApiRest.class);
  }
}
