/*
 * Builds the recommendation client through the module, which asks ten items per call.
 */
package unnamed;

import com.talrenix.rest.clients.BarillianceRestClient;
import com.talrenix.rest.services.BarillianceApiRest;

public final class BarillianceRestClientFactory {
  private BarillianceRestClientFactory() {
  }

  public static BarillianceRestClient provide(AppModule module, BarillianceApiRest api) {
    return module.provideBarillianceRestClient(api);
  }
}
