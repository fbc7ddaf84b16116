package unnamed;

/** The key of the view model in the view model component's map: its class name. */
public final class BaseViewModelKey {
  private BaseViewModelKey() {
  }

  public static String provide() {
    // This must equal the view model's fully qualified class name, or it is not found.
    return "com.talrenix.ui.base.BaseViewModel";
  }
}
