/*
 * Creates the recommendation API proxy from the given Retrofit; module is unused.
 */
package unnamed;

import com.talrenix.rest.services.BarillianceApiRest;

import retrofit2.Retrofit;

public final class BarillianceApiRestFactory {
  private BarillianceApiRestFactory() {
  }

  public static BarillianceApiRest provide(AppModule module, Retrofit retrofit) {
    return retrofit.create(BarillianceApiRest.class);
  }
}
