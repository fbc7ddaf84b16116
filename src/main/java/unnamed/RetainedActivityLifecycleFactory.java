package unnamed;


public final class RetainedActivityLifecycleFactory {
  private RetainedActivityLifecycleFactory() {
  }

  public static RetainedActivityLifecycle provide() {
    return new RetainedActivityLifecycle();
  }
}
