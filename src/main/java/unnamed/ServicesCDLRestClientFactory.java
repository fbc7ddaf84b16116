/*
 * Hands the CDL e-commerce API proxy to the module, which builds the ServicesCDLRestClient that
 * makes its calls through it.
 */
package unnamed;

import com.talrenix.rest.clients.ServicesCDLRestClient;
import com.talrenix.rest.services.ServicesCDLEcommerceApiRest;

public final class ServicesCDLRestClientFactory {
  private ServicesCDLRestClientFactory() {
  }

  public static ServicesCDLRestClient provide(AppModule module, ServicesCDLEcommerceApiRest api) {
    return module.provideServicesCDLRestClient(api);
  }
}
