package unnamed;

/** The key of the view model in the view model component's map: its class name. */
public final class LoginViewModelKey {
  private LoginViewModelKey() {
  }

  public static String provide() {
    // Renaming or moving LoginViewModel requires changing this string too.
    return "com.talrenix.ui.login.LoginViewModel";
  }
}
