package unnamed;

import com.talrenix.ui.statistics.StatisticsActivity;

/** Members injection of StatisticsActivity; a component that can inject it implements this. */
public interface StatisticsActivityInjector {
  /**
   * The component fills the activity's injected fields when this is called.
   */
  void inject(StatisticsActivity statisticsActivity);
}
