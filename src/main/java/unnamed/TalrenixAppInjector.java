/*
 * Each method stores one REST client into the matching field of the given TalrenixApp, so the
 * component can fill in the app's clients from outside. The methods don't depend on each other and
 * may run in any order. RecommendedBooksFetcher reads barillianceClient, so
 * injectBarillianceRestClient must run before any fetch.
 */
package unnamed;

import com.talrenix.TalrenixApp;
import com.talrenix.rest.clients.BarillianceRestClient;
import com.talrenix.rest.clients.ServicesCDLRestClient;
import com.talrenix.rest.clients.ServicesRestClient;
import com.talrenix.rest.clients.StreamingRestClient;

/** Sets the injected fields of TalrenixApp. */
public final class TalrenixAppInjector {
  private TalrenixAppInjector() {
  }

  public static void injectBarillianceRestClient(TalrenixApp instance, BarillianceRestClient client) {
    instance.barillianceClient = client;
  }

  public static void injectServicesCDLRestClient(TalrenixApp instance, ServicesCDLRestClient client) {
    instance.servicesCdlClient = client;
  }

  public static void injectServicesRestClient(TalrenixApp instance, ServicesRestClient client) {
    instance.servicesClient = client;
  }

  public static void injectStreamingRestClient(TalrenixApp instance, StreamingRestClient client) {
    instance.streamingClient = client;
  }
}
