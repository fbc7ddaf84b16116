/*
 * Passes the security config utils and the Talrenix, reader JSON and reader XML API proxies to the
 * module, which builds the ServicesRestClient over all four of them.
 */
package unnamed;

import com.talrenix.rest.clients.ServicesRestClient;
import com.talrenix.rest.services.ServicesReaderJsonApiRest;
import com.talrenix.rest.services.ServicesReaderXmlApiRest;
import com.talrenix.rest.services.ServicesTalrenixApiRest;
import com.talrenix.rest.utils.SecurityConfigUtils;

public final class ServicesRestClientFactory {
  private ServicesRestClientFactory() {
  }

  public static ServicesRestClient provide(AppModule module, SecurityConfigUtils securityConfigUtils, ServicesTalrenixApiRest talrenixApi, ServicesReaderJsonApiRest readerJsonApi, ServicesReaderXmlApiRest readerXmlApi) {
    return module.provideServicesRestClient(securityConfigUtils, talrenixApi, readerJsonApi, readerXmlApi);
  }
}
