/*
 * Hands out the SecurityConfigUtils that the app module builds for the given context.
 */
package unnamed;

import android.content.Context;

import com.talrenix.rest.utils.SecurityConfigUtils;

public final class SecurityConfigUtilsFactory {
  private SecurityConfigUtilsFactory() {
  }

  public static SecurityConfigUtils provide(AppModule module, Context context) {
    return module.provideSecurityConfigUtils(context);
  }
}
