/*
 * Hands out the StreamingAuthenticator that the app module builds, with no inputs.
 */
package unnamed;

import com.talrenix.rest.StreamingAuthenticator;

public final class StreamingAuthenticatorFactory {
  private StreamingAuthenticatorFactory() {
  }

  public static StreamingAuthenticator provide(AppModule module) {
    return module.provideStreamingAuthenticator();
  }
}
